/*
 * Builds a screen that creates or edits one shopping list, stored as a single row of liste_spesa
 * whose item names, quantities, states and units sit in four pipe-separated columns. With a
 * LISTA_ID extra, onCreate loads that row; otherwise, with DALLA_DATA and ALLA_DATA extras, it
 * walks every day of the range, reads each day's meals from the menu table and sums their
 * ingredient quantities by translated food name. All items live in the Hashtable
 * listaElementiSpesa keyed by name, and each on-screen row is tagged with that name so the add
 * dialog, delete and strike-through actions can find their entry. Saving joins the table back into
 * the four columns and inserts or updates the row, then finishes with result 1 or 2. onStop closes
 * the database and onRestart reopens it, so queries only run between those calls.
 */
package com.solvifen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

public class Liste_Spesa_Aggiungi_Modifica extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener,View.OnFocusChangeListener{
	
	/**
	 * Shake animation played by validaCampi on the name field or the item list when a check fails.
	 */
	Animation shake;
	private SQLiteDatabase db;
	private DbInteraction databaseInteraction;
	
	private View v=null;
	private LayoutInflater vi;
	private TextView textViewQtaElemento;
	private TextView textViewNomeElemento;
	private EditText editTextNome;
	private ElementoListaSpesa elementoListaSpesaAttuale;
	/**
	 * Items keyed by their description; a second item with the same name replaces the first, which
	 * is how ingredient quantities are merged and how rows are found again.
	 */
	private Hashtable<String,ElementoListaSpesa> listaElementiSpesa;
	private Enumeration e;
	private ElementoListaSpesa elementoLista=null;
	private ImageView imageViewEliminaElementoLista;
	
	private String[] elenco_pasti;
	/**
	 * Last query cursor; reassigned by onCreate, onCreateDialog and the filter provider, and
	 * closed by onStop if still open.
	 */
	private Cursor cursor;
	private Cursor cursoElencoIngredientiPastoAttuale;
	private Cursor cursoDatiAlimentoAttuale;
	
	private String[] arrayDallaData;
	private String[] arrayAllaData;
	private Calendar calendarDataAttuale;
	private Calendar calendarAllaData;
	
	private TextView textViewNome;
	private TextView textViewTitoloListaElementi;
	
	private DialogInserimentoElementi.Builder customBuilder;
	String[] arrayTipologiaUnita;
	/**
	 * True when no LISTA_ID was passed, so saving inserts a new row instead of updating idLista.
	 */
	private boolean nuovoInserimento;
	
	private String idLista;
	/**
	 * The activity itself, used as click listener inside anonymous dialog listeners where this
	 * would name the listener.
	 */
	Liste_Spesa_Aggiungi_Modifica ls;
	private Vibrator vibrator;
	
	private ImageView info;
	private ImageView add;
	private ImageView back;
	private ImageView save;
	/**
	 * Flipped by cambiaVistaSupermercato, which onCreate calls once after reading the extra: an
	 * extra of true ends with the full form shown, false ends with only the item list shown.
	 */
	private boolean vistaSupermercato;
	
	LinearLayout linearLayoutElementi;
	private LinearLayout linearLayoutMain;
	private LinearLayout linearLayoutOptionsPagina;
	
	String testoInserisci="";
	String testoAnnulla="";
	
	
	private String valueConversionTo;
	private String valueConversionFrom;
	/**
	 * Unit pair passed to StaticUtility.convertiPeso for display only; quantities in the table and
	 * in the saved row stay unconverted. With profile setting 1 the pair is g to oz, otherwise g
	 * to g.
	 */
	private String unitValueConversionTo;
	private String unitValueConversionFrom;
	
	String udm;
	private SimpleCursorAdapter cursorAdapter;
	private ArrayAdapter<String> spinnerArrayAdapter;
	UserReferences ur;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liste_spesa_aggiungi_modifica);
        ur=UserReferences.getUserReferences(Liste_Spesa_Aggiungi_Modifica.this);
        ur.caricaDatiUtenteAttivo();
        
        vistaSupermercato=false;
        editTextNome=(EditText)findViewById(R.id.editTextNome);
        linearLayoutElementi=(LinearLayout)findViewById(R.id.linearLayoutElementi);
        linearLayoutMain=(LinearLayout)findViewById(R.id.linearLayoutMain);
        textViewNome=(TextView)findViewById(R.id.textViewNome);
        textViewTitoloListaElementi=(TextView)findViewById(R.id.textViewTitoloListaElementi);
        linearLayoutOptionsPagina=(LinearLayout)findViewById(R.id.linearLayoutOptionsPagina);
      
        add=new ImageView(this);
        add.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_aggiungi));
        add.setOnClickListener(this);
        add.setTag("Add");
        
        info=new ImageView(this);
    	info.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_info));
    	info.setOnClickListener(this);
        info.setTag("Info");
    	
    	back=new ImageView(this);
    	back.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_back));
    	back.setOnClickListener(this);
        back.setTag("Back");
        
        save=new ImageView(this);
        save.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_salva));
        save.setOnClickListener(this);
      	save.setTag("Save"); 
        
        listaElementiSpesa=new Hashtable<String, ElementoListaSpesa>();
        databaseInteraction=new DbInteraction(Liste_Spesa_Aggiungi_Modifica.this);
		db=databaseInteraction.getWritableDatabase();
		
		testoInserisci=getString(R.string.inserisci);
    	testoAnnulla=getString(R.string.testoAnnulla);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        
        if(ur.getProfilo_sm()==1){
        	
        	valueConversionFrom="g_x_100";
	        valueConversionTo="oz_x_c";
	        unitValueConversionFrom="g";
	        unitValueConversionTo="oz";
	        
        }else{
        	
        	valueConversionTo="g";
	        valueConversionFrom=valueConversionTo;
	        unitValueConversionTo="g";
	        unitValueConversionFrom=unitValueConversionTo;
        }
        
        
        ls=this;
		idLista="";

		// A null or empty id leads to the new-list branch below.
		idLista=this.getIntent().getStringExtra("LISTA_ID");
		vistaSupermercato=this.getIntent().getBooleanExtra("VISTA_SUPERMERCATO", false);
        
        if(idLista!=null && !idLista.equals("")){
        	
        	nuovoInserimento=false;
        	// Only the exact match of one row is used; any other count leaves the list empty.
        	cursor = db.rawQuery("select * from liste_spesa where lista_id="+idLista, null);
			
			if(cursor!=null && cursor.getCount()==1){
				
				cursor.moveToNext();
				
				editTextNome.setText(cursor.getString(cursor.getColumnIndex("lista_nome")));
	        	// The four columns are parallel: entry i of each belongs to the same item, so they
	        	// must hold the same number of entries or the loop below fails. The pipe is
	        	// escaped because split takes a regular expression.
	        	String[] elencoElementi=cursor.getString(cursor.getColumnIndex("lista_elenco_elementi")).split("\\|");
	        	String[] elencoQuantita=cursor.getString(cursor.getColumnIndex("lista_elenco_quantita")).split("\\|");
	        	String[] elencoStato=cursor.getString(cursor.getColumnIndex("lista_elenco_stato")).split("\\|");
	        	String[] elencoUdm=cursor.getString(cursor.getColumnIndex("lista_elenco_udm")).split("\\|");
	        	
	        	// A list saved with no items splits into one empty string. Returning here also
	        	// skips the focus, view and menu setup at the end of onCreate.
	        	if(elencoElementi.length==0 || elencoElementi[0]==null || elencoElementi[0].equals(""))
	        		return;
	        	
	        	
				vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        
		        for(int i=0;i<elencoElementi.length;i++){

		        	 
		        	 elementoListaSpesaAttuale=new ElementoListaSpesa();
		        	 elementoListaSpesaAttuale.setDescrizione(elencoElementi[i]);
		        	 // Saved rows keep only names, not food ids, so reloaded items carry -1.
		        	 elementoListaSpesaAttuale.setRefDbId(-1L);
		        	 // State 0 means still to buy; any other value is drawn struck through below.
		        	 elementoListaSpesaAttuale.setStato(Integer.parseInt(elencoStato[i]));
		        	 elementoListaSpesaAttuale.setQuantita(Double.parseDouble(elencoQuantita[i]));
		        	 elementoListaSpesaAttuale.setUdm(elencoUdm[i]);
		        	 v = vi.inflate(R.layout.list_item_elementi_spesa, null);
						
		        	 textViewQtaElemento =(TextView)v.findViewById(R.id.quantitaElemento);
		        	 
		        	 textViewQtaElemento.setText(""+ 
			        		 StaticUtility.convertiPeso(unitValueConversionFrom,unitValueConversionTo, elencoQuantita[i]+"")+
			        		 " "+
			        		 elencoUdm[i]); 
					 
		        	 textViewNomeElemento=(TextView)v.findViewById(R.id.nomeElemento);
					 textViewNomeElemento.setText(elencoElementi[i]);
			        
					 imageViewEliminaElementoLista=(ImageView)v.findViewById(R.id.imageViewEliminaElementoLista);
		        
					 if(elementoListaSpesaAttuale.getStato()==0){
							
							textViewNomeElemento.setPaintFlags(textViewNomeElemento.getPaintFlags() |  Paint.ANTI_ALIAS_FLAG);
							textViewQtaElemento.setPaintFlags(textViewQtaElemento.getPaintFlags() |  Paint.ANTI_ALIAS_FLAG);
							
					}else{
							
							textViewNomeElemento.setPaintFlags(textViewNomeElemento.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
							textViewQtaElemento.setPaintFlags(textViewQtaElemento.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
					}
					 
					 // The delete image carries the item itself, so eliminaElemento can read its
					 // name without looking at the row's text.
					 imageViewEliminaElementoLista.setTag(elementoListaSpesaAttuale);
			         v.setTag(elencoElementi[i]);
	        
			         v.setOnClickListener(this);
	        
			         linearLayoutElementi.addView(v);
        
	        	 // A repeated name replaces the earlier entry in the table while both rows stay in
	        	 // the layout.
	        	 listaElementiSpesa.put(elencoElementi[i], elementoListaSpesaAttuale);
		        }
		        
		        
			}

        	
        	
        }else{
        	
        	nuovoInserimento=true;
        	// Both extras are needed; without them the new list starts empty. Each is split on "-"
        	// into year, month and day.
        	if(this.getIntent().getStringExtra("DALLA_DATA")!=null && this.getIntent().getStringExtra("ALLA_DATA")!=null){
	        	arrayDallaData=this.getIntent().getStringExtra("DALLA_DATA").split("-");
	        	arrayAllaData=this.getIntent().getStringExtra("ALLA_DATA").split("-");
	        	
	        	
				calendarDataAttuale=Calendar.getInstance();
				calendarDataAttuale.set(Calendar.YEAR, Integer.parseInt(arrayDallaData[0]));
				// The month from the extra is the dialog's DatePicker month, zero-based like
				// Calendar.MONTH, so it goes straight in. The menu table stores months from 1, so the
				// query and the list's name add 1.
				calendarDataAttuale.set(Calendar.MONTH, Integer.parseInt(arrayDallaData[1]));
				calendarDataAttuale.set(Calendar.DATE, Integer.parseInt(arrayDallaData[2]));

				calendarAllaData=Calendar.getInstance();
				calendarAllaData.set(Calendar.YEAR, Integer.parseInt(arrayAllaData[0]));
				calendarAllaData.set(Calendar.MONTH, Integer.parseInt(arrayAllaData[1]));
				calendarAllaData.set(Calendar.DATE, Integer.parseInt(arrayAllaData[2]));
				
				// Format 0 shows day/month/year, any other value year-month-day; the month is
				// shown one higher, so a month value of 0 appears as 1.
				if(ur.getProfilo_formatoData()==0){
				
					editTextNome.setText(arrayDallaData[2]+"/"+(Integer.parseInt(arrayDallaData[1])+1)+"/"+arrayDallaData[0]+
						    " -> "+arrayAllaData[2]+"/"+(Integer.parseInt(arrayAllaData[1])+1)+"/"+arrayAllaData[0]);
				
				}else{
				
					editTextNome.setText(arrayDallaData[0]+"-"+(Integer.parseInt(arrayDallaData[1])+1)+"-"+arrayDallaData[2]+
						    " -> "+arrayAllaData[0]+"-"+(Integer.parseInt(arrayAllaData[1])+1)+"-"+arrayAllaData[2]);
				
				}
				
				// An end before the start skips the loop. Both calendars keep the time of day at
				// which they were made, the end one no earlier, so the last day of the range is
				// still read.
				boolean finePeriodo=calendarAllaData.getTime().before(calendarDataAttuale.getTime());
				
				 while(!finePeriodo){
					 
					 String querySelezione=
						"select * from menu where "+
						"menu_giorno="+calendarDataAttuale.get(Calendar.DATE)+" and "+
						"menu_mese="+(calendarDataAttuale.get(Calendar.MONTH)+1)+" and "+
						"menu_anno="+calendarDataAttuale.get(Calendar.YEAR);
					 
					 cursor = db.rawQuery(querySelezione, null);
						
					// Only the first menu row of a day is read.
					if(cursor!=null && cursor.getCount()>=1){

						cursor.moveToNext();
						
						// Meal ids are pipe-separated; empty entries are skipped rather than
						// queried.
						elenco_pasti=cursor.getString(cursor.getColumnIndex("menu_elenco_pasti")).split("\\|");
						
						for(int i=0;i<elenco_pasti.length;i++){
							
							if(!elenco_pasti[i].equals("")){

								// Joins each meal with its name and category translations in the
								// profile language; a meal lacking either translation returns no
								// row and adds nothing.
								cursoElencoIngredientiPastoAttuale = db.rawQuery("select " +
												"pasto_id,"+
												"pasto_elenco_ingredienti,"+
												"pasto_elenco_quantita,"+
												"pasto_blocchi,"+
												"pasti_traduzioni.translated_text_preparazione as pasto_preparazione,"+
												"pasti_traduzioni.translated_text_nome as pasto_nome,"+
												"pasti_traduzioni.translated_text_descrizione as pasto_descrizione,"+
												"categorie_traduzioni.translated_text as pasto_categoria_desc,"+
												"pasto_categoria"+
												" from "+
												"pasti inner join "+
												"pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id inner join "+
												"categorie_traduzioni on pasti.pasto_categoria=categorie_traduzioni.categorie_traduzioni_id"+
												" where "+
												"pasti_traduzioni.language_code='"+ur.profilo_languageCode+"' and "+
												"categorie_traduzioni.language_code='"+ur.profilo_languageCode+"' and "+
												"pasto_id="+elenco_pasti[i], null);
		
									if(cursoElencoIngredientiPastoAttuale!=null && cursoElencoIngredientiPastoAttuale.getCount()==1){
										cursoElencoIngredientiPastoAttuale.moveToNext();
										
										// Ingredient ids and quantities are parallel lists inside
										// the meal row.
										String[] listaIdIngredienti=cursoElencoIngredientiPastoAttuale.getString(cursoElencoIngredientiPastoAttuale.getColumnIndex("pasto_elenco_ingredienti")).split("\\|");
										String[] listaQuantitaIngredienti=cursoElencoIngredientiPastoAttuale.getString(cursoElencoIngredientiPastoAttuale.getColumnIndex("pasto_elenco_quantita")).split("\\|");
										for(int k=0;k<listaIdIngredienti.length;k++){
											
											String nomeAlimento=null;
											//Accedo ad ogni ingrediente e lo inserisco in tabella con la sua quantità
											cursoDatiAlimentoAttuale = db.rawQuery("select translated_text from " +
													"alimenti inner join "+
													"alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id"+
													" where language_code='"+ur.profilo_languageCode+"' and alimento_id="+listaIdIngredienti[k], null);
		
											    if(cursoDatiAlimentoAttuale!=null && cursoDatiAlimentoAttuale.getCount()==1){
											    	
												    	cursoDatiAlimentoAttuale.moveToNext();
												    	nomeAlimento=cursoDatiAlimentoAttuale.getString(cursoDatiAlimentoAttuale.getColumnIndex("translated_text"));
													
											   
											    }
										        
										    
											// Ingredients with no name in the profile language, or
											// whose quantity does not parse as a number, are left
											// out of the list.
											if(nomeAlimento!=null && StaticUtility.isParsableToDouble(listaQuantitaIngredienti[k])){
												
												    // Quantities are summed by translated name: an
												    // ingredient with 100 in one meal and 50 in another
												    // becomes one item of 150. The first occurrence
												    // keeps its food id.
												    if(listaElementiSpesa.get(nomeAlimento)!=null){
												    	listaElementiSpesa.get(nomeAlimento).aggiungiQuantita(Double.parseDouble(listaQuantitaIngredienti[k]));
				
													}else{
													        elementoListaSpesaAttuale=new ElementoListaSpesa();
															elementoListaSpesaAttuale.setDescrizione(cursoDatiAlimentoAttuale.getString(cursoDatiAlimentoAttuale.getColumnIndex("translated_text")));
													        elementoListaSpesaAttuale.setRefDbId(Long.parseLong(listaIdIngredienti[k]));
													        elementoListaSpesaAttuale.setQuantita(Double.parseDouble(listaQuantitaIngredienti[k]));
													        // New items from meals take the profile's food
													        // weight unit.
													        elementoListaSpesaAttuale.setUdm(ur.udmPesoCibo);
																
													        listaElementiSpesa.put(elementoListaSpesaAttuale.getDescrizione(), elementoListaSpesaAttuale);
	 		
													}
											}
											
											// Closed per ingredient because a new cursor is opened
											// for every one.
											cursoDatiAlimentoAttuale.close();
										}
										
									
									}
									
									cursoElencoIngredientiPastoAttuale.close();
							}
							
						}
							
					}
					
					 // Advance one day and recompute the stop test before closing that day's
					 // cursor.
					 calendarDataAttuale.add(Calendar.DATE, 1);
						
	    			 finePeriodo=calendarAllaData.getTime().before(calendarDataAttuale.getTime());
					
	    			 cursor.close();
				}
				
		      	 
		      	 
		      	 
		      	 // Rows are drawn in the Hashtable's enumeration order, not in meal or name order.
		      	 e = listaElementiSpesa.keys();
				 vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 v = null;
				 elementoLista=null;
				 
				 while(e.hasMoreElements()){
				 
					 elementoLista=listaElementiSpesa.get(e.nextElement());
		       	
					 v = vi.inflate(R.layout.list_item_elementi_spesa, null);
						
					 textViewQtaElemento =(TextView)v.findViewById(R.id.quantitaElemento);
					 
		      	
					 textViewQtaElemento.setText(""+ 
			        		 StaticUtility.convertiPeso(unitValueConversionFrom,unitValueConversionTo, elementoLista.getQuantita()+"")+
			        		 " "+
			        		 elementoLista.getUdm()); 
					 
							 
					 textViewNomeElemento=(TextView)v.findViewById(R.id.nomeElemento);
					 textViewNomeElemento.setText(elementoLista.getDescrizione());
			        
					 imageViewEliminaElementoLista=(ImageView)v.findViewById(R.id.imageViewEliminaElementoLista);
					 imageViewEliminaElementoLista.setTag(elementoLista);
					 
					 v.setTag(elementoLista.getDescrizione());
					 v.setOnClickListener(this);
			        
					 linearLayoutElementi.addView(v);
				 
				 }
				
				}

		}
        
        // Focus goes to the label so the name field does not open the keyboard at once.
        textViewNome.requestFocus();
        cambiaVistaSupermercato();
        rebuildOptionsMenu();

   
    }
	
	/**
	 * Clears the bar first because a view that already has a parent cannot be added again, then
	 * adds back, save, add and info in that order.
	 */
	public void rebuildOptionsMenu(){
		
		linearLayoutOptionsPagina.removeAllViews();
		linearLayoutOptionsPagina.removeAllViews();
       
		linearLayoutOptionsPagina.addView(back);
		linearLayoutOptionsPagina.addView(save);
        linearLayoutOptionsPagina.addView(add);
		linearLayoutOptionsPagina.addView(info);
	
     
	}
	
	/* Riapre il database chiuso da onStop */
	@Override
	public void onRestart(){
		super.onRestart();
		// Reopens the database closed by onStop so later queries and saves have an open handle.
		db=databaseInteraction.getWritableDatabase();
	}
	
	/**
	 * Closes the database opened in onCreate (or reopened by onRestart) and the last query cursor
	 * held in the field.
	 */
	@Override
	public void onStop(){
		super.onStop();
		
		// The database is closed here; any query before onRestart reopens it would hit a closed
		// database.
		if (db!=null && db.isOpen())
			db.close();
		
		if (cursor!=null && !cursor.isClosed())
			cursor.close();
		
	}
	
	/**
	 * Stops with no change when validaCampi fails. Otherwise one walk of the table builds all four
	 * columns, so entry i of each refers to the same item, which the loader in onCreate relies on.
	 * For items A of 2.0 in "g" and B of 3.0 in "g", both state 0, the columns become A|B,
	 * 2.0|3.0, 0|0 and g|g.
	 */
	public void aggiornaInserisciLista(){
		
		if(!validaCampi())
			return;
		
		String elenco_elementi="";
		String elenco_quantita="";
		String elenco_stato="";
		String elenco_udm="";
		
		
		
		Enumeration<String> enumeration=listaElementiSpesa.keys();
		
		while(enumeration.hasMoreElements()){
			
			ElementoListaSpesa elementoListaAttuale=listaElementiSpesa.get(enumeration.nextElement());
			if(elenco_elementi.equals("")){
				elenco_elementi=""+elementoListaAttuale.getDescrizione();
			}else{
				elenco_elementi=elenco_elementi+"|"+elementoListaAttuale.getDescrizione();
			}
			
			if(elenco_quantita.equals("")){
				elenco_quantita=""+elementoListaAttuale.getQuantita();
			}else{
				elenco_quantita=elenco_quantita+"|"+elementoListaAttuale.getQuantita();
			}	
			
			if(elenco_stato.equals("")){
				elenco_stato=""+elementoListaAttuale.getStato();
			}else{
				elenco_stato=elenco_stato+"|"+elementoListaAttuale.getStato();
			}
			
			if(elenco_udm.equals("")){
				elenco_udm=""+elementoListaAttuale.getUdm();
			}else{
				elenco_udm=elenco_udm+"|"+elementoListaAttuale.getUdm();
			}
			
			
		}
		
		// Quantities are written in the Double string form, such as 150.0, which
		// Double.parseDouble reads back on load.
		ContentValues ivalues = new ContentValues();
		ivalues.put("lista_nome", editTextNome.getText().toString());
		ivalues.put("lista_elenco_elementi", elenco_elementi);	
		ivalues.put("lista_elenco_quantita", elenco_quantita);
		ivalues.put("lista_elenco_udm", elenco_udm);
		ivalues.put("lista_elenco_stato", elenco_stato);
		
		Intent returnIntent = new Intent();
		
		if(nuovoInserimento){
			
			try{
				// insertOrThrow raises on failure instead of returning -1, which the catch turns
				// into staying on screen.
				db.insertOrThrow("liste_spesa", "lista_elenco_stato", ivalues);
			}catch(Exception ex){
				// Not written: the list stays on screen and is not reported as added.
				return;
			}
			
			// Result 1 marks an inserted list and 2 an updated one for the calling screen.
			setResult(1,returnIntent);
			
		}else{
			// The id goes in as a bound argument matched against lista_id.
			db.update("liste_spesa", ivalues,"lista_id=?", new String[]{this.idLista});
			setResult(2,returnIntent);
		}
		
		finish();
		
	}

	public void afterTextChanged(Editable arg0) {
		
	}
	
	/**
	 * Rebuilds every row from the table; the layout is emptied first so rows are not doubled.
	 * Reuses the e, vi, v and elementoLista fields as scratch.
	 */
	private void aggiornaGrafica(){
		e = listaElementiSpesa.keys();
		vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = null;
		elementoLista=null;
	     
		linearLayoutElementi.removeAllViews();
	     
	     while(e.hasMoreElements()){
	    	 
	    	 elementoLista=listaElementiSpesa.get(e.nextElement()); 
			 
			 v = vi.inflate(R.layout.list_item_elementi_spesa, null);
				
			 textViewQtaElemento =(TextView)v.findViewById(R.id.quantitaElemento);
			 
      
			 textViewQtaElemento.setText(""+ 
        		 StaticUtility.convertiPeso(unitValueConversionFrom,unitValueConversionTo, elementoLista.getQuantita()+"")+
        		 " "+
        		 elementoLista.getUdm()); 
					 	 
			 textViewNomeElemento=(TextView)v.findViewById(R.id.nomeElemento);
			 textViewNomeElemento.setText(elementoLista.getDescrizione());
			 
			 imageViewEliminaElementoLista=(ImageView)v.findViewById(R.id.imageViewEliminaElementoLista);
			 imageViewEliminaElementoLista.setTag(elementoLista);
			 
		
			 if(elementoLista.getStato()==0){
				
				textViewNomeElemento.setPaintFlags(textViewNomeElemento.getPaintFlags() |  Paint.ANTI_ALIAS_FLAG);
				textViewQtaElemento.setPaintFlags(textViewQtaElemento.getPaintFlags() |  Paint.ANTI_ALIAS_FLAG);
				
			 }else{
				
				textViewNomeElemento.setPaintFlags(textViewNomeElemento.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
				textViewQtaElemento.setPaintFlags(textViewQtaElemento.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
				
			 }

         
			 v.setTag(elementoLista.getDescrizione());
			 v.setOnClickListener(this);
			     
			 linearLayoutElementi.addView(v);
	      
	      }
	}
	
	/**
	 * The view passed in must be a delete image whose tag was set to its item when the row was
	 * built; the item is removed by name and all rows are redrawn.
	 */
	public void eliminaElemento(View imageView){
		
		ElementoListaSpesa el=(ElementoListaSpesa)imageView.getTag();
		listaElementiSpesa.remove(el.getDescrizione());
		
		aggiornaGrafica();

		
	}

	/**
	 * Dispatches by the clicked view's tag text. Item rows also use this listener with their name
	 * as tag, so a row click does nothing here unless the name equals one of the four words.
	 */
	@Override
	public void onClick(View v) {
		
		Object clickedViewTag=v.getTag();
		String clickedViewName="";
		
		if(clickedViewTag!=null)
			clickedViewName=clickedViewTag.toString();
		
		if(clickedViewName.equals("Back"))
			goBack();
		else if(clickedViewName.equals("Save"))
			aggiornaInserisciLista();
		else if(clickedViewName.equals("Add"))
			aggiungiModificaElemento();
		else if(clickedViewName.equals("Info"))
			InstructionsDialog();
		
		
		
	}

	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		
	}
	
	/**
	 * Toggles one row between bought and not bought. The item is found by the row's name text,
	 * removed, changed and put back under the same key. Paint flags are set outright, dropping any
	 * others the views had.
	 */
	public void spuntaElemento(View v){
		
		TextView textViewNomeElemento =(TextView)v.findViewById(R.id.nomeElemento);
		TextView textViewQtaElemento =(TextView)v.findViewById(R.id.quantitaElemento);
		
		ElementoListaSpesa elemento=listaElementiSpesa.remove(textViewNomeElemento.getText()+"");
		
		if(elemento.getStato()==0){
			
			textViewNomeElemento.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG |  Paint.ANTI_ALIAS_FLAG);
			textViewQtaElemento.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG |  Paint.ANTI_ALIAS_FLAG);
			elemento.setStato(1);
			
		}else{
			
			textViewNomeElemento.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			textViewQtaElemento.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			elemento.setStato(0);
			
		}
		
		listaElementiSpesa.put(textViewNomeElemento.getText()+"", elemento);
		
	}

	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		}

	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
			
	}
	
	/**
	 * With activity-managed dialogs, onCreateDialog builds dialog 0 on the first call only;
	 * onPrepareDialog runs on every show.
	 */
	public void aggiungiModificaElemento(){
		showDialog(0); 
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
    	
    	// Any cursor still held in the field is closed before the food list query replaces it. The
    	// id is aliased to _id because SimpleCursorAdapter needs that column.
    	customBuilder = new DialogInserimentoElementi.Builder(this);
    	if(cursor!=null && !cursor.isClosed())
    		cursor.close();
    	cursor = db.rawQuery("select alimento_id as _id,translated_text as alimento_descrizione from alimenti inner join alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id where language_code='"+ur.profilo_languageCode+"' order by translated_text asc", null); 
    	String[] from = { "alimento_descrizione" }; 
    	int[] to = {R.id.textViewInList}; 
    	cursorAdapter=new SimpleCursorAdapter(this,R.layout.ly_menu_vista,cursor,from,to);
    	// When a suggestion is picked, the text field receives its description instead of the
    	// cursor row's string form.
    	cursorAdapter.setStringConversionColumn(cursor.getColumnIndexOrThrow("alimento_descrizione"));
    	// Typing filters foods whose translated name contains the typed text, passed as a bound
    	// argument inside % wildcards; the new cursor is kept in the field so onStop can close it.
    	cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() { 
        	@Override 
        	public Cursor runQuery(CharSequence constraint) { 
        		String query="select alimento_id as _id,translated_text as alimento_descrizione from alimenti inner join alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id where translated_text like ? and language_code='"+ur.profilo_languageCode+"' order by translated_text asc";
        		cursor = db.rawQuery(query, new String[]{"%"+constraint.toString()+"%"}); 
            	return cursor; 
        	} 
    	}); 
	
    	// Eighteen unit labels for the spinner; index 0 is handled as "no unit" when an item is
    	// added.
    	arrayTipologiaUnita=new String[18];
    	
    	arrayTipologiaUnita[0] =getResources().getString(R.string.testoUdmLista0);
    	arrayTipologiaUnita[1] =getResources().getString(R.string.testoUdmLista1);
    	arrayTipologiaUnita[2] =getResources().getString(R.string.testoUdmLista2);
    	arrayTipologiaUnita[3] =getResources().getString(R.string.testoUdmLista3);
    	arrayTipologiaUnita[4] =getResources().getString(R.string.testoUdmLista4);
    	arrayTipologiaUnita[5] =getResources().getString(R.string.testoUdmLista5);
    	arrayTipologiaUnita[6] =getResources().getString(R.string.testoUdmLista6);
    	arrayTipologiaUnita[7] =getResources().getString(R.string.testoUdmLista7);
    	arrayTipologiaUnita[8] =getResources().getString(R.string.testoUdmLista8);
    	arrayTipologiaUnita[9] =getResources().getString(R.string.testoUdmLista9);
    	arrayTipologiaUnita[10]=getResources().getString(R.string.testoUdmLista10);
    	arrayTipologiaUnita[11]=getResources().getString(R.string.testoUdmLista11);
    	arrayTipologiaUnita[12]=getResources().getString(R.string.testoUdmLista12);
    	arrayTipologiaUnita[13]=getResources().getString(R.string.testoUdmLista13);
    	arrayTipologiaUnita[14]=getResources().getString(R.string.testoUdmLista14);
    	arrayTipologiaUnita[15]=getResources().getString(R.string.testoUdmLista15);
    	arrayTipologiaUnita[16]=getResources().getString(R.string.testoUdmLista16);
    	arrayTipologiaUnita[17]=getResources().getString(R.string.testoUdmLista17);
    	
        new String();
        
    	spinnerArrayAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayTipologiaUnita); 
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
				
				 
		
		customBuilder.setSpinnerArrayAdapter(spinnerArrayAdapter);
		customBuilder.setAdapter(cursorAdapter);
		customBuilder.setTitle(getString(R.string.testoListaInserisciNuovoElemento));
		customBuilder.setNegativeButton(testoAnnulla,
	    new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		

			}
				    
		});
		 
		customBuilder.setPositiveButton(testoInserisci,
	    new DialogInterface.OnClickListener() {
	    	// The dialog is dismissed before reading its fields; the builder still returns the
	    	// entered name, quantity and unit.
	    	public void onClick(DialogInterface dialog, int which) {
	    		
				dialog.dismiss();
						
				String elementoInserito=customBuilder.getElementoInserito();
				String quantitaInserita=customBuilder.getQuantitaInserita();
				String udmScelta=customBuilder.getUdmScelta();
				
				// The first unit label is stored as a single space so the unit column keeps one
				// entry per item.
				if(udmScelta.equals(arrayTipologiaUnita[0])){
						
					udmScelta=" ";
						
				}
				
						
				if(elementoInserito!=null && quantitaInserita!=null){
		                	
					listaElementiSpesa.keys(); 
					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					ElementoListaSpesa elementoLista=listaElementiSpesa.get(elementoInserito);
					
					// Quantities are summed only when both the name and the unit match an existing
					// item. A new name goes to the new-row branch; a name already listed with
					// another unit is not added, since items are keyed by name alone.
					if(elementoLista!=null && elementoLista.getUdm().equals(udmScelta)){
						
						elementoLista=listaElementiSpesa.remove(elementoInserito);
						  
						for(int i=0;i<linearLayoutElementi.getChildCount();i++){
							
							LinearLayout linearLayoutAttuale=(LinearLayout)linearLayoutElementi.getChildAt(i);

							if(((String)linearLayoutAttuale.getTag()).equals(elementoInserito)){
							   
								 TextView textViewQtaElemento =(TextView)linearLayoutAttuale.findViewById(R.id.quantitaElemento);
								 
								 elementoLista.setQuantita(Double.parseDouble(quantitaInserita)+elementoLista.getQuantita());
								 textViewQtaElemento.setText(StaticUtility.convertiPeso(unitValueConversionFrom,unitValueConversionTo, elementoLista.getQuantita()+"")+" "+udmScelta);
								 
								 TextView textViewNomeElemento=(TextView)linearLayoutAttuale.findViewById(R.id.nomeElemento);
								 
								textViewNomeElemento.setText(elementoLista.getDescrizione());
								 
								imageViewEliminaElementoLista=(ImageView)linearLayoutAttuale.findViewById(R.id.imageViewEliminaElementoLista);
								
								if(elementoLista.getStato()==0){
									
									textViewNomeElemento.setPaintFlags(textViewNomeElemento.getPaintFlags() |  Paint.ANTI_ALIAS_FLAG);
									textViewQtaElemento.setPaintFlags(textViewQtaElemento.getPaintFlags() |  Paint.ANTI_ALIAS_FLAG);
									
								}else{
									
									textViewNomeElemento.setPaintFlags(textViewNomeElemento.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
									textViewQtaElemento.setPaintFlags(textViewQtaElemento.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
								}
								
								imageViewEliminaElementoLista.setTag(elementoLista);
								elementoLista.setUdm(udmScelta);
								listaElementiSpesa.put(elementoInserito, elementoLista);
								
								// Setting the index to the child count ends the loop after the
								// first matching row.
								i=linearLayoutElementi.getChildCount();
							}
						}
						
					}else if(elementoLista==null){
						
					
						// A new row starts with default state and is drawn without strike-through.
						View v = vi.inflate(R.layout.list_item_elementi_spesa, null);
						
						
						elementoListaSpesaAttuale=new ElementoListaSpesa();
				        elementoListaSpesaAttuale.setDescrizione(elementoInserito);
				        elementoListaSpesaAttuale.setQuantita(Double.parseDouble(quantitaInserita));
				        elementoListaSpesaAttuale.setUdm(udmScelta);
				        
									
						TextView textViewQtaElemento =(TextView)v.findViewById(R.id.quantitaElemento);
						
						// The quantity is shown as typed, joined to the unit without a space and
						// without convertiPeso; aggiornaGrafica later formats it like the other
						// rows.
						textViewQtaElemento.setText(quantitaInserita+udmScelta);
						
				        TextView textViewNomeElemento=(TextView)v.findViewById(R.id.nomeElemento);
				        textViewNomeElemento.setText(elementoInserito);
				        
				        imageViewEliminaElementoLista=(ImageView)v.findViewById(R.id.imageViewEliminaElementoLista);
				        imageViewEliminaElementoLista.setTag(elementoListaSpesaAttuale);
				        
				        textViewNomeElemento.setPaintFlags(textViewNomeElemento.getPaintFlags() |  Paint.ANTI_ALIAS_FLAG);
						textViewQtaElemento.setPaintFlags(textViewQtaElemento.getPaintFlags() |  Paint.ANTI_ALIAS_FLAG);
						
				        v.setOnClickListener(ls);
				        v.setTag(elementoInserito);
				        linearLayoutElementi.addView(v);
				        listaElementiSpesa.put(elementoInserito, elementoListaSpesaAttuale);
				      
					}
					
				}
									
					
			}
				    
		});
				 
		return customBuilder.create();
		  }  
	
	@Override
	public void onPrepareDialog(int id, Dialog d) { 
				
		  // The same dialog object is reused, so the name is cleared and the quantity reset to 0
		  // before each show.
		  AutoCompleteTextView autoCompleteTextViewNomeElemento = (AutoCompleteTextView)d.findViewById(R.id.autoCompleteTextViewNomeElemento);
		  autoCompleteTextViewNomeElemento.setText("");
		
		  EditText editTextQuantita = (EditText)d.findViewById(R.id.editTextQuantita);
		  editTextQuantita.setText("0");
		
	}

	/**
	 * Each call inverts vistaSupermercato and rebuilds the main layout from scratch, since views
	 * must be detached before being added again: true becomes false and shows the name label, name
	 * field, list title and list; false becomes true and shows the list alone.
	 */
	private void cambiaVistaSupermercato(){
		if(vistaSupermercato){
			vistaSupermercato=false;
			linearLayoutMain.removeAllViews();
			linearLayoutMain.addView(textViewNome);
			linearLayoutMain.addView(editTextNome);
			linearLayoutMain.addView(textViewTitoloListaElementi);
			linearLayoutMain.addView(linearLayoutElementi);
			}else{
			vistaSupermercato=true;
			linearLayoutMain.removeAllViews();
			linearLayoutMain.addView(linearLayoutElementi);
			}
	}
	
	public void InstructionsDialog() {
	    AlertDialog.Builder ad = new AlertDialog.Builder(this);
	    ad.setIcon(R.drawable.ic_menu_info);
	    ad.setTitle(getString(R.string.testoMenuIstruzioni));
	    ad.setMessage(getResources().getString(R.string.contextInfoListaSpesaModifica)); 
	    ad.show();
	    }
	
	/**
	 * Both checks always run, so an empty name and an empty list both shake in one attempt; only
	 * the empty name also vibrates, for 1000 ms.
	 */
	private boolean validaCampi(){
		
		boolean campiValidati=true;
		
		if(editTextNome.getText().length()==0){
			editTextNome.startAnimation(shake);
			vibrator.vibrate(1000L);
			campiValidati=false;
	    }
		
		if(listaElementiSpesa.size()==0){
			linearLayoutElementi.startAnimation(shake);
			campiValidati=false;
	    }
		
		
		return campiValidati;
		
	}

	/**
	 * Closes without saving and without setResult, so the caller gets the default cancelled
	 * result.
	 */
	public void goBack() {
		
			finish();
	
	}
	
	/**
	 * Shows the same instructions as the info button, for a caller that passes a view.
	 */
	public void getInfo(View view){
		InstructionsDialog();
	}
	
	
}
