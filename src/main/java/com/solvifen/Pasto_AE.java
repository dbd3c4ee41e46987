/*
 * Loads one meal and its ingredients from a SQLite database into a single Pasto object, shows it
 * across three tabs (info, ingredients, preparation) hosted as fragments, and writes edits back.
 * onCreate reads the meal id from the intent, builds the model, then calls cambiaTab(null) to show
 * the info tab and rebuildOptionsMenu to fill the toolbar. Every tab fragment receives the same
 * Pasto reference, so changes made in any tab land in the one object that salvaPasto later reads.
 * Toolbar buttons are plain ImageViews told apart by their string tags in onClick, and editMode
 * decides which buttons appear and is passed to the fragment on each tab switch. Saving runs
 * through a confirmation dialog from onCreateDialog, which may rename the meal before salvaPasto
 * either updates it in place or inserts a copy.
 */
package com.solvifen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Pasto_AE extends FragmentActivity implements View.OnClickListener {

/**
 * When true the toolbar offers the save buttons and each fragment is built in edit mode; Edit
 * flips it and cambiaTab(null) pushes the new value to the fragment on screen.
 */
boolean editMode=false;

private String LOG_TAG="PASTO_AE";					

private DbInteraction databaseInteraction;
private SQLiteDatabase db;

private Cursor datiIngrediente;
private Cursor cursorPastoSelezionato;
/**
 * Meal id taken from the PASTO_ID extra and placed directly into the text of the meal query;
 * salvaPasto declares a local of the same name built from the model instead.
 */
private String idPasto="";
/**
 * Set by the Save (false) or Save As (true) button just before the dialog opens; salvaPasto reads
 * it to choose between updating the meal and inserting a new one.
 */
private boolean salvaCopia;

Resources r;   				
/**
 * Layout id of the tab on screen, starting as R.id.tabInfo; cambiaTab(null) reshows it, and
 * onClick, rebuildOptionsMenu and InstructionsDialog all branch on it.
 */
private long idTabVisibile;
private FragmentTransaction transaction;

/**
 * Toolbar buttons are created in code, not in the layout, so each carries a tag string that
 * onClick matches against.
 */
private ImageView save;
private ImageView save_as;
private ImageView play;	
private ImageView erase;
private ImageView exit;
private ImageView edit;
private ImageView add;
private ImageView info;
private ImageView activeUser;
private ImageView back;
private ImageView previous;
private ImageView next;

private TextView  testoTabInfo;
private TextView  testoTabIngredienti;
private TextView  testoTabPreparazione;

private View separatorBottomTab1;
private View separatorBottomTab2;
private View separatorBottomTab3;

private LinearLayout linearLayoutOptionsPagina;

/**
 * Unit conversion keys chosen in onCreate from the user profile and copied into the Pasto:
 * "g_x_100" to "oz_x_c" when getProfilo_sm() is 1, otherwise "g" to "g".
 */
private String valueConversionFrom;
private String valueConversionTo;

/**
 * The one model instance shared by all three fragments; it stays null when the meal query does not
 * return exactly one row.
 */
Pasto pasto;
/**
 * Each reference is reassigned from its factory every time its tab is shown, and the forwarding
 * methods near the end call whichever instance was last assigned.
 */
Pasto_AE_Info pasto_AE_Info;
Pasto_AE_Ingredienti pasto_AE_Ingredienti;
Pasto_AE_Preparazione pasto_AE_Preparazione;

UserReferences ur;		

/**
 * Kept as a field so the confirm listener can read back the name typed into the dialog after it
 * was built.
 */
DialogConfermaSalvataggioPasto.Builder customBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, " onCreate ");
		setContentView(R.layout.pasto_ae);

        // The profile is loaded before anything reads ur, since the language code, food weight
        // unit and conversion setting all come from it.
        ur=UserReferences.getUserReferences(this);
		ur.caricaDatiUtenteAttivo();
		    
		r=getResources(); 
		
		separatorBottomTab1 = findViewById(R.id.separatorBottomTab1);
		separatorBottomTab2 = findViewById(R.id.separatorBottomTab2);
		separatorBottomTab3 = findViewById(R.id.separatorBottomTab3);
		testoTabInfo = (TextView) findViewById(R.id.testoTabInfo);
		testoTabIngredienti = (TextView) findViewById(R.id.testoTabIngredienti);
		testoTabPreparazione = (TextView) findViewById(R.id.testoTabPreparazione);    
		
		linearLayoutOptionsPagina=((LinearLayout)findViewById(R.id.linearLayoutOptionsPagina));		
		
		// The buttons are built once and reused; rebuildOptionsMenu only detaches and reattaches
		// these same instances.
		save=new ImageView(this);
		save.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_salva));
		save.setOnClickListener(this);
    	save.setTag("Save");
    	
		save_as=new ImageView(this);
		save_as.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_salva_as));
		save_as.setOnClickListener(this);
    	save_as.setTag("Save As");
    	    	
		play=new ImageView(this);
		play.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_play));
		play.setOnClickListener(this);
		play.setTag("Play");
		
		erase=new ImageView(this);
		erase.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_cancella));
		erase.setOnClickListener(this);
		erase.setTag("Erase");

		exit=new ImageView(this);
		exit.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_esci));
		exit.setOnClickListener(this);
		exit.setTag("Exit");

		edit=new ImageView(this);
		edit.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_edit));
		edit.setOnClickListener(this);
    	edit.setTag("Edit");
    	
    	activeUser=new ImageView(this);
    	activeUser.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_preferiti_unselected));
    	activeUser.setOnClickListener(this);
    	activeUser.setTag("ActiveUser");
		
		info=new ImageView(this);
		info.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_info));
		info.setOnClickListener(this);
		info.setTag("Info");

		back=new ImageView(this);
		back.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_back));
		back.setOnClickListener(this);
		back.setTag("Back");

		next=new ImageView(this);
		next.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_next));
		next.setOnClickListener(this);
		next.setTag("Next");
		
		previous=new ImageView(this);
		previous.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_previous));
		previous.setOnClickListener(this);
		previous.setTag("Previous");

		erase=new ImageView(this);
		erase=new ImageView(this);
		erase.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_cancella));
		erase.setOnClickListener(this);
    	erase.setTag("Erase");

    	add=new ImageView(this);
		add.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_aggiungi));
		add.setOnClickListener(this);
    	add.setTag("Add");
		idPasto="";
		Intent intent=getIntent();
		idPasto=intent.getStringExtra("PASTO_ID");
		
		TextView textViewNomePasto=((TextView)findViewById(R.id.textViewNomePasto));
			
		databaseInteraction=DbInteraction.getDbInteraction(this);
		db=databaseInteraction.getWritableDatabase();					

		// With profile setting 1, for example, the Pasto gets from "g_x_100" and to "oz_x_c"; any
		// other value leaves both keys "g".
		if (ur.getProfilo_sm() == 1)
		{
			valueConversionFrom = "g_x_100"; 
			valueConversionTo = "oz_x_c";
		}
		else
		{
			valueConversionTo = "g";
			valueConversionFrom = "g";
		}
		
		// Joins the meal with its own translation and its category's translation, both filtered to
		// the user's language, so a meal lacking either translation in that language yields no row
		// and the model is not built.
		cursorPastoSelezionato = db.rawQuery("select pasto_id,pasto_elenco_ingredienti,pasto_elenco_quantita,pasto_blocchi,pasti_traduzioni.translated_text_preparazione as pasto_preparazione,pasti_traduzioni.translated_text_nome as pasto_nome,pasti_traduzioni.translated_text_descrizione as pasto_descrizione,categorie_traduzioni.translated_text as pasto_categoria_desc,pasto_categoria from pasti inner join pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id inner join categorie_traduzioni on pasti.pasto_categoria=categorie_traduzioni.categorie_traduzioni_id where pasti_traduzioni.language_code='" + ur.profilo_languageCode + "' and categorie_traduzioni.language_code='" + ur.profilo_languageCode + "' and pasto_id=" + idPasto, null);
		
		if (cursorPastoSelezionato!=null && cursorPastoSelezionato.getCount()==1)
		{
			cursorPastoSelezionato.moveToNext();
			
			// Ingredient ids and quantities are stored as pipe-separated lists matched by
			// position; split takes a regex, hence the escaped pipe. For example "12|40" with
			// "100|pinch" gives ingredient 12 with quantity 100 and ingredient 40 with the text
			// "pinch".
			String[] elencoIngredienti=cursorPastoSelezionato.getString(cursorPastoSelezionato.getColumnIndex("pasto_elenco_ingredienti")).split("\\|");
			String[] elencoQuantita=cursorPastoSelezionato.getString(cursorPastoSelezionato.getColumnIndex("pasto_elenco_quantita")).split("\\|");
		
			Ingrediente ingrediente;

			pasto=new Pasto();
			
			for (int i=0; i<elencoIngredienti.length; i++)
			{
				// Each ingredient is looked up on its own in the user's language; an id without
				// exactly one matching row is skipped, so the model can hold fewer ingredients
				// than the stored list.
				datiIngrediente = db.rawQuery("select * from alimenti inner join alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id where language_code='" + ur.profilo_languageCode + "' and alimento_id=" + elencoIngredienti[i], null);

				if (datiIngrediente!=null && datiIngrediente.getCount()==1)
				{
					datiIngrediente.moveToNext();
					
					ingrediente=new Ingrediente();
					ingrediente.setId(datiIngrediente.getInt(datiIngrediente.getColumnIndex("alimento_id")));
					ingrediente.setDescrizione(datiIngrediente.getString(datiIngrediente.getColumnIndex("translated_text")));
							
					ingrediente.setProteine(datiIngrediente.getDouble(datiIngrediente.getColumnIndex("alimento_proteine")));
					ingrediente.setCarboidrati(datiIngrediente.getDouble(datiIngrediente.getColumnIndex("alimento_carboidrati")));
					ingrediente.setGrassi(datiIngrediente.getDouble(datiIngrediente.getColumnIndex("alimento_grassi")));
					ingrediente.setIndiceGlicemico(datiIngrediente.getInt(datiIngrediente.getColumnIndex("alimento_indice_glicemico")));

					// A non-numeric quantity is kept as a textual unit of measure
					if (StaticUtility.isParsableToFloat(elencoQuantita[i]))
					{
						// A numeric entry such as "150" becomes quantity 150.0 in the profile's
						// food weight unit, while "pinch" becomes quantity 0 with "pinch" as its
						// unit text and the numeric flag false.
						ingrediente.setQuantita(Float.parseFloat(elencoQuantita[i]));
						ingrediente.setNumericQuantity(true);
						ingrediente.setUdm(ur.udmPesoCibo);
					}
					else
					{
						ingrediente.setQuantita(0.0);
						ingrediente.setUdm(elencoQuantita[i]);
						ingrediente.setNumericQuantity(false);
					}
					
					ingrediente.setZona(datiIngrediente.getInt(datiIngrediente.getColumnIndex("alimento_zona")));

					pasto.aggiungiIngrediente(ingrediente);
				}
			
				datiIngrediente.close();
			}
			
			// Both the stored target and the current target start from pasto_blocchi; the info tab
			// can then change the current one, and salvaPasto writes the current value back.
			pasto.setId(cursorPastoSelezionato.getInt(cursorPastoSelezionato.getColumnIndex("pasto_id")));
			pasto.setNome(cursorPastoSelezionato.getString(cursorPastoSelezionato.getColumnIndex("pasto_nome")));
			pasto.setDescrizione(cursorPastoSelezionato.getString(cursorPastoSelezionato.getColumnIndex("pasto_descrizione")));
			pasto.setPreparazione(cursorPastoSelezionato.getString(cursorPastoSelezionato.getColumnIndex("pasto_preparazione")));
			pasto.setTargetBlocchi(cursorPastoSelezionato.getDouble(cursorPastoSelezionato.getColumnIndex("pasto_blocchi")));
			pasto.setTargetBlocchiAttuali(cursorPastoSelezionato.getDouble(cursorPastoSelezionato.getColumnIndex("pasto_blocchi")));
			pasto.setCategoriaText(cursorPastoSelezionato.getString(cursorPastoSelezionato.getColumnIndex("pasto_categoria_desc")));
			pasto.setCategoriaId(cursorPastoSelezionato.getInt(cursorPastoSelezionato.getColumnIndex("pasto_categoria")));
			pasto.setValueConversionFrom(valueConversionFrom);
			pasto.setValueConversionTo(valueConversionTo);
			
			textViewNomePasto.setText(pasto.getNome());
		}
	
		cursorPastoSelezionato.close();
		
		// Starting on the info tab relies on cambiaTab(null) falling back to idTabVisibile when no
		// view is passed.
		idTabVisibile=R.id.tabInfo;
			
		cambiaTab(null);
		
	    rebuildOptionsMenu();
	}
	
	/**
	 * Called with the tapped tab view, or with null to rebuild the tab already on screen, as after
	 * editMode changes. Each branch hands the shared Pasto, edit mode, unit and profile to that
	 * tab's fragment, swaps it into tabContainer, records the tab, hides only the separator under
	 * the chosen tab and recolours the three labels. An id matching none of the tabs changes
	 * nothing.
	 */
	public void cambiaTab(View v)
	{
		long idView;
		
		if (v!=null)
			idView=v.getId();
		else
		{
			idView=idTabVisibile;
		}		

		if (idView==R.id.tabInfo)
		{
			pasto_AE_Info=Pasto_AE_Info.getPasto_AE_Info("");
			pasto_AE_Info.setEditMode(editMode);
			pasto_AE_Info.setrefPasto(pasto);
			pasto_AE_Info.setUdm(ur.udmPesoCibo);
			pasto_AE_Info.setUr(ur);

			// replace discards whatever fragment was in tabContainer, and commit is asynchronous,
			// so the new fragment is not yet attached when this method returns.
			transaction=getSupportFragmentManager().beginTransaction().replace(R.id.tabContainer, pasto_AE_Info);
			transaction.commit();
			
			idTabVisibile=R.id.tabInfo;
			
			separatorBottomTab1.setVisibility(ImageView.INVISIBLE);
			separatorBottomTab2.setVisibility(ImageView.VISIBLE);
			separatorBottomTab3.setVisibility(ImageView.VISIBLE);
			
		    testoTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));
		    testoTabIngredienti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
		    testoTabPreparazione.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));

		    rebuildOptionsMenu();
		}
		else
			if (idView==R.id.tabIngredienti)
			{
				pasto_AE_Ingredienti=Pasto_AE_Ingredienti.getPasto_AE_Ingredienti("");
				pasto_AE_Ingredienti.setEditMode(editMode);
				pasto_AE_Ingredienti.setrefPasto(pasto);
				pasto_AE_Ingredienti.setUdm(ur.udmPesoCibo);
				pasto_AE_Ingredienti.setUr(ur);

				transaction=getSupportFragmentManager().beginTransaction().replace(R.id.tabContainer, pasto_AE_Ingredienti);
				transaction.commit();			

				idTabVisibile=R.id.tabIngredienti;
				
				separatorBottomTab1.setVisibility(ImageView.VISIBLE);
				separatorBottomTab2.setVisibility(ImageView.INVISIBLE);
				separatorBottomTab3.setVisibility(ImageView.VISIBLE);

			    testoTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
			    testoTabIngredienti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));
			    testoTabPreparazione.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
			    
			    rebuildOptionsMenu();
			}
			else
				if (idView==R.id.tabPreparazione)
				{
					pasto_AE_Preparazione=Pasto_AE_Preparazione.getPasto_AE_Preparazione("");
					pasto_AE_Preparazione.setEditMode(editMode);
					pasto_AE_Preparazione.setrefPasto(pasto);
					pasto_AE_Preparazione.setUdm(ur.udmPesoCibo);
					pasto_AE_Preparazione.setUr(ur);

					transaction=getSupportFragmentManager().beginTransaction().replace(R.id.tabContainer, pasto_AE_Preparazione);
					transaction.commit();
     
					idTabVisibile=R.id.tabPreparazione;					

					separatorBottomTab1.setVisibility(ImageView.VISIBLE);
					separatorBottomTab2.setVisibility(ImageView.VISIBLE);
					separatorBottomTab3.setVisibility(ImageView.INVISIBLE);

				    testoTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
				    testoTabIngredienti.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_unselected));
				    testoTabPreparazione.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_tab_selected));				    

				    rebuildOptionsMenu();
				}
	}
	
	/**
	 * Two requests come back here: 1005 from the image picker, and 0 from ingredient selection,
	 * which reports success with RESULT_FIRST_USER.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
        
        Log.i(LOG_TAG, " onActivityResult " + requestCode + " " + resultCode);

        // The image branch decodes the picked picture, shrinks it to a thumbnail, writes it as a
        // PNG named after the meal id and asks the info fragment to show it.
        if (resultCode==RESULT_OK && requestCode==1005)
        {
        	Log.e(LOG_TAG,"RESULT OK");
        	
            Uri targetUri = data.getData();

            try {
				Bitmap bitmapa=null;
				InputStream immagineScelta=getContentResolver().openInputStream(targetUri);
				bitmapa=BitmapFactory.decodeStream(immagineScelta);
				immagineScelta.close();

				// The picked image is scaled and stored as the meal's photo
				Bitmap bitmapb=Bitmap.createScaledBitmap(bitmapa, 150, 150, false);

				String newFileName="";
				String filePath="";
				try {
					filePath=Environment.getExternalStorageDirectory()+File.separator+"dz/photo/";
					// For a meal with id 42 the file is dz/photo/42.png under external storage,
					// overwriting any earlier photo of that meal; mkdirs creates the folders when
					// they are missing.
					newFileName=filePath+pasto.getId()+".png";
					
					File catalogo=new File(filePath);
					catalogo.mkdirs();

			    	FileOutputStream fos=new FileOutputStream(newFileName);

			    	bitmapb.compress(Bitmap.CompressFormat.PNG, 75, fos);
			    	fos.close();
		        	
		        	bitmapa.recycle();
		        	bitmapb.recycle();
		        	
		        	pasto_AE_Info.setImmaginePasto();

				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(this, getString(R.string.testoImmagineNonSalvata), Toast.LENGTH_SHORT).show();
				}
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
        }
        
	    if (requestCode==0 && resultCode==RESULT_FIRST_USER)
	    {
	    	
	    	// Ids already in the meal are skipped through getItemById, so picking an existing
	    	// ingredient again does not duplicate it; each new one starts with quantity 0 as a
	    	// numeric amount in the profile's food weight unit.
	    	long[] elencoIngredienti=data.getLongArrayExtra("INGREDIENTI_SELEZIONATI");
	    	
	    	Ingrediente ingrediente;
	    	
	    	for (int i=0; i<elencoIngredienti.length; i++)
	    	{
	    		if (pasto.getItemById(elencoIngredienti[i])==null) 
	    		{
	    			datiIngrediente = db.rawQuery("select * from alimenti inner join alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id where language_code='" + ur.profilo_languageCode + "' and alimento_id=" + elencoIngredienti[i], null);

					if (datiIngrediente!=null && datiIngrediente.getCount()==1)
					{
						datiIngrediente.moveToNext();
						
						ingrediente=new Ingrediente();
						ingrediente.setId(datiIngrediente.getInt(datiIngrediente.getColumnIndex("alimento_id")));
						ingrediente.setDescrizione(datiIngrediente.getString(datiIngrediente.getColumnIndex("translated_text")));
								
						ingrediente.setProteine(datiIngrediente.getDouble(datiIngrediente.getColumnIndex("alimento_proteine")));
						ingrediente.setCarboidrati(datiIngrediente.getDouble(datiIngrediente.getColumnIndex("alimento_carboidrati")));
						ingrediente.setGrassi(datiIngrediente.getDouble(datiIngrediente.getColumnIndex("alimento_grassi")));
						ingrediente.setIndiceGlicemico(datiIngrediente.getInt(datiIngrediente.getColumnIndex("alimento_indice_glicemico")));
						ingrediente.setQuantita(0.0d);
						ingrediente.setNumericQuantity(true); 
						ingrediente.setUdm(ur.udmPesoCibo);
						
						ingrediente.setZona(datiIngrediente.getInt(datiIngrediente.getColumnIndex("alimento_zona")));
	
						pasto.aggiungiIngrediente(ingrediente);
					}
				
					datiIngrediente.close();
	    		}
	    	}
	    	
	    	// The Add button appears only on the ingredients tab, so this refreshes the
	    	// ingredients fragment that was on screen when the picker opened.
	    	pasto_AE_Ingredienti.aggiornaVista();
	    }
	}	
	
	/**
	 * The help text depends on the tab on screen; if idTabVisibile matches none of the three, the
	 * dialog shows only its icon and title.
	 */
	public void InstructionsDialog()
	{
	  	AlertDialog.Builder ad=new AlertDialog.Builder(this);

	  	ad.setIcon(R.drawable.ic_menu_info); 
	  	ad.setTitle(getString(R.string.testoMenuIstruzioni));

	  	if (idTabVisibile==R.id.tabInfo)
	  	{
	  		ad.setMessage(getResources().getString(R.string.contextInfoPastoAETab1)); 
	  	}
	  	else if (idTabVisibile==R.id.tabIngredienti)
	  	{
	  		ad.setMessage(getResources().getString(R.string.contextInfoPastoAETab2));
	  	}
	  	else if (idTabVisibile==R.id.tabPreparazione)
	  	{
	  		ad.setMessage(getResources().getString(R.string.contextInfoPastoAETab3));
	  	}

	  	ad.show();
		}

	/**
	 * Dispatches on the view's tag. Save, Save As and Info work on any tab; Back and Edit are
	 * handled per tab with the same effect on each, and Add only on the ingredients tab. A view
	 * without a tag is ignored.
	 */
	public void onClick(View v)
	{
		Object viewTagObj=v.getTag();
		String viewTag="";
		
		if (viewTagObj!=null)
			viewTag=viewTagObj.toString();
		else 
			return;

		if (viewTag==null)
			return;
		
		if (viewTag.equals("Save"))
		{
			salvaCopia=false;
			// showDialog uses the managed dialog API, where onCreateDialog runs only the first
			// time id 0 is shown and later calls reuse that dialog, so salvaCopia must be set
			// before it is shown.
			showDialog(0);
		}
		else
			if (viewTag.equals("Save As"))
			{
				salvaCopia=true;
				showDialog(0);
			}
		
		if (viewTag.equals("Info"))
			InstructionsDialog();


		if (idTabVisibile==R.id.tabInfo)
		{
			if (viewTag.equals("Back"))
				handleBackButton();
			else
				if (viewTag.equals("Edit"))
				{
					// Toggling the mode rebuilds the tab on screen so its fragment is created with
					// the new setting and the toolbar swaps Edit for the save buttons or back.
					editMode=editMode?false:true;
					cambiaTab(null);
					rebuildOptionsMenu();
				}	
		}
		else
			if (idTabVisibile==R.id.tabIngredienti)
			{
				if (viewTag.equals("Back"))
					handleBackButton();
				else
				{
				
					if (viewTag.equals("Edit"))
					{
						editMode=editMode?false:true;
						cambiaTab(null);
						rebuildOptionsMenu();
					}
				
					if (viewTag.equals("Add"))
					{
						Intent pasto_seleziona_ingredienti=new Intent(getBaseContext(), Pasto_Seleziona_Ingredienti.class);
						// The current ingredient ids go to the picker, and its answer returns to
						// onActivityResult under request code 0.
						pasto_seleziona_ingredienti.putExtra("INGREDIENTI_SELEZIONATI", pasto.getElencoIngredientiAsStringArray());
						startActivityForResult(pasto_seleziona_ingredienti,0);
					}
				}	
			}
			else
				if (idTabVisibile==R.id.tabPreparazione)
				{
					if (viewTag.equals("Back"))
						handleBackButton();
					else
						if (viewTag.equals("Edit"))
						{
							editMode=editMode?false:true;
							cambiaTab(null);
							rebuildOptionsMenu();
						}
				}	
	}
	
	/**
	 * Without salvaCopia, the meal row and its translation row in the user's language are updated
	 * in place, and result code 2 tells the caller the meal was edited. With salvaCopia, a new meal
	 * row is inserted, plus one translation row in the user's language only. The activity finishes
	 * only when no exception occurs, so a failed save leaves the screen open.
	 */
	private void salvaPasto()
	{

		String idPasto="";
		String pasto_elenco_ingredienti="";
		String pasto_elenco_quantita="";

		String translated_text_nome="";
		String translated_text_descrizione="";
		String translated_text_preparazione="";
		long pasto_categoria;
		String pasto_blocchi;
		
		// Built from the model rather than the field, so the save uses the id held by the Pasto.
		idPasto=""+pasto.getId();

		pasto_elenco_ingredienti=pasto.getElencoIngredienti();
		pasto_elenco_quantita=pasto.getElencoQuantita();
		
		translated_text_nome=pasto.getNome();
		translated_text_descrizione=pasto.getDescrizione();
		translated_text_preparazione=pasto.getPreparazione();
		
		pasto_categoria=pasto.getCategoriaId();		
		
		// The current target is stored as text, so a value of 2.5 is written as "2.5".
		pasto_blocchi=""+pasto.getTargetBlocchiAttuali();
				
		ContentValues valuesTablePasti=new ContentValues();
		valuesTablePasti.put("pasto_categoria", pasto_categoria);
		valuesTablePasti.put("pasto_elenco_ingredienti", pasto_elenco_ingredienti);
		valuesTablePasti.put("pasto_elenco_quantita", pasto_elenco_quantita);
		valuesTablePasti.put("pasto_blocchi", pasto_blocchi);
		
		ContentValues valuesTablePastiTraduzioni=new ContentValues();
		valuesTablePastiTraduzioni.put("translated_text_preparazione", translated_text_preparazione);
		valuesTablePastiTraduzioni.put("translated_text_descrizione", translated_text_descrizione);
		valuesTablePastiTraduzioni.put("translated_text_nome", translated_text_nome);
		
		Cursor cursor;
		
		if (!salvaCopia)
		{
			try {
				// Only the translation row in the user's language is updated; rows for other
				// languages keep their old name, description and preparation.
				db.update("pasti", valuesTablePasti, "pasto_id=?", new String[] {idPasto});
				db.update("pasti_traduzioni", valuesTablePastiTraduzioni, "pasti_traduzioni_id=? and language_code=?", new String[] {idPasto, ur.profilo_languageCode});

				setResult(2);
				this.finish();

			} catch (Exception e) {}
		}
		else
		{
			try {
				// The null column hack names pasto_blocchi, which matters only for an empty
				// insert; here all four columns are always filled.
				db.insertOrThrow("pasti", "pasto_blocchi", valuesTablePasti);

				// The new meal is taken to be the one with the highest id
				cursor=db.rawQuery("select pasto_id from pasti order by pasto_id desc limit 1",null);
				
				if (cursor!=null && cursor.getCount()==1)
				{
					cursor.moveToNext();
					
					// The same ContentValues is reused, now keyed by the new meal id and given the
					// user's language code, so the copy exists in that language only.
					valuesTablePastiTraduzioni.put("pasti_traduzioni_id", cursor.getInt(cursor.getColumnIndex("pasto_id")));
					valuesTablePastiTraduzioni.put("translated_text_preparazione", translated_text_preparazione);
					valuesTablePastiTraduzioni.put("translated_text_descrizione", translated_text_descrizione);
					valuesTablePastiTraduzioni.put("translated_text_nome", translated_text_nome);
					valuesTablePastiTraduzioni.put("language_code", ur.profilo_languageCode);
	
					db.insertOrThrow("pasti_traduzioni", "language_code", valuesTablePastiTraduzioni);

				}
				
				cursor.close();
				
				// The copy path sets no result, so the caller receives the default RESULT_CANCELED
				// rather than the 2 used for an in-place edit.
				this.finish();

			} catch (Exception e) {}
		}		
	}
	
	public void gotoNextView()
	{
	}

	public void gotoPrevView()
	{
	}

	/**
	 * Back closes the screen with no save and no result, so unsaved changes to the model are
	 * dropped.
	 */
	private void handleBackButton()
	{
		finish();
	}

	protected void onResume()
	{
		super.onResume();
	
    	Log.i(LOG_TAG, " onResume ");
    	
	}
	
	/**
	 * Every call first clears the bar, because the same ImageView instances are added again and
	 * Android rejects adding a view that already has a parent. In edit mode each tab shows info,
	 * save and save as, with add in front on the ingredients tab; otherwise each tab shows info
	 * and edit.
	 */
	public void rebuildOptionsMenu()
	{
		
		if (idTabVisibile==R.id.tabInfo)
		{
			
			linearLayoutOptionsPagina.removeAllViews();
			
			if (editMode)
			{
				linearLayoutOptionsPagina.addView(info);			
				linearLayoutOptionsPagina.addView(save);
				linearLayoutOptionsPagina.addView(save_as);
			}
			else
			{
				linearLayoutOptionsPagina.addView(info);	
				linearLayoutOptionsPagina.addView(edit);
			}
		}
		
		if (idTabVisibile==R.id.tabIngredienti)
		{
			linearLayoutOptionsPagina.removeAllViews();
			
			if (editMode)
			{
				linearLayoutOptionsPagina.addView(add);			
				linearLayoutOptionsPagina.addView(info);													
				linearLayoutOptionsPagina.addView(save);
				linearLayoutOptionsPagina.addView(save_as);
			}
			else
			{
				linearLayoutOptionsPagina.addView(info);		
				linearLayoutOptionsPagina.addView(edit);
			}			
		}

		if (idTabVisibile==R.id.tabPreparazione)
		{
			linearLayoutOptionsPagina.removeAllViews();
			
			if (editMode)
			{
				linearLayoutOptionsPagina.addView(info);			
				linearLayoutOptionsPagina.addView(save);
				linearLayoutOptionsPagina.addView(save_as);
			}
			else
			{
				linearLayoutOptionsPagina.addView(info);		
				linearLayoutOptionsPagina.addView(edit);	
			}			
		}
	}
	
	/**
	 * The dialog opens with the meal's current name filled in; on confirm a non-empty typed name
	 * replaces it, an empty one keeps the old name, and only then does salvaPasto run in the mode
	 * held by salvaCopia.
	 */
	@Override
	public Dialog onCreateDialog(int id)
	{
		customBuilder=new DialogConfermaSalvataggioPasto.Builder(this);

		customBuilder.setNomePasto(pasto.getNome());
		customBuilder.setTitle(getString(R.string.testoListaInserisciNuovoElemento));

		customBuilder.setNegativeButton(R.string.testoAnnulla, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		customBuilder.setPositiveButton(R.string.testoConferma, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				String nomePastoInserito=customBuilder.getNomePasto();
				
				if (nomePastoInserito!=null && !nomePastoInserito.equals(""))
					pasto.setNome(nomePastoInserito);

				dialog.dismiss();
			
				salvaPasto();
			}
		});
	
		return customBuilder.create();
	}

	/**
	 * Takes a View so it matches the android:onClick handler signature, and forwards to the info
	 * fragment most recently assigned in cambiaTab; the three methods below forward the same way.
	 */
	public void arrotondaBlocchiInteroInferiore(View v)
	{
		pasto_AE_Info.arrotondaBlocchiInteroInferiore(v);
	}

	public void decrementaBlocchi(View v)
	{
		pasto_AE_Info.decrementaBlocchi(v);
	}
	
	public void incrementaBlocchi(View v)
	{
		pasto_AE_Info.incrementaBlocchi(v);		
	}
	
	public void arrotondaBlocchiInteroSuperiore(View v)
	{
		pasto_AE_Info.arrotondaBlocchiInteroSuperiore(v);
	}

	/**
	 * Forwards to the ingredients fragment most recently assigned in cambiaTab, as do the three
	 * methods after it.
	 */
	public void mostraOpzioniIngrediente(View v)
	{
		pasto_AE_Ingredienti.mostraOpzioniIngrediente(v);
	}
	
	public void decrementaQta(View v)
	{
		pasto_AE_Ingredienti.decrementaQta(v);
	}
	
	public void incrementaQta(View v)
	{
		pasto_AE_Ingredienti.incrementaQta(v);
	}
	
	public void eliminaIngrediente(View v)
	{
		pasto_AE_Ingredienti.eliminaIngrediente(v);
	}

	
	/**
	 * Opens the system gallery picker; the chosen image returns to onActivityResult under request
	 * code 1005.
	 */
	public void selectImage(View v) {
	    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    startActivityForResult(i, 1005);
	}


	/**
	 * This and the lifecycle overrides after it only call the superclass and log the event under
	 * LOG_TAG.
	 */
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
        Log.i(LOG_TAG, " onDestroy ");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i(LOG_TAG, " onPause ");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.i(LOG_TAG, " onRestart ");
    }

    @Override
    protected void onStart()
    {
    	super.onStart();
        Log.i(LOG_TAG, " onStart ");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i(LOG_TAG, " onStop ");
    }
}
