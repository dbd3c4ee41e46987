/*
 * Screen for creating or editing a food: its translated name, protein, carbohydrate and fat
 * amounts, glycemic index and a three-way zone rating. onCreate builds the save, delete and info
 * icons and opens a writable database. When the starting intent carries ALIMENTO_ID it loads that
 * food for the profile's language; otherwise it fills defaults. Macro amounts are shown converted
 * to the profile's unit system with a unit suffix, and are stripped and converted back before
 * being written. Save and delete are reached through onClick and report result codes 0 to 3 to the
 * caller, while onStop and onRestart close and reopen the database.
 */
package com.solvifen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class Alimenti_aggiungi_modifica extends Activity implements View.OnClickListener {

	/**
	 * Writable database from DbInteraction. It is closed in onStop and reopened in onRestart, so
	 * queries rely on the activity being started.
	 */
	private SQLiteDatabase db;
	private DbInteraction databaseInteraction;
	/**
	 * Shared cursor reused by the initial load, the ingredient scan and the new-id lookup. Each
	 * use closes it, and onStop also closes it if it is still open.
	 */
	private Cursor cursor;

	private EditText editTextDescrizioneAlimento,editTextProteine,editTextCarboidrati,editTextGrassi,editTextIndiceGlicemico;

	private ToggleButton toggleButtonDaEvitare;
	private ToggleButton toggleButtonAccettabile;
	private ToggleButton toggleButtonFavorevole;

	private ArrayAdapter<String> spinnerArrayAdapterCategorie;
	private String[] arrayCategorie;

	/**
	 * Null when adding a new food, otherwise the food id as a string. It is parsed as an integer
	 * to test whether the food is in the standard range below 2000.
	 */
	private String idAlimento;
	private TextView titoloPagina,textViewDescrizione,textViewProteine,textViewCarboidrati,textViewGrassi,textViewIndiceGlicemico;

	/**
	 * Chooses insert or update in aggiornaInserisciAlimento; it is set once in onCreate.
	 */
	private boolean nuovoInserimento;

	/**
	 * Zone rating written to alimento_zona: 0, 1 or 2, matching the DaEvitare, Accettabile and
	 * Favorevole toggles in that order.
	 */
	private int zonaRef=0;

	UserReferences ur;

	private LinearLayout linearLayoutOptionsPagina;
	private ImageView info,save,delete;

	/**
	 * Unit keys passed to StaticUtility: used from-to when showing stored values, and swapped when
	 * saving.
	 */
	private String valueConversionFrom,valueConversionTo;

	/**
	 * Stays false while onCreate fills and focuses the fields, so the focus listeners leave the
	 * text alone until setup ends.
	 */
	private boolean init;
	private Vibrator vibrator;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alimenti_aggiungi_modifica);

		// Loads the active profile. Its language code, unit system, food weight unit and id are
		// read throughout this screen.
		ur=UserReferences.getUserReferences(this);
		ur.caricaDatiUtenteAttivo();

		init=false;

		editTextDescrizioneAlimento = (EditText) findViewById(R.id.editTextDescrizioneALimento);
		editTextProteine= (EditText) findViewById(R.id.editTextProteine);
		editTextCarboidrati= (EditText) findViewById(R.id.editTextCarboidrati);
		editTextGrassi= (EditText) findViewById(R.id.editTextGrassi);
		
		titoloPagina = (TextView) findViewById(R.id.titoloPagina);

		textViewDescrizione= (TextView) findViewById(R.id.textViewDescrizione);
		textViewProteine= (TextView) findViewById(R.id.textViewProteine);
		textViewCarboidrati= (TextView) findViewById(R.id.textViewCarboidrati);
		textViewGrassi= (TextView) findViewById(R.id.textViewGrassi);

		linearLayoutOptionsPagina=(LinearLayout)findViewById(R.id.linearLayoutOptionsPagina);
		// The three toolbar icons are built in code. Their tags "Info", "Save" and "Delete" are
		// the strings onClick dispatches on.
		info=new ImageView(this);
		info.setImageDrawable(this.getResources().getDrawable(R.drawable.pulsante_menu_info));
		info.setOnClickListener(this);
		info.setTag("Info");

		save=new ImageView(this);
		save.setImageDrawable(this.getResources().getDrawable(R.drawable.pulsante_menu_salva));
		save.setOnClickListener(this);
		save.setTag("Save");

		delete=new ImageView(this);
		delete.setImageDrawable(this.getResources().getDrawable(R.drawable.pulsante_menu_cancella));
		delete.setOnClickListener(this);
		delete.setTag("Delete");


		// Seven category labels in a fixed order back a spinner adapter.
		arrayCategorie=new String[7];
		arrayCategorie[0]=this.getString(R.string.categoriaCarneBianca);
		arrayCategorie[1]=this.getString(R.string.categoriaCarneRossa);
		arrayCategorie[2]=this.getString(R.string.categoriaFarinaceo);
		arrayCategorie[3]=this.getString(R.string.categoriaFruttaFresca);
		arrayCategorie[4]=this.getString(R.string.categoriaFruttaSecca);
		arrayCategorie[5]=this.getString(R.string.categoriaPesce);
		arrayCategorie[6]=this.getString(R.string.categoriaVerdura);


		spinnerArrayAdapterCategorie = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrayCategorie);
		spinnerArrayAdapterCategorie.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		toggleButtonDaEvitare=(ToggleButton)findViewById(R.id.toggleButtonDaEvitare);
		toggleButtonAccettabile=(ToggleButton)findViewById(R.id.toggleButtonAccettabile);
		toggleButtonFavorevole=(ToggleButton)findViewById(R.id.toggleButtonFavorevole);

		textViewIndiceGlicemico=(TextView)findViewById(R.id.textViewIndiceGlicemico);
		
		textViewDescrizione.setText(this.getString(R.string.alimentoTestoDescrizione));
		textViewProteine.setText(this.getString(R.string.proteine));
		textViewCarboidrati.setText(this.getString(R.string.carboidrati));
		textViewGrassi.setText(this.getString(R.string.grassi));
		textViewIndiceGlicemico.setText(this.getString(R.string.indiceGlicemico));

		editTextIndiceGlicemico=(EditText)findViewById(R.id.editTextIndiceGlicemico);

		//---INIZIALIZZA DB
		this.databaseInteraction= DbInteraction.getDbInteraction(this);	
		db = this.databaseInteraction.getWritableDatabase();

		//---INIZIALIZZA UNITA DI MISURA IN BASE ALLE IMPOSTAZIONI
		if (ur.getProfilo_sm()==1){
			valueConversionFrom  ="g_x_100";
			valueConversionTo = "oz_x_c";
		}else{
			valueConversionTo="g";
			valueConversionFrom  ="g";
		}
		
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		//---IMPOSTA I LISTENER
		editTextProteine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (init){
					if (hasFocus)
						editTextProteine.setText(editTextProteine.getText().toString().replace(ur.getUdmPesoCibo(),""));
					else{
						if (editTextProteine.getText().equals(""))
							editTextProteine.setText(editTextProteine.getText()+ur.getUdmPesoCibo());
						else
							editTextProteine.setText(editTextProteine.getText()+ur.getUdmPesoCibo());

					}

					editTextProteine.selectAll();
				}
			}
		});
		// Same strip-on-focus and append-on-blur handling as the protein field.
		editTextCarboidrati.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (init){
					if (hasFocus)
						editTextCarboidrati.setText(editTextCarboidrati.getText().toString().replace(ur.getUdmPesoCibo(),""));
					else{
						if (editTextCarboidrati.getText().equals(""))
							editTextCarboidrati.setText(editTextCarboidrati.getText()+ur.getUdmPesoCibo());
						else
							editTextCarboidrati.setText(editTextCarboidrati.getText()+ur.getUdmPesoCibo());
					}
					editTextCarboidrati.selectAll();
				}
			}
		});
		// Same strip-on-focus and append-on-blur handling as the protein field.
		editTextGrassi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (init){
					if (hasFocus)
						editTextGrassi.setText(editTextGrassi.getText().toString().replace(ur.getUdmPesoCibo(),""));
					else{
						if (editTextGrassi.getText().equals(""))
							editTextGrassi.setText(editTextGrassi.getText()+ur.getUdmPesoCibo());
						else
							editTextGrassi.setText(editTextGrassi.getText()+ur.getUdmPesoCibo());
					}

					editTextGrassi.selectAll();
				}
			}
		});
		//---IMPOSTA I DATI DELL'ALIMENTO DA MODIFICARE O DI UN NUOVO ALIMENTO
		idAlimento="";
		// getStringExtra returns null when the extra is absent, which selects the add branch
		// below.
		idAlimento = this.getIntent().getStringExtra("ALIMENTO_ID");
		if ((idAlimento!=null) && (!idAlimento.equals(""))){
			nuovoInserimento=false;
			titoloPagina.setText(getString(R.string.titoloAlimentiModifica));
			
			// Joins the food with its translation in the profile's language. Exactly one row is
			// expected; with any other count the fields keep their layout contents.
			cursor = db.rawQuery("select * from alimenti inner join alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id " +
			"where language_code=? and alimento_id=?",new String[] { ur.getProfilo_languageCode(), idAlimento });

			if ((cursor != null) && (cursor.getCount()==1)) {
				cursor.moveToNext();
				editTextDescrizioneAlimento.setText(cursor.getString(cursor.getColumnIndex("translated_text")));
				// Each stored amount is converted into display units, commas are replaced by dots
				// so the text keeps a dot decimal separator, and then the unit suffix is appended.
				editTextProteine.setText(StaticUtility.convertiPeso(valueConversionFrom,valueConversionTo, cursor.getString(cursor.getColumnIndex("alimento_proteine"))).replace(",",".")+ur.getUdmPesoCibo());
				editTextCarboidrati.setText(StaticUtility.convertiPeso(valueConversionFrom,valueConversionTo, cursor.getString(cursor.getColumnIndex("alimento_carboidrati"))).replace(",",".")+ur.getUdmPesoCibo());
				editTextGrassi.setText(StaticUtility.convertiPeso(valueConversionFrom,valueConversionTo, cursor.getString(cursor.getColumnIndex("alimento_grassi"))).replace(",",".")+ur.getUdmPesoCibo());
				editTextIndiceGlicemico.setText(cursor.getString(cursor.getColumnIndex("alimento_indice_glicemico")));

				zonaRef=cursor.getInt(cursor.getColumnIndex("alimento_zona"));

				// A zone value outside 0 to 2 leaves the toggles as the layout set them, while
				// zonaRef keeps that value.
				switch (zonaRef) {
				case 0:
					toggleButtonDaEvitare.setChecked(true);
					toggleButtonAccettabile.setChecked(false);
					toggleButtonFavorevole.setChecked(false);
					break;
				case 1:
					toggleButtonDaEvitare.setChecked(false);
					toggleButtonAccettabile.setChecked(true);
					toggleButtonFavorevole.setChecked(false);
					break;
				case 2:
					toggleButtonDaEvitare.setChecked(false);
					toggleButtonAccettabile.setChecked(false);
					toggleButtonFavorevole.setChecked(true);
					break;
				}

				//--CERCA SE L'ALIMENTO E' MARCATO COME PREFERITO
				Cursor cursorAlimentoPreferito=db.rawQuery("select * from preferenzeAlimenti where preferenzeAlimenti_idAlimento=?"+
						" and  preferenzeAlimenti_idProfilo=?",new String[] { idAlimento, String.valueOf(ur.getProfilo_id()) });
				cursorAlimentoPreferito.close();


			}
			cursor.close();
			//DISABILITA EDIT PERCENTUALI PER ALIMENTI STANDARD
			if (Integer.parseInt(idAlimento)<2000){
				editTextProteine.setEnabled(false);
				editTextCarboidrati.setEnabled(false);
				editTextGrassi.setEnabled(false);		
			}
		} else {
			nuovoInserimento=true;
			titoloPagina.setText(getString(R.string.titoloAlimentiAggiungi));
			
			// A new food starts with zero for every value and in zone 0.
			editTextIndiceGlicemico.setText("0");
			editTextProteine.setText("0"+ur.getUdmPesoCibo());
			editTextCarboidrati.setText("0"+ur.getUdmPesoCibo());
			editTextGrassi.setText("0"+ur.getUdmPesoCibo());

			toggleButtonDaEvitare.setChecked(true);
			toggleButtonAccettabile.setChecked(false);
			toggleButtonFavorevole.setChecked(false);
			
			zonaRef = 0;

		}
		this.rebuildOptionsMenu();
		
		//---IMPOSTA IL FOCUS NELLA TITLEBAR PER OCCUPARE LO SPAZIO NEL LAYOUT
		titoloPagina.setFocusable(true);
		titoloPagina.setFocusableInTouchMode(true);
		titoloPagina.requestFocus();

		// From here on, focus changes add and strip the unit suffix.
		init=true;
	}


	public void getInfo(View view){
		InstructionsDialog();
	}
	/**
	 * Closes the screen for a new food. Otherwise it deletes the food only when its id is 2000 or
	 * more and no meal uses it; in the other cases a dialog explains why nothing was deleted.
	 */
	public void eliminaAlimento(){
		if (idAlimento==null){
			finish();
		}else{	
			if (Integer.parseInt(idAlimento)<2000){
				AlertDialog.Builder ad=new AlertDialog.Builder(this);
				ad.setIcon(R.drawable.ic_menu_info);
				ad.setTitle(this.getString(R.string.testoMenuAttenzione));
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogView = inflater.inflate(R.layout.dialog_alimento_non_cancellabile, null);
				ad.setView(dialogView);
				ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
					}
				});
				ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				ad.show();
			}else {

				//--VERIFICA CHE L'ALIMENTO NON SIA PRESENTE NEI PASTI
				cursor=db.rawQuery("select pasto_elenco_ingredienti from pasti", null);

				boolean ingredientePresente=false;
				while ((cursor!=null) && (cursor.moveToNext())){
					//---ottieni l'id degli ingredienti
					String[] elencoIngredienti= cursor.getString(cursor.getColumnIndex("pasto_elenco_ingredienti")).split("\\|");


					for (int i=0; i<elencoIngredienti.length;i++){
						//verifica se l'id corrente corrisponde
						if (elencoIngredienti[i].equals(idAlimento)){
							ingredientePresente=true;
							break;
						}
					}
				}
				cursor.close();

				//---SE L'ALIMENTO E' PRESENTE ALL'INTERNO DI UN PASTO
				if (ingredientePresente){
					AlertDialog.Builder ad=new AlertDialog.Builder(this);
					ad.setIcon(R.drawable.ic_menu_info);
					ad.setTitle(this.getString(R.string.testoMenuAttenzione));
					LayoutInflater inflater = LayoutInflater.from(this);
					View dialogView = inflater.inflate(R.layout.dialog_alimento_nei_pasti, null);
					ad.setView(dialogView);
					ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
						}
					});
					ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					ad.show();
					return;
				}
				//---SE L'ALIMENTO NON ESISTE ALL'INTERNO DI ALCUN PASTO
				else{
					//---RIMUOVE L'ALIMENTO DALLA TABELLA ALIMENTI E ALIMENTI_TRADUZIONI
					db.delete("alimenti", "alimento_id=?",new String[] { idAlimento });
					db.delete("alimenti_traduzioni", "alimenti_traduzioni_id=?"+
							" and language_code=?", new String[] { idAlimento, ur.getProfilo_languageCode() });

					//---INVIA UN MESSAGGIO DI NOTIFICA 
					Intent intent = new Intent();
					// Result code 3 reports a deletion; elsewhere 1 means inserted, 2 updated and
					// 0 insert failed.
					setResult(3,intent);
					finish();
				}
			}
		}
	}

	public void InstructionsDialog(){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_menu_info);
		ad.setTitle(this.getString(R.string.testoMenuIstruzioni));
		ad.setMessage(getResources().getString(R.string.contextInfoAlimentiAggiungiModifica));
		ad.show();
	}
	@Override
	public void onRestart(){
		super.onRestart();
		// Reopens the database closed in onStop, so later queries run on an open database.
		db = this.databaseInteraction.getWritableDatabase();
	}
	@Override
	public void onStop(){
		super.onStop();
		if ((db!=null) && (db.isOpen())){
			db.close();
		}
		if ((cursor!=null) && (!cursor.isClosed())){
			cursor.close();
		}
	}
	
	/**
	 * Receives the tapped toggle, sets zonaRef and keeps exactly one toggle checked. Tapping an
	 * already checked toggle therefore leaves it checked.
	 */
	public void aggiornaStatoToggle(View v){
		if (v.getId()==R.id.toggleButtonDaEvitare){
			zonaRef=0;
			toggleButtonDaEvitare.setChecked(true);
			toggleButtonAccettabile.setChecked(false);
			toggleButtonFavorevole.setChecked(false);
		}

		if (v.getId()==R.id.toggleButtonAccettabile){
			zonaRef=1;
			toggleButtonDaEvitare.setChecked(false);
			toggleButtonAccettabile.setChecked(true);
			toggleButtonFavorevole.setChecked(false);

		}

		if (v.getId()==R.id.toggleButtonFavorevole){
			zonaRef=2;
			toggleButtonDaEvitare.setChecked(false);
			toggleButtonAccettabile.setChecked(false);
			toggleButtonFavorevole.setChecked(true);
		}
	}
	
	/**
	 * Saves only when validaCampi passes. Amounts have the unit suffix stripped and are converted
	 * back to storage units, and alimento_categoria is always stored as 0.
	 */
	public void aggiornaInserisciAlimento(){
		if (validaCampi()) {
			//---INSERISCI VALORI DELLA TABELLA ALIMENTI-------------------------------
			ContentValues valuesTableAlimenti = new ContentValues();
			valuesTableAlimenti.put("alimento_proteine",StaticUtility.convertiPesoAsDouble(valueConversionTo, valueConversionFrom,editTextProteine.getText().toString().replace(ur.getUdmPesoCibo(), "")));
			valuesTableAlimenti.put("alimento_carboidrati",StaticUtility.convertiPesoAsDouble(valueConversionTo, valueConversionFrom,editTextCarboidrati.getText().toString().replace(ur.getUdmPesoCibo(), "")));
			valuesTableAlimenti.put("alimento_grassi",StaticUtility.convertiPesoAsDouble(valueConversionTo, valueConversionFrom,editTextGrassi.getText().toString().replace(ur.getUdmPesoCibo(), "")));
			valuesTableAlimenti.put("alimento_indice_glicemico",editTextIndiceGlicemico.getText().toString());
			valuesTableAlimenti.put("alimento_zona",zonaRef);
			valuesTableAlimenti.put("alimento_categoria",0);
			
			ContentValues valuesTableAlimentiTraduzioni = new ContentValues();
		
			//--AGGIORNA O INSERISCI IL NUOVO ALIMENTO NEL DATABASE
			Intent intent = new Intent();
			if (nuovoInserimento) {
				try {
					//---OTTIENI L'ID DEL NUOVO RECORD DA INSERIRE
					int alimento_id=0;
					// The new id is the highest existing id plus one, but never below 2000. With a
					// maximum of 1500 the new id is 2000; with 2005 it is 2006. On an empty table
					// the id stays 0.
					cursor=db.rawQuery("select alimento_id from alimenti order by alimento_id desc limit 1", null);
					if ((cursor!=null) && (cursor.getCount()==1)) {
						cursor.moveToNext();
						if (cursor.getInt(cursor.getColumnIndex("alimento_id"))<2000)
							alimento_id=2000;
						else
							alimento_id=cursor.getInt(cursor.getColumnIndex("alimento_id"))+1;
					}
					cursor.close();
					
					valuesTableAlimenti.put("alimento_id",alimento_id);
					valuesTableAlimentiTraduzioni.put("alimenti_traduzioni_id", alimento_id);
					valuesTableAlimentiTraduzioni.put("language_code", ur.getProfilo_languageCode());
					
					// The alimenti row is inserted before its translation. If either insert
					// throws, the message is logged and result code 0 is returned.
					db.insertOrThrow("alimenti", "alimento_percentuale_edibile", valuesTableAlimenti);
					
					valuesTableAlimentiTraduzioni.put("translated_text", editTextDescrizioneAlimento.getText().toString());
					valuesTableAlimentiTraduzioni.put("language_code", ur.getProfilo_languageCode());
					
					db.insertOrThrow("alimenti_traduzioni", "language_code", valuesTableAlimentiTraduzioni);
					
					setResult(1,intent);
				} catch (Exception e) {
					Log.e("SALVA ALIMENTO", e.getLocalizedMessage());
					setResult(0,intent);
				}
			} else {
				// The update path uses idAlimento for both tables and the profile's language to
				// pick the translation row.
				db.update("alimenti", valuesTableAlimenti, "alimento_id=?", new String[] { idAlimento });
				valuesTableAlimentiTraduzioni.put("translated_text", editTextDescrizioneAlimento.getText().toString());
				db.update("alimenti_traduzioni", valuesTableAlimentiTraduzioni, "alimenti_traduzioni_id=? "+
							"and language_code=?", new String[] { idAlimento,ur.getProfilo_languageCode() });
				setResult(2,intent);
			}
			finish();
		}//fine if controllo dati
	}

	/**
	 * Checks only that the description is not empty. When it is empty, the field shakes, the
	 * device vibrates for 1000 ms and saving is skipped.
	 */
	private boolean validaCampi() {
		boolean result=true;
		if (editTextDescrizioneAlimento.getText().length() == 0) {
			Animation shake = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			editTextDescrizioneAlimento.startAnimation(shake);
			vibrator.vibrate(1000);
			result= false;
		}
		return result;
	}
	
	@Override 
	public void onBackPressed() { 
			// Leaves without saving and without calling setResult.
			finish();
		return;
	}
	 
	public void rebuildOptionsMenu(){
		// Clearing first lets this method run again, since adding a view that already has this
		// parent would throw.
		linearLayoutOptionsPagina.removeAllViews();
		linearLayoutOptionsPagina.addView(save);
		linearLayoutOptionsPagina.addView(delete);
		linearLayoutOptionsPagina.addView(info);
	}

	@Override
	public void onClick(View clickedView) {
		// Views without a tag are ignored.
		Object clickedViewTag=clickedView.getTag();
		if (clickedViewTag!=null) {
			String clickedViewName=clickedViewTag.toString();
			if (clickedViewName.equals("Save")){
				this.aggiornaInserisciAlimento();
			}else if (clickedViewName.equals("Info")){
				this.InstructionsDialog();
			}else if (clickedViewName.equals("Delete")){
				this.eliminaAlimento();
			}
		}
	}

}
