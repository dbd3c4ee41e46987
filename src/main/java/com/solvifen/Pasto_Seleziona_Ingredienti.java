/*
 * Lets the user pick foods from a list read from SQLite, narrowed by a tab and by a search text,
 * and hands the chosen ids back to the calling activity. onCreate loads the active user's data and
 * builds the back, info and save image buttons for the options strip. It also passes any ids from
 * the INGREDIENTI_SELEZIONATI extra to the list adapter and calls cambiaTab(null) to run the first
 * query. Every tab tap, search edit or clear ends in ricaricaListaAlimenti, which builds a
 * parameterized query and hands the new cursor to the one adapter created in onCreate. Selection
 * calls go through that same adapter, and Save reads the chosen ids from it. Save returns the ids
 * with RESULT_FIRST_USER, while Back finishes with RESULT_CANCELED.
 */
package com.solvifen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class Pasto_Seleziona_Ingredienti extends FragmentActivity implements View.OnClickListener, TextWatcher {


	//elementi del menu item options
	private ImageView back;
	private ImageView info;
	private ImageView save;
	Resources r;

	UserReferences ur;
	Ingrediente[] elencoIngredientiPasto;
	LayoutInflater vi;
	private DbInteraction databaseInteraction;
	private SQLiteDatabase db;


	/**
	 * Result of the latest query; each reload replaces it with a new cursor.
	 */
	private Cursor cursor;


	EditText editTextRicercaAlimento;
	SimpleCursorAdapter adapterSpinnerCategoria;

	/**
	 * R.id of the selected tab, so that search edits and clearing re-run the query with the same
	 * macronutrient filter.
	 */
	private long idTabVisibile;

	private View separatorBottomTab1;
	private View separatorBottomTab2;
	private View separatorBottomTab3;
	private View separatorBottomTab4;
	private boolean init;
	private TextView testoTabTutti;
	private TextView testoTabProteine;
	private TextView testoTabCarboidrati;
	private TextView testoTabGrassi;
	Intent intent;
	private LinearLayout linearLayoutOptionsPagina;
	private AdapterPerListaAlimentiPasto cursorAdapterPerListaAlimentiPasto;

	private Cursor datiIngrediente;

	Pasto pasto;

	ListView listViewAlimenti;




	EditText editTextBlocchi;
	Button buttonIncrementaBlocchi;
	Button buttonDecrementaBlocchi;	
	Button buttonArrotondaBlocchiInteroInferiore;
	Button buttonArrotondaBlocchiInteroSuperiore;
	Button buttonUdmAttuale;
	EditText editTextUdmCustom;
	ImageView imageViewSalvaUdm;
	ImageView imageViewAnnullaUdm;
	String valueConversionFrom,valueConversionTo,unitValueConversionFrom,unitValueConversionTo;


	TextView textViewNomeIngrediente;
	TextView textViewQuantita;
	TextView textViewBlocchiProteine;
	TextView textViewBlocchiCarboidrati;
	TextView textViewBlocchiGrassi;
	TextView textViewQtaProteine;
	TextView textViewQtaCarboidrati;
	TextView textViewQtaGrassi;
	TextView textViewPB;
	TextView textViewCG;
	ImageView imageViewEliminaIngrediente;
	TextView textViewIndicazioniUdm;
	EditText editTextQta;
	EditText editTextNomePasto;
	LinearLayout linearLayoutModifica;
	LinearLayout linearLayoutIndicazioniProteine;
	LinearLayout linearLayoutIndicazioniCarboidrati;
	LinearLayout linearLayoutIndicazioniGrassi;
	LinearLayout linearLayoutListaIngredienti;
	Spinner spinnerCategoriaPasto;
	ArrayList<String> listaIngredienti;
	ArrayList<String> listaCambiaUdm;
	ArrayList<String> listaLayoutVisibili;
	/**
	 * An empty string means no name filter is added to the query.
	 */
	String testoFiltroRicerca="";

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pasto_seleziona_ingredienti);

		ur = UserReferences.getUserReferences(this);
		// Must be loaded before the first query, since ricaricaListaAlimenti binds
		// ur.profilo_languageCode.
		ur.caricaDatiUtenteAttivo();


		r= getResources();

		linearLayoutOptionsPagina=(LinearLayout) findViewById(R.id.linearLayoutOptionsPagina);
		intent=getIntent();

		databaseInteraction = DbInteraction.getDbInteraction(this);
		db=databaseInteraction.getWritableDatabase();

		vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		// The string tags set on these three buttons are what onClick dispatches on.
		save=new ImageView(this);
		save.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_salva));
		save.setOnClickListener(this);
		save.setTag("Save");

		info=new ImageView(this);
		info.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_info));
		info.setOnClickListener(this);
		info.setTag("Info");

		back=new ImageView(this);
		back.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_back));
		back.setOnClickListener(this);
		back.setTag("Back");

		init=false;

		separatorBottomTab1=findViewById(R.id.separatorBottomTab1);
		separatorBottomTab2=findViewById(R.id.separatorBottomTab2);
		separatorBottomTab3=findViewById(R.id.separatorBottomTab3);
		separatorBottomTab4=findViewById(R.id.separatorBottomTab4);

		testoTabTutti=(TextView)findViewById(R.id.testoTabTutti);
		testoTabProteine=(TextView)findViewById(R.id.testoTabProteine);
		testoTabCarboidrati=(TextView)findViewById(R.id.testoTabCarboidrati);		
		testoTabGrassi=(TextView)findViewById(R.id.testoTabGrassi);

		editTextRicercaAlimento=(EditText)findViewById(R.id.editTextRicercaAlimento);
		editTextRicercaAlimento.addTextChangedListener(this);

		listViewAlimenti=(ListView)findViewById(R.id.listViewAlimenti);
		// Built while cursor is still null; the first query in cambiaTab(null) supplies its rows
		// through changeCursor. It has to exist before the preselected ids below are passed to it.
		cursorAdapterPerListaAlimentiPasto=new AdapterPerListaAlimentiPasto(this, cursor);

		String[] elencoIngredientiSelezionati=intent.getStringArrayExtra("INGREDIENTI_SELEZIONATI");
		if (elencoIngredientiSelezionati!=null && elencoIngredientiSelezionati.length>0)
			for(int i=0;i<elencoIngredientiSelezionati.length;i++){
				// Each entry goes through the same call a row tap uses, so an id repeated in the
				// extra passes through that call twice.
				cursorAdapterPerListaAlimentiPasto.aggiungiRimuoviIngrediente(elencoIngredientiSelezionati[i]);
			}
		listViewAlimenti.setTextFilterEnabled(true);	
		listViewAlimenti.setClickable(true);
		listViewAlimenti.setItemsCanFocus(false);
		listViewAlimenti.setChoiceMode(ListView.CHOICE_MODE_SINGLE);		
		listViewAlimenti.requestFocus();

		// A null view takes the first branch of cambiaTab, selecting the "tutti" tab and running
		// the first query.
		cambiaTab(null);
		rebuildOptionsMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The last query's cursor goes with the screen; earlier ones were closed by changeCursor.
		if (cursor!=null) cursor.close();
	}



	public void rebuildOptionsMenu(){
		// Clearing first lets repeated calls add the three buttons again; a view that still has a
		// parent would throw IllegalStateException on addView.
		linearLayoutOptionsPagina.removeAllViews();
		linearLayoutOptionsPagina.addView(back);
		linearLayoutOptionsPagina.addView(info);
		linearLayoutOptionsPagina.addView(save);




	}
	/**
	 * The branch is chosen by the tapped view's id, and a null view counts as "tutti". For
	 * example, tapping testoTabProteine hides only separatorBottomTab2, gives that tab the
	 * selected background and runs the "proteine" query. An id matching no tab changes nothing.
	 */
	public void cambiaTab(View v){
		if (v==null||v.getId()==R.id.testoTabTutti){
			idTabVisibile=R.id.testoTabTutti;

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
		else if (v!=null&&v.getId()==R.id.testoTabProteine){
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
		else if (v.getId()==R.id.testoTabCarboidrati){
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
		else if (v.getId()==R.id.testoTabGrassi){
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


	@Override
	public void onClick(View v) {
		Object tag=v.getTag();                
		if (tag!=null) {
			final String nomeTag=tag.toString();
			// The Info tag falls through with no action.
			if (nomeTag!=null && !nomeTag.equals("Info")){
				if(nomeTag.equals("Save")){
					// The ids go into the same intent that started this activity, so the caller
					// also gets back its original extras. The key matches the input extra, but the
					// value is now a long array rather than strings.
					intent.putExtra("INGREDIENTI_SELEZIONATI", cursorAdapterPerListaAlimentiPasto.getIngredientiSelezionatiAsLongArray());
					// RESULT_FIRST_USER marks a save, so the caller has to test for that code
					// rather than RESULT_OK.
					setResult(Activity.RESULT_FIRST_USER,intent);
					finish();
				}
				if (nomeTag.equals("Back")) {
					handleBackButton();
				}
			}
		}               

	}
	private void handleBackButton(){		
		setResult(Activity.RESULT_CANCELED,getIntent());
		finish();
	}

	/*
	 * metodi per gestire la lista e il dettaglio
	 */


	public void selezionaIngrediente(View v){
		// The tapped view's tag must be set, since toString is called on it.
		cursorAdapterPerListaAlimentiPasto.aggiungiRimuoviIngrediente(v.getTag().toString());
	}


	private void ricaricaListaAlimenti(String macronutriente){
		// Reopens the database if it was closed, before a new query is run on it.
		if (db==null || !db.isOpen())
			db=databaseInteraction.getWritableDatabase();

		ArrayList<String> parametriQuery=new ArrayList<String>();
		// The id is aliased to _id because Android's CursorAdapter family requires a column of
		// that name.
		String queryRicercaAlimenti="select alimento_id as _id," +
				"alimento_zona," +
				"translated_text as alimento_descrizione" +
				" from alimenti " +
				"inner join alimenti_traduzioni " +
				"on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id " +
				"where language_code=?";
		// Bound to the first ?, so the search parameter added later lines up with the second.
		parametriQuery.add(String.valueOf(ur.profilo_languageCode));

		// Values are cast to integer so the comparison is numeric. A food must beat both other
		// macronutrients strictly. For example, proteine 10, carboidrati 10 and grassi 2 fall in
		// no macro tab and appear only under "tutti".
		if (macronutriente.equals("proteine"))
			queryRicercaAlimenti+=" and (cast(alimento_proteine as integer)>cast(alimento_carboidrati as integer)" +
					" and cast(alimento_proteine as integer)>cast(alimento_grassi as integer))";			

		if (macronutriente.equals("carboidrati"))
			queryRicercaAlimenti+=" and (cast(alimento_carboidrati as integer)>cast(alimento_proteine as integer)" +
					" and cast(alimento_carboidrati as integer)>cast(alimento_grassi as integer))";	

		if (macronutriente.equals("grassi"))
			queryRicercaAlimenti+=" and (cast(alimento_grassi as integer)>cast(alimento_carboidrati as integer)" +
					" and cast(alimento_grassi as integer)>cast(alimento_proteine as integer))";			

		// The text is bound between % wildcards, so "pol" matches any name containing it; SQLite
		// LIKE ignores ASCII case.
		if (!testoFiltroRicerca.equals("")) {
			queryRicercaAlimenti+=" and translated_text like ?";
			parametriQuery.add("%"+testoFiltroRicerca+"%");
		}


		queryRicercaAlimenti+=" order by translated_text asc";


		cursor= db.rawQuery(queryRicercaAlimenti, parametriQuery.toArray(new String[parametriQuery.size()]));

		// The adapter is created in onCreate before the first call, so in practice the else branch
		// runs and changeCursor swaps in the new rows.
		if (cursorAdapterPerListaAlimentiPasto==null)
			cursorAdapterPerListaAlimentiPasto=new AdapterPerListaAlimentiPasto(this, cursor);
		else cursorAdapterPerListaAlimentiPasto.changeCursor(cursor);
		// The same adapter is set on the list each time.
		listViewAlimenti.setAdapter(cursorAdapterPerListaAlimentiPasto);
	}


	/*
	 * metodi per ricerca testuale
	 */

	public void cancellaTestoFiltro(View v){
		// setText("") fires afterTextChanged, which already reloads with an empty filter, so the
		// explicit reload below runs the query a second time.
		editTextRicercaAlimento.setText("");
		testoFiltroRicerca="";
		if (idTabVisibile==R.id.testoTabTutti)
			ricaricaListaAlimenti("tutti");
		else if (idTabVisibile==R.id.testoTabProteine)
			ricaricaListaAlimenti("proteine");
		else if (idTabVisibile==R.id.testoTabCarboidrati)			
			ricaricaListaAlimenti("carboidrati");
		else if (idTabVisibile==R.id.testoTabGrassi)
			ricaricaListaAlimenti("grassi");
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

	}



	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}



	@Override
	public void afterTextChanged(Editable s) {
		// Each keystroke re-queries with the full current text under the visible tab.
		testoFiltroRicerca=s.toString();
		if (idTabVisibile==R.id.testoTabTutti)
			ricaricaListaAlimenti("tutti");
		else if (idTabVisibile==R.id.testoTabProteine)
			ricaricaListaAlimenti("proteine");
		else if (idTabVisibile==R.id.testoTabCarboidrati)			
			ricaricaListaAlimenti("carboidrati");
		else if (idTabVisibile==R.id.testoTabGrassi)
			ricaricaListaAlimenti("grassi");
	}	

}
