/*
 * Shows the shopping lists stored in the liste_spesa table, ordered by name, with a bar of back,
 * add, generate and info buttons built in code. A cursor over the table feeds
 * AdapterPerListeSpesa. The filter provider runs the query again with a LIKE pattern and stores
 * the new cursor in the same field, and that field is requeried after a delete, after a new list
 * comes back and on restart. Row buttons carry the list id in their view tag and either open
 * Liste_Spesa_Aggiungi_Modifica or delete the row. The generate button opens a date-range dialog
 * whose OK opens that same activity with the two dates. The database and cursor opened in onCreate
 * are closed in onDestroy.
 */
package com.solvifen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

public class Liste_Spesa extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{

	ListView listViewListeSpesa;
	private DbInteraction databaseInteraction;
	private SQLiteDatabase db;
	/**
	 * Shared with the filter provider, which replaces it, so later requery and close calls act on
	 * the latest filtered cursor.
	 */
	private Cursor cursor;
	private AdapterPerListeSpesa cursorAdapterPerLista;
	/**
	 * Set from the tapped view's tag by each row action before it is used.
	 */
	private String idListaSelezionata;
		
	/* Variabili utilizzate per creare il dialog particolare */
	private CustomDialog.Builder customBuilder;
	/**
	 * Dialog button labels, loaded in onCreate before any dialog can be built.
	 */
	String positiveButtonText="";
	String negativeButtonText="";
	
	private LinearLayout linearLayoutOptionsPagina;
	
	private ImageView add;
	private ImageView info;
	private ImageView spesa;
	private ImageView previous;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liste_spesa);
		// The database handle stays open for the activity's lifetime and is used both for queries
		// and for delete in cancellaLista.
		databaseInteraction = new DbInteraction(this);
		
		db = databaseInteraction.getReadableDatabase(); 
		
		linearLayoutOptionsPagina = (LinearLayout)findViewById(R.id.linearLayoutOptionsPagina);
		
		//inizializzo i testi dei pulsanti del dialog
		positiveButtonText = getString(R.string.testoGenera);
		negativeButtonText = getString(R.string.testoAnnulla);
			
		//inizializzo il cursore
		cursor = db.rawQuery("select lista_id as _id , lista_nome,lista_elenco_elementi,lista_elenco_stato from liste_spesa where lista_nome like '%%'  order by lista_nome asc ",null);
		
		// The query above renames lista_id to _id, and its pattern '%%' matches every non-null
		// name, so the list starts unfiltered; runQuery below returns the same columns in the same
		// order.
		listViewListeSpesa = (ListView)findViewById(R.id.listViewListeSpesa);
		cursorAdapterPerLista = new AdapterPerListeSpesa(this,cursor);
		// A constraint such as "pa" becomes the bound argument "%pa%", matching names that contain
		// it anywhere.
		cursorAdapterPerLista.setFilterQueryProvider
		(
	       new FilterQueryProvider()
		   {
		      public Cursor runQuery(CharSequence constraint) 
		      {
		            String query =  "select lista_id as _id , lista_nome,lista_elenco_elementi,lista_elenco_stato from liste_spesa where lista_nome like ?  order by lista_nome asc";
		            cursor = db.rawQuery(query, new String[] {"%"+constraint.toString()+"%"});
		            return cursor;
		       }
	      }
		);
		
		// With text filtering on, typed text is passed to the adapter's filter and so to runQuery.
		listViewListeSpesa.setTextFilterEnabled(true);
		listViewListeSpesa.setClickable(true);
		listViewListeSpesa.setAdapter(cursorAdapterPerLista);
		listViewListeSpesa.setItemsCanFocus(false);
		// Single choice mode; onTextChanged clears the checked row because positions change with
		// each filtered result.
		listViewListeSpesa.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		//DEVO AGGIUNGERE IL LISTENER,
		listViewListeSpesa.setOnItemClickListener(this);// ossia chiamo l'onItemCLcik
		
		// Each button gets a tag, and onClick chooses the action by that tag string.
		info = new ImageView(this);
		info.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_info));
		info.setOnClickListener(this);	
		info.setTag("Info");
		
		spesa = new ImageView(this);
		spesa.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_spesa));
		spesa.setOnClickListener(this);	
		spesa.setTag("Spesa");
		
		add = new ImageView(this);
		add.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_aggiungi));
		add.setOnClickListener(this);	
		add.setTag("Add");
		
		previous = new ImageView(this);
		previous.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_previous));
		previous.setOnClickListener(this);	
		previous.setTag("Previous");
				
		/* Cancello tutti i vecchi bottoni*/
		rebuildOptionsMenu();

	}//onCreate

	/**
	 * Opens the list whose id is in the tag with VISTA_SUPERMERCATO true and request code 2; a
	 * result code of 2 then shows the modified-list toast.
	 */
	public void visualizzaModifica(View v)
	{
		//prendo la lista_id della lista selezionata
		idListaSelezionata= v.getTag().toString();
		
		Intent liste_spesa_aggiungi_modifica = new Intent(getBaseContext(), Liste_Spesa_Aggiungi_Modifica.class);
		liste_spesa_aggiungi_modifica.putExtra("LISTA_ID",idListaSelezionata);
		liste_spesa_aggiungi_modifica.putExtra("VISTA_SUPERMERCATO",true);
		startActivityForResult(liste_spesa_aggiungi_modifica,2);
		
	}//visualizzaModifica
	
	/**
	 * Same as visualizzaModifica, except VISTA_SUPERMERCATO is false.
	 */
	public void vaiAlSupermercato(View v)
		{
		idListaSelezionata= v.getTag().toString();
		
		Intent liste_spesa_aggiungi_modifica = new Intent(getBaseContext(), Liste_Spesa_Aggiungi_Modifica.class);
		liste_spesa_aggiungi_modifica.putExtra("LISTA_ID",idListaSelezionata);
		liste_spesa_aggiungi_modifica.putExtra("VISTA_SUPERMERCATO",false);
		startActivityForResult(liste_spesa_aggiungi_modifica,2);
		}
	
	/**
	 * The filter runs through the provider set in onCreate and replaces the shared cursor.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		cursorAdapterPerLista.getFilter().filter(s);
		listViewListeSpesa.clearChoices();
	}//onTextChanged

	/**
	 * No LISTA_ID is passed. Request code 1 pairs with result code 1 in onActivityResult, which
	 * shows a toast and requeries.
	 */
	public void aggiungiLista (View v) 
	{ 

		Intent menu_aggiungi_modifica = new  Intent(this, Liste_Spesa_Aggiungi_Modifica.class );
		//voglio l'intera lista di elementi 
		menu_aggiungi_modifica.putExtra("VISTA_SUPERMERCATO", true	);
		startActivityForResult(menu_aggiungi_modifica, 1);
	}//aggiungiLista

	public void getInfo(View view)
	{
		InstructionsDialog();	    

	}
	public void InstructionsDialog() {
	    AlertDialog.Builder ad = new AlertDialog.Builder(this);
	    ad.setIcon(R.drawable.ic_menu_info);
	    ad.setTitle(getString(R.string.testoMenuIstruzioni));
	    ad.setMessage(getResources().getString(R.string.contextInfoListaSpesaVisualizza));
	    ad.show();
	}
	/**
	 * The adapter is notified on every return, whatever the request and result codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		/* Il cursorAdapter va sempre notificato */
		cursorAdapterPerLista.notifyDataSetChanged();
		
		if (requestCode == 1 && resultCode == 1)
		{
			//Si è generata una nuova lista
			//Mostro un toast
			Toast toast =  Toast.makeText(this, getString(R.string.testoListaAggiunta),Toast.LENGTH_SHORT);
  			toast.show();
  			// Only a new list triggers a requery here; a modified list relies on onRestart to
  			// refresh the cursor.
  			cursor.requery();
		}
		
		if (requestCode == 2 && resultCode == 2)
		{
			//Si è modificata una vecchia lista
			//Mostro un toast
			Toast toast =  Toast.makeText(this, getString(R.string.testoListaModificata),Toast.LENGTH_SHORT);
  			toast.show();
		}
	}//onActivityResult

	/* Quando torno su questa attività, aggiorno il cursore */
	@Override
	public void onRestart()
	{
		// Returning from any started activity refreshes the rows; the cursor is requeried only
		// while it is still open.
		super.onRestart();
		/* E' ncessario eseguire questa richiesta per aggiornare i cursori */
		if(cursor!= null && !cursor.isClosed())
			cursor.requery();
	}//onRestart

	/* Chiusura dell'activity */
	public void goBack(View v)
	{
		finish();
	}

	/* Quando si chiude l'attività, richiudo il database e il cursore */
	@Override
	public void onDestroy()
	{
		// The database is closed first and the cursor after, each only if still open.
		super.onDestroy();
		if(db != null && db.isOpen())
			db.close();
		
		if(cursor!= null && !cursor.isClosed())
			cursor.close();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		
	}//onItemClick
	
	/*
	 * Cancella i pulsanti esistenti nella barra di opzioni della pagina e inserisce i pulsanti indietro, aggiungi, spesa e info
	 */

	public void rebuildOptionsMenu()
	{
		// Clearing first lets repeated calls rebuild the bar without duplicating buttons; they are
		// added in the order previous, add, spesa, info.
		linearLayoutOptionsPagina.removeAllViews();
		
		linearLayoutOptionsPagina.addView(previous);

		linearLayoutOptionsPagina.addView(add);
		linearLayoutOptionsPagina.addView(spesa);
		linearLayoutOptionsPagina.addView(info);
		
	}//rebuildOptionsMenu
	
	@Override
	public void onClick(View clickedView)
	{
		/* Individuo il pulsante premuto tramite il tag */
		Object clickedViewTag = clickedView.getTag();
		// Views without a tag are ignored, and any tag other than the four names does nothing.
		if(clickedViewTag != null)
		{
			String clickedViewName = clickedViewTag.toString();
			if(clickedViewName.equals("Spesa"))
			{
				// showDialog(0) makes the activity call onCreateDialog the first time; later calls
				// show the same managed dialog.
				new CustomDialog(this);
				showDialog(0);
			}
			else
				if(clickedViewName.equals("Info"))
					InstructionsDialog();
				else
					if(clickedViewName.equals("Previous"))
						goBack(null);
					else
						if(clickedViewName.equals("Add"))
							aggiungiLista(null);
		}
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		// The id is not checked. The builder is kept in a field so the OK handler can read the
		// chosen dates from it.
		customBuilder = new CustomDialog.Builder(this);
		customBuilder
		.setTitle(getString(R.string.testoGeneraListaSpesa))
		.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				/* OK */
				dialog.dismiss(); 
				generaListaSpesa(customBuilder.getDallaData(),customBuilder.getAllaData());
			} 
		});
		return customBuilder.create();
	}//onCreateDialog
	
	/**
	 * Deletes every row whose lista_id equals the tag, then requeries so the row disappears; the
	 * toast is shown whatever the delete count.
	 */
	public void cancellaLista(View v)
	{
		if(v.getTag() != null)
		{
			//prendo la lista_id della lista selezionata
			idListaSelezionata= v.getTag().toString();
			/* Elimino la lista selezionata dalla tabella liste_spesa */
			db.delete("liste_spesa", "lista_id=?", new String [] {idListaSelezionata});
			if(cursor!= null && !cursor.isClosed())
				cursor.requery();

			Toast toast =  Toast.makeText(this, getString(R.string.testoListaCancellata),Toast.LENGTH_SHORT);
  			toast.show();
		}
	}
	
	/**
	 * Started without a request code, so onActivityResult shows no toast on return; onRestart
	 * still refreshes the list.
	 */
	public void generaListaSpesa(String dallaData, String allaData)
	{
		/*
		 * Apro la lista della spesa generata nell'intervallo di date
		 */
		Intent target = new Intent(this, Liste_Spesa_Aggiungi_Modifica.class);
		target.putExtra("DALLA_DATA",dallaData);
		target.putExtra("ALLA_DATA",allaData);
		target.putExtra("VISTA_SUPERMERCATO",true);
		startActivity(target);	
		
	}//generaListaSpesa
}//Liste_Spesa
