/*
 * Shows one stored profile and lets the user edit it across six pages of a ViewFlipper: a summary
 * (0), personal data (1), preferences (2), the progress list (3), a new progress entry with body
 * sizes (4) and a bar chart (5). viewFlipperActualChild always names the current page. Each page
 * change swaps the toolbar buttons through rebuildOptionsMenu, and onAnimationEnd binds the new
 * page's widgets once the old page has faded out. Edits go into ur_temp, a UserReferences loaded
 * from the PROFILO_ID extra, and are written back by its own save and delete calls. Progress rows
 * are read and deleted straight through the SQLite database.
 */
package com.solvifen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class Profilo_aggiungi_modifica extends Activity implements View.OnClickListener,
	Animation.AnimationListener, AdapterView.OnItemSelectedListener {
    
    View actualView;
    View nextView;

    private String[] arraySesso;	
    private String[] arrayAttivita;		
    private String[] arraySistemiSupportati;
    private String[] arrayFormatoDataSupportata;
    private String[] arrayVistaMenuSupportata;
    
    private ArrayAdapter<String> spinnerArrayAdapter;
    private ArrayAdapter<String> spinnerArraySesso;  
    private ArrayAdapter<String> spinnerArrayAdapterSistemi;
    private ArrayAdapter<String> spinnerArrayAdapterFormatoData;
    private ArrayAdapter<String> spinnerArrayAdapterVistaDefault;
      
    private EditText editTextAltezza;
    private EditText editTextPeso;
    private EditText editTextVita;
    private EditText editTextCollo;
    private EditText editTextFianchi;
    private EditText editTextNome;
    private EditText editTextMassaMagra;
    
	private Spinner spinnerAttivita;	
	private Spinner spinnerFormatoData;
	private Spinner spinnerVistaMenuDefault;
	
	/**
	 * Profile key taken from the PROFILO_ID extra, or -1 when the extra is absent; used as the
	 * bound parameter in every progressi query and delete.
	 */
	private long idProfilo;
	/**
	 * Whole-number body sizes and a float weight; leggiMisure refills them from page 4's fields,
	 * and the page 4 Save copies them into ur_temp.
	 */
	private int collo;
	private int vita;
	private int fianchi;
	private int altezza;
    private float peso;    
   
    
    private TextView textViewNome;
    private TextView textViewBlocchi;    
    private TextView textViewMassaMagra;
    private TextView textViewFianchi;
	private ImageView imageViewImmagineProfilo;
	
	private LinearLayout linearLayoutInfoMenuDati;
	private LinearLayout linearLayoutInfoMenuPreferenze;
	private LinearLayout linearLayoutInfoMenuProgressi;

    private ImageView frecciaMenuDati;
    private ImageView frecciaMenuPreferenze;
    private ImageView frecciaMenuProgressi;
    
    /**
     * Set to false in onCreate and to true only when page 1 is bound in onAnimationEnd; every
     * focus listener on page 4 does nothing while it is false.
     */
    private boolean init;					// Serve per acquisire i valori dei campi dell'interfaccia grafica
    
    private int profilo_sesso = 0;		// 1 = uomo, 0 = donna
    /**
     * Only read while page 4 is bound, where 0 picks cm and kg suffixes and any other value picks
     * the imperial ones; no shown code assigns it after its declaration.
     */
    private int sm=0;						// 0 = metrico, 1=imperiale
	
    private LinearLayout linearLayoutOptionsPagina;
        
    private Animation  viewFlipperFadeInAnimation;
    private Animation  viewFlipperFadeOutAnimation;
    ViewFlipper  viewFlipper; 
    
    /**
     * Index of the displayed ViewFlipper child (0 to 5). It must be set before calling
     * setDisplayedChild, because onAnimationEnd, rebuildOptionsMenu, onClick, InstructionsDialog
     * and handleBackButton all switch on it.
     */
    private int viewFlipperActualChild=0;    
    
    
    // Variabili di transito dell'interfaccia grafica
    private String strAltezza="";		// Immagazzinano in forma di stringa il valore inserito dall'utente
    private String strPeso="";
    private String strVita="";
    private String strCollo="";
    private String strFianchi="";
       
    // Variabili relative alla percentuale massa magra
    private double percMassaMagra;		
    /**
     * Lean mass weight shown on page 4, in the same unit as peso; together with the two
     * percentages it is set by aggiornaCalcolo or verificaMassaMagra.
     */
    private double pesoMassaMagra;
    private double percMassaGrassa;
	
    UserReferences ur;
    /**
     * Working copy of the profile being edited: every page reads from it and every edit writes
     * into it.
     */
    UserReferences ur_temp;
    
    Configuration config;
    Locale locale;
    private Resources resources;
    
    Handler handler = new Handler();
    /**
     * Formats to at most two decimals with trailing zeros dropped, e.g. 65.304 gives "65.3" and
     * 60.0 gives "60"; the decimal separator follows the default locale, which is why
     * verificaMassaMagra turns ',' back into '.'.
     */
    DecimalFormat df_2dec = new DecimalFormat("#.##");
    
    boolean forceInit;
    
    private String udmLunghezza=" cm";			// Unità di misura: lunghezza
    private String udmPesoCibo=" g";			// Unità di misura: peso cibo
    private String udmPesoPersona=" kg";		// Unità di misura: peso
    
    private boolean calcoloAuto = false;		// Indica se è stato richiesto un calcolo Automatico
    
    Vibrator vibrator;
    
    DbInteraction databaseInteraction;
    SQLiteDatabase db;
    /**
     * Cursor behind the page 3 list. It is reopened on every visit to that page and requeried
     * after a row is deleted.
     */
    Cursor cursorElencoRegistrazioni;
    ListView listViewProgressi;
	private AdapterPerListaProgressi itemNameAdapter;   
	
	/**
	 * Toolbar buttons built once in onCreate. Their tag string is what onClick dispatches on, and
	 * rebuildOptionsMenu reattaches them to the toolbar.
	 */
	ImageView save, erase,trend,info,back,add;
	
	Uri targetUri;
	/**
	 * Picked image as decoded and as scaled to 150x150; both are recycled and cleared once the
	 * scaled copy has been written to a file.
	 */
	Bitmap bitmapa,bitmapb;
	
	TextView infoLoading;    
	
    /**
     * Builds the pages' shared objects, loads the profile into ur_temp and fills page 0 directly.
     * The other pages are bound later in onAnimationEnd.
     */
    @Override
    public void onCreate(Bundle icicle) {
        
    	super.onCreate(icicle);
        
    	setContentView(R.layout.profilo_ae);
        
        databaseInteraction = DbInteraction.getDbInteraction(this);
        // One writable database handle, used for the progress list, the chart query and row
        // deletes.
        db = databaseInteraction.getWritableDatabase();
        
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        config = getBaseContext().getResources().getConfiguration();	        
        resources = getResources();
        
        frecciaMenuDati = (ImageView)findViewById(R.id.frecciaMenuDati);
        linearLayoutInfoMenuDati = (LinearLayout)findViewById(R.id.linearLayoutInfoMenuDati);
        // The three info panels start collapsed; showInfo toggles each one together with its arrow
        // icon.
        linearLayoutInfoMenuDati.setVisibility(View.GONE);
        
        frecciaMenuPreferenze = (ImageView)findViewById(R.id.frecciaMenuPreferenze);
        linearLayoutInfoMenuPreferenze= (LinearLayout)findViewById(R.id.linearLayoutInfoMenuPreferenze);
        linearLayoutInfoMenuPreferenze.setVisibility(View.GONE);
        
        frecciaMenuProgressi = (ImageView)findViewById(R.id.frecciaMenuProgressi);
        linearLayoutInfoMenuProgressi = (LinearLayout)findViewById(R.id.linearLayoutInfoMenuProgressi);
        linearLayoutInfoMenuProgressi.setVisibility(View.GONE);
        
        linearLayoutOptionsPagina = (LinearLayout)findViewById(R.id.linearLayoutOptionsPagina);  
        
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE); 
        viewFlipperFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in); 
        viewFlipperFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        
        // Each button is created once and moved between pages. rebuildOptionsMenu must detach them
        // with removeAllViews before adding them again, since a view that still has a parent
        // cannot be added to another layout.
        save = new ImageView(this);
        save.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_salva));
        save.setOnClickListener(this); 
        save.setTag("Save");
        
        erase = new ImageView(this);    
        erase.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_cancella));
        erase.setOnClickListener(this);    
        erase.setTag("Erase");
        
        trend = new ImageView(this);    
        trend.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_trend));
        trend.setOnClickListener(this);   
        trend.setTag("Trend");
        
        info = new ImageView(this);    
        info.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_info));
        info.setOnClickListener(this);   
        info.setTag("Info");
        
        back = new ImageView(this);   
        back.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_back)); 
        back.setOnClickListener(this);	
        back.setTag("Back");
        
        add = new ImageView(this);    
        add.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_aggiungi));
        add.setOnClickListener(this);  
        add.setTag("Add");   
        
        forceInit = false;		    
        
        viewFlipper.setDisplayedChild(0);  
        
        // The listener sits only on the fade-out animation, so onAnimationEnd runs once the
        // outgoing page has faded, and it binds whichever page viewFlipperActualChild names at
        // that moment.
        viewFlipperFadeOutAnimation.setAnimationListener(this); 
        viewFlipper.setOutAnimation(viewFlipperFadeOutAnimation);
        viewFlipper.setInAnimation(viewFlipperFadeInAnimation);
                
        idProfilo = getIntent().getLongExtra("PROFILO_ID",-1);				// Recupera lo user references
        ur_temp = UserReferences.getUserReferences_temp(this);						// Recupera lo user references
        // Loads the profile's stored values into ur_temp before anything on page 0 is read from
        // it.
        ur_temp.caricaDatiUtente(idProfilo);
        
        // Seven activity levels. Their spinner position is the index that aggiornaBlocchi turns
        // into a factor from 1.1 (position 0) to 2.3 (position 6).
        arrayAttivita = new String[7];
        arrayAttivita[0] = getString(R.string.attivita11);
        arrayAttivita[1] = getString(R.string.attivita13);
        arrayAttivita[2] = getString(R.string.attivita15);
        arrayAttivita[3] = getString(R.string.attivita17);
        arrayAttivita[4] = getString(R.string.attivita19);
        arrayAttivita[5] = getString(R.string.attivita21);
        arrayAttivita[6] = getString(R.string.attivita23);	     

        arraySesso = new String[2];
        arraySesso[0] = getString(R.string.testoSpinnerMaschio);
        arraySesso[1] = getString(R.string.testoSpinnerFemmina);		
        	
        // Creo l'adapter per lo spinner per la selezione del tipo di attività
        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrayAttivita);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spinnerArraySesso = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arraySesso);
        spinnerArraySesso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
               
        // With viewFlipperActualChild still 0 this shows Save, Erase and Info.
        rebuildOptionsMenu();
        
        // Recupera i valori correntemente inseriti      
        textViewBlocchi=(TextView)findViewById(R.id.textViewBlocchi);  
        // Page 0 is filled here because no page change has happened yet; onAnimationEnd repeats
        // the same binding when the user comes back to page 0.
        textViewNome=(TextView)findViewById(R.id.textViewNome);  
        textViewNome.setText(ur_temp.getProfilo_nome());
        textViewBlocchi.setText(""+ur_temp.getProfilo_blocchiGiorno());
        
        textViewMassaMagra=(TextView)findViewById(R.id.textViewMassaMagra); 
        textViewMassaMagra.setText(ur_temp.getFormattedProfilo_percMassaMagra() + " % " + getString(R.string.testoPariA) + " " + ur_temp.getFormattedProfilo_pesoMassaMagra() + ur_temp.getUdmPesoPersona());
        
        imageViewImmagineProfilo=(ImageView)findViewById(R.id.imageViewImmagineProfilo);
        
        String imageFullPath = ur_temp.getProfilo_path_img();
        // imageFile is built only for a non-null path, and the null test in the condition below
        // comes first, so exists() is never called on a null reference.
        File imageFile = imageFullPath!=null ? new File(imageFullPath) : null;
                
        // A null or empty path, or a file that is no longer on disk, falls back to the placeholder
        // for the profile's sex, where 1 selects the male picture and any other value the female
        // one.
        if (imageFullPath==null|| imageFullPath.equals("") || !imageFile.exists() ){
        	if (ur_temp.getProfilo_sesso()==1)
        		imageViewImmagineProfilo.setImageDrawable(getResources().getDrawable(R.drawable.photo_ph_male));
        	else
        		imageViewImmagineProfilo.setImageDrawable(getResources().getDrawable(R.drawable.photo_ph_female));
        }else{
    		imageViewImmagineProfilo.setImageDrawable(Drawable.createFromPath(ur_temp.getProfilo_path_img()));
        }
        
        // Focus listeners stay inactive until page 1 has been bound.
        init = false;      
        
    }// onCreate
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);    	
    }
    
	@Override
	public void onPause() {
	    super.onPause();	   	    
	}

	
	/**
	 * Empty body, so any call to overridePendingTransition on this activity has no effect and the
	 * default transitions are kept.
	 */
	@Override
    public void overridePendingTransition (int enterAnim, int exitAnim){
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	    

    /**
     * Click handler for the three section headers, matched by view id. A header opens its panel
     * with an up arrow when it is collapsed and closes it with a down arrow when it is open; any
     * other id is ignored.
     */
    public void showInfo(View view){
    	
    	if (view.getId() == R.id.linearLayoutMenuDati){
    		if (linearLayoutInfoMenuDati.getVisibility()==View.VISIBLE){
    			linearLayoutInfoMenuDati.setVisibility(View.GONE);
    			frecciaMenuDati.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_pic));
    		}else{
    			linearLayoutInfoMenuDati.setVisibility(View.VISIBLE);    			
    			frecciaMenuDati.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_pic));
    		}
    	}else if (view.getId() == R.id.linearLayoutMenuPreferenze){
    		if (linearLayoutInfoMenuPreferenze.getVisibility()==View.VISIBLE){
    			linearLayoutInfoMenuPreferenze.setVisibility(View.GONE);
    			frecciaMenuPreferenze.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_pic));
    		}else{
    			linearLayoutInfoMenuPreferenze.setVisibility(View.VISIBLE);    			
    			frecciaMenuPreferenze.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_pic));
    		}
    	}else if (view.getId() == R.id.linearLayoutMenuProgressi){
    		if (linearLayoutInfoMenuProgressi.getVisibility()==View.VISIBLE){
    			linearLayoutInfoMenuProgressi.setVisibility(View.GONE);
    			frecciaMenuProgressi.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_pic));
    		}else{
    			linearLayoutInfoMenuProgressi.setVisibility(View.VISIBLE);    			
    			frecciaMenuProgressi.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_pic));
    		}
    	}
    }
    
    
    /**
     * Chooses the toolbar for the current page: Save, Erase and Info on page 0; Back, Add, Trend
     * and Info on page 3; Back, Save and Info on page 4; Back and Info on pages 1, 2 and 5. Page 0
     * has no Back button, and the system back key closes the activity there.
     */
    public void rebuildOptionsMenu(){
    	
    	linearLayoutOptionsPagina.removeAllViews(); 	
    	
		switch(viewFlipperActualChild){
		
		case 0:
			linearLayoutOptionsPagina.removeAllViews(); 
			linearLayoutOptionsPagina.addView(save);
			linearLayoutOptionsPagina.addView(erase);  
			linearLayoutOptionsPagina.addView(info);  			
		break;	
		case 1:
			linearLayoutOptionsPagina.removeAllViews(); 
			linearLayoutOptionsPagina.addView(back); 
			linearLayoutOptionsPagina.addView(info);  			
		break;
		case 2:
			linearLayoutOptionsPagina.removeAllViews(); 
			linearLayoutOptionsPagina.addView(back); 
			linearLayoutOptionsPagina.addView(info);  			
		break;
		case 3:
			linearLayoutOptionsPagina.removeAllViews(); 
			linearLayoutOptionsPagina.addView(back); 	
			linearLayoutOptionsPagina.addView(add);
			linearLayoutOptionsPagina.addView(trend);
			linearLayoutOptionsPagina.addView(info);  			
		break;	
		case 4:
			linearLayoutOptionsPagina.removeAllViews(); 
			linearLayoutOptionsPagina.addView(back); 	
			linearLayoutOptionsPagina.addView(save);
			linearLayoutOptionsPagina.addView(info);  			
		break;
		
		case 5:
			linearLayoutOptionsPagina.removeAllViews(); 
			linearLayoutOptionsPagina.addView(back); 
			linearLayoutOptionsPagina.addView(info);  			
		break;
		

		}  
		
    }   
        
    /**
     * Moves from the summary to pages 1, 2 or 3 according to the pressed button; the page's fields
     * are filled later by onAnimationEnd, not here.
     */
    public void gotoActivity(View button) { 
    	  	
    	if (button.getId()==R.id.pulsanteDati){
        	
        	viewFlipperActualChild = 1;            
            viewFlipper.setDisplayedChild(viewFlipperActualChild);
            
        	rebuildOptionsMenu();
    	}else if (button.getId()==R.id.pulsantePreferenze){
        	
        	viewFlipperActualChild = 2;            
            viewFlipper.setDisplayedChild(viewFlipperActualChild);
            
            rebuildOptionsMenu();
    	}else if (button.getId()==R.id.pulsanteProgressi){
    		
        	viewFlipperActualChild = 3;            
            viewFlipper.setDisplayedChild(viewFlipperActualChild);
            
        	rebuildOptionsMenu();
    	}
    	
    	
	}
    
    /**
     * Page 0 closes the activity; pages 1 to 3 return to the summary; pages 4 and 5 return to the
     * progress list they were opened from.
     */
    private void handleBackButton () {

		switch (viewFlipperActualChild){
			case 0:
				finish();
			break;
			
			case 1:	    		
		        	// The edited name is taken back from the personal-data page when leaving it.
		        	ur_temp.setProfilo_nome(editTextNome.getText().toString());
		        	viewFlipperActualChild = 0;            
		        	viewFlipper.setDisplayedChild(viewFlipperActualChild);  
		        	rebuildOptionsMenu();
			break;
			
			case 2:
		        	viewFlipperActualChild = 0;            
		        	viewFlipper.setDisplayedChild(viewFlipperActualChild);    
		        	rebuildOptionsMenu();
			break;
			
			case 3:
	        	viewFlipperActualChild = 0;            
	        	viewFlipper.setDisplayedChild(viewFlipperActualChild);   
	        	rebuildOptionsMenu();
			break;
			case 4:				
				viewFlipperActualChild = 3;            
	        	viewFlipper.setDisplayedChild(viewFlipperActualChild);
	        	rebuildOptionsMenu();
			break;
			case 5:				
				viewFlipperActualChild = 3;            
	        	viewFlipper.setDisplayedChild(viewFlipperActualChild);
	        	rebuildOptionsMenu();
			break;						
		
		}
    	
    }  


    @Override
    public void onBackPressed(){
    	handleBackButton();
    	
    }
       
    
    /**
     * Marks the profile active and asks ur_temp to store it. The result code is 10 on success and
     * 0 on failure, and the activity closes in both cases.
     */
    private void salvaProfilo (){
    	
    	ur_temp.setActive(true);
    	
        if (ur_temp.aggiornaProfilo()) 
        	setResult(10);
        else
        	setResult(0);
        
        this.finish();		// Chiudo l'activity  	

    }
    
    
    /**
     * Closes with result code 3 only when the delete succeeds; after a failed delete the activity
     * stays open on the summary.
     */
    public void cancellaProfilo(){
    	
    	if (ur_temp.cancellaProfilo(idProfilo))
    	{
        	setResult(3);
        	finish();
    	}
    }
      
    
    /**
     * Dispatches on the clicked button's tag. Save, Erase, Add and Trend act only on the pages
     * listed in the switch, while Info and Back are handled on every page after it. Save means
     * "store the profile" on page 0 but "store a progress entry" on page 4.
     */
    public void onClick(View clickedView) {
    	
    	String clickedViewName = clickedView.getTag().toString();
    	
    	if(clickedViewName!=null){
						
			switch(viewFlipperActualChild){
				
				case 0:
					if (clickedViewName.equals("Save"))
						salvaProfilo();
					
			    	// Deletion runs only after the user confirms in this dialog; the No button
			    	// just dismisses it.
			    	if (clickedViewName.equals("Erase")){
			    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	    builder.setMessage(resources.getString(R.string.testoProfiloConfermaCancellazione))
			    	           .setPositiveButton(resources.getString(R.string.testoSi), new DialogInterface.OnClickListener() {
			    	               public void onClick(DialogInterface dialog, int id) {
			    	            	   cancellaProfilo();
			    	               }
			    	           })
			    	           .setNegativeButton(resources.getString(R.string.testoNo), new DialogInterface.OnClickListener() {
			    	               public void onClick(DialogInterface dialog, int id) {
			    	                    // User cancelled the dialog
			    	               }
			    	           });
			    		builder.show();			    						
					}			
				break;
				case 3:
						if (clickedViewName.equals("Add"))
							aggiungiProgresso();
						if (clickedViewName.equals("Trend"))
							mostraGrafici();
				break;
				case 4:
					// A new progress entry is stored only when the typed lean mass passes
					// verificaMassaMagra, which also leaves the sizes and percentages in the
					// fields copied below.
					if (clickedViewName.equals("Save"))
						if (verificaMassaMagra()){
							
				            // vita, collo, fianchi, altezza and peso were read from the fields by
				            // verificaMassaMagra, so the entry holds the sizes as typed.
				            ur_temp.setProfilo_vita(vita);
				            ur_temp.setProfilo_collo(collo);
				            ur_temp.setProfilo_fianchi(fianchi);
				            ur_temp.setProfilo_altezza(altezza);	            
				            ur_temp.setProfilo_peso(peso);
				            ur_temp.setProfilo_percMassaMagra(percMassaMagra);            
				            ur_temp.setProfilo_pesoMassaMagra(pesoMassaMagra);     
				            
				            ur_temp.salvaProgressi();
				            
				            
				            // The daily block count is recomputed from the new lean mass before
				            // the list is shown again.
				            aggiornaBlocchi();
				            										
							// No rebuildOptionsMenu call is made here: onAnimationEnd rebuilds the
							// toolbar and requeries the progress list after the fade, so the new
							// entry appears.
							viewFlipperActualChild = 3;
							viewFlipper.setDisplayedChild(viewFlipperActualChild);					
						}				
					break;
			}
		
			if (clickedViewName.equals("Info"))
				InstructionsDialog();
	    	if(clickedViewName.equals("Back"))    		
	    		handleBackButton();		

    	}
    }
    
    
    /**
     * Shows the help text for the current page. Page 4 uses a plain Dialog with its own layout in
     * place of a titled alert.
     */
    public void InstructionsDialog(){
    	
    	switch (viewFlipperActualChild){
    	
    		case 0:		
		    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setIcon(R.drawable.ic_menu_info);
				ad.setTitle(getString(R.string.testoMenuIstruzioni));
				String str = getResources().getString(R.string.contextInfoProfiloMenu);			
				ad.setMessage(str);				
				ad.show();				
    		break;
    		
    		case 1:
		    	AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
				ad1.setIcon(R.drawable.ic_menu_info);
				ad1.setTitle(getString(R.string.testoMenuIstruzioni));
				String str1 = getResources().getString(R.string.contextInfoProfiloDatiPersonali);			
				ad1.setMessage(str1);				
				ad1.show();				
    		break;    
    		case 2:
		    	AlertDialog.Builder ad2 = new AlertDialog.Builder(this);
				ad2.setIcon(R.drawable.ic_menu_info);
				ad2.setTitle(getString(R.string.testoMenuIstruzioni));
				String str2 = getResources().getString(R.string.contextInfoProfiloPreferenze);			
				ad2.setMessage(str2);				
				ad2.show();
    		break;
    		case 3:
		    	AlertDialog.Builder ad3 = new AlertDialog.Builder(this);
				ad3.setIcon(R.drawable.ic_menu_info);
				ad3.setTitle(getString(R.string.testoMenuIstruzioni));
				String str3 = getResources().getString(R.string.contextInfoProfiloProgressi);			
				ad3.setMessage(str3);				
				ad3.show();				
    		break;
    		case 4:							
				Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.alert_dialog_misure); 
				dialog.show();
    		break;    		
    		case 5:
		    	AlertDialog.Builder ad5 = new AlertDialog.Builder(this);
				ad5.setIcon(R.drawable.ic_menu_info);
				ad5.setTitle(getString(R.string.testoMenuIstruzioni));
				String str5 = getResources().getString(R.string.contextInfoProfiloZona);			
				ad5.setMessage(str5);				
				ad5.show();				
    		break;
    				
    	}						   
    }
    
      
    /**
     * Runs after each fade-out and binds the page that has just become visible, reading its values
     * from ur_temp; it always finishes by rebuilding the toolbar for that page.
     */
    public void onAnimationEnd(Animation animation){    
    
		switch(viewFlipperActualChild){

			case 0:

				// On a return to the summary, name, daily blocks and lean mass are read again, so
				// changes made on the other pages show up.
				textViewBlocchi=(TextView)findViewById(R.id.textViewBlocchi);  
		        textViewNome=(TextView)findViewById(R.id.textViewNome);  
		        textViewNome.setText(ur_temp.getProfilo_nome());
		        textViewBlocchi.setText(""+ur_temp.getProfilo_blocchiGiorno());
		        
		        textViewMassaMagra=(TextView)findViewById(R.id.textViewMassaMagra); 
		        textViewMassaMagra.setText(ur_temp.getFormattedProfilo_percMassaMagra() + " % " + getString(R.string.testoPariA) + " " + ur_temp.getFormattedProfilo_pesoMassaMagra() + ur_temp.getUdmPesoPersona());
		        
		        imageViewImmagineProfilo=(ImageView)findViewById(R.id.imageViewImmagineProfilo);
		        
		 
		        String imageFullPath = ur_temp.getProfilo_path_img();
		        File imageFile = imageFullPath!=null ? new File(imageFullPath) : null;
		        
		        if (imageFullPath==null|| imageFullPath.equals("") || !imageFile.exists() ){
		        	if (ur_temp.getProfilo_sesso()==1)
		        		imageViewImmagineProfilo.setImageDrawable(getResources().getDrawable(R.drawable.photo_ph_male));
		        	else
		        		imageViewImmagineProfilo.setImageDrawable(getResources().getDrawable(R.drawable.photo_ph_female));
		        }else{
		    		imageViewImmagineProfilo.setImageDrawable(Drawable.createFromPath(ur_temp.getProfilo_path_img()));
		        }
					
			break;
			
			case 1:

				editTextNome = (EditText)findViewById(R.id.editTextNome);		
		
				spinnerAttivita = (Spinner)findViewById(R.id.spinnerAttivita);
		   		spinnerAttivita.setAdapter(spinnerArrayAdapter);				
				spinnerAttivita.setOnItemSelectedListener(this);
		
				editTextNome.setText(ur_temp.getProfilo_nome());
					
				spinnerAttivita.setSelection(ur_temp.getProfilo_tipoAttivita());			
											
				// From here on the focus listeners on page 4 react, since they check this flag.
				init=true;
			
			break;
			
			case 2:   			
				// The spinner labels and adapters are rebuilt on every visit. The stored index is
				// selected before the listener is attached, and later selections are written to
				// ur_temp by onItemSelected.
				spinnerFormatoData = (Spinner)findViewById(R.id.spinnerFormatoData);   
				arrayFormatoDataSupportata = new String[2];
			    arrayFormatoDataSupportata[0] = resources.getString(R.string.testoFormatoData1);
			    arrayFormatoDataSupportata[1] = resources.getString(R.string.testoFormatoData2);
					
			    spinnerArrayAdapterFormatoData = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrayFormatoDataSupportata);
			    spinnerArrayAdapterFormatoData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	    
			    spinnerFormatoData.setAdapter(spinnerArrayAdapterFormatoData);
			    spinnerFormatoData.setSelection(ur_temp.getProfilo_formatoData()); 
			    spinnerFormatoData.setOnItemSelectedListener(this);
				
				spinnerVistaMenuDefault = (Spinner)findViewById(R.id.spinnerVistaMenuDefault); 
			    arrayVistaMenuSupportata = new String[3];
			    arrayVistaMenuSupportata[0] = resources.getString(R.string.testoFormatoVistaMese1);
			    arrayVistaMenuSupportata[1] = resources.getString(R.string.testoFormatoVistaMese2);
			    arrayVistaMenuSupportata[2] = resources.getString(R.string.testoFormatoVistaMese3);			 

			    spinnerArrayAdapterVistaDefault = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrayVistaMenuSupportata);
			    spinnerArrayAdapterVistaDefault.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	    
			    spinnerVistaMenuDefault.setAdapter(spinnerArrayAdapterVistaDefault);
			    spinnerVistaMenuDefault.setSelection(ur_temp.getProfilo_vistaMenuDefault()); 
			    spinnerVistaMenuDefault.setOnItemSelectedListener(this);		
				
			break;     
		        
			case 3:  
				
			    // progresso_dataOra is aliased as _id, the row key that cursor-backed list
			    // adapters expect. It is also the key cancellaRegistrazione deletes by. Only this
			    // profile's rows are listed; the cursor of an earlier visit is closed first.
			    if (cursorElencoRegistrazioni!=null)
			    	cursorElencoRegistrazioni.close();
			    cursorElencoRegistrazioni =  db.rawQuery("select progresso_dataOra as _id,progresso_dataOra,progresso_peso,progresso_vita,progresso_collo,progresso_fianchi,progresso_altezza,progresso_percMassaMagra,progresso_pesoMassaMagra from progressi where progresso_idProfilo=? order by progresso_dataOra asc", new String[]{""+idProfilo});			    
			    listViewProgressi = (ListView) findViewById(R.id.listViewProgressi);		    
			    itemNameAdapter = new AdapterPerListaProgressi(this, cursorElencoRegistrazioni);  
			    listViewProgressi.setAdapter(itemNameAdapter);			    
			        
			break;		

			case 4:
				// Unit suffixes carry a leading space, and they must match exactly what the fields
				// show, because the focus listeners and leggiMisure strip them with a plain
				// replace.
				if (sm==0){
					udmLunghezza=" cm";
					udmPesoCibo=" g";
					udmPesoPersona=" kg";
				}else{
					udmLunghezza=" '";
					udmPesoCibo=" oz";
					udmPesoPersona=" oz";
				}
				
				spinnerAttivita = (Spinner)findViewById(R.id.spinnerAttivita);
		   		spinnerAttivita.setAdapter(spinnerArrayAdapter); 	
		   		spinnerAttivita.setTag("spinnerAttivita");
		   		spinnerAttivita.setSelection(ur_temp.getProfilo_tipoAttivita());	   
		   		spinnerAttivita.setOnItemSelectedListener(this);	
		   					   
			editTextAltezza = (EditText)findViewById(R.id.editTextAltezza);
			editTextVita = (EditText)findViewById(R.id.editTextVita);
			editTextCollo = (EditText)findViewById(R.id.editTextCollo);
			editTextFianchi = (EditText)findViewById(R.id.editTextFianchi);
			editTextPeso = (EditText)findViewById(R.id.editTextPeso);
			
		    textViewFianchi = (TextView)findViewById(R.id.textViewFianchi);
		
		    altezza = ur_temp.getProfilo_altezza();
		    strAltezza = ""+altezza;
		    if (editTextAltezza == null || strAltezza==null || udmLunghezza==null){
		    	System.out.println ("bioparco");
		    }
		    editTextAltezza.setText(strAltezza+udmLunghezza);  
		    
		    // All focus listeners on this page follow one pattern: on gaining focus the unit is
		    // removed so only the number is edited, and on losing it an empty field becomes "0"
		    // and the unit is put back. For example "170 cm" turns into "170" while editing, and a
		    // cleared field turns into "0 cm".
		    editTextAltezza.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {		    	
			        if (init){		        									// Aggiorno l'oggetto UserReferences solo se ho completato la fase di inizializzazione grafica 
			        	if (hasFocus)											// Rimuove la dicitura "cm" dal campo in maniera tale da permettere una manipolazione a progetto più agevole
			        		editTextAltezza.setText(editTextAltezza.getText().toString().replace(udmLunghezza, ""));	
			        	else{
			        		strAltezza = editTextAltezza.getText().toString();   // L'utente ha inserito un numero							
			    	        if (strAltezza.equals(""))
			    	        	strAltezza = "0";			
			    	        editTextAltezza.setText(strAltezza+udmLunghezza);		
			        	}
			        	editTextAltezza.selectAll();
			        }
				}            
		    });  	
		    
		    vita = ur_temp.getProfilo_vita();
		    strVita = ""+vita;
		    if (editTextVita == null || strVita==null || udmLunghezza==null){
		    	System.out.println ("bioparco");
		    }
		    editTextVita.setText(strVita+udmLunghezza);  
		    
		    editTextVita.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {		    	
			        if (init){		        									// Aggiorno l'oggetto UserReferences solo se ho completato la fase di inizializzazione grafica 
			        	if (hasFocus)											// Rimuove la dicitura "cm" dal campo in maniera tale da permettere una manipolazione a progetto più agevole
			        		editTextVita.setText(editTextVita.getText().toString().replace(udmLunghezza, ""));	
			        	else{
			        		strVita = editTextVita.getText().toString();   // L'utente ha inserito un numero							
			    	        if (strVita.equals(""))
			    	        	strVita = "0";			
			    	        editTextVita.setText(strVita+udmLunghezza);				
			        	}
			        	editTextVita.selectAll();
			        }
				}            
		    });  		    	
		    
		    collo = ur_temp.getProfilo_collo();
		    strCollo = ""+collo;
		    if (editTextCollo == null || strCollo==null || udmLunghezza==null){
		    	System.out.println ("bioparco");
		    }
		    editTextCollo.setText(strCollo+udmLunghezza);  
		    
		    editTextCollo.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {		    	
			        if (init){		        									// Aggiorno l'oggetto UserReferences solo se ho completato la fase di inizializzazione grafica 
			        	if (hasFocus)											// Rimuove la dicitura "cm" dal campo in maniera tale da permettere una manipolazione a progetto più agevole
			        		editTextCollo.setText(editTextCollo.getText().toString().replace(udmLunghezza, ""));
			        	else{
			        		strCollo = editTextCollo.getText().toString();   // L'utente ha inserito un numero							
			    	        if (strCollo.equals(""))
			    	        	strCollo = "0";			
			    	        editTextCollo.setText(strCollo+udmLunghezza);				
			        	}
			        	editTextCollo.selectAll();
			        }
				}            
		    });  	
					
			
			fianchi = ur_temp.getProfilo_fianchi();
		    strFianchi = ""+fianchi;
		    editTextFianchi.setText(strFianchi+udmLunghezza);     
		    
		    editTextFianchi.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {		    	
			        if (init){		        									// Aggiorno l'oggetto UserReferences solo se ho completato la fase di inizializzazione grafica 
			        	if (hasFocus)											// Rimuove la dicitura "cm" dal campo in maniera tale da permettere una manipolazione a progetto più agevole
			        		editTextFianchi.setText(editTextFianchi.getText().toString().replace(udmLunghezza, ""));	
			        	else{
			        		strFianchi = editTextFianchi.getText().toString();   // L'utente ha inserito un numero							
			    	        if (strFianchi.equals(""))
			    	        	strFianchi = "0";			
			    	        editTextFianchi.setText(strFianchi+udmLunghezza);				
			        	}
			        	editTextFianchi.selectAll();
			        }
				}            
		    });  				
		    
			peso = ur_temp.getProfilo_peso();
		    // Concatenating a float always gives a decimal part, so a stored 70 shows as "70.0
		    // kg".
		    strPeso = ""+peso;
		    editTextPeso.setText(strPeso+udmPesoPersona);
		    
		    editTextPeso.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {		    	
			        if (init){		        									// Aggiorno l'oggetto UserReferences solo se ho completato la fase di inizializzazione grafica 
			        	if (hasFocus)											// Rimuove l'unità di misura dal campo in maniera tale da permettere una manipolazione a progetto più agevole
			        		editTextPeso.setText(editTextPeso.getText().toString().replace(udmPesoPersona, ""));	
			        	else{
			        		strPeso = editTextPeso.getText().toString();   // L'utente ha inserito un numero							
			    	        if (strPeso.equals(""))
			    	        	strPeso = "0";			
			    	        editTextPeso.setText(strPeso+udmPesoPersona);				
			        	}
			        	editTextPeso.selectAll();
			        }
				}            
		    });    		    
		    
		    profilo_sesso = ur_temp.getProfilo_sesso();
		    // Shows or hides the hips field according to the stored sex, since only the women's
		    // formula uses it.
		    gestisciGraficaSesso(); 
					
	
			pesoMassaMagra = ur_temp.getProfilo_pesoMassaMagra();
			percMassaMagra  = ur_temp.getProfilo_percMassaMagra();
			
			editTextMassaMagra = (EditText)findViewById(R.id.editTextMassaMagra);
			editTextMassaMagra.setEnabled(true);			
			    	            
			editTextMassaMagra.setText (df_2dec.format(pesoMassaMagra)+udmPesoPersona);
		    // Gaining focus clears calcoloAuto, so a value typed here is not flagged as computed;
		    // the typed value is checked only when Save calls verificaMassaMagra.
		    editTextMassaMagra.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {		    	
			        if (init){		        									// Aggiorno l'oggetto UserReferences solo se ho completato la fase di inizializzazione grafica 
			        	if (hasFocus){
			        		
			        		calcoloAuto = false;					// Se il campo ottiene il focus il calcolo automatico è disabilitato
			        		editTextMassaMagra.setText(editTextMassaMagra.getText().toString().replace(udmPesoPersona, ""));	
			        	}else{
			        		strPeso = editTextMassaMagra.getText().toString();   // L'utente ha inserito un numero							
			    	        if (strPeso.equals(""))
			    	        	strPeso = "0";							
			    	        editTextMassaMagra.setText(strPeso+udmPesoPersona);				
			        	}
			        	editTextMassaMagra.selectAll();
			        }
				}            
		    });
					
			break;    
			
			
			case 5:			
				    LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
				    // The chart of an earlier visit is dropped, so only one is shown.
				    layout.removeAllViews();

		           	final String[] titles = new String[] { getResources().getString(R.string.testoFuoriZona),getResources().getString(R.string.testoInZona)};
		    	   
					int[] colors = new int[] { Color.RED, Color.GREEN};		
					
					List<double[]> values = new ArrayList<double[]>();
					// Reads every row of andamento_zona ordered by year, month and day, oldest
					// first, so each bar follows the one before it in time.
					Cursor ricercaValoriRegistrazioni = db.rawQuery("select * from andamento_zona order by andamento_zona_anno asc,andamento_zona_mese asc,andamento_zona_giorno asc",null);
					
					double values_blocchiPrevisti[] = null;
					double values_blocchiMangiati[] = null;
					double values_blocchiPrevistiAttuali=0;
					double values_blocchiMangiatiAttuali=0;
					
					if (ricercaValoriRegistrazioni!=null){
						values_blocchiPrevisti = new double[ricercaValoriRegistrazioni.getCount()];
						values_blocchiMangiati = new double[ricercaValoriRegistrazioni.getCount()];
						int pos=0;
						while(ricercaValoriRegistrazioni!=null && ricercaValoriRegistrazioni.moveToNext()){
							
							values_blocchiPrevistiAttuali = ricercaValoriRegistrazioni.getDouble(ricercaValoriRegistrazioni.getColumnIndex("andamento_zona_blocchi_previsti"));
							values_blocchiMangiatiAttuali = ricercaValoriRegistrazioni.getDouble(ricercaValoriRegistrazioni.getColumnIndex("andamento_zona_blocchi_mangiati"));

							// The pair is ordered so that the first series always holds the larger
							// value and the second the smaller one. For example, 11 planned and 14
							// eaten gives 14 to the first (red) series and 11 to the second
							// (green) one.
							if (values_blocchiPrevistiAttuali<values_blocchiMangiatiAttuali){
								values_blocchiPrevisti[pos] = values_blocchiMangiatiAttuali;
								values_blocchiMangiati[pos] = values_blocchiPrevistiAttuali;
							}else{
								values_blocchiPrevisti[pos] = values_blocchiPrevistiAttuali;
								values_blocchiMangiati[pos] = values_blocchiMangiatiAttuali;
							}
							
							pos++;
						}	
						ricercaValoriRegistrazioni.close();
					}
					
					// The order matters: buildBarDataset pairs values with titles by index, and
					// buildBarRenderer pairs series with colors by index.
					values.add(values_blocchiPrevisti);
					values.add(values_blocchiMangiati);
					
					XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
					XYMultipleSeriesDataset mDataset = buildBarDataset(titles, values); 					
					

					
					GraphicalView mChartView = ChartFactory.getBarChartView(this, mDataset, renderer, BarChart.Type.STACKED);				

					
					layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT)); 
					mChartView.repaint();
			break;			
		
		}   					
		rebuildOptionsMenu();
	}
		
	
	/**
	 * Turns each values array into a category series named by the title at the same index. values
	 * must hold at least as many arrays as there are titles, and each array must be non-null.
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}
	
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
	}	
	

	/**
	 * Builds one series renderer per color, in order, then fixes a visible window of x 0 to 10 and
	 * y 0 to 20 with zoom turned off. Panning is allowed on the x axis only, so entries past the
	 * tenth are reached by scrolling sideways.
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    
	    renderer.setAxisTitleTextSize(16);
	    renderer.setChartTitleTextSize(20);
	    renderer.setLabelsTextSize(15);
	    renderer.setLegendTextSize(15);
	    
	    int length = colors.length;
	    for (int i = 0; i < length; i++) {
	      SimpleSeriesRenderer r = new SimpleSeriesRenderer();
	      r.setColor(colors[i]);
	      renderer.addSeriesRenderer(r);
	    }
	    
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		
		// Margins are given as top, left, bottom, right.
		renderer.setMargins(new int[] { 20, 30, 15, 0 });    
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false);
		
		
		
		String chartTitle="";
		String xTitle="Registrazioni";
		String yTitle="Blocchi";
		double xMin=0;
		double xMax=10;
		double yMin=0;
		double yMax=20;
		int axesColor=Color.GRAY;
		int labelsColor=Color.LTGRAY;
		
        renderer.setChartTitle(chartTitle);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);  
        

        renderer.setPanEnabled(true, false);
        renderer.setXLabels(12);
        renderer.setYLabels(10);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setZoomRate(1.1f);
        renderer.setBarSpacing(0.5);
        
		return renderer;
	}
	
    
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);        
    }
    
    
    /**
     * Value 0 shows the hips field and rewrites it from strFianchi; any other value hides the
     * field and its label, and the field keeps its last text.
     */
    public void gestisciGraficaSesso (){
    	
    	if (profilo_sesso == 0){
    		    		
    		editTextFianchi.setVisibility(View.VISIBLE);
    		textViewFianchi.setVisibility(View.VISIBLE);
    		editTextFianchi.setText(strFianchi+udmLunghezza);    		
    		
    	}else{
    		    		
    		editTextFianchi.setVisibility(View.GONE);
    		textViewFianchi.setVisibility(View.GONE);
    		
    	}
    	
    }
    

    public void onAnimationRepeat(Animation animation){}

    public void onAnimationStart(Animation animation){}

     // Listener che permette di verificare quando avviene una selezione all'interno dello spinner
	public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
		
		
		// Routes each choice by spinner id into ur_temp. Only a change of activity level also
		// recomputes the daily blocks, because the activity factor is part of that formula.
		if (spinner.getId() == R.id.spinnerSM) {			
			ur_temp.setProfilo_sm(pos);	
		}else if (spinner.getId() == R.id.spinnerFormatoData) {
	    		ur_temp.setProfilo_formatoData(pos);		    			    		    		    
		}else if (spinner.getId() == R.id.spinnerVistaMenuDefault) {
				ur_temp.setProfilo_vistaMenuDefault(pos);
		}else if (spinner.getId() == R.id.spinnerAttivita){
			ur_temp.setProfilo_tipoAttivita(pos);					   
			aggiornaBlocchi();
		}
					        
	}
	
    public void onNothingSelected(AdapterView<?> parent){
  
    }
    
    public void selectImageProfile(View v){	
    	
		Log.e("","selectImageProfile");
            
		// Opens the system picker for gallery images with request code 0; the chosen picture comes
		// back in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
	    startActivityForResult(intent, 0); 
	    
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
        Log.e("","onActivityResult");
            // Only a confirmed pick is handled; a cancelled picker leaves the current picture
            // unchanged.
            if(resultCode == RESULT_OK){  
            	
                Log.e("","RESULT OK");
                
                Uri targetUri = imageReturnedIntent.getData();
                try {
        			InputStream inputStream = getContentResolver().openInputStream(targetUri);
        			bitmapa = BitmapFactory.decodeStream(inputStream);
        			inputStream.close();
                    
        			// Scaled to exactly 150x150 without filtering, so the source's aspect ratio is
        			// not kept.
        			bitmapb  = Bitmap.createScaledBitmap(bitmapa, 150, 150, false);
                	
        			try {
        				
	        			String filePath = Environment.getExternalStorageDirectory() + File.separator + "dz/profiles/";
	        		    // The file name is the last segment of the picked URI with ".png"
	        		    // appended, e.g. a URI ending in "/media/42" becomes "42.png", so picking
	        		    // the same image again overwrites the same file.
	        		    String fileName = new File(targetUri.toString()).getName()+".png";
	        		    
	        	        File directory = new File(filePath);
	        	        directory.mkdirs();
	        	        
	        	        FileOutputStream fos = new FileOutputStream(filePath+fileName);					
	        	        // PNG is lossless, so the quality value of 75 is ignored by the encoder.
	        	        bitmapb.compress(Bitmap.CompressFormat.PNG, 75, fos);	        	        
	        	        fos.close();
	        	        
	        	        // Only the path in ur_temp changes here; it is stored together with the
	        	        // rest of the profile.
	        	        ur_temp.setProfilo_path_img(filePath+fileName);
	        	        
	                	imageViewImmagineProfilo=(ImageView)findViewById(R.id.imageViewImmagineProfilo);
	                	imageViewImmagineProfilo.setImageDrawable(Drawable.createFromPath(ur_temp.getProfilo_path_img()));	        	        
	        	                
	        	        	        	        
	                	bitmapa.recycle();
	                	bitmapb.recycle();
	                	
	        			bitmapa = null;
	        			bitmapb = null;
	                	
	        		} catch (Exception e) {
	        		    e.printStackTrace();   		
	        		    Toast.makeText(this, getString(R.string.testoImmagineNonSalvata), Toast.LENGTH_SHORT).show();
	        		}	        	        	        
	        	        
                
				} catch (IOException e) {
					e.printStackTrace();
				}
        
            } 
    }
    
    /**
     * Opens the progress-entry page; its fields are filled from ur_temp by onAnimationEnd after
     * the fade.
     */
    public void aggiungiProgresso(){
    	
		viewFlipperActualChild = 4;
		viewFlipper.setDisplayedChild(viewFlipperActualChild);
		rebuildOptionsMenu();    	
    }
    
    /**
     * Opens the chart page; the chart is built by onAnimationEnd after the fade.
     */
    public void mostraGrafici(){
    	
		viewFlipperActualChild = 5;
		viewFlipper.setDisplayedChild(viewFlipperActualChild);
		rebuildOptionsMenu();    	
    }   
        
    
    // Funzione che serve a determinare il numero di blocchi
    private void aggiornaBlocchi(){
    	
    	double indiceAttivita = 0;
    	    	
    	// Calcola il fabbisogno proteico in funzione del tipo di attività
    	indiceAttivita = 1.1 + 0.2 * ur_temp.getProfilo_tipoAttivita(); 
    	    	    	    
        double blocchiFabbisognoProteico;
        
        // Lean mass times the activity factor, divided by 7. For example, 60 kg at activity
        // position 2 gives a factor of 1.5, and 90 / 7 = 12.86.
        blocchiFabbisognoProteico = ur_temp.getProfilo_pesoMassaMagra() * indiceAttivita; 
        blocchiFabbisognoProteico = blocchiFabbisognoProteico/7;
        
        // The quotient is truncated and never goes below 11, so 12.86 gives 12 and 6.28 gives 11.
        int blocchi = Math.max(11, new Double (blocchiFabbisognoProteico).intValue());

        ur_temp.setProfilo_blocchiGiorno(blocchi);
        
    }
        
    private boolean controllaCampiVistaCorrente(){
    	
    	boolean result=true;
    	
        switch (viewFlipperActualChild) {

			case 0:			
				    	    	
		    break;
		    		    
        }
        
        return result;
    	
    }
    
    
    
    /**
     * Click handler that marks the lean mass as computed and then runs the body-fat formula on the
     * current fields.
     */
    public void comandaAggiornaCalcolo(View v){
    	
    	
    	calcoloAuto = true;
    	aggiornaCalcolo();
    		
    }
    
    
    /**
     * Computes body fat from height, neck, waist and, for women, hips, then lean mass from weight.
     * It returns false and zeroes both percentages when a required field string is empty, a size
     * or difference is not positive, or the fat result is negative. The lean-mass field is
     * rewritten only on success.
     */
    public boolean aggiornaCalcolo() {
        	
    	boolean risultatoValido = true;
           	       
    	percMassaGrassa = 0;
    	percMassaMagra  = 0;

    	// These strings are the ones last set by the focus listeners or by leggiMisure; the hips
    	// string is not checked here.
    	if (strAltezza.length() == 0 || strPeso.length() == 0 || strCollo.length()==0 || strVita.length()==0){
        	
        	percMassaMagra = 0;
        	percMassaGrassa = 0;
        	return false;
    	}
    	else{
    		
    		leggiMisure();
    		
    	    // CALCOLO MASSA MAGRA:
    	    // Siamo uomini
    	    if (profilo_sesso == 1) {
    	    	
    	    	// The log10 arguments must be positive: Math.log10 gives -Infinity for 0 and NaN
    	    	// for negative values.
    	    	if (altezza <= 0 || vita <= 0 || collo <= 0 || (vita - collo) <= 0){
    	    		percMassaMagra = 0;
    	        	percMassaGrassa = 0;
    				return false;
    	    	}
    	    	// Density from log10(waist - neck) and log10(height), turned into fat percent by
    	    	// 495 / density - 450. For example, waist 90, neck 40 and height 180 give a
    	    	// density of about 1.0569 and a fat of 18.37%, so lean is 81.63%, which is 65.30
    	    	// of a weight of 80.
    	    	percMassaGrassa=(1.0324-0.19077*Math.log10(vita-collo)+0.15456*Math.log10(altezza));
        		percMassaGrassa=495/percMassaGrassa;
        		percMassaGrassa=percMassaGrassa-450;
    			
    			if(percMassaGrassa < 0){
    	        	percMassaMagra = 0;
    	        	percMassaGrassa = 0;
    				return false;
    			}
    				        	
            	percMassaMagra = 100 - percMassaGrassa;
            	pesoMassaMagra = peso * percMassaMagra / 100;	            	

    	    }else{
    	        	
    	    	// Hips are checked only in the women's branch; for men the field is hidden and
    	    	// keeps the stored value.
    		
    	        // Siamo donne
    	    	if (fianchi <= 0 || altezza <= 0 || vita <= 0 || collo <= 0 || (vita + fianchi - collo) <= 0){
    	    		percMassaMagra = 0;
    	        	percMassaGrassa = 0;
                    return false;
    	    	}
    			// Same conversion as above, with log10(waist + hips - neck) and other
    			// coefficients. For example, waist 70, hips 95, neck 33 and height 165 give a
    			// density of about 1.0436 and a fat of 24.33%.
    			percMassaGrassa=(1.29579-0.35004*Math.log10(vita+fianchi-collo)+0.22100*Math.log10(altezza));
                percMassaGrassa=495/percMassaGrassa;
                percMassaGrassa=percMassaGrassa-450;
                
    			if(percMassaGrassa < 0){
    	        	percMassaMagra = 0;
    	        	percMassaGrassa = 0;
    				return false;
    			}
    				        	
            	percMassaMagra = 100 - percMassaGrassa;
            	pesoMassaMagra = peso * percMassaMagra / 100;	   		            	

    	    }
    		  
    	    // Only a valid result reaches the field, so a failed calculation leaves the last value
    	    // shown.
    	    editTextMassaMagra.setText ( df_2dec.format(pesoMassaMagra)+udmPesoPersona);
    		            
    	}
        				        	
    	return risultatoValido;
        
    }  
    
    
    /**
     * Reads the sizes and the weight from page 4's fields, without their units; an empty field
     * gives 0.
     */
    private void leggiMisure() {
    	
		// The unit is removed only when it appears with its leading space exactly as page 4 adds
		// it; anything else left in the text reaches the parse calls below.
		strAltezza = editTextAltezza.getText().toString();
		strAltezza = strAltezza.replace(udmLunghezza, "");
		
		strPeso = editTextPeso.getText().toString();
		strPeso = strPeso.replace(udmPesoPersona, "");
			
		strCollo = editTextCollo.getText().toString();
		strCollo = strCollo.replace(udmLunghezza, "");
		
		strVita = editTextVita.getText().toString();
		strVita = strVita.replace(udmLunghezza, "");
		
		strFianchi = editTextFianchi.getText().toString();
		strFianchi = strFianchi.replace(udmLunghezza, "");
		
		// Integer.parseInt throws NumberFormatException on anything but a whole number, so
		// height, neck, waist and hips must be typed without decimals. Weight goes through
		// Float.parseFloat, which accepts a '.' but not a ','.
		altezza = strAltezza.length()>0 ?Integer.parseInt(strAltezza): 0;
		peso = strPeso.length()>0 ?Float.parseFloat(strPeso): 0;
		collo = strCollo.length()>0 ?Integer.parseInt(strCollo): 0;
		vita = strVita.length()>0 ?Integer.parseInt(strVita): 0;
		fianchi = strFianchi.length()>0 ?Integer.parseInt(strFianchi): 0;
    }
    
    /**
     * Accepts the typed lean mass only when it parses as a number and does not exceed the typed
     * weight. On success the percentages are derived from it, e.g. 60 of 80 gives 75% lean and 25%
     * fat, and true is returned. On failure the phone vibrates for one second, a message is shown
     * and false is returned.
     */
    public boolean verificaMassaMagra(){
    
    	boolean valido=false;
    	float pesoMassaMagraTemp;
    	String strValManMassaMagra = editTextMassaMagra.getText().toString();				
		
    	strValManMassaMagra = strValManMassaMagra.replace(udmPesoPersona, "");
    	strValManMassaMagra = strValManMassaMagra.replace(",","."); // Fa in modo che sia accettato anche il carattere , -> 75,5
		
    	// Sizes and weight as the fields show them now.
    	leggiMisure();
		    		
	    // The comma has already been turned into a dot above, so "75,5" is read as 75.5.
	    if (StaticUtility.isParsableToFloat(strValManMassaMagra)){
	    	pesoMassaMagraTemp = Float.parseFloat(strValManMassaMagra);
	    	
	    	// This compares against the weight as typed, read above.
	    	if (pesoMassaMagraTemp > peso){
	    		vibrator.vibrate(1000);								// Attiva un vibratore
	    		this.showMessage(R.drawable.ic_menu_info,getString(R.string.testoMassaMagraMaggiorePeso),"");	      		
	    	}else{
				pesoMassaMagra = pesoMassaMagraTemp;
				percMassaMagra = (pesoMassaMagra/peso)*100;
				percMassaGrassa = 100 - percMassaMagra;
				
				// The field is rewritten in the same format and unit that page 4 uses, so a later
				// check strips the unit again.
				editTextMassaMagra.setText (df_2dec.format(pesoMassaMagra)+udmPesoPersona);	
	    		valido=true;
	    	}
	    	
	    }else{
	    	vibrator.vibrate(1000);								// Attiva un vibratore
    		this.showMessage(R.drawable.ic_menu_info,getString(R.string.testoInserisciValoreMassaMagraValido),"");  	    	
	    }
		
    	
    	return valido;
    	
    }
    
	/**
	 * Cancella una registrazione precedentemente inserita        
	 */
	public void cancellaRegistrazione(View clickedView) {
	 
		// The clicked view's tag holds the row's progresso_dataOra, the same key the list query
		// exposes as _id; a view without a tag does nothing.
		if (clickedView.getTag()!=null){
					
			String idSelezione = clickedView.getTag().toString();
			
			// conta le registrazioni presenti del profilo
			Cursor cursor = db.rawQuery("select count(*) as tot from progressi where progresso_idProfilo=?"
					, new String[]{""+idProfilo});	
			
			if (cursor!=null && cursor.moveToNext()){
				
				int tot = cursor.getInt(cursor.getColumnIndex("tot"));
				cursor.close();
				
				// The profile's last remaining record is never deleted, so its progress list always
				// keeps at least one entry.
				if (tot == 1){
					// Refuses to delete when the profile has only one entry, so the list never
					// ends up empty.
					Toast toast = Toast.makeText(this, getString(R.string.testoProfiloRegistrazioneNonCancellabile), Toast.LENGTH_SHORT);
					toast.show();
				}else{
					// Cancella la registrazione con id specificato
					int deleteResult = db.delete("progressi",  "progresso_dataOra=? and progresso_idProfilo=?", new String[] { idSelezione, ""+idProfilo });
					
					if (deleteResult == 1){
					
					
						Toast toast = Toast.makeText(this, getString(R.string.testoProfiloRegistrazioneCancellata), Toast.LENGTH_SHORT);
						toast.show();
	        			
						// After a delete, the latest remaining entry is reloaded into ur_temp and
						// the list cursor is queried again, so both the profile and the list stay
						// in step with the table.
						ur_temp.caricaUltimiProgressi();
						cursorElencoRegistrazioni.requery(); 	        			
	        		}else{
					
						Toast toast = Toast.makeText(this, getString(R.string.testoProfiloRegistrazioneNonCancellata), Toast.LENGTH_SHORT);
						toast.show();
	        		
					}
				}
			}
						
			
		}
		
	}
	
	/**
	 * Shows a simple alert with the given title and message and the info icon; the callers pass an
	 * empty title.
	 */
	private void showMessage (int iconRisorsa, String description, String title){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_menu_info);
		ad.setTitle(title);
		ad.setMessage(description);	
		ad.show();
		
	}    
	
}//classe
