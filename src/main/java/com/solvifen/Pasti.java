/*
 * Lists meals on paged screens held in a ViewFlipper: page 0 lists the categories that have meals,
 * page 1 lists the meals in the chosen category, and meals can be opened for editing, added
 * through a wizard or deleted. The index of the page shown, viewFlipperActualChild, is the shared
 * state that chooses the buttons in the options bar, the help text, what each button tag does and
 * what Back does. Lists are requeried in onAnimationEnd, which runs when the outgoing page
 * finishes fading and after each return from the add or edit screens. Deleting a meal goes through
 * a yes/no dialog whose callback first checks that no saved menu still uses the meal.
 */
package com.solvifen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;

public class Pasti extends Activity implements TextWatcher, AdapterView.OnItemClickListener, Animation.AnimationListener, View.OnClickListener,DialogInterface.OnClickListener{   
	ViewFlipper viewFlipper;
	/**
	 * Page index of viewFlipper; gotoNextView can raise it up to 3 and gotoPrevView lowers it to
	 * no less than 0, and it is always set before setDisplayedChild so the animation callback sees
	 * the new page.
	 */
	int viewFlipperActualChild;
	private Animation viewFlipperFadeInAnimation;
	private Animation viewFlipperFadeOutAnimation;
    /**
     * Option buttons are built once in onCreate and reused; their tag strings are what onClick
     * compares against.
     */
    private ImageView add,save,play,erase,exit,activeUser,info,back,next,previous;
    private SQLiteDatabase db; 
	private boolean init;
	LayoutInflater vi;
	Resources r;
	/**
	 * The first cursor backs the category list and the second the meal list; each is replaced in
	 * onAnimationEnd and any still open is closed in onDestroy.
	 */
	private Cursor cursorPastiPerCategoria,cursorPastiInCategoria;
	private AdapterPerCategoriePasti cursorAdapterPerLista;
	ListView listViewElencoCategorie,listViewPastiCategoria;
	/**
	 * Category id read from a tapped view's tag; it becomes the second bind argument of the meal
	 * query.
	 */
	String idCategoriaDaVisualizzare="";
	/**
	 * Meal id kept between eliminaPasto and the dialog callback, which receives no view to read it
	 * from.
	 */
	String idPastoDaCancellare="";
	UserReferences ur;
	private LinearLayout linearLayoutOptionsPagina;
	private String idListaSelezionata;
    @Override    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pasti);
        // The active profile is loaded before any query because its language code is bound into
        // both list queries.
        ur=UserReferences.getUserReferences(this);
        ur.caricaDatiUtenteAttivo();
    	db=DbInteraction.getDbInteraction(this).getWritableDatabase();
        viewFlipper=(ViewFlipper) findViewById(R.id.viewFlipper); 
        viewFlipperFadeInAnimation=AnimationUtils.loadAnimation(this, R.anim.fade_in);
        viewFlipperFadeOutAnimation=AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Only the fade-out animation reports to this activity, so onAnimationEnd fires once the
        // old page has faded and reloads the list of the page now shown.
        viewFlipperFadeOutAnimation.setAnimationListener(this);	    
        viewFlipper.setOutAnimation(viewFlipperFadeOutAnimation);      
        viewFlipper.setInAnimation(viewFlipperFadeInAnimation);
        vi= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                linearLayoutOptionsPagina =(LinearLayout) findViewById(R.id.linearLayoutOptionsPagina);
                            
                // Each button gets this activity as click listener and a tag string; onClick
                // dispatches on the tag, not on the view instance.
                add =new ImageView(this);
                add .setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_aggiungi));
                add .setOnClickListener(this);
                add .setTag("Add");
                
                save =new ImageView(this);
                save.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_salva));
                save.setOnClickListener(this);
                save.setTag("Save");
                
                play =new ImageView(this);
                play.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_play));
                play.setOnClickListener(this);
                play.setTag("Play");
                
                erase =new ImageView(this);
                erase.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_cancella));
                erase.setOnClickListener(this);
                erase.setTag("Erase");
                
                exit =new ImageView(this);
                exit.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_esci));
                exit.setOnClickListener(this);
                exit.setTag("Exit");
                
                activeUser=new ImageView(this);
                activeUser.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_preferiti_unselected));
                activeUser.setOnClickListener(this);
                activeUser.setTag("ActiveUser");
                
                info =new ImageView(this);
                info.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_info));
                info.setOnClickListener(this);
                info.setTag("Info");
                
                back =new ImageView(this);
                back.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_back));
                back.setOnClickListener(this);
                back.setTag("Back");
                
            	next =new ImageView(this);
            	next.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_next));
            	next.setOnClickListener(this);
            	next.setTag("Next");
            	
            	previous =new ImageView(this);
            	previous.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_previous));
            	previous.setOnClickListener(this);
            	previous.setTag("Previous");
            	
                erase =new ImageView(this);
                erase=new ImageView(this);
                erase.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_cancella));
                erase.setOnClickListener(this);
                erase.setTag("Erase");
               
                
        // Start on page 0, the category list.
        viewFlipperActualChild=0;
        viewFlipper.setDisplayedChild(viewFlipperActualChild);
        init=false;
        r=getResources(); 
        // One row per category that has at least one meal: the id aliased as _id (the column a
        // CursorAdapter needs), the number of meals and the name in the profile language. The
        // inner joins drop categories with no meals or no translation; e.g. three meals in
        // category 5 give one row _id=5, numElementi=3.
        cursorPastiPerCategoria=db.rawQuery("select categoria_id as _id,count(pasto_categoria) as numElementi,translated_text as categoria_descrizione"
        		+ " from pasti"
        		+ " inner join categorie"
        		+ " on pasti.pasto_categoria=categorie.categoria_id"
        		+ " inner join categorie_traduzioni"
        		+ " on categorie.categoria_id=categorie_traduzioni.categorie_traduzioni_id"
        		+ " where language_code=? group by pasto_categoria",new String[]{String.valueOf(ur.profilo_languageCode)});     
        listViewElencoCategorie =(ListView) findViewById(R.id.listViewCategoriePasti);
        cursorAdapterPerLista=new AdapterPerCategoriePasti(this, cursorPastiPerCategoria);
        listViewElencoCategorie.setTextFilterEnabled(true);
        listViewElencoCategorie.setClickable(true);
        listViewElencoCategorie.setAdapter(cursorAdapterPerLista);
        listViewElencoCategorie.setItemsCanFocus(false);
        listViewElencoCategorie.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewElencoCategorie.setOnItemClickListener(this);
        listViewElencoCategorie.requestFocus();
        // Fill the options bar for page 0 now that the list is set up.
        rebuildOptionsMenu();  
    }
    public void afterTextChanged(Editable s) {}
	/**
	 * Clears the bar and adds the buttons for the current page; since the same ImageView objects
	 * are reused, each must be detached first, as a view already attached to a parent cannot be
	 * added again. Page 3 has no case and is left with an empty bar.
	 */
	public void rebuildOptionsMenu() {
		linearLayoutOptionsPagina.removeAllViews();
	    switch(viewFlipperActualChild) {
	    		case 0:
	    			linearLayoutOptionsPagina.removeAllViews();
            		linearLayoutOptionsPagina.addView(add);
            		linearLayoutOptionsPagina.addView(info);
	    		break;
	    		case 1:
	    			linearLayoutOptionsPagina.removeAllViews();
            		linearLayoutOptionsPagina.addView(back);
            		linearLayoutOptionsPagina.addView(add);
            		linearLayoutOptionsPagina.addView(info);
	    		break;
	    		case 2:
	    			linearLayoutOptionsPagina.removeAllViews();
	    			linearLayoutOptionsPagina.addView(previous);
	    			linearLayoutOptionsPagina.addView(info);
	    			linearLayoutOptionsPagina.addView(next);
	    		break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu selections are consumed without doing anything.
		return true;
	}
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	public void onTextChanged(CharSequence s, int start, int before,int count) {}
	public void aggiungiPasto(View v) {
		Intent pasto_wizard=new Intent(this,Pasto_Wizard.class);
		// Request code 1 pairs with the result code 1 check in onActivityResult that shows the
		// saved toast.
		startActivityForResult(pasto_wizard,1); 
	}
	public void getInfo(View view) {
        InstructionsDialog();   
	}
	/**
	 * Picks the help text for pages 0 and 1; on any other page the dialog shows only the icon and
	 * title.
	 */
	public void InstructionsDialog() {
		AlertDialog.Builder ad= new AlertDialog.Builder(this);
        ad.setIcon(R.drawable.ic_menu_info);
        ad.setTitle(getString(R.string.testoMenuIstruzioni));
        switch(viewFlipperActualChild) {
	       	case 0:
	       		ad.setMessage(getResources().getString(R.string.contextInfoPastiPerCategoria));
	       	break;
	       	case 1:
	       		ad.setMessage(getResources().getString(R.string.contextInfoPastiSottoCategoria));
	       	break;
        }	      
        ad.show();
	}
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A toast appears only when the result code equals the request code: 1 after the wizard, 2
		// after the edit screen; any other pair, including a cancelled screen, shows nothing.
		if (resultCode == 1 && requestCode == 1)  {
			Toast toast=Toast.makeText(this,getString(R.string.testoPastoSalvato),Toast.LENGTH_SHORT);
	        toast.show();
		} 
		if (resultCode == 2 && requestCode == 2) {
			Toast toast=Toast.makeText(this,getString(R.string.testoPastoModificato),Toast.LENGTH_SHORT);
	        toast.show();
		}
		// Requery the current page's list whatever the result, so new or edited meals appear; the
		// argument is null because the method ignores it.
		onAnimationEnd(null);
	}
	public void onRestart() {
    	super.onRestart(); 	
    }
	public void goBack(View v) {
		finish();
	}
 	public void onDestroy() {      				//definisco l'ondestroy (chiuso db connection)
		super.onDestroy();
		if(db!=null && db.isOpen()) db.close();
		// Both list cursors are closed as well, but only those still open, since onAnimationEnd
		// may already have closed older ones.
		if(cursorPastiInCategoria!=null && !cursorPastiInCategoria.isClosed()) cursorPastiInCategoria.close();
		if(cursorPastiPerCategoria!=null && !cursorPastiPerCategoria.isClosed()) cursorPastiPerCategoria.close(); 
	}
	/**
	 * Row taps do nothing here; they are handled by the methods below that read the tapped view's
	 * tag.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
    public void caricaListaPastiCategoria(View v)
    {
    	// The tapped view's tag carries the category id; a null tag is only logged and the page
    	// stays as it is.
    	Object tag=v.getTag();
    	if(tag==null) {Log.e("caricaListaPastiCategoria ", "tag nulla");}
    	else {
    		idCategoriaDaVisualizzare=tag.toString();
    		// Moving to page 1 starts the fade-out, and its end loads the meals of this category.
    		gotoNextView();
    	}    	
    }
    public void caricaPasto(View v)
    {
    	Object tag=v.getTag();
    	// A view without a tag is logged and no edit screen opens.
    	if(tag==null) {Log.e("caricaPasto ", "tag nulla");}
    	else {
    		String idPasto=tag.toString();
    		Intent pasto_aggiungi_modifica= new Intent(this,Pasto_AE.class);
    		// The meal id goes to Pasto_AE as the string extra PASTO_ID, with request code 2, the
    		// code that the edited toast in onActivityResult waits for.
    		pasto_aggiungi_modifica.putExtra("PASTO_ID", idPasto);
    		startActivityForResult(pasto_aggiungi_modifica,2);
    	}    	
    }
    public void onAnimationRepeat(Animation animation) {}
	public void onAnimationStart(Animation animation) {}
	/**
	 * Advances 0 to 1, 1 to 2 and 2 to 3; on page 3 nothing changes. The options bar is rebuilt
	 * for the new page each time.
	 */
	public void gotoNextView() {
		switch(viewFlipperActualChild) {
			case 0:
				viewFlipperActualChild=1;			
        		viewFlipper.setDisplayedChild(viewFlipperActualChild);
        		rebuildOptionsMenu();
			break;
			case 1:
				viewFlipperActualChild=2;			
        		viewFlipper.setDisplayedChild(viewFlipperActualChild);
        		rebuildOptionsMenu();
			break;
			case 2:
				viewFlipperActualChild=3;			
        		viewFlipper.setDisplayedChild(viewFlipperActualChild);
        		rebuildOptionsMenu();
			break;
		}
	}
	/**
	 * Actions depend on the current page: Add only on pages 0 and 1, Next and Previous only on
	 * pages 1 and 2, Info on 0 to 2. Views without a tag are ignored.
	 */
	public void onClick(View v) {
		Object tag=v.getTag();
		String viewName="";
		if(tag!=null) {
			viewName= tag.toString();
			switch(viewFlipperActualChild) {
				case 0:
					if(viewName.equals("Info")) InstructionsDialog();
					// Back on page 0 returns at once, because the check after the switch would
					// otherwise call handleBackButton a second time and finish twice.
					if(viewName.equals("Back")) {handleBackButton(); return;}
					if(viewName.equals("Add")) {Intent pasto_wizard=new Intent(this,Pasto_Wizard.class);
					startActivityForResult(pasto_wizard,1);}
				break;
				case 1:
					if(viewName.equals("Info")) InstructionsDialog();
					if(viewName.equals("Next"))	gotoNextView();
					if(viewName.equals("Previous")) gotoPrevView();
					if(viewName.equals("Add")) {Intent pasto_wizard=new Intent(this,Pasto_Wizard.class);
					startActivityForResult(pasto_wizard,1);}
				break;
				case 2:
					if(viewName.equals("Info")) InstructionsDialog();
					if(viewName.equals("Next"))	gotoNextView();
					if(viewName.equals("Previous")) gotoPrevView();
				break;
			}
			// Back on pages 1 to 3 is handled here, after the page-specific checks.
			if(viewName.equals("Back")) {handleBackButton(); }
		}	
	}
	public void cambiaTab(View v) {
		if(viewFlipperActualChild!=1) {
			
		}
	}	
	private boolean controllaCampiVistaCorrente() {
		boolean result=true;
		switch(viewFlipperActualChild) {
			case 0:
			break;
			case 1:
			break;
		}
		return result;
	}
    /**
     * Steps 2 to 1 and 1 to 0; on pages 0 and 3 nothing happens.
     */
    public void gotoPrevView() {
    	switch(viewFlipperActualChild) {
			case 0:
			break;
			case 1:
				viewFlipperActualChild=0;			
        		viewFlipper.setDisplayedChild(viewFlipperActualChild);
        		rebuildOptionsMenu();
			break;
			case 2:
				viewFlipperActualChild=1;			
        		viewFlipper.setDisplayedChild(viewFlipperActualChild);
        		rebuildOptionsMenu();
			break;
		}	
    }
   	/**
   	 * Page 0 closes the activity, pages 1 and 2 go back one page, page 3 does nothing.
   	 */
   	private void handleBackButton() {
   		switch(viewFlipperActualChild) {
   			case 0:
   				finish();
   				break;
   			case 1:
   				gotoPrevView();
   				break;
   			case 2:
   				gotoPrevView();
   			break;
   		}		
   	}
   	/**
   	 * Reloads the list of the page now shown. On page 0 it requeries the categories, so counts
   	 * reflect additions and deletions; on page 1 it requeries the meals of
   	 * idCategoriaDaVisualizzare; other pages are left alone.
   	 */
   	public void onAnimationEnd(Animation animation) {
        switch(viewFlipperActualChild) {
			case 0:
				// In both lists the cursor shown so far is closed once the new adapter replaces it.
				Cursor cursorPrecedente=cursorPastiPerCategoria;
				cursorPastiPerCategoria=db.rawQuery("select categoria_id as _id,count(pasto_categoria) as numElementi,translated_text as categoria_descrizione"
		        		+ " from pasti"
		        		+ " inner join categorie"
		        		+ " on pasti.pasto_categoria=categorie.categoria_id"
		        		+ " inner join categorie_traduzioni"
		        		+ " on categorie.categoria_id=categorie_traduzioni.categorie_traduzioni_id"
		        		+ " where language_code=? group by pasto_categoria",new String[]{String.valueOf(ur.profilo_languageCode)});
				listViewElencoCategorie =(ListView) findViewById(R.id.listViewCategoriePasti);
		        cursorAdapterPerLista=new AdapterPerCategoriePasti(this, cursorPastiPerCategoria);
		        listViewElencoCategorie.setTextFilterEnabled(true);
		        listViewElencoCategorie.setClickable(true);
		        listViewElencoCategorie.setAdapter(cursorAdapterPerLista);
		        // The old cursor is closed only after setAdapter, so the list is never left
		        // reading a closed cursor.
		        if (cursorPrecedente!=null) cursorPrecedente.close();
		        listViewElencoCategorie.setItemsCanFocus(false);
		        listViewElencoCategorie.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		        listViewElencoCategorie.setOnItemClickListener(this);
		        listViewElencoCategorie.requestFocus();
			break;
			case 1: 
				Cursor cursorPastiPrecedente=cursorPastiInCategoria;
				// Meals of the chosen category with their name in the profile language, sorted by
				// that name; meals without a translation in that language are not listed.
				cursorPastiInCategoria=db.rawQuery("select pasto_id as _id,translated_text_nome as pasto_nome,pasto_blocchi"
		        		+ " from pasti"
		        		+ " inner join pasti_traduzioni"
		        		+ " on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id"
		        		+ " where language_code=? and pasto_categoria=? order by translated_text_nome asc",new String[]{String.valueOf(ur.profilo_languageCode),String.valueOf(idCategoriaDaVisualizzare)});
				listViewPastiCategoria =(ListView) findViewById(R.id.listViewPastiCategoria);
			    // This local adapter shadows the field, which keeps holding the category adapter.
			    AdapterPerPastoCategoria cursorAdapterPerLista=new AdapterPerPastoCategoria(this, cursorPastiInCategoria);
				listViewPastiCategoria.setTextFilterEnabled(true);
				listViewPastiCategoria.setClickable(true);
				listViewPastiCategoria.setAdapter(cursorAdapterPerLista);
				if (cursorPastiPrecedente!=null) cursorPastiPrecedente.close();
				listViewPastiCategoria.setItemsCanFocus(false);
				listViewPastiCategoria.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listViewPastiCategoria.setOnItemClickListener(this);
				listViewPastiCategoria.requestFocus();
			break; 
        }
	}
   	public void eliminaPasto(View v)
   	{
   		// The tag carries the meal id; without a tag no dialog is shown.
   		Object clickedViewTag=v.getTag();
		if(clickedViewTag!=null) {
			idPastoDaCancellare=clickedViewTag.toString();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(r.getString(R.string.testoPastoConfermaCancellazione));
			// This activity listens to both buttons, so the answer arrives in
			// onClick(DialogInterface, int).
			builder.setPositiveButton(r.getString(R.string.testoSi),this).setNegativeButton(r.getString(R.string.testoNo),this).show();
		}
   	}
	/**
	 * On Yes, refuses deletion if any menu lists the meal and otherwise removes the meal, its
	 * translations and its photo; No does nothing.
	 */
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
        case DialogInterface.BUTTON_POSITIVE:
        	// The handle is fetched again from the same helper before querying.
        	db=DbInteraction.getDbInteraction(this).getWritableDatabase();
        	//prima verifico se il pasto e' presente in qualche menu
        	Cursor cursorVerificaPastoInMenu=db.rawQuery("select menu_giorno,menu_mese,menu_anno,menu_elenco_pasti from menu",null);
        	boolean pastoPresente=false;
        	String dataPastoPresente="";
        	// moveToNext is evaluated before the flag, so after a match the cursor advances once
        	// more and then the loop stops; the date shown is that of the first menu found.
        	while(cursorVerificaPastoInMenu!=null &&  cursorVerificaPastoInMenu.moveToNext() && pastoPresente==false)
        	{
        		String elencoPastiAttuali=cursorVerificaPastoInMenu.getString(cursorVerificaPastoInMenu.getColumnIndex("menu_elenco_pasti"));
            	// split takes a regular expression, so the pipe is escaped; e.g. "4|12|7" gives
            	// "4", "12", "7", and id "12" matches while "112" would not, as comparison is
            	// exact.
            	String[] arrayPasti=elencoPastiAttuali.split("\\|");
            	for (int i=0;i<arrayPasti.length;i++) 
                {
            		if(arrayPasti[i].equals(this.idPastoDaCancellare))
            		{
            			pastoPresente=true;
            			// Profile date format 0 shows day/month/year; any other value shows
            			// year-month-day.
            			if(ur.getProfilo_formatoData()==0)
            			{
            				dataPastoPresente=cursorVerificaPastoInMenu.getString(cursorVerificaPastoInMenu.getColumnIndex("menu_giorno"))+"/"+cursorVerificaPastoInMenu.getString(cursorVerificaPastoInMenu.getColumnIndex("menu_mese"))+"/"+cursorVerificaPastoInMenu.getString(cursorVerificaPastoInMenu.getColumnIndex("menu_anno"));
            			}
            			else
            			{
            				dataPastoPresente=cursorVerificaPastoInMenu.getString(cursorVerificaPastoInMenu.getColumnIndex("menu_anno"))+"-"+cursorVerificaPastoInMenu.getString(cursorVerificaPastoInMenu.getColumnIndex("menu_mese"))+"-"+cursorVerificaPastoInMenu.getString(cursorVerificaPastoInMenu.getColumnIndex("menu_giorno"));
            			}
            		}
                }
        	}
        	cursorVerificaPastoInMenu.close();
        	// A meal still used by a menu is not deleted; the warning names the date of that menu.
        	if(pastoPresente==true)
        	{
        		AlertDialog.Builder ad= new AlertDialog.Builder(this);
                ad.setIcon(R.drawable.ic_menu_info);
                ad.setTitle(getString(R.string.testoMenuAttenzione));
                ad.setMessage(getResources().getString(R.string.pastoNeiMenuNonCancellabile)+" "+dataPastoPresente);
                ad.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int buttonIndex){
                    }
                });            
                ad.show();
        	}
        	else
        	{
        		//OK pasto cancellabile
        		db.execSQL("delete from pasti where pasto_id=?",new Object[]{this.idPastoDaCancellare});//cancello la voce dalla tabella pasti
            	db.execSQL("delete from pasti_traduzioni where pasti_traduzioni_id=?",new Object[]{this.idPastoDaCancellare});//cancello la voce dalla tabella pasti_traduzioni
            	String filePath="";
            	// The meal's photo is a PNG named after its id in dz/photo under external storage;
            	// it is removed only if present.
            	filePath=Environment.getExternalStorageDirectory()+File.separator+"dz/photo/";
            	String newFileName=filePath+this.idPastoDaCancellare+".png";
        		File f=new File(newFileName);
        		if(f.exists()) f.delete();
            	Toast toast=Toast.makeText(this,getString(R.string.testoNomeCancellato),Toast.LENGTH_SHORT);
            	toast.show();
            	// From the meal list this returns to page 0, whose fade-out end reloads the
            	// category counts.
            	gotoPrevView();
        	}
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            break;	         
    }	
}
@Override
public void onBackPressed() {
	// The system Back key follows the same paging as the Back button.
	handleBackButton();
}
}
