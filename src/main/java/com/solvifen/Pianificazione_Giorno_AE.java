/*
 * Lets the user edit one day's meal plan. It loads the saved menu row for that day into an
 * in-memory list of meals and shows each meal with its time and planned blocks against the
 * profile's daily block target. Saving writes the list back to the menu table. A two-page
 * ViewFlipper switches between the plan and a searchable meal picker, and when a flip's fade-out
 * ends, the meals chosen on the picker are added to the plan. viewFlipperActualChild and
 * strIdRefPastoClickato carry the current page and the meal being edited between click handlers,
 * dialog callbacks and animation callbacks.
 */
package com.solvifen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own click listener for the option buttons, its own animation listener for the
 * flipper's fade-out and its own TextWatcher for the picker's search field.
 */
public class Pianificazione_Giorno_AE extends FragmentActivity implements View.OnClickListener,
		Animation.AnimationListener, TextWatcher {
	/**
	 * Index of the page shown by viewFlipper: 0 is the plan and 1 is the meal picker. It selects
	 * the option buttons, the click branch and the work done when a flip animation ends, so it
	 * must be set before each flip starts.
	 */
	private int viewFlipperActualChild;

	LinearLayout linearLayoutListaPasti;
	private LinearLayout linearLayoutOptionsPagina;
	LinearLayout linearLayoutIndicazioniProteine;
	LinearLayout linearLayoutIndicazioniCarboidrati;
	LinearLayout linearLayoutIndicazioniGrassi;
	LinearLayout linearLayoutInfoBlocchi;

	LayoutInflater vi;

	/**
	 * menu_id of the row loaded for the selected day. It stays 0 when caricaValoriPianificazione
	 * finds no row, and it is the key for both the update on save and the delete.
	 */
	public long idMenu;
	public long idRefPastoClickato;

	/**
	 * In-memory plan for the day. Every add, edit and delete changes this list, and only
	 * salvaPianificazione writes it to the database.
	 */
	ElencoPastiGiorno elencoPastiGiorno;

	// dichiarazione oggetti per il ViewFlipper
	ViewFlipper viewFlipper;
	private Animation viewFlipperFadeInAnimation;
	private Animation viewFlipperFadeOutAnimation;

	TimePicker timePickerOrario;

	/**
	 * Shows at most two decimals and drops trailing zeros, e.g. 2.50 becomes "2.5" and 3.0 becomes
	 * "3". The separator follows the default locale, so the block fields later turn commas back
	 * into points before parsing.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	/**
	 * Blocks field inside the edit dialog. It is looked up once in onPrepareDialog and read by the
	 * dialog's OK handler and by the four rounding and stepping methods.
	 */
	EditText editTextBlocchiDialog;

	private DbInteraction databaseInteraction;
	private SQLiteDatabase db;
	Cursor cursorListaPasti;
	/**
	 * Created on the first visit to the picker page. It holds the meals chosen there, repeats
	 * included, until aggiungiPastiSelezionati empties it.
	 */
	private AdapterPerListaPasti cursorAdapterPerListaPasti;
	EditText editTextRicercaPasto;
	ListView listViewPasti;

	// Pulsanti
	private ImageView erase;
	private ImageView add;
	private ImageView next;
	private ImageView previous;
	private ImageView save;
	private ImageView back;
	private ImageView info;

	/**
	 * Unit and column names chosen in onCreate from the profile. Profile value 1 selects grams to
	 * ounces; any other value puts grams on both sides.
	 */
	String unitValueConversionTo;
	String unitValueConversionFrom;
	String valueConversionTo;
	String valueConversionFrom;

	Resources r;
	TextView textViewGiornoRiferimento;
	private DialogModificaPastoPianificazione.Builder customBuilder;
	Dialog dialog;
	UserReferences ur;

	TextView textViewInfoBlocchi;
	TextView textViewBlocchiProteine;
	TextView textViewBlocchiCarboidrati;
	TextView textViewBlocchiGrassi;

	int menu_giorno;
	int menu_mese;
	int menu_anno;
	/**
	 * Raw ELENCO_PASTI_MANGIATI extra; null when the intent carries no such array.
	 */
	String[] pastiMangiati;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pianificazione_giorno_ae);

		// The active user's profile supplies the daily block target, the language code used in
		// every query, the unit system and the date format.
		ur = UserReferences.getUserReferences(this);
		ur.caricaDatiUtenteAttivo();
		r = getResources();

		linearLayoutOptionsPagina = (LinearLayout) findViewById(R.id.linearLayoutOptionsPagina);
		databaseInteraction = DbInteraction.getDbInteraction(this);
		db = databaseInteraction.getWritableDatabase();
		elencoPastiGiorno = new ElencoPastiGiorno();
		// The daily target from the profile is handed to the plan list before any meal is added.
		elencoPastiGiorno.setTargetBlocchiGiorno(ur.getProfilo_blocchiGiorno());

		linearLayoutListaPasti = (LinearLayout) findViewById(R.id.linearLayoutListaPasti);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperPianificazione);
		viewFlipperFadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
		viewFlipperFadeOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_out);
		// Setting the listener on the out-animation ties onAnimationEnd to the moment the old page
		// has faded. That is when the picker page is wired or the chosen meals are merged.
		viewFlipperFadeOutAnimation.setAnimationListener(this);
		viewFlipper.setOutAnimation(viewFlipperFadeOutAnimation);
		viewFlipper.setInAnimation(viewFlipperFadeInAnimation);

		vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Option buttons are plain ImageViews, and onClick switches on their string tags, such as
		// "Save". rebuildOptionsMenu decides which of them are on screen.
		save = new ImageView(this);
		save.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_salva));
		save.setOnClickListener(this);
		save.setTag("Save");

		erase = new ImageView(this);
		erase.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_cancella));
		erase.setOnClickListener(this);
		erase.setTag("Erase");

		next = new ImageView(this);
		next.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_next));
		next.setOnClickListener(this);
		next.setTag("Next");

		info = new ImageView(this);
		info.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_info));
		info.setOnClickListener(this);
		info.setTag("Info");

		back = new ImageView(this);
		back.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_back));
		back.setOnClickListener(this);
		back.setTag("Back");

		add = new ImageView(this);
		add.setImageDrawable(getResources().getDrawable(
				R.drawable.pulsante_menu_aggiungi));
		add.setOnClickListener(this);
		add.setTag("Add");

		previous = new ImageView(this);
		previous.setImageDrawable(r
				.getDrawable(R.drawable.pulsante_menu_previous));
		previous.setOnClickListener(this);
		previous.setTag("Previous");

		erase = new ImageView(this);
		erase = new ImageView(this);
		erase.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_cancella));
		erase.setOnClickListener(this);
		erase.setTag("Erase");

		// imposto o meno la conversione da g a o (solo per gli ingredienti)
		if (ur.getProfilo_sm() == 1) {
			valueConversionFrom = "g_x_100";
			valueConversionTo = "oz_x_c";
			unitValueConversionFrom = "g";
			unitValueConversionTo = "oz";
		} else {
			valueConversionTo = "g";
			valueConversionFrom = "g";
			unitValueConversionTo = "g";
			unitValueConversionFrom = "g";
		}

		// imposto la data di riferimento per la pianificazione
		Calendar refCalendar = Calendar.getInstance();
		// Missing extras fall back to today. getTextMonth receives menu_mese - 1, so the month
		// extra is expected 1-based, and so is the default.
		menu_giorno = getIntent().getIntExtra("GIORNO_SELEZIONATO",
				refCalendar.get(Calendar.DAY_OF_MONTH));
		menu_mese = getIntent().getIntExtra("MESE_SELEZIONATO",
				refCalendar.get(Calendar.MONTH) + 1);
		menu_anno = getIntent().getIntExtra("ANNO_SELEZIONATO",
				refCalendar.get(Calendar.YEAR));
		
		// ricevo il parametro dei pasti mangiati
		pastiMangiati=getIntent().getStringArrayExtra("ELENCO_PASTI_MANGIATI");
		
		textViewGiornoRiferimento = (TextView) findViewById(R.id.textViewGiornoRiferimento);

		// Format 0 shows weekday, day, month name and year; any other value shows weekday, month
		// name, day and year.
		if (ur.getProfilo_formatoData() == 0) {
			textViewGiornoRiferimento.setText(StaticUtility
					.getTextDayOfWeek(menu_giorno, menu_mese - 1, menu_anno, this)
					+ " , " + menu_giorno + " "// data
					+ "" + StaticUtility.getTextMonth(menu_mese - 1, this)
					+ " " + menu_anno);
		} else {
			textViewGiornoRiferimento.setText(StaticUtility
					.getTextDayOfWeek(menu_giorno, menu_mese - 1, menu_anno, this)
					+ " , "
					+ "" + StaticUtility.getTextMonth(menu_mese - 1, this)
					+ " " + menu_giorno + " " + ", " + menu_anno);
		}

		// carico dal database i valori relativi alla pianicazione ricevuta,
		// senza far partire animazioni
		viewFlipperActualChild = 0;
		// Loading happens with viewFlipperActualChild already 0 and without calling
		// setDisplayedChild, so no flip runs and onAnimationEnd is not triggered at start-up.
		caricaValoriPianificazione();
		rebuildOptionsMenu();
		aggiornaGrafica();
	}

	/**
	 * Rebuilds every meal row from elencoPastiGiorno and recolours the day and macronutrient
	 * indicators. It is called after load and after each add, edit or delete, and the row views
	 * are thrown away and recreated each time.
	 */
	private void aggiornaGrafica() {
		// resetto la lista pasti
		linearLayoutListaPasti.removeAllViews();
		// Sorting first keeps the string order and the list order the same, so row k is drawn from
		// the matching meal.
		elencoPastiGiorno.ordinaPastiPerOrarioCrescente();
		String elencoPasti = elencoPastiGiorno.getElencoPastiAsString();
		// With an empty plan no row is added, but the totals, remaining-blocks text and colours
		// below are still redrawn.
		if (!elencoPasti.equals("")) {
			// splitto i pasti e li aggiungo tutti
			String[] menu_elenco_pasti = elencoPasti.split("\\|");
			Pasto refPasto;

			// The split string only gives the number of rows; each row reads meal k from the
			// sorted list by index.
			for (int k = 0; k < menu_elenco_pasti.length; k++) {
				// creo l'oggetto view e recupero il riferimento al pasto
				View viewListItem = vi.inflate(
						R.layout.list_item_pianificazione_giorno_wizard, null);
				refPasto = elencoPastiGiorno.getItem(k);
				TextView textViewOraPasto = (TextView) viewListItem
						.findViewById(R.id.textViewOraPasto);
				TextView textViewNomePasto = (TextView) viewListItem
						.findViewById(R.id.textViewNomePasto);
				ImageView imageViewEliminaPasto = (ImageView) viewListItem
						.findViewById(R.id.imageViewEliminaPasto);
				ImageView imageViewModificaPasto = (ImageView) viewListItem
						.findViewById(R.id.imageViewModificaPasto);
				linearLayoutListaPasti.addView(viewListItem);

				// assegno agli ImageView per le onClick il tag con l'id del
				// pasto relativo all'elemento di pianificazione
				String idInLista = refPasto.getStrIdInLista();
				// The delete and edit icons carry the meal's list id, which eliminaPasto and
				// modificaPasto read back from the clicked view's tag.
				imageViewEliminaPasto.setTag(idInLista);
				imageViewModificaPasto.setTag(idInLista);

				// costruisco il testo del pasto e lo assegno alla TextView della lista
				String oreButton = "";
				// Hours and minutes below 10 get a leading zero, e.g. 8 and 5 give "08:05".
				if (refPasto.getOra() < 10) {
					oreButton = "0";
				}
				oreButton = oreButton + refPasto.getOra() + ":";
				if (refPasto.getMinuti() < 10) {
					oreButton = oreButton + "0";
				}
				oreButton = oreButton + refPasto.getMinuti();
				// The plural form is picked from the truncated count, e.g. 2.5 blocks picks the
				// form for 2 while the text shows "2.5".
				int blocchi = new Double(refPasto
						.getTargetBlocchiPianificazione()).intValue();
				String strBlocchi = df.format(refPasto
						.getTargetBlocchiPianificazione())
						+ " "
						+ getResources().getQuantityString(
								R.plurals.testoBlocchiPastoInfoLista, blocchi);
				textViewOraPasto.setText(oreButton + " : " + strBlocchi);
				textViewNomePasto.setText(refPasto.getNome());
			}
		}

			// recupero le TextView/semafori per i blocchi totali
			linearLayoutInfoBlocchi = (LinearLayout) findViewById(R.id.linearLayoutInfoBlocchi);
			textViewInfoBlocchi = (TextView) findViewById(R.id.textViewInfoBlocchi);
			textViewBlocchiProteine = (TextView) findViewById(R.id.textViewBlocchiProteine);
			textViewBlocchiCarboidrati = (TextView) findViewById(R.id.textViewBlocchiCarboidrati);
			textViewBlocchiGrassi = (TextView) findViewById(R.id.textViewBlocchiGrassi);

			linearLayoutIndicazioniProteine = (LinearLayout) findViewById(R.id.linearLayoutIndicazioniProteine);
			linearLayoutIndicazioniCarboidrati = (LinearLayout) findViewById(R.id.linearLayoutIndicazioniCarboidrati);
			linearLayoutIndicazioniGrassi = (LinearLayout) findViewById(R.id.linearLayoutIndicazioniGrassi);

			// riassegno il testo con la quantità in blocchi ai TextView relativi
			// agli aspetti nutrizionali
			textViewBlocchiProteine.setText(df.format(elencoPastiGiorno
					.getTotaleBlocchiProteine()) + "B");
			textViewBlocchiCarboidrati.setText(df
					.format(elencoPastiGiorno.getTotaleBlocchiCarboidrati())
					+ "B");
			textViewBlocchiGrassi.setText(df.format(elencoPastiGiorno
					.getTotaleBlocchiGrassi()) + "B");

			// aggiorno il TextView rilevante per i blocchi per la pianificazione
			int blocchiTarget;
			double blocchiResidui;
			textViewInfoBlocchi = (TextView) findViewById(R.id.textViewInfoBlocchi);
			blocchiTarget = ur.getProfilo_blocchiGiorno();
			// Remaining blocks are the profile target minus the day's total, e.g. target 11 and
			// total 9.6 leave 1.4.
			blocchiResidui = (blocchiTarget - elencoPastiGiorno.getTotaleBlocchi());
			// The value is rounded only for the message, so 1.4 is shown as 1 while the colour
			// choice below uses the unrounded 1.4.
			int intBlocchiResidui = (int) Math.round(blocchiResidui);
			String testoInfo;

			// A positive remainder gives orange and the message about blocks still missing,
			// exactly zero gives green, and a negative remainder gives red. The test is on the
			// unrounded double.
			if (blocchiResidui > 00) {
				testoInfo = r.getString(R.string.testoAncoraBlocchi1) + " "
						+ (intBlocchiResidui) + " "
						+ r.getQuantityString(R.plurals.testoBlocchiPastoInfoLista,intBlocchiResidui)
						+ " " + r.getString(R.string.testoAncoraBlocchi2);
				linearLayoutInfoBlocchi.setBackgroundColor(Color.rgb(255, 153, 51));
			} else if (blocchiResidui == 0) {
				testoInfo = r.getString(R.string.testoPianificazionePerfetta);
				linearLayoutInfoBlocchi.setBackgroundColor(Color.GREEN);
			} else {
				testoInfo = r.getString(R.string.testoTroppiBlocchi);
				linearLayoutInfoBlocchi.setBackgroundColor(Color.RED);

			}
			textViewInfoBlocchi.setText(testoInfo);

			// impostando il background dei pulsanti rilevanti per gli aspetti
			// nutrizionali impongo i relativi colori di avviso per la pianificazione
			// quanto a proteine, carboidrati, grassi
			switch (elencoPastiGiorno.getStatoQuantitaProteine()) {
			// Status codes 0, 1 and 2 map to green, orange and red; any other value leaves the
			// background as it was. The carbohydrate and fat switches below follow the same
			// mapping.
			case 0:
				// allineato
				linearLayoutIndicazioniProteine.setBackgroundColor(Color.GREEN);
				break;
			case 1:
				// carenziale
				linearLayoutIndicazioniProteine.setBackgroundColor(Color.rgb(255,
						153, 51));
				break;
			case 2:
				// eccedente
				linearLayoutIndicazioniProteine.setBackgroundColor(Color.RED);
				break;
			}

			// carboidrati
			switch (elencoPastiGiorno.getStatoQuantitaCarboidrati()) {
			case 0:
				// allineato
				linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.GREEN);
				break;
			case 1:
				// carenziale
				linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.rgb(
						255, 153, 51));
				break;
			case 2:
				// eccedente
				linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.RED);
				break;
			}

			// grassi
			switch (elencoPastiGiorno.getStatoQuantitaGrassi()) {
			case 0:
				// allineato
				linearLayoutIndicazioniGrassi.setBackgroundColor(Color.GREEN);
				break;
			case 1:
				// carenziale
				linearLayoutIndicazioniGrassi.setBackgroundColor(Color.rgb(255,
						153, 51));
				break;
			case 2:
				// eccedente
				linearLayoutIndicazioniGrassi.setBackgroundColor(Color.RED);
				break;
		}
	}

	/**
	 * Replaces the option bar with the buttons of the current page: add, erase, save and info on
	 * the plan, and next and info on the picker. Any other page index leaves the bar empty.
	 */
	public void rebuildOptionsMenu() {
		linearLayoutOptionsPagina.removeAllViews();
		switch (viewFlipperActualChild) {
		case 0:
			// Main View
			linearLayoutOptionsPagina.addView(add);
			linearLayoutOptionsPagina.addView(erase);
			linearLayoutOptionsPagina.addView(save);
			linearLayoutOptionsPagina.addView(info);
			break;
		case 1:
			// lista dei pasti da aggiungere
			linearLayoutOptionsPagina.addView(next);
			linearLayoutOptionsPagina.addView(info);
			break;
		}
	}

	/**
	 * Returns true in every case: page 0 has no branch that clears the flag, and other pages fall
	 * outside the switch.
	 */
	private boolean controllaCampiVistaCorrente() {
		boolean checkOK = true;

		switch (viewFlipperActualChild) {
		case 0:
			break;
		}
		return checkOK;
	}

	public void showInfo(View v) {
	}

	/**
	 * Deletes the menu row with idMenu and closes the activity either way. The result code is 3
	 * when exactly one row was removed and 4 otherwise, such as when no row matches idMenu.
	 */
	public void cancellaMenuGiorno() {

		String tabella = "menu";
		String segmento = "menu_id=?";
		String[] valoriOpzionali = { "" + idMenu };
		int esito = db.delete(tabella, segmento, valoriOpzionali);
		if (esito == 1) {
			setResult(3);
			finish();
		} else {
			setResult(4);
			finish();
		}
	}

	/**
	 * Dispatches on the clicked view's tag. A tagged Button records its tag as the meal being
	 * edited; any other view is treated as an option button whose tag names the action, looked up
	 * in the branch for the current page.
	 */
	@Override
	public void onClick(View clickedView) {

		// se l'oggetto cliccato e' un pulsante, cerco di recuperare un
		// tag(stringa contenente l'id del pasto)
		Object clickedViewTag;
		String clickedViewName;
		clickedViewTag = clickedView.getTag();

		if (clickedViewTag != null && clickedView instanceof Button) {
			this.strIdRefPastoClickato = clickedViewTag.toString();
		} else {

			clickedViewName = clickedView.getTag().toString();
			if (clickedViewName != null) {
				switch (viewFlipperActualChild) {
				case 0: {
					if (clickedViewName.equals("Back")) {
						handleBackButton();
					}
					// Erase asks for confirmation first; only Yes deletes the day's menu, and No
					// just closes the dialog.
					if (clickedViewName.equals("Erase")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setMessage(
								r.getString(R.string.testoMenuConfermaCancellazione))
								.setPositiveButton(
										r.getString(R.string.testoSi),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												cancellaMenuGiorno();
											}
										})
								.setNegativeButton(
										r.getString(R.string.testoNo),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										});
						builder.show();
					}
					if (clickedViewName.equals("Save")) {
						salvaPianificazione();

					}
					if (clickedViewName.equals("Info")) {
						InstructionsDialog();
					}
					// Add flips to the picker page; the picker is wired only once that flip's
					// fade-out ends.
					if (clickedViewName.equals("Add")) {
						gotoNextView();
					}
					break;
				}
				case 1: {
					// On the picker page Next flips back to the plan, and the end of that flip
					// merges the meals chosen on the picker into the plan.
					if (clickedViewName.equals("Next")) {
						gotoPrevView();
					}
					if (clickedViewName.equals("Info")) {
						InstructionsDialog();
					}
					break;
				}
				}
			}
		}
	}

	/**
	 * Leaves without saving; no result code is set here, so the caller gets the default cancelled
	 * result.
	 */
	private void handleBackButton() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the last meal list cursor, still held by the adapter
		if (cursorListaPasti != null)
			cursorListaPasti.close();
	}

	/**
	 * Writes the plan back to the day's menu row as five index-aligned strings, after clearing the
	 * day's eaten-meal and zone records. An empty plan deletes the row instead.
	 */
	private void salvaPianificazione() {
		// ricavo tutti i parametri del pianificatore, in formato stringa ognuno

		// impongo l'ordinamento per gli orari crescenti (medesimo ordinamento
		// anche dei pasti e blocchi pianificazione e degli id di pianificazione
		elencoPastiGiorno.ordinaPastiPerOrarioCrescente();

		String menu_elenco_pasti = elencoPastiGiorno.getElencoPastiAsString();
		String menu_elenco_ore = elencoPastiGiorno.getElencoOrePastiAsString();
		String menu_elenco_blocchi = elencoPastiGiorno
				.getElencoBlocchiPianificazioneAsString();
		String menu_elenco_minuti = elencoPastiGiorno
				.getElencoMinutiPastiAsString();
		String menu_elenco_id_pianificazione = elencoPastiGiorno
				.getElencIdPianificazioneAsString();

		// se non trovo pasti pianificati, cancello in sostanza il
		// pianificatore,
		// in atri termini la riga con l'id di pianificazione specificato !
		if (elencoPastiGiorno.getElencoPasti().size() == 0) {
			// An empty plan removes the row through cancellaMenuGiorno, which also finishes with
			// result 3 or 4.
			cancellaMenuGiorno();
		} else {
			// Every save stores menu_utente as -1.
			int menu_utente = -1;

			ContentValues valuesTableMenu = new ContentValues();
			valuesTableMenu.put("menu_giorno", menu_giorno);
			valuesTableMenu.put("menu_mese", menu_mese);
			valuesTableMenu.put("menu_anno", menu_anno);
			valuesTableMenu.put("menu_elenco_pasti",
					menu_elenco_pasti);
			valuesTableMenu.put("menu_elenco_ore",
					menu_elenco_ore);
			valuesTableMenu.put("menu_elenco_minuti",
					menu_elenco_minuti);
			valuesTableMenu.put("menu_elenco_blocchi",
					menu_elenco_blocchi);
			valuesTableMenu.put(
					"menu_elenco_id_pianificazione",
					menu_elenco_id_pianificazione);
			valuesTableMenu.put("menu_utente", menu_utente);
			try {

				// cancello i pasti eventualmente segnalati come mangiati
				String idMangiato = menu_giorno + "_" + menu_mese + "_"
						+ menu_anno+"%";
				String queryDelete = "delete from pasti_mangiati where "
						+ "pasto_mangiato_id"
						+ " like '" + idMangiato + "'";

				db.execSQL(queryDelete);

				// cancello la zona di appartenenza del pianificatore
				queryDelete = "delete from andamento_zona where "
						+ "andamento_zona_giorno=" + menu_giorno + " and "
						+ "andamento_zona_mese=" + menu_mese + " and "
						+ "andamento_zona_anno=" + menu_anno;
				db.execSQL(queryDelete);

				// aggiorno il pianificatore
				String tabella = "menu";
				String segmento = "menu_id=?";
				String[] valoriOpzionali = { "" + idMenu };
				// Only the existing row with menu_id equal to idMenu is changed; result 1 tells
				// the caller the plan was saved.
				db.update(tabella, valuesTableMenu, segmento,
						valoriOpzionali);
				setResult(1);
				finish();
			} catch (Exception e) {
				showMessage(R.drawable.ic_menu_notifications,
						e.getLocalizedMessage(), "");
			}
		}
	}

	/**
	 * Removes the meal whose list id is on the clicked view's tag, then redraws. A view without a
	 * tag only logs.
	 */
	public void eliminaPasto(View v) {
		Object tag = v.getTag();
		if (tag == null) {
			Log.e("ELIMINA PASTO", "tag nulla");
		} else {
			String idPastoInLista = tag.toString();
			elencoPastiGiorno.rimuoviPastoByIdInLista(idPastoInLista);

			aggiornaGrafica();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Both pages show the same instructions text.
	 */
	public void InstructionsDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_menu_info);
		ad.setTitle(getString(R.string.testoMenuIstruzioni));
		ad.setMessage(getResources().getString(
				R.string.contextInfoMenuPianifAE));
		ad.show();
	}

	/**
	 * List id of the meal the edit dialog is working on. It is written by modificaPasto or by a
	 * tagged Button click, and read each time the dialog is prepared and when OK is pressed.
	 */
	public String strIdRefPastoClickato = "";

	/** Create a new dialog for time picker */
	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(int dialogId) {

		String positiveButtonText = this
				.getString(R.string.testoMenuAggiornaAlimento);
		customBuilder = new DialogModificaPastoPianificazione.Builder(this);
		customBuilder.setTitle(this
				.getString(R.string.testoMenuAggiornaAlimento));
		customBuilder.setPositiveButton(positiveButtonText,
				new DialogInterface.OnClickListener() {
					// The meal is fetched by strIdRefPastoClickato at click time, so the handler
					// serves whichever meal was opened last.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// aggiorno l'orario del pasto con id recuperato dal
						// pulsante
						// cliccato
						Pasto pastoCliccato = elencoPastiGiorno.getItemByIdInLista(strIdRefPastoClickato);
						pastoCliccato.setOra(timePickerOrario
								.getCurrentHour());
						pastoCliccato.setMinuti(timePickerOrario
								.getCurrentMinute());
						// A decimal comma is accepted by turning it into a point. Text that still
						// is not a number keeps the previous planned target.
						String valoreBlocchi = editTextBlocchiDialog.getText()
								.toString().replace(",", ".");
						if (StaticUtility.isParsableToDouble(valoreBlocchi))
							pastoCliccato.setTargetBlocchiPianificazione(Double
									.parseDouble(valoreBlocchi));
						// Ingredients are rescaled to the possibly unchanged target before the
						// day's totals are recomputed, so the totals use the new quantities.
						pastoCliccato
								.ricalcolaIngredientiPerTargetBlocchiPianificazione();
						// aggiorno i valori nutrizionali per l'elenco pasti
						elencoPastiGiorno.aggiornaValoriNutrizionali();
						aggiornaGrafica();
					}
				});

		// The builder gets the target of the meal clicked first; onPrepareDialog replaces the
		// shown value on every opening.
		Pasto pastoCliccato = elencoPastiGiorno.getItemByIdInLista(strIdRefPastoClickato);
		customBuilder.setTargetBlocchi(pastoCliccato
				.getTargetBlocchiAttuali());
		dialog = customBuilder.create();
		return dialog;
	}

	/**
	 * called everytime a dialog is opened
	 */
	@Override
	public void onPrepareDialog(int dialogId, Dialog d) {
		// The dialog is reused, so its views are looked up once and kept in fields.
		if (editTextBlocchiDialog == null)
			editTextBlocchiDialog = (EditText) d
					.findViewById(R.id.editTextBlocchi);

		if (timePickerOrario == null) {
			timePickerOrario = (TimePicker) d
					.findViewById(R.id.timePickerOrario);
			// 24-hour mode is set together with the lookup, so it applies to every later opening.
			timePickerOrario.setClickable(true);
			timePickerOrario.setIs24HourView(true);
		}

		// Totals are refreshed first. The field then shows the meal's current blocks with two
		// decimals, and the picker shows its stored time.
		Pasto pastoCliccato = elencoPastiGiorno.getItemByIdInLista(strIdRefPastoClickato);
		elencoPastiGiorno.aggiornaValoriNutrizionali();
		editTextBlocchiDialog.setText(df.format(pastoCliccato
				.getTargetBlocchiAttuali()));
		timePickerOrario.setCurrentHour(pastoCliccato.getOra());
		timePickerOrario.setCurrentMinute(pastoCliccato.getMinuti());

	}

	/**
	 * Remembers the meal on the clicked view's tag before opening dialog 0, because both dialog
	 * callbacks read it from strIdRefPastoClickato.
	 */
	public void modificaPasto(View v) {

		Object tag = v.getTag();
		if (tag == null) {
			Log.e("MODIFICA PASTO", "tag nulla");
		} else {
			String idPastoInLista = tag.toString();
			strIdRefPastoClickato = idPastoInLista;
			showDialog(0);
		}
	}

	/**
	 * Rounds the dialog's blocks down, e.g. 2.7 becomes 2; text that does not parse counts as 0.
	 */
	public void arrotondaBlocchiInteroInferiore(View v) {
		double targetBlocchiAttuali = 0.00d;
		double targetBlocchi;
		String valoreEditText = editTextBlocchiDialog.getText().toString()
				.replace(",", ".");
		if (StaticUtility.isParsableToDouble(valoreEditText))
			targetBlocchiAttuali = Double.parseDouble(valoreEditText);
		targetBlocchi = Math.floor(targetBlocchiAttuali);
		editTextBlocchiDialog.setText(df.format(targetBlocchi));
	}

	/**
	 * Steps down by 0.1 with a floor of 1, e.g. 1.05 gives 0.95, which is raised to 1. Unparsable
	 * text counts as 0 and so also ends at 1.
	 */
	public void decrementaBlocchi(View v) {
		double targetBlocchiAttuali = 0.00d;
		double targetBlocchi;
		String valoreEditText = editTextBlocchiDialog.getText().toString()
				.replace(",", ".");
		if (StaticUtility.isParsableToDouble(valoreEditText))
			targetBlocchiAttuali = Double.parseDouble(valoreEditText);
		targetBlocchi = targetBlocchiAttuali - 0.1;
		if (targetBlocchi < 1)
			targetBlocchi = 1;
		editTextBlocchiDialog.setText(df.format(targetBlocchi));
	}

	/**
	 * Steps up by 0.1 with no upper bound. Unparsable text counts as 0, so the field becomes
	 * "0.1".
	 */
	public void incrementaBlocchi(View v) {
		double targetBlocchiAttuali = 0.00d;
		double targetBlocchi;
		String valoreEditText = editTextBlocchiDialog.getText().toString()
				.replace(",", ".");
		if (StaticUtility.isParsableToDouble(valoreEditText))
			targetBlocchiAttuali = Double.parseDouble(valoreEditText);
		targetBlocchi = targetBlocchiAttuali + 0.1;
		editTextBlocchiDialog.setText(df.format(targetBlocchi));
	}

	/**
	 * Rounds up, e.g. 2.1 becomes 3 and 3 stays 3; unparsable text gives 0.
	 */
	public void arrotondaBlocchiInteroSuperiore(View v) {
		double targetBlocchiAttuali = 0.00d;
		double targetBlocchi;
		String valoreEditText = editTextBlocchiDialog.getText().toString()
				.replace(",", ".");
		if (StaticUtility.isParsableToDouble(valoreEditText))
			targetBlocchiAttuali = Double.parseDouble(valoreEditText);
		targetBlocchi = Math.ceil(targetBlocchiAttuali);
		editTextBlocchiDialog.setText(df.format(targetBlocchi));
	}

	private void showMessage(int iconId, String content, String title) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_menu_info);
		ad.setTitle(title);
		ad.setMessage(content);
		ad.show();
	}

	// metodi per la gestione degli eventi sull'animazione(uso specifico per
	// cambio testo di Activity di modo che sia impercettibile)
	public void onAnimationEnd(Animation animation) {
		// viewFlipperActualChild already names the page now shown, since gotoNextView and
		// gotoPrevView set it before starting the flip.
		switch (viewFlipperActualChild) {
		case 0:
			// Back on the plan page, the meal ids chosen on the picker (one entry per tap) are
			// merged. The plan is redrawn even when none were chosen.
			ArrayList<String> pastiSelezionati = cursorAdapterPerListaPasti
					.getPastiSelezionatiAsArrayListConDuplicati();
			if (pastiSelezionati.size() > 0) {
				aggiungiPastiSelezionati(pastiSelezionati);

			}
			aggiornaGrafica();
			break;

		case 1:
			// Entering the picker: the search field and list are looked up here, after the flip,
			// and the list is filled using the current filter text.
			editTextRicercaPasto = (EditText) findViewById(R.id.editTextRicercaPasto);
			editTextRicercaPasto.addTextChangedListener(this);

			listViewPasti = (ListView) findViewById(R.id.listViewPasti);
			listViewPasti.setTextFilterEnabled(true);
			listViewPasti.setClickable(true);
			listViewPasti.setItemsCanFocus(false);
			listViewPasti.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listViewPasti.requestFocus();
			ricaricaListaPasti();
			break;
		}
	}

	/**
	 * Turns each chosen meal id into a Pasto with ingredients read from the database. It sets the
	 * meal's planned blocks to its own block count and appends it to the plan.
	 */
	private void aggiungiPastiSelezionati(ArrayList<String> pastiSelezionati) {
		// svuoto la lista dei pasti attuali
		cursorAdapterPerListaPasti.azzeraLista();
		// faccio uso di baseId in un contesto di aggiunta di pasti selezionati
		// per far s che l'id della pianificazione (e quindi anche quello per
		// ciascun pasto) non sia ciclicamente sempre il medesimo, quando si
		// aggiungono i pasti al pianificatore
		long baseId = System.currentTimeMillis();
		for (int k = 0; k < pastiSelezionati.size(); k++) {
			Cursor cursorPastoSelezionato = db
					.rawQuery(
							"select pasto_id,"
									+ "translated_text_nome as pasto_nome,"
									+ "translated_text_preparazione,"
									+ "translated_text_descrizione,"
									+ "pasto_categoria,"
									+ "pasto_elenco_ingredienti,"
									+ "pasto_elenco_quantita,"
									+ "pasto_blocchi,"
									+ "categorie_traduzioni.translated_text"
									+ " as pasto_categoria_desc"
									+ " from pasti"
									+ " inner join pasti_traduzioni"
									+ " on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id"
									+ " inner join categorie_traduzioni"
									+ " on pasto_categoria=categorie_traduzioni.categorie_traduzioni_id"
									+ " where pasti_traduzioni.language_code='"
									+ ur.profilo_languageCode
									+ "' and categorie_traduzioni.language_code='"
									+ ur.profilo_languageCode + "' and "
									+ "pasto_id="
									+ pastiSelezionati.get(k), null);

			// A meal is added only when exactly one row matches in the user's language; otherwise
			// that id is skipped.
			if (cursorPastoSelezionato != null
					&& cursorPastoSelezionato.getCount() == 1) {
				// creo il pasto nuovo
				Pasto pasto = new Pasto();

				// il cursore contiene un solo record: recupero i dati del
				// pasto e quelli degli ingredienti
				cursorPastoSelezionato.moveToNext();
				pasto.setId(cursorPastoSelezionato.getLong(cursorPastoSelezionato
						.getColumnIndex("pasto_id")));

				String strIdInLista = "" + (k + baseId);
				pasto.setStrIdInLista(strIdInLista);

				pasto.setNome(cursorPastoSelezionato
						.getString(cursorPastoSelezionato
								.getColumnIndex("pasto_nome")));
				pasto.setDescrizione(cursorPastoSelezionato
						.getString(cursorPastoSelezionato
								.getColumnIndex("translated_text_descrizione")));
				pasto.setPreparazione(cursorPastoSelezionato
						.getString(cursorPastoSelezionato
								.getColumnIndex("translated_text_preparazione")));
				pasto.setCategoriaId(cursorPastoSelezionato
						.getLong(cursorPastoSelezionato
								.getColumnIndex("pasto_categoria")));
				pasto.setCategoriaText(cursorPastoSelezionato
						.getString(cursorPastoSelezionato
								.getColumnIndex("pasto_categoria_desc")));

				String elencoIngredienti = cursorPastoSelezionato
						.getString(cursorPastoSelezionato
								.getColumnIndex("pasto_elenco_ingredienti"));

				String elencoQuantita = cursorPastoSelezionato
						.getString(cursorPastoSelezionato
								.getColumnIndex("pasto_elenco_quantita"));

				// Ingredient ids and quantities are parallel pipe-separated lists. The split uses
				// \\| because | alone is regex alternation.
				String[] elencoIngredientiArray = elencoIngredienti
						.split("\\|");
				String[] elencoQuantitaArray = elencoQuantita
						.split("\\|");

				// valori nutrizionali
				for (int i = 0; i < elencoIngredientiArray.length; i++) {

					Cursor datiIngrediente = db
							.rawQuery(
									"select * from alimenti"
											+ " inner join alimenti_traduzioni"
											+ " on alimenti.alimento_id="
											+ "alimenti_traduzioni.alimenti_traduzioni_id"
											+ " where " + "language_code='"
											+ ur.profilo_languageCode
											+ "' and "
											+ "alimento_id="
											+ elencoIngredientiArray[i],
									null);

					// Ingredients without exactly one translated row are left out, so the meal's
					// totals cover only those found.
					if (datiIngrediente != null
							&& datiIngrediente.getCount() == 1) {
						datiIngrediente.moveToNext();
						Ingrediente ingrediente = new Ingrediente();
						ingrediente
								.setId(datiIngrediente.getInt(datiIngrediente
										.getColumnIndex("alimento_id")));
						ingrediente
								.setDescrizione(datiIngrediente.getString(datiIngrediente
										.getColumnIndex("translated_text")));
						ingrediente
								.setProteine(datiIngrediente.getDouble(datiIngrediente
										.getColumnIndex("alimento_proteine")));
						ingrediente
								.setCarboidrati(datiIngrediente
										.getDouble(datiIngrediente
												.getColumnIndex("alimento_carboidrati")));
						ingrediente
								.setGrassi(datiIngrediente.getDouble(datiIngrediente
										.getColumnIndex("alimento_grassi")));
						ingrediente
								.setIndiceGlicemico(datiIngrediente
										.getInt(datiIngrediente
												.getColumnIndex("alimento_indice_glicemico")));

						// A quantity that does not parse is kept as a non-numeric ingredient with
						// no amount set.
						if (StaticUtility.isParsableToFloat(elencoQuantitaArray[i])) {
							ingrediente.setQuantita(Float
									.parseFloat(elencoQuantitaArray[i]));
							ingrediente.setNumericQuantity(true);
						} else
							ingrediente.setNumericQuantity(false);

						ingrediente
								.setZona(datiIngrediente.getInt(datiIngrediente
										.getColumnIndex("alimento_zona")));
						pasto.aggiungiIngrediente(ingrediente);
					}
					datiIngrediente.close();

				}
				// aggiorno i valori di pianificazione per il pasto
				pasto.aggiornaValoriNutrizionali();
				// The planning target starts equal to the blocks the meal's own ingredients give.
				pasto.setTargetBlocchiPianificazione(pasto
						.getTargetBlocchiAttuali());
				// aggiungo il pasto alla lista di pasti relativa alla
				// pianificazione
				elencoPastiGiorno.aggiungiPasto(pasto);

			}

			cursorPastoSelezionato.close();
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	// metodi specifici per la gestione del filtro di ricerca suggerito da
	// colonna EDIT TEXT e relativa ricerca data in pasto al database
	String testoFiltroRicerca = "";

	// carico dal database la pianificazione del giorno selezionato
	private void caricaValoriPianificazione() {

		// Each index i of the five pipe-separated menu columns describes one meal, e.g. pasti
		// "12|7", ore "8|13" and minuti "0|30" give meal 12 at 08:00 and meal 7 at 13:30.
		if (elencoPastiGiorno == null)
			elencoPastiGiorno = new ElencoPastiGiorno();

		// verifico l'esistenza di un riferimento alla pianificazione del
		// giorno,quindi aggiorno la relativa lista (elementi del tipo
		// Pasto(indipendentemente di ci fa riferimento agli ingredienti ecc...)

		String queryPianificazioneGiorno = "select * from menu"
				+ " where "
				+ "menu_giorno"
				+ "="
				+ menu_giorno
				+ " and "
				+ "menu_mese"
				+ "="
				+ menu_mese
				+ "  and "
				+ "menu_anno" + "=" + menu_anno;

		Cursor datiMenu = db.rawQuery(queryPianificazioneGiorno, null);

		// Only the first matching row is read; when there is none, idMenu and the plan stay as
		// they were.
		if (datiMenu != null && datiMenu.moveToNext()) {

			idMenu = datiMenu.getLong(datiMenu
					.getColumnIndex("menu_id"));

			// recupero i valori essenziali per la pianificazione
			String[] menu_elenco_pasti;
			String[] menu_elenco_ore;

			String[] menu_elenco_minuti;
			String[] menu_elenco_id_pianificazione;
			String[] menu_elenco_blocchi;

			// tokenizzo i pasti pianificati, le loro ore, minuti e id
			menu_elenco_pasti = datiMenu.getString(
					datiMenu.getColumnIndex("menu_elenco_pasti"))
					.split("\\|");
			menu_elenco_ore = datiMenu.getString(
					datiMenu.getColumnIndex("menu_elenco_ore"))
					.split("\\|");
			menu_elenco_minuti = datiMenu
					.getString(
							datiMenu.getColumnIndex("menu_elenco_minuti"))
					.split("\\|");
			menu_elenco_id_pianificazione = datiMenu
					.getString(
							datiMenu.getColumnIndex("menu_elenco_id_pianificazione"))
					.split("\\|");
			menu_elenco_blocchi = datiMenu.getString(
					datiMenu.getColumnIndex("menu_elenco_blocchi")).split("\\|");

			// carico i valori dei pasti pianificati nella lista di pasti
			// con
			// targetblocchipianificazione pari ai blocchi
			for (int i = 0; i < menu_elenco_pasti.length; i++) {
				// istanzio un nuovo pasto ricavandone dati generali e
				// ingredienti
				Pasto pastoAttuale = new Pasto();

				// Times go through Integer.parseInt, so a non-numeric entry throws
				// NumberFormatException out of onCreate.
				pastoAttuale.setOra(Integer.parseInt(menu_elenco_ore[i]));
				pastoAttuale.setMinuti(Integer.parseInt(menu_elenco_minuti[i]));

				// recupero i dati del pasto
				Cursor cursorDatiPasto = db.rawQuery("select pasto_id,"
						+ "translated_text_nome as pasto_nome,"
						+ "translated_text_preparazione," + "translated_text_descrizione,"
						+ "pasto_categoria,pasto_elenco_ingredienti,"
						+ "pasto_elenco_quantita," + "pasto_blocchi,"
						+ "categorie_traduzioni.translated_text as pasto_categoria_desc"
						+ " from pasti inner join pasti_traduzioni"
						+ " on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id"
						+ " inner join categorie_traduzioni"
						+ " on pasto_categoria=categorie_traduzioni.categorie_traduzioni_id"
						+ " where pasti_traduzioni.language_code='"
						+ ur.profilo_languageCode + "' and "
						+ "categorie_traduzioni.language_code='"
						+ ur.profilo_languageCode + "' and "
						+ "pasto_id=" + menu_elenco_pasti[i], null);

				// A meal id with no translated row in the user's language is not added to the
				// plan.
				if (cursorDatiPasto != null && cursorDatiPasto.moveToNext()) {
					pastoAttuale.setId(cursorDatiPasto
							.getLong(cursorDatiPasto
									.getColumnIndex("pasto_id")));

					// The stored planning id becomes the list id, so a meal keeps the same id
					// across saves and loads.
					pastoAttuale.setStrIdInLista(menu_elenco_id_pianificazione[i]);

					pastoAttuale
							.setNome(cursorDatiPasto.getString(cursorDatiPasto
									.getColumnIndex("pasto_nome")));
					pastoAttuale.setDescrizione(cursorDatiPasto
							.getString(cursorDatiPasto
									.getColumnIndex("translated_text_descrizione")));
					pastoAttuale
							.setCategoriaId(cursorDatiPasto.getInt(cursorDatiPasto
									.getColumnIndex("pasto_categoria")));
					pastoAttuale.setCategoriaText(cursorDatiPasto
							.getString(cursorDatiPasto
									.getColumnIndex("pasto_categoria_desc")));
					// The planning target is the saved menu_elenco_blocchi value for this meal.
					pastoAttuale.setTargetBlocchiPianificazione(Double
							.parseDouble(menu_elenco_blocchi[i]));
					pastoAttuale.setDescrizione(cursorDatiPasto
							.getString(cursorDatiPasto
									.getColumnIndex("translated_text_descrizione")));

					// tokenizzo l'elenco degli ingredienti e delle relative
					// quantita
					String[] elenco_ingredienti = cursorDatiPasto
							.getString(cursorDatiPasto
									.getColumnIndex("pasto_elenco_ingredienti")).split(
									"\\|");
					String[] elenco_quantita = cursorDatiPasto.getString(
							cursorDatiPasto
									.getColumnIndex("pasto_elenco_quantita"))
							.split("\\|");
					for (int k = 0; k < elenco_ingredienti.length; k++) {
						String queryRicercaAlimenti = "select "
								+ "alimento_id" + " ,"
								+ "alimento_proteine" + ","
								+ "alimento_carboidrati" + ","
								+ "alimento_grassi" + ","
								+ "alimento_indice_glicemico" + ","
								+ "alimento_zona" + ","
								+ "translated_text as "
								+ "alimento_descrizione"
								+ " from alimenti"
								+ " inner join alimenti_traduzioni"
								+ " on alimenti.alimento_id="
								+ "alimenti_traduzioni.alimenti_traduzioni_id"
								+ " where " + "language_code='"
								+ ur.profilo_languageCode + "' and "
								+ "alimento_id="
								+ elenco_ingredienti[k];

						Cursor datiIngrediente = db.rawQuery(queryRicercaAlimenti, null);

						// Only the first row of each ingredient query is used; an ingredient with
						// no row in the user's language is left out.
						if (datiIngrediente != null && datiIngrediente.moveToNext()) {
							Ingrediente ingrediente = new Ingrediente();
							ingrediente.setId(datiIngrediente
									.getInt(datiIngrediente
											.getColumnIndex("alimento_id")));
							ingrediente
									.setDescrizione(datiIngrediente.getString(datiIngrediente
											.getColumnIndex("alimento_descrizione")));
							ingrediente
									.setProteine(datiIngrediente
											.getDouble(datiIngrediente
													.getColumnIndex("alimento_proteine")));
							ingrediente
									.setCarboidrati(datiIngrediente
											.getDouble(datiIngrediente
													.getColumnIndex("alimento_carboidrati")));
							ingrediente
									.setGrassi(datiIngrediente.getDouble(datiIngrediente
											.getColumnIndex("alimento_grassi")));
							ingrediente
									.setIndiceGlicemico(datiIngrediente.getInt(datiIngrediente
											.getColumnIndex("alimento_indice_glicemico")));
							ingrediente
									.setZona(datiIngrediente.getInt(datiIngrediente
											.getColumnIndex("alimento_zona")));
						
							if (StaticUtility.isParsableToDouble(elenco_quantita[k])) {
								ingrediente.setNumericQuantity(true);
								ingrediente.setQuantita(Double
										.parseDouble(elenco_quantita[k]));
							} else
								ingrediente.setNumericQuantity(false);
							pastoAttuale.aggiungiIngrediente(ingrediente);

						}
						datiIngrediente.close();
					}
					// aggiorno i valori nutrizionali del pasto (in particolare
					// i blocchi)
					pastoAttuale.aggiornaValoriNutrizionali();
					// the ingredients are scaled to the planned blocks, as the edit dialog does
					pastoAttuale.ricalcolaIngredientiPerTargetBlocchiPianificazione();
					elencoPastiGiorno.aggiungiPasto(pastoAttuale);
				}
				cursorDatiPasto.close();

			}
		}
		datiMenu.close();
	}

	/**
	 * Every edit of the search text re-runs the meal query with the new filter.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		testoFiltroRicerca = s.toString();
		ricaricaListaPasti();
	}

	/**
	 * setText also fires afterTextChanged, so the list is queried once from there and again by the
	 * explicit reload.
	 */
	public void cancellaTestoFiltro(View v) {
		editTextRicercaPasto.setText("");
		testoFiltroRicerca = "";
		ricaricaListaPasti();
	}

	/**
	 * Runs the picker query, which returns meal name and category in the user's language sorted by
	 * name, and hands the result to the adapter.
	 */
	private void ricaricaListaPasti() {
		// refresh della lista dei pasti inserti che attendono il riscontro
		if (db == null || !db.isOpen())
			db = databaseInteraction.getWritableDatabase();

		// pasto_id is exposed as _id, the column name Android cursor adapters use for row ids.
		String queryRicercaPasti = "select pasto_id"
				+ " as _id," + "translated_text_nome as pasto_nome,"
				+ "pasto_blocchi,"
				+ "categorie_traduzioni.translated_text as pasto_categoria_desc"
				+ " from pasti inner join pasti_traduzioni"
				+ " on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id"
				+ " inner join categorie_traduzioni"
				+ " on pasto_categoria=categorie_traduzioni.categorie_traduzioni_id"
				+ " where pasti_traduzioni.language_code='"
				+ ur.profilo_languageCode + "' and "
				+ "categorie_traduzioni.language_code='"
				+ ur.profilo_languageCode + "' ";

		// il testo del filtro viene passato come parametro della query
		String[] argomentiRicerca = null;
		// The filter is bound as a parameter wrapped in %, so it matches anywhere in the name,
		// e.g. "pol" matches any name containing those letters.
		if (!testoFiltroRicerca.equals("")) {
			queryRicercaPasti = queryRicercaPasti
					+ "and translated_text_nome" + " like ?";
			argomentiRicerca = new String[] { "%" + testoFiltroRicerca + "%" };
		}
		queryRicercaPasti = queryRicercaPasti
				+ " order by translated_text_nome asc";
		cursorListaPasti = db.rawQuery(queryRicercaPasti, argomentiRicerca);

		// The adapter is created once; later reloads give it the new cursor instead of replacing
		// it.
		if (cursorAdapterPerListaPasti == null) {
			cursorAdapterPerListaPasti = new AdapterPerListaPasti(this,
					cursorListaPasti);
		} else
			cursorAdapterPerListaPasti.changeCursor(cursorListaPasti);

		// listViewPasti is null until the picker page has been entered.
		if (listViewPasti != null)
			listViewPasti.setAdapter(cursorAdapterPerListaPasti);
	}

	// metodi specifici per view flipper
	public void gotoNextView() {
		// The index is set before setDisplayedChild starts the flip, so onAnimationEnd sees the
		// destination page.
		viewFlipperActualChild = 1;
		viewFlipper.setDisplayedChild(viewFlipperActualChild);
		rebuildOptionsMenu();
	}

	public void gotoPrevView() {
		viewFlipperActualChild = 0;
		viewFlipper.setDisplayedChild(viewFlipperActualChild);
		rebuildOptionsMenu();
	}

	// metodi per gestione del click sui pulsanti della ListView (gestiti dall'adapter)
	public void aggiungiPasto(View v) {
		// The tag holds the tapped meal's id; requery re-runs the current cursor's query so the
		// rows are redrawn.
		cursorAdapterPerListaPasti.aggiungiPasto(v.getTag().toString());
		cursorListaPasti.requery();
	}

	public void sottraiPasto(View v) {
		Object tag = v.getTag();
		if (tag != null) {
			// Parsing the tag as a long first means a non-numeric tag throws NumberFormatException
			// before the adapter is touched.
			Long targetId = Long.parseLong(tag.toString());
			cursorAdapterPerListaPasti.sottraiPasto("" + targetId);
			cursorListaPasti.requery();
		}
	}

}
