/*
 * Runs a four-step wizard for building a meal: view 0 is the start page, view 1 picks foods from a
 * list filtered by dominant macronutrient and search text, view 2 balances quantities while
 * showing totals and coloured indicators, and view 3 names, categorises and saves the meal.
 * viewFlipperActualChild records the shown child. The navigation methods change it, call
 * setDisplayedChild and then rebuildOptionsMenu to swap the bottom icons. When the outgoing view
 * has faded out, onAnimationEnd looks up the new view's widgets and loads its data, so each view's
 * widget fields stay null until that view has been reached. The meal lives in the Pasto object
 * pasto, and aggiornaDati redraws every ingredient row and indicator from it after each change.
 */
package com.solvifen;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves as its own listener in four roles: clicks on the menu icons it creates and on row
 * buttons, the end of the fade-out animation, keys typed in the quantity fields, and text changes
 * in the search field.
 */
public class Pasto_Wizard extends FragmentActivity implements View.OnClickListener,Animation.AnimationListener,View.OnKeyListener,TextWatcher{

	//widget presenti nel viewFlipper
	private View separatorBottomTab1,separatorBottomTab2,separatorBottomTab3,separatorBottomTab4;
	private TextView testoTabTutti,testoTabProteine,testoTabCarboidrati,testoTabGrassi;
	EditText editTextRicercaAlimento;
	ListView listViewAlimenti;
	private AdapterPerListaAlimentiPasto cursorAdapterPerListaAlimentiPasto;
	/**
	 * Holds the R.id of the selected tab, which afterTextChanged and cancellaTestoFiltro compare
	 * to re-run the same filter. It stays 0 until cambiaTab first runs, and with 0 neither method
	 * reloads anything.
	 */
	private long idTabVisibile; //tab visibile della prima vista
	/**
	 * These and the fields on the next line are looked up in onAnimationEnd case 2, so
	 * aggiornaDati can only run after view 2 has been entered once.
	 */
	LinearLayout linearLayoutListaIngredienti,linearLayoutCG,linearLayoutPB,linearLayoutIndicazioniProteine,linearLayoutIndicazioniCarboidrati,linearLayoutIndicazioniGrassi;
	TextView textViewQtaProteine,textViewQtaCarboidrati,textViewQtaGrassi,textViewBlocchiProteine,textViewBlocchiCarboidrati,textViewBlocchiGrassi,textViewCG,textViewPB;
	EditText editTextBlocchi,editTextNomePasto;
	Spinner spinnerCategoriaPasto;
	
	//altre variabili
	String testoFiltroRicerca = "";
	boolean procedicomunque = false;
	
	private DbInteraction databaseInteraction;
	private SQLiteDatabase db; 
	/**
	 * cursor is shared: ricaricaListaAlimenti puts the food list in it, salvaPasto reuses it for
	 * the id lookup, and view 3 puts the category list in it for the spinner.
	 */
	private Cursor cursor,datiIngrediente;
	UserReferences ur;
	
	/**
	 * Menu icons are built once in onCreate and moved in and out of linearLayoutOptionsPagina;
	 * onClick tells them apart only by their string tags.
	 */
	private ImageView save,play,erase,exit,activeUser,info,back,next,previous;
	private LinearLayout linearLayoutOptionsPagina;
	Resources r;
	
	//variabili varie
	private boolean init;
	
	/**
	 * A DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
	 * separator can be a comma. It is for display only; salvaPasto stores the number itself.
	 */
	private DecimalFormat df = new DecimalFormat ( "#.##" );	// per formattare i valori a 2 cifre dopo la virgola
	
	private Animation fadeInAnimation,fadeOutAnimation;
	ViewFlipper viewFlipper;
	/**
	 * Index 0 to 3 of the child on screen. Every navigation path assigns it before
	 * setDisplayedChild, because onAnimationEnd reads it to decide which view to set up.
	 */
	private int viewFlipperActualChild;
	
	//oggetti per la dialog per modificare i valori relativi all'ingrediente
	LinearLayout linearLayoutModifica;
	/**
	 * These row widgets are reassigned for every row in aggiornaDati, so after the loop they point
	 * at the last row drawn; handlers that need a particular row look it up again from the clicked
	 * view.
	 */
	ImageView imageViewSalvaUdm,imageViewAnnullaUdm,imageViewEliminaIngrediente;
	EditText editTextUdmCustom,editTextQta;
	Button buttonDecrementaQta,buttonIncrementaQta,buttonUdmAttuale;
	TextView textViewQuantita,textViewNomeIngrediente;
	LayoutInflater vi;
	
	//oggetti per le dialog per impostare i blocchi
	Button buttonArrotondaBlocchiInteroInferiore,buttonDecrementaBlocchi,buttonIncrementaBlocchi,buttonArrotondaBlocchiInteroSuperiore;
	/**
	 * Its getItemId returns the category _id of a spinner position, and salvaPasto stores that as
	 * pasto_categoria.
	 */
	SimpleCursorAdapter adapterSpinnerCategoria;
	
	//oggetti relativi al pasto in costruzione
	Pasto pasto;
	Ingrediente[] elencoIngredientiPasto;
	/**
	 * Ids of the foods selected in view 1, as strings; it is filled when view 2 is entered and
	 * handed back to a new adapter when view 1 is entered again.
	 */
	ArrayList<String> listaIngredienti;
	/**
	 * Ids of rows whose edit panel is open, so aggiornaDati can reopen them after it rebuilds the
	 * whole list.
	 */
	ArrayList<String> listaLayoutVisibili;
	/**
	 * Ids of rows whose unit is being switched; aggiornaDati shows the unit editor or the reset
	 * gram controls only for these.
	 */
	ArrayList<String> listaCambiaUdm;
	/**
	 * Set on entry to view 2: when ur.getProfilo_sm() is 1 the unit pair is g to oz, otherwise g
	 * to g. The unit pair is what the row, total and onKey conversions pass to StaticUtility.
	 */
	String unitValueConversionFrom,unitValueConversionTo,valueConversionFrom,valueConversionTo; //variabili per il calcolo automatico delle conversioni delle unità di misura
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pasto_wizard);
		
		// Active-user data is loaded before any query, because every query filters on
		// ur.profilo_languageCode.
		ur = UserReferences.getUserReferences(this);
		ur.caricaDatiUtenteAttivo();
		
		r = getResources();
		
		linearLayoutOptionsPagina = (LinearLayout) findViewById(R.id.linearLayoutOptionsPagina);
		databaseInteraction = DbInteraction.getDbInteraction(this);
		// The same writable database serves every query and both inserts; later methods reopen it
		// if it has been closed.
		db = databaseInteraction.getWritableDatabase();
		
		this.viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		// Only the fade-out animation has a listener, so onAnimationEnd fires once per switch,
		// when the outgoing view has finished fading.
		this.fadeOutAnimation.setAnimationListener(this);
		this.viewFlipper.setOutAnimation(fadeOutAnimation);
		this.viewFlipper.setInAnimation(fadeInAnimation);
		// The inflater is used by aggiornaDati to build one row per ingredient.
		vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Each icon's tag is the string onClick compares, so a tag and its check in onClick must
		// stay identical.
		save = new ImageView(this);
		save.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_salva));
		save.setOnClickListener(this);
		save.setTag("Save");
		
		play = new ImageView(this);
		play.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_play));
		play.setOnClickListener(this);
		play.setTag("Play");
		
		erase = new ImageView(this);
		erase.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_cancella));
		erase.setOnClickListener(this);
		erase.setTag("Erase");
		
		exit = new ImageView(this);
		exit.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_esci));
		exit.setOnClickListener(this);
		exit.setTag("Exit");
		
		activeUser = new ImageView(this);
		activeUser.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_preferiti_unselected));
		activeUser.setOnClickListener(this);
		activeUser.setTag("ActiveUser");
		
		info = new ImageView(this);
		info.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_info));
		info.setOnClickListener(this);
		info.setTag("Info");
		
		back = new ImageView(this);
		back.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_back));
		back.setOnClickListener(this);
		back.setTag("Back");
		
		next = new ImageView(this);
		next.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_next));
		next.setOnClickListener(this);
		next.setTag("Next");
		
		previous = new ImageView(this);
		previous.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_previous));
		previous.setOnClickListener(this);
		previous.setTag("Previous");
		
		erase = new ImageView(this);
		erase = new ImageView(this);
		erase.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_cancella));
		erase.setOnClickListener(this);
		erase.setTag("Erase");
		
		// Child 0 is shown by default, so no setDisplayedChild call is needed here and no
		// onAnimationEnd runs for view 0.
		viewFlipperActualChild = 0;
		
		init = false;
		
		// Builds the view 0 bar, which shows Back and Play.
		this.rebuildOptionsMenu();
	}
	
	public void rebuildOptionsMenu(){
		
		// The same ImageView objects are reused across views, and Android refuses to add a view
		// that already has a parent, so the bar must be emptied before any icon is added. Any
		// index other than 0 to 3 leaves the bar empty.
		this.linearLayoutOptionsPagina.removeAllViews();
		
		switch(viewFlipperActualChild){
		
		case 0 :
			this.linearLayoutOptionsPagina.removeAllViews();
			this.linearLayoutOptionsPagina.addView(back);
			this.linearLayoutOptionsPagina.addView(play);
			break;
			
		case 1 :
			this.linearLayoutOptionsPagina.removeAllViews();
			this.linearLayoutOptionsPagina.addView(previous);
			this.linearLayoutOptionsPagina.addView(info);
			this.linearLayoutOptionsPagina.addView(next);
			break;
			
		case 2 :
			this.linearLayoutOptionsPagina.removeAllViews();
			this.linearLayoutOptionsPagina.addView(previous);
			this.linearLayoutOptionsPagina.addView(info);
			this.linearLayoutOptionsPagina.addView(next);
			break;
			
		case 3 :
			this.linearLayoutOptionsPagina.removeAllViews();
			this.linearLayoutOptionsPagina.addView(previous);
			this.linearLayoutOptionsPagina.addView(info);
			this.linearLayoutOptionsPagina.addView(save);
			this.linearLayoutOptionsPagina.addView(exit);
			break;
			
		}
	}
	
	//permette di selezionare il tipo di ingredienti da visualizzare in base al macronutriente prevalente
	public void cambiaTab( View view ){
		
		// Acts only while view 1 is shown. The condition groups as (view!=null && id is Tutti) ||
		// view==null, so a null view, as passed by onAnimationEnd, selects the Tutti tab, and the
		// later branches always get a non-null view. The chosen tab hides its own separator, gets
		// the selected background, and reloads the list with its macronutrient key. A view with
		// any other id changes nothing.
		if (viewFlipperActualChild == 1){
				if (view!=null && view.getId()==R.id.testoTabTutti || view==null) {
			       	
			        // Stored so that typing in the search field re-queries with the same tab's
			        // filter.
			        this.idTabVisibile = R.id.testoTabTutti;
			        
		        	separatorBottomTab1.setVisibility(View.INVISIBLE);
		        	separatorBottomTab2.setVisibility(View.VISIBLE);
		        	separatorBottomTab3.setVisibility(View.VISIBLE);
		        	separatorBottomTab4.setVisibility(View.VISIBLE);
		        	
		        	testoTabTutti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));
		        	this.testoTabProteine.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
		        	this.testoTabCarboidrati.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
		        	this.testoTabGrassi.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
		        	
		        	ricaricaListaAlimenti("tutti");
				}
				else{
					if (view!=null && view.getId()==R.id.testoTabProteine) {
			       	
			        this.idTabVisibile = R.id.testoTabProteine;
			        
		        	separatorBottomTab1.setVisibility(View.VISIBLE);
		        	separatorBottomTab2.setVisibility(View.INVISIBLE);
		        	separatorBottomTab3.setVisibility(View.VISIBLE);
		        	separatorBottomTab4.setVisibility(View.VISIBLE);
		        	
		        	testoTabTutti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
		        	this.testoTabProteine.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));
		        	this.testoTabCarboidrati.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
		        	this.testoTabGrassi.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
		        	
		        	ricaricaListaAlimenti("proteine");
					}
					else{
						if (view.getId()==R.id.testoTabCarboidrati){
							this.idTabVisibile = R.id.testoTabCarboidrati;
		        	
				        	separatorBottomTab1.setVisibility(View.VISIBLE);
				        	separatorBottomTab2.setVisibility(View.VISIBLE);
				        	separatorBottomTab3.setVisibility(View.INVISIBLE);
				        	separatorBottomTab4.setVisibility(View.VISIBLE);
				        	
				        	testoTabTutti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
				        	this.testoTabProteine.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
				        	this.testoTabCarboidrati.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));
				        	this.testoTabGrassi.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
				        	
				        	ricaricaListaAlimenti("carboidrati");
						}
						else{
							if (view.getId()==R.id.testoTabGrassi){
								this.idTabVisibile = R.id.testoTabGrassi;
			        	
						        separatorBottomTab1.setVisibility(View.VISIBLE);
							    separatorBottomTab2.setVisibility(View.VISIBLE);
							    separatorBottomTab3.setVisibility(View.VISIBLE);
							    separatorBottomTab4.setVisibility(View.INVISIBLE);
							    
							    testoTabTutti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
							    this.testoTabProteine.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
							    this.testoTabCarboidrati.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
							    this.testoTabGrassi.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));
							    
							    ricaricaListaAlimenti("grassi");
							}
						}
					}
				}
			}
	}
	
	//effettua il check dei controlli sulla vista corrente
	private boolean controllaCampiVistaCorrente() {
		
		// Views 0 and 3 of the switch aside, unknown indexes pass. Each failing check shows a
		// dialog and returns false, which stops the caller from moving on or saving.
		boolean result = true;
			
		switch(viewFlipperActualChild){
			
			case 1:		//se si è nella prima vista
				
				// The count comes from the adapter's selection, the same one onAnimationEnd reads
				// when view 2 is built.
				if ( this.cursorAdapterPerListaAlimentiPasto.getNumeroSelezionati()== 0) {
					showMessage(R.drawable.ic_menu_info,getString(R.string.testoSelezionaAlmeno1Ingred),"");
					result = false;
				}
				break;
				
			case 2:
				
				// A target below one block blocks the step, for example 0.8.
				if (this.pasto.getTargetBlocchiAttuali()<1){
					showMessage(R.drawable.ic_menu_info,getString(R.string.testoPastoAlmeno1Blocco),"");
					result = false;
				}
				break;
				
			case 3:
				
				// Only an exactly empty name fails; a name of one space passes.
				if (this.editTextNomePasto.getText().toString().equals("")){
					showMessage(R.drawable.ic_menu_info,getString(R.string.testoPastoInfoNomePasto),"");
					result = false;
				}
				break;
		}
		return result;
	}
		
	/**
	 * Moves forward one view: 0 to 1 always, 1 to 2 and 2 to 3 only after
	 * controllaCampiVistaCorrente passes. View 3 has no next step.
	 */
	public void gotoNextView(){
			switch(viewFlipperActualChild){
			
			case 0:					//siamo nella schermata principale
				
				this.viewFlipperActualChild = 1;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);
				this.rebuildOptionsMenu();
				break;
				
			case 1:
				
				if (this.controllaCampiVistaCorrente()){
						this.viewFlipperActualChild = 2;
						viewFlipper.setDisplayedChild(viewFlipperActualChild);
						this.rebuildOptionsMenu();
			    }   
				break;
				
			case 2:
				
				if (this.controllaCampiVistaCorrente()){
					
						// An indicator above 0 (1 for nearly balanced, 2 for not balanced, as
						// aggiornaDati colours them) asks for confirmation. Yes moves to view 3
						// exactly as the balanced path does; No leaves the user on view 2.
						if (this.pasto.getIndicatorePastoBilanciato()>0){
							
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(r.getString(R.string.testoPastoCreatoSbilanciato))
						       .setPositiveButton(r.getString(R.string.testoSi), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   viewFlipperActualChild = 3;
									   viewFlipper.setDisplayedChild(viewFlipperActualChild);
									   rebuildOptionsMenu();
						           }
						       })
						       .setNegativeButton(r.getString(R.string.testoNo), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   
						           }
						       });
						builder.show();
							
						}
						else{	//se il pasto è bilanciato non è necessario ricorrere ad un avviso dialog
							this.viewFlipperActualChild = 3;
							viewFlipper.setDisplayedChild(viewFlipperActualChild);
							this.rebuildOptionsMenu();
						}
				}
				break;
			}
	}
	
	/**
	 * Steps back one view and rebuilds the bar; on view 0 it does nothing, unlike
	 * handleBackButton, which closes the activity there.
	 */
	public void gotoPrevView(){
		switch(viewFlipperActualChild){
		case 0:
			
			break;
			
		case 1:
				this.viewFlipperActualChild = 0;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);
				this.rebuildOptionsMenu();
			break;
		case 2:
				this.viewFlipperActualChild = 1;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);
				this.rebuildOptionsMenu();
		break;
		case 3:
				this.viewFlipperActualChild = 2;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);
				this.rebuildOptionsMenu();
		break;
		}
	}
	
	public void showInfo(View view){
		
	}
	
	public void onAnimationRepeat(Animation animation) {}
	public void onAnimationStart(Animation animation) {}
	public void onClick(View v) {
		
		// Views without a tag, such as rows created elsewhere, are ignored.
		Object tag = v.getTag();
		
		if (tag!=null){
		
			String clickedViewName = tag.toString();
			if (clickedViewName!=null){
				
				// The three row-editing tags are checked before the current view, and each is
				// followed by aggiornaDati so the row switches between unit editor and quantity
				// controls at once.
				if (clickedViewName.equals("buttonUdmAttuale")){
					this.cambiaUdm(v);
					this.aggiornaDati();
				}
				else {
					
						if (clickedViewName.equals("imageViewSalvaUdm")){
							this.impostaNuovaUdm(v);
							this.aggiornaDati();
						}
						else{
								if (clickedViewName.equals("imageViewAnnullaUdm")){
									this.annullaCustomUdm(v);
									this.aggiornaDati();
								}
								else{
									//controlla il pulsante cliccato
									 switch(this.viewFlipperActualChild){
									 //pulsanti vista principale
									 	case 0:
							    			// Returns so that the Back check after the switch does
							    			// not run handleBackButton a second time; on view 0
							    			// that call closes the activity.
							    			if (clickedViewName.equals("Back")){
							    				handleBackButton();
							    				return;
							    			}
							    			if (clickedViewName.equals("Play")){
							    				this.gotoNextView();
							    			}
							    			
									 	break;
							    			
							    	//pulsanti vista ingredienti
									 	case 1:
									 		
									 		if (clickedViewName.equals("Info")){
							    				this.InstructionsDialog();
							    			}
							    			if (clickedViewName.equals("Next")){
							    				this.gotoNextView();
							    			}
							    			if (clickedViewName.equals("Previous")){
							    				this.gotoPrevView();
							    			}
									 	break;
									 	
									 //pulsanti vista bilanciamento
									 	case 2:
									 		
					    					if (clickedViewName.equals("Info")){
					    						this.InstructionsDialog();
					    					}
					    				
					    					if (clickedViewName.equals("Next")){
					    						this.gotoNextView();
					    					}
					    				
					    					if (clickedViewName.equals("Previous")){
					    						this.gotoPrevView();
					    					}
					    				break;
									 	
									 //pulsanti vista salvataggio del pasto
									 	case 3: 
							    			if (clickedViewName.equals("Save")){
							    				// Save re-runs the view 3 check, so an empty name
							    				// shows a message instead of writing a row.
							    				if ( this.controllaCampiVistaCorrente()) {
							    					this.salvaPasto();
							    				}
							    			}
									 		if (clickedViewName.equals("Info")){
							    				this.InstructionsDialog();
							    			}
									 		if (clickedViewName.equals("Exit")){
												
									 			this.finish();
									 		}
									 		if (clickedViewName.equals("Previous")){
									 			this.gotoPrevView();
									 		}
									 }
									 
									 if (clickedViewName.equals("Back")){
							    				this.handleBackButton();
									 }
								}
						}
				}
			}
		}
	}

	/**
	 * The clicked view's parent must carry the ingredient id as its tag. A null tag is only
	 * logged, and a non-numeric tag makes Integer.parseInt throw.
	 */
	private void impostaNuovaUdm( View v ) {
		LinearLayout parentQtaLinearLayout = (LinearLayout) v.getParent();
		 	Object tag = parentQtaLinearLayout.getTag();
		 	
		 	if (tag==null) {
		 		Log.e("IMPOSTA NUOVA UDM","tag nulla");
		 	}
		 	else {
		 		//recupero i riferimenti ai controlli grafici che mi interessa modificare
		 		editTextUdmCustom = (EditText) parentQtaLinearLayout.findViewById(R.id.editTextUdmCustom);
		 		
		 		//recupero il riferimento all'ingrediente a cui fa riferimento il cursore relativo al riferimento grafico
			 	String idIngrediente = tag.toString();
			 	Ingrediente refIngrediente = this.pasto.getItemById(Integer.parseInt(idIngrediente));
			 	
			 	//aggiorno l'oggetto con i nuovi dati
			 	refIngrediente.setUdm(editTextUdmCustom.getText().toString());
			 	this.listaCambiaUdm.remove(idIngrediente);
		 	}
	}
	
	/**
	 * Undoes cambiaUdm for one row: flipping the flag again restores the earlier kind. For
	 * example, numeric true becomes false in cambiaUdm and true again here. Dropping the id from
	 * listaCambiaUdm hides the unit editor on the next redraw.
	 */
	private void annullaCustomUdm( View v ) {
		LinearLayout parentQtaLinearLayout = (LinearLayout) v.getParent();
		 	Object tag = parentQtaLinearLayout.getTag();
		 	
		 	if (tag==null) {
		 		Log.e("ANNULLA UDM","tag nulla");
		 	}
		 	else {
		 				 		
		 		//recupero il riferimento all'ingrediente a cui fa riferimento il cursore relativo al riferimento grafico
			 	String idIngrediente = tag.toString();
			 	Ingrediente refIngrediente = this.pasto.getItemById(Integer.parseInt(idIngrediente));
			 	
			 	//aggiorno l'oggetto con i nuovi dati
			 	refIngrediente.setNumericQuantity(!refIngrediente.isQuantityNumeric());;
			 	this.listaCambiaUdm.remove(idIngrediente);
		 	}
	}

	/**
	 * View 0 closes the activity without a result; views 1 to 3 step back one view, like Previous.
	 */
	private void handleBackButton(){
		switch(this.viewFlipperActualChild){
		case 0: 
			this.finish();
			break;
		case 1 : 
				this.viewFlipperActualChild = 0;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);
				this.rebuildOptionsMenu();
				break;
		case 2 : 
				this.viewFlipperActualChild = 1;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);
				this.rebuildOptionsMenu();
				break;
		case 3 : 
				this.viewFlipperActualChild = 2;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);
				this.rebuildOptionsMenu();
				break;
		}
		return;
    }
	
	/**
	 * The device Back key steps back one view like the Back button; on view 0 it closes.
	 */
	@Override
	public void onBackPressed() {
		handleBackButton();
	}
	
	/**
	 * Writes the meal in two inserts, one into pasti and one into pasti_traduzioni holding the
	 * name in the user's language. Any failure is caught below and shown as a message, and the
	 * activity stays open.
	 */
	private void salvaPasto() {
		
		String pasto_elenco_ingredienti = this.pasto.getElencoIngredienti();
		String pasto_elenco_quantita = this.pasto.getElencoQuantita();
		String pasto_nome = editTextNomePasto.getText().toString();
		// The spinner's selected position is turned into the category _id through the adapter
		// built in view 3.
		long pasto_categoria = this.adapterSpinnerCategoria.getItemId(spinnerCategoriaPasto.getSelectedItemPosition());
		// Concatenation stores the raw double, for example 2.5 as "2.5", not the two-decimal text
		// shown in editTextBlocchi.
		String pasto_blocchi = ""+this.pasto.getTargetBlocchiAttuali();
		
		ContentValues valuesTablePasti = new ContentValues();
		valuesTablePasti.put("pasto_categoria",pasto_categoria);
		valuesTablePasti.put("pasto_elenco_ingredienti",pasto_elenco_ingredienti);
		valuesTablePasti.put("pasto_elenco_quantita",pasto_elenco_quantita);
		valuesTablePasti.put("pasto_blocchi",pasto_blocchi);
		
		ContentValues valuesTablePastiTraduzioni = new ContentValues();
		
		try {
			// insertOrThrow throws on failure instead of returning -1, so a failed insert skips
			// the translation row and lands in the catch.
			db.insertOrThrow("pasti", "pasto_blocchi", valuesTablePasti);
			
			// The row with the highest pasto_id is taken as the one just inserted, and its id
			// links the translation row.
			cursor = db.rawQuery("select pasto_id from pasti order by pasto_id desc limit 1", null);
			if (cursor!=null && cursor.getCount()==1){
				cursor.moveToNext();
				valuesTablePastiTraduzioni.put("pasti_traduzioni_id",cursor.getInt(cursor.getColumnIndex("pasto_id")));
				valuesTablePastiTraduzioni.put("translated_text_preparazione","");
				valuesTablePastiTraduzioni.put("translated_text_descrizione","");
				valuesTablePastiTraduzioni.put("translated_text_nome",pasto_nome);
				valuesTablePastiTraduzioni.put("language_code",ur.profilo_languageCode);
				
				// Preparation and description are stored as empty text; only the name comes from
				// the form.
				db.insertOrThrow("pasti_traduzioni", "language_code", valuesTablePastiTraduzioni);
			}
			
			cursor.close();
			
			//torna alla vista chiamante
			Intent data = new Intent();
	 		// Result code 1 with an empty Intent tells the caller that a meal was saved.
	 		setResult(1, data);
			this.finish();
		 
	 	} catch (Exception e) {
	 		showMessage(R.drawable.ic_menu_notifications, e.getLocalizedMessage(), "");
	 	} 
	}

	//aggancia l'alimento effettivamente selezionato alla lista di alimenti utilizzata per la generazione del pasto
	public void selezionaIngrediente(View view) {
		// The row's tag, as a string, goes to the adapter; its selection is what view 1's check
		// counts and what view 2 is built from.
		this.cursorAdapterPerListaAlimentiPasto.aggiungiRimuoviIngrediente(view.getTag().toString());
	}
	/**
	 * Runs when the outgoing view has faded out, by which time viewFlipperActualChild already
	 * names the incoming view. Each entry repeats the setup, so going back and forth reloads data.
	 * Nothing happens for view 0.
	 */
	public void onAnimationEnd(Animation animation) {
		
		switch(viewFlipperActualChild){
			
			case 1:
				//recupera i controlli della vista di selezione degli ingredienti
				this.separatorBottomTab1 = findViewById(R.id.separatorBottomTab1);
		        this.separatorBottomTab2 = findViewById(R.id.separatorBottomTab2);
		        this.separatorBottomTab3 = findViewById(R.id.separatorBottomTab3);
		        this.separatorBottomTab4 = findViewById(R.id.separatorBottomTab4);
		        testoTabTutti = (TextView) findViewById(R.id.testoTabTutti);
		        testoTabProteine = (TextView) findViewById(R.id.testoTabProteine);
		        testoTabCarboidrati = (TextView) findViewById(R.id.testoTabCarboidrati);
		        testoTabGrassi = (TextView) findViewById(R.id.testoTabGrassi);
		        editTextRicercaAlimento = (EditText)findViewById(R.id.editTextRicercaAlimento);
		        editTextRicercaAlimento.addTextChangedListener(this);
		        
		        listViewAlimenti = (ListView)findViewById(R.id.listViewAlimenti);
		    	
		        // A new adapter is created on every entry to view 1, with whatever cursor holds at
		        // that moment. The cambiaTab(null) call below replaces that cursor with the food
		        // query through changeCursor, because the adapter now exists.
		        cursorAdapterPerListaAlimentiPasto = new AdapterPerListaAlimentiPasto( this,
			                    cursor );
		        
		        // Coming back from view 2 restores the foods that were selected when view 2 was
		        // entered.
		        if (listaIngredienti!=null && listaIngredienti.size()>0){
		        	this.cursorAdapterPerListaAlimentiPasto.setIngredientiSelezionati(listaIngredienti);
		        }
				
	 	        listViewAlimenti.setTextFilterEnabled(true);
	 	        
	 	        listViewAlimenti.setClickable(true);
	 	        listViewAlimenti.setItemsCanFocus(false);
	 	        listViewAlimenti.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	 	        
	 	        listViewAlimenti.requestFocus();
	 	        
				// Resets to the Tutti tab and loads the list; a search text kept in
				// testoFiltroRicerca still filters it.
				cambiaTab(null);
				
				break;
				
			case 2:
				
				// The database may have been closed while the activity was away, so it is reopened
				// before querying.
				if (db==null || !db.isOpen()){
					db = databaseInteraction.getWritableDatabase();
				}
				
				//bisogna recuperare il risultato della ricerca effettuata prima per poter utilizzare i risultati
				//selezionati dall'utente 
				String queryRicercaAlimenti = 
					
					"select * from alimenti " +
					"inner join alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id " +
			        "where language_code='"+ur.profilo_languageCode+"' and alimento_id in (" + 
					this.cursorAdapterPerListaAlimentiPasto.getIngredientiSelezionatiAsString() + ")";
				
				// Snapshot of the selection that view 2 works on; view 1 uses it to restore the
				// selection.
				listaIngredienti = cursorAdapterPerListaAlimentiPasto.getIngredientiSelezionatiAsArrayList();	
		       
		        // Both lists are recreated on every entry, so open panels and pending unit
		        // switches from an earlier visit are dropped.
		        listaLayoutVisibili = new ArrayList<String>();
		        listaCambiaUdm = new ArrayList<String>();
		        
		        linearLayoutListaIngredienti = (LinearLayout)findViewById(R.id.linearLayoutListaIngredienti);
		        textViewQtaProteine = (TextView)findViewById(R.id.textViewQtaProteine);
		        textViewQtaCarboidrati = (TextView)findViewById(R.id.textViewQtaCarboidrati);
		        textViewQtaGrassi = (TextView)findViewById(R.id.textViewQtaGrassi);
		        textViewBlocchiProteine = (TextView)findViewById(R.id.textViewBlocchiProteine);
		        textViewBlocchiCarboidrati = (TextView)findViewById(R.id.textViewBlocchiCarboidrati);
		        textViewBlocchiGrassi = (TextView)findViewById(R.id.textViewBlocchiGrassi);
		        linearLayoutIndicazioniProteine = (LinearLayout)findViewById(R.id.linearLayoutIndicazioniProteine);
		        linearLayoutCG = (LinearLayout)findViewById(R.id.linearLayoutCG);
		        linearLayoutPB = (LinearLayout)findViewById(R.id.linearLayoutPB);
		        linearLayoutIndicazioniCarboidrati = (LinearLayout)findViewById(R.id.linearLayoutIndicazioniCarboidrati);
		        linearLayoutIndicazioniGrassi = (LinearLayout)findViewById(R.id.linearLayoutIndicazioniGrassi);
		        textViewCG = (TextView)findViewById(R.id.textViewCG);
		        textViewPB = (TextView)findViewById(R.id.textViewPB);
		        
		        if (ur.getProfilo_sm()==1) {
		        	
		        	this.valueConversionFrom = "g_x_100";
		        	this.valueConversionTo = "oz_x_c";
		        	this.unitValueConversionFrom = "g";
		        	this.unitValueConversionTo = "oz";
		        }
		        else {
		        	
		        	this.valueConversionFrom = valueConversionTo = "g";
		        	this.unitValueConversionFrom = unitValueConversionTo = "g";
		        }
		        
		        // pasto is created once and kept across visits, so quantities set earlier survive
		        // a trip back to view 1.
		        if (this.pasto==null) {
		        	this.pasto = new Pasto();	//serve per tenere memorizzate tutte le informazioni relative al pasto che viene proposto all'utente
		        }
		        
		        // The current selection is passed to pasto before any rows are added.
		        this.pasto.tieniSoloElementiArray(listaIngredienti);
		        
		        datiIngrediente =  db.rawQuery(queryRicercaAlimenti, null);
		        
		        while (datiIngrediente!=null && datiIngrediente.moveToNext()){
		        	// Only foods not yet in pasto are added, so an ingredient kept from an earlier
		        	// visit keeps its quantity and unit.
		        	if (this.pasto.getItemById(datiIngrediente.getInt( 
							datiIngrediente.getColumnIndex( "alimento_id" ) ))==null)
					    {
						Ingrediente ingrediente = new Ingrediente();
						
						ingrediente.setId(datiIngrediente.getInt( 
							datiIngrediente.getColumnIndex( "alimento_id" ) ));
						
						ingrediente.setDescrizione(datiIngrediente.getString( 
			        	datiIngrediente.getColumnIndex( "translated_text" ) 
			        	));
			        
						ingrediente.setProteine(datiIngrediente.getDouble( 
			        	datiIngrediente.getColumnIndex( "alimento_proteine" ) 
			        	));
						
						ingrediente.setCarboidrati(datiIngrediente.getDouble( 
								datiIngrediente.getColumnIndex( "alimento_carboidrati" ) 
				        	));
						
						ingrediente.setGrassi(datiIngrediente.getDouble( 
								datiIngrediente.getColumnIndex( "alimento_grassi" ) 
				        	));
						
						ingrediente.setIndiceGlicemico(datiIngrediente.getInt( 
								datiIngrediente.getColumnIndex( "alimento_indice_glicemico" ) 
				        	));
						
						// New ingredients start at quantity 0, measured numerically in grams,
						// until the user sets them in view 2.
						ingrediente.setQuantita(0);
						
						ingrediente.setZona(datiIngrediente.getInt( 
								datiIngrediente.getColumnIndex( "alimento_zona" ) 
								));
			        
						ingrediente.setNumericQuantity(true);
							
						this.pasto.aggiungiIngrediente(ingrediente);
					}
		        }
		        // Closed here because each entry to view 2 runs a fresh query into
		        // datiIngrediente.
		        datiIngrediente.close();
		        
		        // Draws the rows and totals for the ingredients just loaded.
		        this.aggiornaDati();
				
				break;
			case 3:
				
				this.editTextBlocchi = (EditText)findViewById(R.id.editTextBlocchi);
				
		        this.buttonArrotondaBlocchiInteroInferiore = (Button)findViewById(R.id.buttonArrotondaBlocchiInteroInferiore);
		        this.buttonDecrementaBlocchi = (Button)findViewById(R.id.buttonDecrementaBlocchi);
		        this.buttonIncrementaBlocchi = (Button)findViewById(R.id.buttonIncrementaBlocchi);
		        this.buttonArrotondaBlocchiInteroSuperiore = (Button)findViewById(R.id.buttonArrotondaBlocchiInteroSuperiore);
		        
		        this.editTextNomePasto = (EditText)findViewById(R.id.editTextNomePasto);
		        this.spinnerCategoriaPasto = (Spinner)findViewById(R.id.spinnerCategoriaPasto);
		        
		        if (db==null || !db.isOpen()){
					db = databaseInteraction.getWritableDatabase();
				}
		        
		        // categoria_id is renamed _id so the SimpleCursorAdapter can use it, and getItemId
		        // in salvaPasto returns it as the category. From here the cursor field backs the
		        // spinner; the category cursor of an earlier entry is closed once replaced.
		        Cursor cursorCategoriePrecedente = adapterSpinnerCategoria!=null ? adapterSpinnerCategoria.getCursor() : null;
		        // The cursor field now backs the spinner; the food list cursor is no longer in it.
		        cursor = db.rawQuery("select categoria_id as _id , translated_text as categoria_descrizione from categorie inner join categorie_traduzioni on categorie.categoria_id=categorie_traduzioni.categorie_traduzioni_id "
		        		+ " where language_code='" + ur.profilo_languageCode + 
		        		"'order by categoria_ordine_vista asc ", null);
		        
		        String[] from = new String[] {"categoria_descrizione"};
		        int[] to = new int[] { android.R.id.text1 };
				this.adapterSpinnerCategoria = new SimpleCursorAdapter(this,
						android.R.layout.simple_spinner_item,
						cursor,
						from,
						to);
				adapterSpinnerCategoria.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
				spinnerCategoriaPasto.setAdapter(adapterSpinnerCategoria);
				if (cursorCategoriePrecedente!=null) cursorCategoriePrecedente.close();
				
				// The target is shown with at most two decimals, e.g. 2.456 as 2.46 and 3.0 as 3.
				// salvaPasto stores the unformatted number as pasto_blocchi.
				this.editTextBlocchi.setText(""+this.df.format(pasto.getTargetBlocchiAttuali()));
				//l'utente non può modificare tale valore in maniera libera, mettiamo il campo in sola lettura
				this.editTextBlocchi.setEnabled(false);
				
				break;
		}
	}
	
	
	
	/**
	 * Recomputes totals first, then discards and re-inflates every row, so any row state that must
	 * survive is kept in listaLayoutVisibili, listaCambiaUdm or the Ingrediente itself. Each row
	 * ends in one of four states, depending on whether its id is in listaCambiaUdm and whether its
	 * quantity is numeric.
	 */
	public void aggiornaDati(){
		
		this.pasto.aggiornaValoriNutrizionali();
		int[] elencoIngredientiPasto = this.pasto.getElencoIngredientiAsIntArray();
		View viewListItem;
		
		//azzera la lista prima di creare tutta la lista compresi tutti gli elementi che prima erano visibili
		linearLayoutListaIngredienti.removeAllViews();
		
		// Rows follow the order of pasto.getElencoIngredientiAsIntArray.
		for (int indexCicloAggiornaDati=0;indexCicloAggiornaDati<elencoIngredientiPasto.length;indexCicloAggiornaDati++){
			
			viewListItem = vi.inflate(R.layout.list_item_ingredienti_comp_pasto, null);
			
			Ingrediente refIngrediente = this.pasto.getItemById(elencoIngredientiPasto[indexCicloAggiornaDati]); 
			
        	linearLayoutModifica = (LinearLayout) viewListItem.findViewById(R.id.linearLayoutModifica);
        	imageViewSalvaUdm = (ImageView) viewListItem.findViewById(R.id.imageViewSalvaUdm);
        	imageViewAnnullaUdm = (ImageView) viewListItem.findViewById(R.id.imageViewAnnullaUdm);
        	imageViewEliminaIngrediente = (ImageView) viewListItem.findViewById(R.id.imageViewEliminaIngrediente);
        	editTextUdmCustom = (EditText) viewListItem.findViewById(R.id.editTextUdmCustom);
        	editTextQta = (EditText) viewListItem.findViewById(R.id.editTextQta);
        	buttonDecrementaQta = (Button) viewListItem.findViewById(R.id.buttonDecrementaQta);
        	buttonIncrementaQta = (Button) viewListItem.findViewById(R.id.buttonIncrementaQta);
        	buttonUdmAttuale = (Button) viewListItem.findViewById(R.id.buttonUdmAttuale);
        	textViewQuantita = (TextView) viewListItem.findViewById(R.id.textViewQuantita);
        	textViewNomeIngrediente = (TextView) viewListItem.findViewById(R.id.textViewNomeIngrediente);
        	// These fixed tags route clicks in onClick; the ingredient id that the handlers need
        	// comes from the parent view's tag instead.
        	imageViewSalvaUdm.setTag("imageViewSalvaUdm");
        	imageViewAnnullaUdm.setTag("imageViewAnnullaUdm");
        	buttonUdmAttuale.setTag("buttonUdmAttuale");

        	// The id is stored as a boxed number; handlers read it back with toString and parse
        	// it, so ids must stay numeric.
        	viewListItem.setTag(refIngrediente.getId());
        	editTextQta.setTag(refIngrediente.getId());
        	editTextQta.setOnKeyListener(this);
        	
        	imageViewEliminaIngrediente.setTag(refIngrediente.getId());
        	linearLayoutModifica.setTag(refIngrediente.getId());
        	imageViewSalvaUdm.setClickable(true);
        	imageViewSalvaUdm.setOnClickListener(this);
        	imageViewAnnullaUdm.setClickable(true);
        	imageViewAnnullaUdm.setOnClickListener(this);
        	buttonUdmAttuale.setClickable(true);
        	buttonUdmAttuale.setOnClickListener(this);
        	
			editTextUdmCustom.setVisibility(LinearLayout.GONE);
    		imageViewSalvaUdm.setVisibility(LinearLayout.GONE);
    		imageViewAnnullaUdm.setVisibility(LinearLayout.GONE);
			
        	// Ids are kept as strings, so the int id is turned into text before the lookup.
        	if (listaLayoutVisibili.contains(""+refIngrediente.getId())){
				linearLayoutModifica.setVisibility(LinearLayout.VISIBLE);
			}
			else{
				linearLayoutModifica.setVisibility(LinearLayout.GONE);
			}
        	
        	linearLayoutListaIngredienti.addView(viewListItem);
        	
        	// Shows the stored quantity in the user's unit, for example grams when both ends of
        	// the unit pair are g.
        	editTextQta.setText(StaticUtility.convertiPeso(this.unitValueConversionFrom, this.unitValueConversionTo,""+refIngrediente.getQuantita()));
        	textViewNomeIngrediente.setText(refIngrediente.getDescrizione());
        	
        	//VISUALIZZO IL CONTROLLO GRAFICO PER INSERIRE UN FORMATO PERSONALIZZATO DI VALORI
        	if (this.listaCambiaUdm.contains(""+refIngrediente.getId())){
				
	        	//se questo ingrediente è relativo a un formato personalizzato
	        	if (!refIngrediente.isQuantityNumeric()){
	        		textViewQuantita.setText("");
		    		imageViewSalvaUdm.setVisibility(LinearLayout.VISIBLE);
		    		imageViewAnnullaUdm.setVisibility(LinearLayout.VISIBLE);
	    			editTextUdmCustom.setVisibility(LinearLayout.VISIBLE);
	    			editTextUdmCustom.setText("");
	    			editTextUdmCustom.setHint("Inserisci la tua udm");
		    		buttonUdmAttuale.setVisibility(Button.GONE);
		    		editTextQta.setVisibility(Button.GONE);
		        	buttonDecrementaQta.setVisibility(Button.GONE);
		        	buttonIncrementaQta.setVisibility(Button.GONE);
	        	}
	        	else{	//altrimenti prevedi l'uso della unità di misura classica
		        	
	        		// Just switched back to numeric: gram controls are shown and the field reads
	        		// 0, overriding the converted value set above.
	        		imageViewSalvaUdm.setVisibility(LinearLayout.GONE);
		    		imageViewAnnullaUdm.setVisibility(LinearLayout.GONE);
	    			editTextUdmCustom.setVisibility(LinearLayout.GONE);
		    		buttonUdmAttuale.setVisibility(Button.VISIBLE);
		    		editTextQta.setVisibility(Button.VISIBLE);
		        	editTextQta.setText("0");
		        	editTextUdmCustom.setText("");
		        	editTextUdmCustom.setHint("");
		    		buttonUdmAttuale.setText(this.ur.udmPesoCibo);
		        	buttonDecrementaQta.setVisibility(Button.VISIBLE);
		        	buttonIncrementaQta.setVisibility(Button.VISIBLE);
		        	
		        	textViewQuantita.setText(this.df.format(refIngrediente.getQuantita())+" "+this.ur.udmPesoCibo);
		        }
        	}
        	else{
        		if (!refIngrediente.isQuantityNumeric()){
        			//setto la quantità dell'ingrediente di default a zero
        			refIngrediente.setQuantita(0);
        			
        			imageViewSalvaUdm.setVisibility(LinearLayout.GONE);
                	imageViewAnnullaUdm.setVisibility(LinearLayout.GONE);
            		editTextUdmCustom.setVisibility(LinearLayout.GONE);
            		buttonUdmAttuale.setVisibility(Button.VISIBLE);
            		buttonUdmAttuale.setText(refIngrediente.getUdm());
            		editTextQta.setVisibility(Button.GONE);
	            	buttonDecrementaQta.setVisibility(Button.GONE);
	            	buttonIncrementaQta.setVisibility(Button.GONE);
	            	textViewQuantita.setText(refIngrediente.getUdm());
        		}
        		else{
        			// Plain numeric row: quantity field with plus and minus buttons, and the
        			// quantity shown with two decimals, for example 12.5 as "12.5 " followed by
        			// ur.udmPesoCibo.
        			imageViewSalvaUdm.setVisibility(LinearLayout.GONE);
                	imageViewAnnullaUdm.setVisibility(LinearLayout.GONE);
            		editTextUdmCustom.setVisibility(LinearLayout.GONE);
            		buttonUdmAttuale.setVisibility(Button.VISIBLE);
            		buttonUdmAttuale.setText(this.ur.udmPesoCibo);
            		editTextQta.setVisibility(Button.VISIBLE);
	            	buttonDecrementaQta.setVisibility(Button.VISIBLE);
	            	buttonIncrementaQta.setVisibility(Button.VISIBLE);
	            	textViewQuantita.setText(this.df.format(refIngrediente.getQuantita())+" "+this.ur.udmPesoCibo);
        		}
        	}
		}//fine ciclo del for dentro il quale viene fatta la scansione e il rendering degli ingredienti
		
		// Macronutrient totals are converted with the same unit pair as the rows and followed by
		// ur.udmPesoCibo.
		textViewQtaProteine.setText(StaticUtility.convertiPeso(this.unitValueConversionFrom, this.unitValueConversionTo,""+this.pasto.getTotaleProteine())+this.ur.udmPesoCibo);
		// Blocks are shown with at most two decimals followed by B, for example 1.333 as "1.33B".
		textViewBlocchiProteine.setText(this.df.format(this.pasto.getTotaleBlocchiProteine())+"B");
		textViewQtaCarboidrati.setText(StaticUtility.convertiPeso(this.unitValueConversionFrom, this.unitValueConversionTo,""+this.pasto.getTotaleCarboidrati())+this.ur.udmPesoCibo);
		textViewBlocchiCarboidrati.setText(this.df.format(this.pasto.getTotaleBlocchiCarboidrati())+"B");
		textViewQtaGrassi.setText(StaticUtility.convertiPeso(this.unitValueConversionFrom, this.unitValueConversionTo,""+this.pasto.getTotaleGrassi())+this.ur.udmPesoCibo);
		textViewBlocchiGrassi.setText(this.df.format(pasto.getTotaleBlocchiGrassi())+"B");
		
		this.textViewCG.setText(r.getString(R.string.testoPastoWizardCaricoGlicemico)+this.df.format(this.pasto.getCaricoGlicemico()));
		
		// Indicators 0, 1 and 2 map to green, orange and red; any other value leaves the previous
		// colour in place. The same scheme is used for every indicator below.
		switch (this.pasto.getIndicatoreCaricoGlicemico()){
			
			case 0 :
					this.linearLayoutCG.setBackgroundColor(Color.GREEN);
					break;
				
			case 1 :
					this.linearLayoutCG.setBackgroundColor(Color.rgb(255, 153 , 51));
					break;
				
			case 2 :
					this.linearLayoutCG.setBackgroundColor(Color.RED);
					break;
		}
		
		// This indicator is also what gotoNextView reads to decide whether leaving view 2 needs
		// confirmation.
		switch(this.pasto.getIndicatorePastoBilanciato()){
		case 0 :
				this.textViewPB.setText(r.getString(R.string.testoPastoWizardPastoBilanciato));
				this.linearLayoutPB.setBackgroundColor(Color.GREEN);
				break;
			
		case 1 :
				this.textViewPB.setText(r.getString(R.string.testoPastoWizardPastoQuasiBilanciato));
				this.linearLayoutPB.setBackgroundColor(Color.rgb(255, 153 , 51));
				break;
			
		case 2 :
				this.textViewPB.setText(r.getString(R.string.testoPastoWizardPastoNonBilanciato));
				this.linearLayoutPB.setBackgroundColor(Color.RED);
				break;
		}
		
		//indicatori relativi alla quantità di ciascun macronutriente
		
		switch(this.pasto.getStatoQuantitaProteine()){
		
		case 0 :
				this.linearLayoutIndicazioniProteine.setBackgroundColor(Color.GREEN);
				break;
				
		case 1 :
				this.linearLayoutIndicazioniProteine.setBackgroundColor(Color.rgb(255, 153 , 51));
				break;
				
		case 2 :
				this.linearLayoutIndicazioniProteine.setBackgroundColor(Color.RED);
				break;
		}
		
		switch(this.pasto.getStatoQuantitaCarboidrati()){
		
		case 0 :
				this.linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.GREEN);
				break;
				
		case 1 :
				this.linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.rgb(255, 153 , 51));
				break;
				
		case 2 :
				this.linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.RED);
				break;
		}
		
		switch(this.pasto.getStatoQuantitaGrassi()){
		
		case 0 :
				this.linearLayoutIndicazioniGrassi.setBackgroundColor(Color.GREEN);
				break;
				
		case 1 :
				this.linearLayoutIndicazioniGrassi.setBackgroundColor(Color.rgb(255, 153 , 51));
				break;
				
		case 2 :
				this.linearLayoutIndicazioniGrassi.setBackgroundColor(Color.RED);
				break;
		}
	}



	public void mostraOpzioniIngrediente(View view) {
		
		// Goes from the tapped view up two parents to the row, then finds that row's edit panel.
		LinearLayout linearLayoutModifica = (LinearLayout)((LinearLayout)view.getParent().getParent()).findViewById(R.id.linearLayoutModifica);
		
		if (linearLayoutModifica.getVisibility()==LinearLayout.GONE){
			linearLayoutModifica.setVisibility(LinearLayout.VISIBLE);
			// The panel's tag is the ingredient id set in aggiornaDati; recording it keeps the
			// panel open across the next full rebuild.
			this.listaLayoutVisibili.add(linearLayoutModifica.getTag().toString());
		}
		else{
			linearLayoutModifica.setVisibility(LinearLayout.GONE);
			this.listaLayoutVisibili.remove(linearLayoutModifica.getTag().toString());
		}
	}

	public void eliminaIngrediente(View view) {
		
		 	 // The tag is the ingredient id that aggiornaDati put on the delete icon; a null tag
		 	 // is only logged.
		 	 Object tag = view.getTag();
		 	
		 	if (tag==null) {
		 		Log.e("CAMBIA UDM","tag nulla");
		 	}
		 	else {
		 		//elimina l'elemento dall'elenco di ingredienti
		 		String idIngrediente = tag.toString();
		 		// Removed by id from the meal and from the open-panel list, so no stale panel id
		 		// is left behind.
		 		this.pasto.rimuoviIngredienteById(Long.parseLong(idIngrediente));
		 		this.listaLayoutVisibili.remove(idIngrediente);

		 		//elimina l'elemento dall'elenco di ingredienti selezionati sull'adapter della prima vista
		 		if (cursorAdapterPerListaAlimentiPasto!=null) {
		 			// The adapter exists only once view 1 has been entered.
		 			cursorAdapterPerListaAlimentiPasto.aggiungiRimuoviIngrediente(idIngrediente);
		 		}
		 		
		 		// Redraws the rows and totals without the removed ingredient.
		 		this.aggiornaDati();
		 		
		 	}
	}
	private void ricaricaListaAlimenti( String macronutriente ) {
		
		if (db==null || !db.isOpen()){
			db = databaseInteraction.getWritableDatabase();
		}
		
		// Aliases alimento_id to _id, which a cursor adapter needs for its rows. Only names in the
		// user's language are listed. The key "tutti", or any unknown key, adds no macronutrient
		// clause.
		String queryRicercaAlimenti = "select alimento_id as _id,alimento_zona,translated_text as alimento_descrizione from alimenti " +
				"inner join alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id "+
		        "where language_code='"+ur.profilo_languageCode+"'";
		String[] argomentiQuery = null;
		
		if (macronutriente.equals("proteine")) {
			// A food lands in a tab only when that nutrient, truncated to an integer, is strictly
			// larger than both others. For example, protein 10.9 and carbohydrate 10.2 both cast
			// to 10, so the food appears only under Tutti; ties are excluded from all three
			// nutrient tabs.
			queryRicercaAlimenti+=" and (cast(alimento_proteine as integer)>cast(alimento_carboidrati as integer) and cast(alimento_proteine as integer)>cast(alimento_grassi as integer))";
		}
		
		if (macronutriente.equals("carboidrati")) {
			queryRicercaAlimenti+=" and (cast(alimento_carboidrati as integer)>cast(alimento_proteine as integer) and cast(alimento_carboidrati as integer)>cast(alimento_grassi as integer))";
		}
		
		if (macronutriente.equals("grassi")) {
			queryRicercaAlimenti+=" and (cast(alimento_grassi as integer)>cast(alimento_carboidrati as integer) and cast(alimento_grassi as integer)>cast(alimento_proteine as integer))";
		}
		
		//vuol dire che l'utente ha effettuato già una ricerca
		if (!this.testoFiltroRicerca.equals("")) {
			queryRicercaAlimenti+="and translated_text like ?";
			// The search text is bound as a parameter and wrapped in % on both sides, so it
			// matches anywhere in the name; for example "mel" matches any name that contains it.
			argomentiQuery = new String[] { "%"+this.testoFiltroRicerca+"%" };
		}
		
		queryRicercaAlimenti+=" order by translated_text asc";
		
		cursor = db.rawQuery(queryRicercaAlimenti, argomentiQuery);

		if (this.cursorAdapterPerListaAlimentiPasto==null) {
			this.cursorAdapterPerListaAlimentiPasto = new AdapterPerListaAlimentiPasto( this,
		            cursor );
		}
		else {
			// changeCursor closes the cursor it replaces, so only the newest list query stays
			// open.
			this.cursorAdapterPerListaAlimentiPasto.changeCursor(cursor);
		}
		
		//qui la lista viene riconfigurata con il nuovo cursore
		this.listViewAlimenti.setAdapter(cursorAdapterPerListaAlimentiPasto);
	}

	/**
	 * Flips the row between numeric and custom unit and records the id once, so the following
	 * aggiornaDati shows the editor or the reset gram controls. For example, a numeric row becomes
	 * custom and shows the text field; a custom row becomes numeric with a quantity field reading
	 * 0.
	 */
	public void cambiaUdm(View view) {
		LinearLayout parentQtaLinearLayout = (LinearLayout) view.getParent();
	 	Object tag = parentQtaLinearLayout.getTag();
	 	
	 	if (tag==null) {
	 		Log.e("CAMBIA UDM","tag nulla");
	 	}
	 	else {
	 		//dall'id recupero l'ingrediente da aggiornare
		 	String idIngrediente = tag.toString();
		 	Ingrediente refIngrediente = this.pasto.getItemById(Integer.parseInt(idIngrediente));
		 	
		 	refIngrediente.setNumericQuantity(!refIngrediente.isQuantityNumeric());
	 		
		 	if (this.listaCambiaUdm!=null && !this.listaCambiaUdm.contains(idIngrediente)){
				this.listaCambiaUdm.add(idIngrediente);
			}
	 	}
	}

	public void incrementaQta(View view) {
		
		//recupero il riferimento all'ingrediente a cui fa riferimento il cursore relativo al riferimento grafico
		LinearLayout parentQtaLinearLayout = (LinearLayout) view.getParent();
	 	Object tag = parentQtaLinearLayout.getTag();
	 	
	 	if (tag==null) {
	 		Log.e("INCREMENTA QTA","tag nulla");
	 	}
	 	else {
	 		//dall'id recupero l'ingrediente da aggiornare
		 	String idIngrediente = tag.toString();
		 	Ingrediente refIngrediente = this.pasto.getItemById(Integer.parseInt(idIngrediente));
		 	
		 	//aggiorna la quantità
		 	double qta = refIngrediente.getQuantita()+0.5;
		 	refIngrediente.setQuantita(qta);
		 	
		 	this.aggiornaDati();
	 	}
	}

	public void decrementaQta(View view) {
		LinearLayout parentQtaLinearLayout = (LinearLayout) view.getParent();
	 	Object tag = parentQtaLinearLayout.getTag();
	 	
	 	if (tag==null) {
	 		Log.e("DECREMENTA QTA","tag nulla");
	 	}
	 	else {
		 	
	 		//dall'id recupero l'ingrediente da aggiornare
		 	String idIngrediente = tag.toString();
		 	Ingrediente refIngrediente = this.pasto.getItemById(Integer.parseInt(idIngrediente));
 		
		 	//aggiorna la quantità senza scendere sotto zero
		 	double qta = refIngrediente.getQuantita()-0.5;
		 	// For example, 0.3 minus 0.5 gives -0.2, which is clamped to 0.
		 	if (qta<0){
		 		qta=0;
		 	}
		 	
		 	refIngrediente.setQuantita(qta);
		 	
		 	this.aggiornaDati();
	 	}
	}
	/**
	 * Only the Enter key applies the field: its text (with a comma or a dot as the decimal
	 * separator) becomes the quantity, or 0 if it does not parse. Returning true consumes Enter,
	 * so the EditText does not receive it. Other keys return false and are handled normally.
	 * onKey is called on both key down and key up, so the update runs twice per press.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// The key code is read from the event, so any view with this listener gets the same
		// treatment.
		boolean handled = false;
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
			
			if (v!=null && v instanceof EditText) {
				Object tag =v.getTag();
				if (tag==null) {
					Log.e("onKey","tag nulla");
					return handled;
				}
				else {
					String idIngrediente = tag.toString();
					EditText edInsertedText = (EditText) v;
					Ingrediente refIngrediente = this.pasto.getItemById(Integer.parseInt(idIngrediente));
					
					String insertedText = edInsertedText.getText().toString().replace(",", ".");
					double qta = 0;
					
					// The field shows the displayed unit, converted back to the grams kept in the meal.
					if (StaticUtility.isParsableToDouble( insertedText )) {
						qta = StaticUtility.convertiPesoAsDouble(this.unitValueConversionTo, this.unitValueConversionFrom, insertedText);
					}
					
					refIngrediente.setQuantita(qta);
					
					this.aggiornaDati();
				}
			}
			
		    handled = true;
		}
		
		return handled;
	}
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}
	
	/**
	 * Every edit re-queries the list with the current tab's filter. While idTabVisibile is still 0
	 * no branch matches and the list is not reloaded.
	 */
	public void afterTextChanged(Editable s) {
		this.testoFiltroRicerca = s.toString();
		
		if (idTabVisibile==R.id.testoTabTutti) {
			this.ricaricaListaAlimenti("tutti");
		}
		else {
		if (idTabVisibile==R.id.testoTabProteine) {
				this.ricaricaListaAlimenti("proteine");
			}
			else {
				if (idTabVisibile==R.id.testoTabCarboidrati) {
					this.ricaricaListaAlimenti("carboidrati");
				}
				else {
					if (idTabVisibile==R.id.testoTabGrassi) {
						this.ricaricaListaAlimenti("grassi");
					}
				}
			}
		}
	}
	
	public void cancellaTestoFiltro(View view) {
		// setText on the search field fires afterTextChanged, which already reloads with the empty
		// filter; the explicit reload below repeats it.
		editTextRicercaAlimento.setText("");
		this.testoFiltroRicerca = "";
		if (idTabVisibile==R.id.testoTabTutti) {
			this.ricaricaListaAlimenti("tutti");
		}
		else {
		if (idTabVisibile==R.id.testoTabProteine) {
				this.ricaricaListaAlimenti("proteine");
			}
			else {
				if (idTabVisibile==R.id.testoTabCarboidrati) {
					this.ricaricaListaAlimenti("carboidrati");
				}
				else {
					if (idTabVisibile==R.id.testoTabGrassi) {
						this.ricaricaListaAlimenti("grassi");
					}
				}
			}
		}
	}

	/**
	 * The target is rounded down and shown with two decimals, then pasto recomputes the
	 * ingredients for it. For example, 2.7 becomes 2 and 0.6 becomes 0, since this path has no
	 * lower clamp. The rows are not redrawn here.
	 */
	public void arrotondaBlocchiInteroInferiore(View view) {
		double target = this.pasto.getTargetBlocchiAttuali();
		target = Math.floor(target);
		this.editTextBlocchi.setText(""+this.df.format(target));
		this.pasto.setTargetBlocchi(target);
		this.pasto.ricalcolaIngredientiPerTargetBlocchi();
	}

	/**
	 * Lowers the target by 0.1 but never below 1. For example, 2.0 becomes 1.9 and 1.05 becomes 1.
	 */
	public void decrementaBlocchi(View view) {
		double target = this.pasto.getTargetBlocchiAttuali();
		target -= 0.1;
		if (target < 1){
			target = 1;
		}
		this.editTextBlocchi.setText(""+this.df.format(target));
		this.pasto.setTargetBlocchi(target);
		this.pasto.ricalcolaIngredientiPerTargetBlocchi();
	}

	/**
	 * Raises the target by 0.1 with no upper limit. The two-decimal format hides small
	 * floating-point drift, so 2.0 plus 0.1 shows as 2.1.
	 */
	public void incrementaBlocchi( View view ) {
		double target = this.pasto.getTargetBlocchiAttuali();
		target += 0.1;
		this.editTextBlocchi.setText(""+this.df.format(target));
		this.pasto.setTargetBlocchi(target);
		this.pasto.ricalcolaIngredientiPerTargetBlocchi();
	}

	/**
	 * Rounds up: for example 2.1 becomes 3, and a whole value such as 3.0 stays 3.
	 */
	public void arrotondaBlocchiInteroSuperiore(View view) {
		double target = this.pasto.getTargetBlocchiAttuali();
		target = Math.ceil(target);
		this.editTextBlocchi.setText(""+this.df.format(target));
		this.pasto.setTargetBlocchi(target);
		this.pasto.ricalcolaIngredientiPerTargetBlocchi();
	}
	
	public void InstructionsDialog() {
		
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		
		ad.setIcon(R.drawable.ic_menu_info);
		ad.setTitle(getString(R.string.testoMenuIstruzioni));
		
		// Each wizard view has its own help text; on view 0 the dialog shows only the icon and
		// title.
		switch (this.viewFlipperActualChild) {
			
			case 1:
			    ad.setMessage(this.getResources().getString(R.string.contextInfoWizardSelezione));
				break;
				
			case 2: 
				ad.setMessage(this.getResources().getString(R.string.contextInfoWizardBilanciamento));
			    break;
			    
			case 3:
				ad.setMessage(this.getResources().getString(R.string.contextInfoWizardSalvataggio));
				break;
		}
		
	    ad.show(); 		
    }

	public void cominciaWizard(View view) 
	{
		// Acts like Play, moving from view 0 to view 1.
		this.gotoNextView();
	}
	
	/**
	 * All calls in this class pass an empty title, so the dialog shows only the icon and the
	 * message.
	 */
	private void showMessage(int iconId,String content,String title){
		
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		
		ad.setIcon(iconId);
		ad.setTitle(title);
		ad.setMessage(content);
		
		ad.show();
	}
}
