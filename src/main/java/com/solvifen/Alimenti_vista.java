/*
 * Shows a list of foods read from SQLite, joined with their translated names in the active user's
 * language code and sorted by name. Four tab labels narrow the list to all foods or to foods whose
 * protein, carbohydrate or fat value is strictly the largest of the three, and the search box
 * narrows it further by a name substring. The fields idTabVisibile, queryTabSelezioneAlimenti,
 * testoFiltroRicerca, db and cursor are shared by the tab switch, the reload method and the
 * TextWatcher callbacks. cambiaTab(null) must run in onCreate before any text change, since
 * onTextChanged builds on the tab query it stores. An add button and an info button in the options
 * bar open the food editor or an instructions dialog.
 */
package com.solvifen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Acts as the TextWatcher for the search box and as the click listener for the two options images.
 */
public class Alimenti_vista extends Activity implements TextWatcher, View.OnClickListener{
	private EditText editTextRicercaAlimento;
	UserReferences ur;
	int dialogShown=0;
	private TextView titoloPagina;
	private ImageView info;
	private ImageView add;
	private LinearLayout linearLayoutOptionsPagina;	
	private View separatorBottomTab1;
	private View separatorBottomTab2;
	private View separatorBottomTab3;
	private View separatorBottomTab4;
	private TextView testoTabTutti;
	private TextView testoTabProteine;
	private TextView testoTabCarboidrati;
	private TextView testoTabGrassi;
	/**
	 * Last search text; an empty string means no name filter is added when the list is reloaded.
	 */
	String testoFiltroRicerca="";
	/**
	 * Holds the R.id of the selected tab label, used to pick the macronutrient key on reload.
	 */
	private long idTabVisibile;
	private String queryBaseSelezioneAlimenti;
	private String queryConFiltriSelezioneAlimenti;
	/**
	 * Tab query with its language and macronutrient conditions but no name filter and no ordering,
	 * so onTextChanged can append both.
	 */
	private String queryTabSelezioneAlimenti;
	private DbInteraction databaseInteraction;
	private SQLiteDatabase db;
	/**
	 * Cursor currently shown; it is replaced both by the filter provider and by
	 * ricaricaListaAlimenti.
	 */
	private Cursor cursor;
	private AdapterPerListaAlimenti itemNameAdapter;
    ListView listViewAlimenti;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alimenti_vista);	
		
		// Loads the active user's profile, whose profilo_languageCode selects which translation
		// rows are joined in.
		ur=UserReferences.getUserReferences(this);
		ur.caricaDatiUtenteAttivo();		
		editTextRicercaAlimento=(EditText)findViewById(R.id.editTextRicercaAlimento);
		titoloPagina=(TextView)findViewById(R.id.titoloPagina);
		titoloPagina.setText(getString(R.string.titoloAlimentiVista));
		databaseInteraction=new DbInteraction(this);
		db=databaseInteraction.getReadableDatabase();
		
		
		// alimento_id is aliased to _id because CursorAdapter needs a column named _id.
		queryBaseSelezioneAlimenti="select alimento_id as _id,translated_text as alimento_descrizione,"
			+"alimento_proteine,alimento_carboidrati,alimento_grassi,alimento_indice_glicemico,alimento_zona from alimenti inner join alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id where language_code='"+ur.profilo_languageCode+"' order by translated_text asc";
		queryConFiltriSelezioneAlimenti=queryBaseSelezioneAlimenti;
		
		// Initial cursor only; cambiaTab(null) below replaces it with the cursor for the all-foods
		// tab.
		cursor=db.rawQuery(queryBaseSelezioneAlimenti,null);
		
		
		listViewAlimenti = (ListView)findViewById(R.id.listViewAlimenti);
		itemNameAdapter = new AdapterPerListaAlimenti(this,cursor);
		// Treats the filter constraint as a complete SQL statement: whatever string reaches
		// filter() is run as is, and its cursor is also kept in the cursor field.
		itemNameAdapter.setFilterQueryProvider(new FilterQueryProvider(){
		    public Cursor runQuery(CharSequence str){
		        // The filter constraint is the full query to run
		        cursor = db.rawQuery(
		                str.toString(), null);
		        return cursor;
		    }
		});
		listViewAlimenti.setAdapter(itemNameAdapter);
		registerForContextMenu(listViewAlimenti);

		editTextRicercaAlimento.addTextChangedListener(this);
		
		separatorBottomTab1=findViewById(R.id.separatorBottomTab1);
		separatorBottomTab2=findViewById(R.id.separatorBottomTab2);
		separatorBottomTab3=findViewById(R.id.separatorBottomTab3);
		separatorBottomTab4=findViewById(R.id.separatorBottomTab4);
		
		testoTabTutti=(TextView)findViewById(R.id.testoTabTutti);
		testoTabProteine=(TextView)findViewById(R.id.testoTabProteine);
		testoTabCarboidrati=(TextView)findViewById(R.id.testoTabCarboidrati);
		testoTabGrassi=(TextView)findViewById(R.id.testoTabGrassi);
		// Making the title focusable and then requesting focus after the tab setup leaves the
		// focus on the title rather than in the search box.
		titoloPagina.setFocusable(true);
		titoloPagina.setFocusableInTouchMode(true); 
		// A null view selects the all-foods tab and sets idTabVisibile and
		// queryTabSelezioneAlimenti before the text watcher can fire.
		cambiaTab(null);
		titoloPagina.requestFocus();
		
		// Options menu
		linearLayoutOptionsPagina=(LinearLayout)findViewById(R.id.linearLayoutOptionsPagina);
		

		
		// The options images are built in code; their tags "Add" and "Info" are what onClick
		// dispatches on.
		add=new ImageView(this);
		add.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_aggiungi));
		add.setOnClickListener(this);
		add.setTag("Add");
		

		info=new ImageView(this);
		info.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_info));
		info.setOnClickListener(this);
		info.setTag("Info");
		
		rebuildOptionsMenu();
		
		

	}
	/**
	 * Dispatches by the view's tag string; views with no tag or another tag do nothing.
	 */
	public void onClick(View clickedView) {	
		
		Object clickedViewTag=clickedView.getTag();
		
		if (clickedViewTag!=null)
		{
			String clickedViewName=clickedViewTag.toString();
	
			if (clickedViewName.equals("Add"))
			{		
				aggiungiAlimento();
		
			}
			else
			if (clickedViewName.equals("Info"))
			{		
				
				getInfo();
		
			}
		}
	}

	
	public void onDestroy(){
	
		super.onDestroy();
		if (db!=null)
		{
			if (db.isOpen())
			{
				db.close();
			}
		}
		if (cursor!=null)
		{
			if (!cursor.isClosed())
			{
				cursor.close();
			}
		}

	}
	public void getInfo(){
		
		InstructionsDialog();
	
	}	
	/**
	 * Builds the instructions alert with an icon, title and message; no buttons are set on it.
	 */
	public void InstructionsDialog(){
	   	
		
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setIcon(R.drawable.ic_menu_info);
        ad.setTitle(getString(R.string.testoMenuIstruzioni));
    	ad.setMessage(getResources().getString(R.string.contextInfoAlimentiVista));
  
    	ad.show();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);

	  	// Reopens the database when it is null or closed, so the requery below has an open
	  	// connection.
	  	if (db==null)
	  	{
	  		db=databaseInteraction.getReadableDatabase();
	  	}
	  	else
	  	{
	  		if (db.isOpen()==false)
		  	{
		  		db=databaseInteraction.getReadableDatabase();
		  	}
	  	}
	 
		// Request code 1 comes from aggiungiAlimento and 2 from modificaAlimento; result code 3
		// shows the delete toast whatever the request code.
		if (requestCode==1 && resultCode==1)
		{
			
			Toast toast;
			toast=Toast.makeText(this, getString(R.string.testoInserimentoNuovoAlimento),Toast.LENGTH_SHORT);
			toast.show();
		}
		if (requestCode==2 && resultCode==2)
		{
			
			Toast toast;
			toast=Toast.makeText(this, getString(R.string.testoModificaAlimento),Toast.LENGTH_SHORT);
			toast.show();		
		}
		if (resultCode==3)
		{
			
			Toast toast;
			toast=Toast.makeText(this, getString(R.string.testoCancellaAlimento),Toast.LENGTH_SHORT);
			toast.show();		
		}
  		    	
		// Clearing the search box fires the TextWatcher callbacks, which rebuild the cursor for
		// the visible tab; the other branch re-runs the current cursor in place.
		if (!editTextRicercaAlimento.getText().equals(""))
    	{
    		editTextRicercaAlimento.setText("");		
    
    	}
    	else
    	{
    		cursor.requery();
    		itemNameAdapter.notifyDataSetChanged();
    	
    	}
	}
	/**
	 * The view's tag must be a Long food id, otherwise the cast throws; a tag of 42L becomes the
	 * extra "42" and the editor starts with request code 2.
	 */
	public void modificaAlimento(View v){

		String idAlimento="";
		idAlimento=""+((Long)v.getTag()).longValue();
		Intent alimenti_aggiungi_modifica = new Intent(getBaseContext(), Alimenti_aggiungi_modifica.class);
		alimenti_aggiungi_modifica.putExtra("ALIMENTO_ID",idAlimento);
		startActivityForResult(alimenti_aggiungi_modifica,2);

		}
	public void aggiungiAlimento(){

	
		Intent alimenti_aggiungi_modifica = new Intent(getBaseContext(), Alimenti_aggiungi_modifica.class);
		startActivityForResult(alimenti_aggiungi_modifica,1);
	}
	public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
	{
		
	}
	/**
	 * Appends a LIKE clause on the translated name to the stored tab query, doubling single quotes
	 * so the text stays inside the SQL literal: "d'orzo" becomes "d''orzo".
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

		
		queryConFiltriSelezioneAlimenti=
			queryTabSelezioneAlimenti
			+" and translated_text like '%"+s.toString().replace("'", "''")+"%' "
			+" order by translated_text asc";
		
		// The filter runs the constraint through the FilterQueryProvider set in onCreate. Its cursor
		// arrives after the tab reload in afterTextChanged, so it keeps the visible tab's rule too.
		itemNameAdapter.getFilter().filter(queryConFiltriSelezioneAlimenti);
       	itemNameAdapter.notifyDataSetChanged();
		
		
	}
	
	/**
	 * Runs after onTextChanged and reloads the list with the search text and the visible tab's
	 * macronutrient rule.
	 */
	public void afterTextChanged(Editable s)
	{
		// Stores the text first, because ricaricaListaAlimenti reads testoFiltroRicerca rather
		// than taking it as a parameter.
		testoFiltroRicerca=s.toString();
		if (idTabVisibile==R.id.testoTabTutti)
		{
			ricaricaListaAlimenti("tutti");
		}
		else
			if (idTabVisibile==R.id.testoTabProteine)
			{
				ricaricaListaAlimenti("proteine");
			}
			else
				if (idTabVisibile==R.id.testoTabCarboidrati)
				{
					ricaricaListaAlimenti("carboidrati");
				}
				else		
					if (idTabVisibile==R.id.testoTabGrassi)
					{
						ricaricaListaAlimenti("grassi");
					}
	}
	/**
	 * Setting the text to empty also fires the TextWatcher, so the list can be reloaded both there
	 * and by the explicit call below.
	 */
	public void cancellaTestoFiltro(View v){
		editTextRicercaAlimento.setText("");
		testoFiltroRicerca="";
		if (idTabVisibile==R.id.testoTabTutti)
		{
			ricaricaListaAlimenti("tutti");
		}
		else
			if (idTabVisibile==R.id.testoTabProteine)
			{
				ricaricaListaAlimenti("proteine");
			}
			else
				if (idTabVisibile==R.id.testoTabCarboidrati)
				{
					ricaricaListaAlimenti("carboidrati");
				}
				else		
					if (idTabVisibile==R.id.testoTabGrassi)
					{
						ricaricaListaAlimenti("grassi");
					}
		
	}
	public void onBackPressed()
	{
		finish();
		
	}
	/**
	 * Each branch hides the separator under the chosen tab, gives only that tab the selected
	 * background, records its id and reloads the list; an id matching no tab changes nothing.
	 */
	public void cambiaTab(View v){
		
		if (v==null || v.getId()==R.id.testoTabTutti)
		{
		
			idTabVisibile=R.id.testoTabTutti; // in tutti i casi ho id totalmente  diversi tra loro
			
			separatorBottomTab1.setVisibility(View.INVISIBLE);
			separatorBottomTab2.setVisibility(View.VISIBLE);
			separatorBottomTab3.setVisibility(View.VISIBLE);
			separatorBottomTab4.setVisibility(View.VISIBLE);
			
			testoTabTutti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));
			testoTabProteine.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
			testoTabCarboidrati.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
			testoTabGrassi.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
			
			ricaricaListaAlimenti("tutti");
		
		}
		else
			if  (v!=null && v.getId()==R.id.testoTabProteine)
			{
			
				idTabVisibile=R.id.testoTabProteine;
				
				separatorBottomTab1.setVisibility(View.VISIBLE);
				separatorBottomTab2.setVisibility(View.INVISIBLE);
				separatorBottomTab3.setVisibility(View.VISIBLE);
				separatorBottomTab4.setVisibility(View.VISIBLE);
				
				
				testoTabTutti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
				testoTabProteine.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));
				testoTabCarboidrati.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
				testoTabGrassi.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
				
				ricaricaListaAlimenti("proteine");
			
				
			}
			else
				if (v.getId()==R.id.testoTabCarboidrati)
				{
				
					idTabVisibile=R.id.testoTabCarboidrati;
					
					separatorBottomTab1.setVisibility(View.VISIBLE);
					separatorBottomTab2.setVisibility(View.VISIBLE);
					separatorBottomTab3.setVisibility(View.INVISIBLE);
					separatorBottomTab4.setVisibility(View.VISIBLE);
					
					
					testoTabTutti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
					testoTabProteine.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
					testoTabCarboidrati.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));
					testoTabGrassi.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
					
					ricaricaListaAlimenti("carboidrati");
										
				
					
				}
				else		
					if (v.getId()==R.id.testoTabGrassi)
					{
						
						idTabVisibile=R.id.testoTabGrassi;
						
						separatorBottomTab1.setVisibility(View.VISIBLE);
						separatorBottomTab2.setVisibility(View.VISIBLE);
						separatorBottomTab3.setVisibility(View.VISIBLE);
						separatorBottomTab4.setVisibility(View.INVISIBLE);
						
					
						
						testoTabTutti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
						testoTabProteine.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
						testoTabCarboidrati.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
						testoTabGrassi.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));
					
						ricaricaListaAlimenti("grassi");
						
					
					}
					
	
	}
	/**
	 * Builds the list query for one macronutrient key; "tutti" or any unknown key adds no
	 * macronutrient condition.
	 */
	private void ricaricaListaAlimenti(String macronutriente)
	{		
		if (db==null)
		{
			db=databaseInteraction.getWritableDatabase();
		}
		else
		{
			
			if (db.isOpen()==false)			
			{
				db=databaseInteraction.getWritableDatabase();
			}
			  
		}
		// Values are cast to integer before comparing, so a food with proteine 10.7 and grassi
		// 10.2 compares as 10 against 10 and, being a tie, is missing from both the protein and
		// the fat tab.
		String queryRicercaAlimenti="select alimento_id as _id,alimento_zona,translated_text as alimento_descrizione from alimenti inner join alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id where language_code='"+ur.profilo_languageCode+"'";
		if (macronutriente.equals("proteine"))
		{
			// Strictly greater than both others: proteine 20, carboidrati 5, grassi 3 lists the
			// food under proteins only.
			queryRicercaAlimenti=queryRicercaAlimenti+" and (cast(alimento_proteine as integer)>cast(alimento_carboidrati as integer) and cast(alimento_proteine as integer)>cast(alimento_grassi as integer))";
		}
		if (macronutriente.equals("carboidrati"))
		{				
			queryRicercaAlimenti=queryRicercaAlimenti+" and (cast(alimento_carboidrati as integer)>cast(alimento_proteine as integer) and cast(alimento_carboidrati as integer)>cast(alimento_grassi as integer))";
		}
		if (macronutriente.equals("grassi"))
		{		
			queryRicercaAlimenti=queryRicercaAlimenti+" and (cast(alimento_grassi as integer)>cast(alimento_carboidrati as integer) and cast(alimento_grassi as integer)>cast(alimento_proteine as integer))";
		}
		// Saved before the name filter and the ordering are added, so onTextChanged can append its
		// own LIKE clause and ORDER BY.
		queryTabSelezioneAlimenti=queryRicercaAlimenti;
		if (!testoFiltroRicerca.equals(""))
		{
			queryRicercaAlimenti=queryRicercaAlimenti+"and translated_text like '%"+testoFiltroRicerca.replace("'", "''")+"%'";
		}
		queryRicercaAlimenti=queryRicercaAlimenti+" order by translated_text asc";
		cursor=db.rawQuery(queryRicercaAlimenti,null);
		
		// changeCursor closes the previous cursor, so older cursors are released as tabs and
		// searches change.
		if(itemNameAdapter==null)
			{
			itemNameAdapter = new AdapterPerListaAlimenti(this,cursor);
			}
			else
			{
				itemNameAdapter.changeCursor(cursor);
			}
		listViewAlimenti.setAdapter(itemNameAdapter);
	

		
	}

	/**

	 * This function will build our option menu.

	 */

	 public void rebuildOptionsMenu() {

	  //Remove all the views from the LinearLayout
		linearLayoutOptionsPagina.removeAllViews();

	  // This is where you put all the views you want permanently in this menu.
		linearLayoutOptionsPagina.removeAllViews();
		// The two removeAllViews calls come first, because adding a view that already has a parent
		// throws; add is placed before info.
		linearLayoutOptionsPagina.addView(add);
		linearLayoutOptionsPagina.addView(info);
	 }


}
