/*
 * Runs a six-page profile wizard inside a ViewFlipper: a start page, a name page, a
 * body-measurement page, a protein-requirement page, a per-meal block distribution page and a save
 * page. The page index viewFlipperActualChild drives the whole flow: gotoNextView, gotoPrevView
 * and handleBackButton move it, rebuildOptionsMenu swaps the bottom buttons to match it, and
 * onClick dispatches the tagged buttons by it. The widgets of a page are looked up and filled only
 * in onAnimationEnd, once the outgoing page has faded out, and the init flag keeps the listeners
 * quiet during the flip. Waist, neck, height and hips are turned into a body-fat percentage with
 * the Navy formula. Lean mass times an activity index then gives protein grams and a daily block
 * count of at least 11. Every page stages its values in the shared ur_temp object, which
 * salvaProfilo finally persists.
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
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * The activity is its own click, animation and spinner listener, so every button built in code,
 * the fade-out animation and both spinners call back into this one object.
 */
public class Profilo_wizard extends Activity implements View.OnClickListener, Animation.AnimationListener,
		AdapterView.OnItemSelectedListener

{

	// grafica
	ViewFlipper viewFlipper;
	/**
	 * Index of the page shown by viewFlipper, from 0 to 5. Every navigation method updates it
	 * before calling setDisplayedChild, and onAnimationEnd, rebuildOptionsMenu, onClick and
	 * InstructionsDialog all branch on it, so it must stay equal to the displayed child.
	 */
	private int viewFlipperActualChild = 0;
	private Animation viewFlipperFadeInAnimation;
	/**
	 * Only the fade-out has this activity as listener, so onAnimationStart and onAnimationEnd fire
	 * once per page flip: at the start and at the end of the outgoing page's fade.
	 */
	private Animation viewFlipperFadeOutAnimation;
	Handler handler = new Handler();
	private Resources resources;
	/**
	 * Bottom bar that rebuildOptionsMenu empties and refills with the buttons for the current
	 * page.
	 */
	private LinearLayout linearLayoutOptionsPagina;
	private Spinner spinnerAttivita;
	private ArrayAdapter<String> spinnerArrayAdapter;
	/**
	 * Seven activity labels in spinner order. The chosen position p sets indiceAttivita to 1.1 +
	 * 0.2·p in onItemSelected.
	 */
	private String[] arrayAttivita;
	private Spinner spinnerSM;
	/**
	 * Two measurement-system labels. Position 0 selects the cm, g and kg suffixes in
	 * onAnimationEnd; the other position selects the apostrophe and oz suffixes.
	 */
	private String[] arraySistemiSupportati;
	private ArrayAdapter<String> spinnerArrayAdapterSistemi;

	private ArrayAdapter<String> spinnerArrayAdapterLingue;

	/**
	 * These buttons are built in code in onCreate rather than taken from the layout. Each carries
	 * a string tag that onClick compares against, so a new button needs both a tag and a matching
	 * branch there.
	 */
	ImageView back;
	ImageView info;
	ImageView next;
	ImageView previous;
	ImageView save;
	View actualView;
	View nextView;
	ImageView play;
	ImageView erase;
	ImageView exit;
	ImageView activeUser;

	private SQLiteDatabase db;
	private DbInteraction databaseInteraction;
	private ImageButton imageButtonSesso;
	private EditText editTextNome;
	private EditText editTextAltezza;
	private EditText editTextVita;
	private EditText editTextFianchi;
	private EditText editTextCollo;
	private EditText editTextPeso;
	private EditText editTextMassaMagra;
	private EditText editTextIAF;
	private EditText editTextFabbisognoProteico;
	private EditText editTextRapportoBlkPCG;
	private EditText editTextRapportoPesoPCG;
	private EditText editTextBlocchiM;
	private EditText editTextBlocchiSM;
	private EditText editTextBlocchiP;
	private EditText editTextBlocchiSP;
	private EditText editTextBlocchiC;
	private EditText editTextBlocchiSS;
	private EditText editTextTotBlocchi;
	private CheckBox checkBoxM;
	private CheckBox checkBoxSM;
	private CheckBox checkBoxP;
	private CheckBox checkBoxSP;
	private CheckBox checkBoxC;
	private CheckBox checkBoxSS;
	
	


	/**
	 * Daily block total. It starts at 11, and aggiornaBlocchi never lets it fall below 11; the
	 * preset table on page 4 covers totals from 11 to 30.
	 */
	private int blocchi = 11;
	/**
	 * Set by aggiornaBlocchi and shown on page 3. The grams are lean mass times the activity
	 * index, and the blocks are those grams divided by 7.
	 */
	private double grammiFabbisognoProteico = 0.0;
	private double grammiProteine = 0.0;
	private double grammiCarboidrati = 0.0;
	private double grammiGrassi = 0.0;
	private double blocchiFabbisognoProteico = 0.0;
	/**
	 * Activity multiplier, 1.1 for the first spinner position. It stays at 1.1 until the spinner
	 * reports a choice while init is set.
	 */
	private double indiceAttivita = 1.1;
	/**
	 * 0 shows the female drawable with the hip field and selects the hip-based formula; 1 shows
	 * the male drawable without hips. impostaSesso toggles between the two.
	 */
	private int profilo_sesso = 0;

	// variabili generali

	DecimalFormat df_2dec = new DecimalFormat("#.##");
	DecimalFormat df_1dec = new DecimalFormat("#.#");
	/**
	 * Lean mass in the person's weight unit. aggiornaCalcolo derives it from the measurements, or
	 * the user types it on page 3 through aggiornaCalcoloMan.
	 */
	private double pesoMassaMagra;
	private int altezza;
	private int vita;
	private int collo;
	private int fianchi;
	private float peso;
	/**
	 * Lean and fat percentages. Wherever they are computed, they sum to 100; aggiornaCalcolo
	 * resets both to 0 when it rejects the input.
	 */
	private double percMassaMagra;
	private double percMassaGrassa;
	/**
	 * Blocks per meal slot. Page 4 seeds them from a table, then the plus, minus and checkbox
	 * handlers move blocks between them and blocchiResidui.
	 */
	private int blocchiM;
	private int blocchiSM;
	private int blocchiP;
	private int blocchiSP;
	private int blocchiC;
	private int blocchiSS;
	/**
	 * Blocks not yet given to any meal. Every add, remove or uncheck leaves the sum of this and
	 * the six meal counts unchanged, and page 4 lets the wizard continue only when this value is
	 * 0.
	 */
	private int blocchiResidui;
	/**
	 * Gate for the focus and spinner listeners. It is cleared when a fade-out starts and set again
	 * at the end of the flips into pages 1 and 2, so focus moves and selections during a flip are
	 * not taken as user input.
	 */
	private boolean init;

	// settabili dall'utente
	private int sm=0;
	Configuration config;
	UserReferences ur;
	UserReferences ur_temp;
	Locale locale;
	private Vibrator vibrator;
	private int profilo_tipoAttivita = 0;
	/**
	 * Unit suffixes appended to the edit texts. The focus listeners and aggiornaCalcolo strip them
	 * with replace before parsing, so they must match exactly the text that was appended.
	 */
	private String udmLunghezza = " cm";
	private String udmPesoCibo = " g";
	private String udmPesoPersona = " kg";
	/**
	 * Last committed text of each measurement field, without its unit. aggiornaCalcolo refuses to
	 * compute while height, weight, neck or waist is empty.
	 */
	private String strAltezza = "";
	private String strPeso = "";
	private String strVita = "";
	private String strCollo = "";
	private String strFianchi = "";
	DialogInterface.OnClickListener dialogClickListener;
	private TextView textViewFianchi;
	TextView infoLoading;
	private LinearLayout linearLayoutInfoMenuDati;
	private LinearLayout linearLayoutInfoMenuPreferenze;
	private LinearLayout linearLayoutInfoMenuProgressi;
	private ImageView frecciaMenuDati;
	private ImageView frecciaMenuPreferenze;
	private ImageView frecciaMenuProgressi;

	/**
	 * Set by onPause; onResume then relaunches the activity.
	 */
	boolean forceInit;

	/**
	 * The constructor only builds the dialog listener. ur_temp is read only when a dialog button
	 * is pressed, and by then onCreate has assigned it.
	 */
	public Profilo_wizard() {

		dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				// Positive button: marks ur_temp for reload so the next onCreate skips
				// initTempValues and keeps the entered data, then relaunches this activity with
				// its own intent.
				case DialogInterface.BUTTON_POSITIVE:

					// Yes button clicked
			        ur_temp.setReload(true);
					
			        Intent intent = getIntent();
					// Calling finish before startActivity replaces this instance with a fresh one,
					// which onCreate rebuilds from scratch.
					finish();
					startActivity(intent);

					break;

				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.profilo_wizard);
		// ur holds the stored profile, and ur_temp is the staging area that every page writes into
		// and salvaProfilo persists. Both come from static factories that take this activity.
		ur = UserReferences.getUserReferences(this);
		ur_temp = UserReferences.getUserReferences_temp(this);
		resources = getResources();
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		config = getBaseContext().getResources().getConfiguration();
		linearLayoutOptionsPagina = (LinearLayout) findViewById(R.id.linearLayoutOptionsPagina);
		viewFlipperFadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
		viewFlipperFadeOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_out);

		// Each toolbar button gets its drawable, this activity as click listener, and the tag that
		// onClick switches on.
		save = new ImageView(this);
		save.setImageDrawable(resources
				.getDrawable(R.drawable.pulsante_menu_salva));
		save.setOnClickListener(this);
		save.setTag("Save");

		play = new ImageView(this);
		play.setImageDrawable(resources
				.getDrawable(R.drawable.pulsante_menu_play));
		play.setOnClickListener(this);
		play.setTag("Play");

		erase = new ImageView(this);
		erase.setImageDrawable(resources
				.getDrawable(R.drawable.pulsante_menu_cancella));
		erase.setOnClickListener(this);
		erase.setTag("Erase");

		activeUser = new ImageView(this);
		activeUser.setImageDrawable(resources
				.getDrawable(R.drawable.pulsante_menu_preferiti_unselected));
		activeUser.setOnClickListener(this);
		activeUser.setTag("ActiveUser");

		info = new ImageView(this);
		info.setImageDrawable(resources
				.getDrawable(R.drawable.pulsante_menu_info));
		info.setOnClickListener(this);
		info.setTag("Info");

		back = new ImageView(this);
		back.setImageDrawable(resources
				.getDrawable(R.drawable.pulsante_menu_back));
		back.setOnClickListener(this);
		back.setTag("Back");

		next = new ImageView(this);
		next.setImageDrawable(resources
				.getDrawable(R.drawable.pulsante_menu_next));
		next.setOnClickListener(this);
		next.setTag("Next");

		previous = new ImageView(this);
		previous.setImageDrawable(resources
				.getDrawable(R.drawable.pulsante_menu_previous));
		previous.setOnClickListener(this);
		previous.setTag("Previous");

		erase = new ImageView(this);
		erase = new ImageView(this);
		erase.setImageDrawable(resources
				.getDrawable(R.drawable.pulsante_menu_cancella));
		erase.setOnClickListener(this);
		erase.setTag("Erase");

		// Starts false so the first onResume after creation does not relaunch the activity.
		forceInit = false;

		// Listening on the fade-out gives a start and an end hook for every page flip;
		// onAnimationEnd does the per-page setup.
		viewFlipperFadeOutAnimation.setAnimationListener(this);
		viewFlipper.setOutAnimation(viewFlipperFadeOutAnimation);
		viewFlipper.setInAnimation(viewFlipperFadeInAnimation);
		databaseInteraction = DbInteraction.getDbInteraction(this);
		db = databaseInteraction.getWritableDatabase();

        // Only a relaunch requested through the dialog sets reload. Any other creation, including
        // the relaunch from onResume, calls initTempValues.
        if (ur_temp.isReload()){
        	// rimetto a false il campo  ur_temp.isReload, x il prox riutilizzo della vista
        	ur_temp.setReload(false);
        }else{
    		// reinizializzo i valori nella classe userReferenced_temp
        	ur_temp.initTempValues();
        }
        
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		arrayAttivita = new String[7];
		arrayAttivita[0] = this.getString(R.string.attivita11);
		arrayAttivita[1] = this.getString(R.string.attivita13);
		arrayAttivita[2] = this.getString(R.string.attivita15);
		arrayAttivita[3] = this.getString(R.string.attivita17);
		arrayAttivita[4] = this.getString(R.string.attivita19);
		arrayAttivita[5] = this.getString(R.string.attivita21);
		arrayAttivita[6] = this.getString(R.string.attivita23);
		// The sex labels are wrapped in their own adapter here, while the page itself switches sex
		// through impostaSesso and the image button.
		arraySesso = new String[2];
		arraySesso[0] = this.getString(R.string.testoSpinnerMaschio);
		arraySesso[1] = this.getString(R.string.testoSpinnerFemmina);
		spinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrayAttivita);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerArraySesso = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arraySesso);
		spinnerArraySesso
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// This call must come after the buttons above exist, because it adds them to the bar. With
		// page 0 it shows Back and Play.
		this.rebuildOptionsMenu();

		init = false;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Any pause marks the wizard to be rebuilt when it resumes.
		forceInit = true;

	}

	@Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // disable transition animations

    }
	
	
	
	@Override
	public void onResume() {
		super.onResume();

		// After a pause, the activity relaunches through its own intent, so the wizard reopens at
		// page 0 with fresh widgets. On first start forceInit is still false and nothing happens.
		if (forceInit) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Toggles one of three collapsible info sections, chosen by the id of the tapped header. Its
	 * arrow shows down while the section is hidden and up while it is shown; any other id does
	 * nothing.
	 */
	public void showInfo(View v) {

		if (v.getId() == R.id.linearLayoutMenuDati) {
			if (linearLayoutInfoMenuDati.getVisibility() == View.VISIBLE) {
				linearLayoutInfoMenuDati.setVisibility(View.GONE);
				frecciaMenuDati.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			} else {
				linearLayoutInfoMenuDati.setVisibility(View.VISIBLE);
				frecciaMenuDati.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_up_pic));
			}
		} else if (v.getId() == R.id.linearLayoutMenuPreferenze) {
			if (linearLayoutInfoMenuPreferenze.getVisibility() == View.VISIBLE) {
				linearLayoutInfoMenuPreferenze.setVisibility(View.GONE);
				frecciaMenuPreferenze.setImageDrawable(getResources()
						.getDrawable(R.drawable.arrow_down_pic));
			} else {
				linearLayoutInfoMenuPreferenze.setVisibility(View.VISIBLE);
				frecciaMenuPreferenze.setImageDrawable(getResources()
						.getDrawable(R.drawable.arrow_up_pic));
			}
		} else if (v.getId() == R.id.linearLayoutMenuProgressi) {
			if (linearLayoutInfoMenuProgressi.getVisibility() == View.VISIBLE) {
				linearLayoutInfoMenuProgressi.setVisibility(View.GONE);
				frecciaMenuProgressi.setImageDrawable(getResources()
						.getDrawable(R.drawable.arrow_down_pic));
			} else {
				linearLayoutInfoMenuProgressi.setVisibility(View.VISIBLE);
				frecciaMenuProgressi.setImageDrawable(getResources()
						.getDrawable(R.drawable.arrow_up_pic));
			}
		}

	}

	/**
	 * Adds the buttons for the current page: Back and Play on page 0, Previous, Info and Next on
	 * pages 1 to 4, and Previous, Erase and Save on page 5. The same ImageView instances are
	 * reused, and a view can have only one parent, so the bar is cleared before they are added
	 * again. Any other index leaves the bar empty.
	 */
	public void rebuildOptionsMenu() {
		linearLayoutOptionsPagina.removeAllViews();
		switch (viewFlipperActualChild) {

		case 0:

			this.linearLayoutOptionsPagina.removeAllViews();
			this.linearLayoutOptionsPagina.addView(back);
			this.linearLayoutOptionsPagina.addView(play);
			break;

		// nome

		case 1:

			this.linearLayoutOptionsPagina.removeAllViews();
			this.linearLayoutOptionsPagina.addView(previous);
			this.linearLayoutOptionsPagina.addView(info);
			this.linearLayoutOptionsPagina.addView(next);
			break;

		// valori comuni

		case 2:

			this.linearLayoutOptionsPagina.removeAllViews();
			this.linearLayoutOptionsPagina.addView(previous);
			this.linearLayoutOptionsPagina.addView(info);
			this.linearLayoutOptionsPagina.addView(next);
			break;

		// fabbisogno proteico

		case 3:
			this.linearLayoutOptionsPagina.removeAllViews();
			this.linearLayoutOptionsPagina.addView(previous);
			this.linearLayoutOptionsPagina.addView(info);
			this.linearLayoutOptionsPagina.addView(next);
			break;

		// distribuzione blocchi
		case 4:
			this.linearLayoutOptionsPagina.removeAllViews();
			this.linearLayoutOptionsPagina.addView(previous);
			this.linearLayoutOptionsPagina.addView(info);
			this.linearLayoutOptionsPagina.addView(next);
			break;

		// salva profilo
		case 5:
			this.linearLayoutOptionsPagina.removeAllViews();
			this.linearLayoutOptionsPagina.addView(previous);
			this.linearLayoutOptionsPagina.addView(erase);
			this.linearLayoutOptionsPagina.addView(save);
			break;

		}

	}

	/**
	 * Click handler named in the layout; it starts the wizard the same way Play does.
	 */
	public void cominciaWizard(View v) {
		gotoNextView();
	}

	/**
	 * Advances one page only when the current page passes controllaCampiVistaCorrente, and stages
	 * that page's values in ur_temp first. Page 0 always advances, page 3 jumps straight to page
	 * 5, and page 5 has no case, so nothing happens there.
	 */
	public void gotoNextView() {
		switch (viewFlipperActualChild) {


		case 0:	

			viewFlipperActualChild++;
			viewFlipper.setDisplayedChild(viewFlipperActualChild);
			rebuildOptionsMenu();
			break;


		case 1:

			if (controllaCampiVistaCorrente()) {
				viewFlipperActualChild++;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);
				rebuildOptionsMenu();
			}

			break;

		case 2:

			if (controllaCampiVistaCorrente()) {
				// Validation has just run aggiornaCalcolo and aggiornaBlocchi, so these fields
				// hold freshly parsed and derived values.
				ur_temp.setProfilo_sesso(profilo_sesso);
				ur_temp.setProfilo_vita(vita);
				ur_temp.setProfilo_collo(collo);
				ur_temp.setProfilo_fianchi(fianchi);
				ur_temp.setProfilo_altezza(altezza);
				ur_temp.setProfilo_peso(peso);
				ur_temp.setProfilo_percMassaMagra(percMassaMagra);
				ur_temp.setProfilo_pesoMassaMagra(pesoMassaMagra);
				ur_temp.setProfilo_tipoAttivita(profilo_tipoAttivita);

				viewFlipperActualChild++;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);
				rebuildOptionsMenu();
			}

			break;

		case 3:

			// Page 3 has no checks. It stages the block total and the lean mass, which the user
			// may have typed by hand, then moves to page 5 without passing through page 4.
			ur_temp.setProfilo_blocchiGiorno(blocchi);
			ur_temp.setProfilo_percMassaMagra(percMassaMagra);
			ur_temp.setProfilo_pesoMassaMagra(pesoMassaMagra);
			viewFlipperActualChild = 5;
			viewFlipper.setDisplayedChild(viewFlipperActualChild);
			rebuildOptionsMenu();
			break;

		case 4:

			if (controllaCampiVistaCorrente()) {

				// Reached only once blocchiResidui is 0, so these six counts add up to every
				// distributed block.
				ur_temp.setProfilo_blocchiM(blocchiM);
				ur_temp.setProfilo_blocchiSM(blocchiSM);
				ur_temp.setProfilo_blocchiP(blocchiP);
				ur_temp.setProfilo_blocchiSP(blocchiSP);
				ur_temp.setProfilo_blocchiC(blocchiC);
				ur_temp.setProfilo_blocchiSS(blocchiSS);

				viewFlipperActualChild++;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);
				rebuildOptionsMenu();
			}
			break;
		}

	}

	/**
	 * Steps back one page. Page 5 returns to 3 to mirror the forward jump, and page 0 has no case.
	 */
	public void gotoPrevView() {

		switch (viewFlipperActualChild) {

		case 1:

			viewFlipperActualChild--;
			viewFlipper.setDisplayedChild(viewFlipperActualChild);
			rebuildOptionsMenu();
			break;

		case 2:

			viewFlipperActualChild--;
			viewFlipper.setDisplayedChild(viewFlipperActualChild);
			rebuildOptionsMenu();
			break;

		case 3:
			viewFlipperActualChild--;
			viewFlipper.setDisplayedChild(viewFlipperActualChild);
			rebuildOptionsMenu();
			break;

		case 4:

			viewFlipperActualChild--;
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

	/**
	 * Handles both the system back key and the Back button. Page 0 closes the activity; every
	 * other page moves back without running any validation.
	 */
	private void handleBackButton() {
		switch (viewFlipperActualChild) {

		case 0:
			finish();
			break;

		case 1:

			viewFlipperActualChild = 0;
			viewFlipper.setDisplayedChild(viewFlipperActualChild);
			rebuildOptionsMenu();
			break;

		case 2:

			viewFlipperActualChild = 1;
			viewFlipper.setDisplayedChild(viewFlipperActualChild);
			rebuildOptionsMenu();
			break;

		default:
			gotoPrevView();
			break;

		}

	}

	/**
	 * Checks the current page. On failure it vibrates for one second and shows a message, except
	 * on page 4, which shows a message without vibrating; pages 0 and 3 always pass.
	 */
	private boolean controllaCampiVistaCorrente() {
		boolean result = true;
		switch (viewFlipperActualChild) {

		// nome

		case 1:

			String nomeInserito = editTextNome.getText().toString();

			// A blank name keeps the wizard on page 1.
			if (nomeInserito == null || nomeInserito.equals("")) {
				vibrator.vibrate(1000);
				showMessage(R.drawable.ic_menu_info,
						getString(R.string.testoInserisciNomeValido),
						"");
				result = false;
			}
			break;

		// valori comuni

		case 2:

			// Moving focus to the spinner makes the focused field lose focus. Its listener then
			// commits the typed text, turning an empty field into 0, and appends the unit again
			// before aggiornaCalcolo reads the fields.
			spinnerAttivita.requestFocus();

			if (!this.aggiornaCalcolo()) {
				vibrator.vibrate(1000);
				showMessage(R.drawable.ic_menu_info,
						getString(R.string.testoInserisciValoriValidi),
						"");
				result = false;

			}

			// aggiornaBlocchi runs even after a failed calculation, using the lean mass left from
			// before. It returns true on every path, so only aggiornaCalcolo can make this page
			// fail.
			if (!this.aggiornaBlocchi()) {
				result = false;

			}

			break;

		// fabbisogno proteico

		case 3:

			break;

		// distribuzione blocchi
		case 4:
			// Any block still in the pool keeps the wizard on page 4.
			if (blocchiResidui > 0) {

				showMessage(R.drawable.ic_menu_info,
						getString(R.string.testoProfiloBlocchiDaDistribuire),
						"");
				result = false;

			}

			break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		handleBackButton();
	}

	@Override
	public void onClick(View clickedView) {
		// Every view with this listener is one of the tagged buttons. The page switch handles the
		// page-specific buttons, and Back and Info are handled after it. On page 0, Back returns
		// early so handleBackButton does not also run below.
		String clickedViewName = clickedView.getTag().toString();

		if (clickedViewName != null) {

			switch (viewFlipperActualChild) {

			case 0:

				if (clickedViewName.equals("Back")) {
					
					handleBackButton();
					
					return;
				}
				
				if (clickedViewName.equals("Play")) {
					gotoNextView();
				}
				break;

			case 1:
				if (clickedViewName.equals("Next")) {
					gotoNextView();
				}
				if (clickedViewName.equals("Previous")) {
					gotoPrevView();
				}
				break;

			case 2:
				if (clickedViewName.equals("Next")) {
					gotoNextView();
				}
				if (clickedViewName.equals("Previous")) {
					gotoPrevView();
				}
				break;

			case 3:
				if (clickedViewName.equals("Next")) {
					gotoNextView();
				}
				if (clickedViewName.equals("Previous")) {
					gotoPrevView();
				}
				break;

			case 4:
				if (clickedViewName.equals("Next")) {
					gotoNextView();
				}
				if (clickedViewName.equals("Previous")) {
					gotoPrevView();
				}
				break;

			case 5:
				if (clickedViewName.equals("Previous")) {
					gotoPrevView();

				}
				if (clickedViewName.equals("Save")) {
					salvaProfilo();
				}
				// Erase on the last page leaves without saving.
				if (clickedViewName.equals("Erase")) {
					finish();
				}
				break;

			}

			// For pages 1 to 5, Back is not in the page switch and is handled here.
			if (clickedViewName.equals("Back")) {
				handleBackButton();
			}

			if (clickedViewName.equals("Info")) {
				InstructionsDialog();
			}

		}
	}

	/**
	 * Marks the staged profile active and lets ur_temp persist it. The activity result is 10 when
	 * saving succeeds and 0 when it fails, and the activity closes either way.
	 */
	private void salvaProfilo() {
		ur_temp.setActive(true);

		if (ur_temp.salvaProfilo())

		{
			setResult(10);
		} else {
			setResult(0);
		}
		finish();

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		switch (viewFlipperActualChild) {

		case 1:
			// devo rileggere da ur_temp, il ritorno sulla pagina dovuto a flip
			// indietro puo' esserci solo in 2 casi:
			// 1- arrivo dalla pagina precedente (flip indietro)
			// 2- arrivo dallo splash screen, tramite pulsante play (questo
			// forward/flip)
			editTextNome = (EditText) findViewById(R.id.editTextNome);
			editTextNome.setText(ur_temp.getProfilo_nome());

			editTextNome.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (init) {
						if (!hasFocus) {
							ur_temp.setProfilo_nome(editTextNome.getText()
									.toString());
						}
					}

				}
			});

			// The system spinner is filled and set from ur_temp, but it is hidden along with its
			// info row, so the user cannot change sm on this page.
			spinnerSM = (Spinner) findViewById(R.id.spinnerSM);

			arraySistemiSupportati = new String[2]; 
			arraySistemiSupportati[0] = resources.getString(R.string.testoSI); 
			arraySistemiSupportati[1] = resources.getString(R.string.testoEU); 
			spinnerArrayAdapterSistemi = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arraySistemiSupportati);
			spinnerArrayAdapterSistemi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerSM.setAdapter(spinnerArrayAdapterSistemi);			
			sm = ur_temp.getProfilo_sm();
			spinnerSM.setSelection(sm);
			spinnerSM.setVisibility(View.GONE);
			TextView textViewInfoRiga3 = (TextView)findViewById(R.id.textViewInfoRiga3);
			textViewInfoRiga3.setVisibility(View.GONE);
			

			// Only from here on do the name listener and the spinners react to input.
			init = true;
			break;

		case 2:

		
			// The units follow sm: 0 gives cm, g and kg; any other value gives the apostrophe and
			// oz suffixes.
			if (sm == 0) {
				udmLunghezza = " cm";
				udmPesoCibo = " g";
				udmPesoPersona = " kg";
			} else {
				udmLunghezza = " '";
				udmPesoCibo = " oz";
				udmPesoPersona = " oz";
			}


			
			// IDENTIFICO I VARI CAMPI DI IMPUT
			imageButtonSesso = (ImageButton) findViewById(R.id.imageButtonSesso);
			spinnerAttivita = (Spinner) findViewById(R.id.spinnerAttivita);
			spinnerAttivita.setAdapter(spinnerArrayAdapter);
			spinnerAttivita.setTag("spinnerAttivita");
			spinnerAttivita.setSelection(ur_temp.getProfilo_tipoAttivita());
			spinnerAttivita.setOnItemSelectedListener(this);

			editTextAltezza = (EditText) findViewById(R.id.editTextAltezza);
			editTextVita = (EditText) findViewById(R.id.editTextVita);
			editTextCollo = (EditText) findViewById(R.id.editTextCollo);
			editTextFianchi = (EditText) findViewById(R.id.editTextFianchi);
			editTextPeso = (EditText) findViewById(R.id.editTextPeso);

			textViewFianchi = (TextView) findViewById(R.id.textViewFianchi);

			// gestione selezione e perdita focus, degli editField
			altezza = ur_temp.getProfilo_altezza();
			strAltezza = altezza + "";

			if (editTextAltezza == null || strAltezza == null
					|| this.udmLunghezza == null) {
				System.out.println("bioparco");
			}
			editTextAltezza.setText(strAltezza + this.udmLunghezza);
			editTextAltezza
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							if (init) {
								if (hasFocus) {
									editTextAltezza
											.setText(editTextAltezza.getText()
													.toString()
													.replace(udmLunghezza, ""));
								} else {
									strAltezza = editTextAltezza.getText()
											.toString();
									if (strAltezza.equals("")) {
										strAltezza = "0";
									}
									editTextAltezza.setText(strAltezza
											+ udmLunghezza);

								}
								editTextAltezza.selectAll();

							}

						}
					});

			vita = ur_temp.getProfilo_vita();
			strVita = vita + "";

			if (editTextVita == null || strVita == null
					|| this.udmLunghezza == null) {
				System.out.println("bioparco");
			}
			editTextVita.setText(strVita + this.udmLunghezza);
			editTextVita
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							if (init) {

								if (hasFocus) {
									editTextVita
											.setText(editTextVita.getText()
													.toString()
													.replace(udmLunghezza, ""));
								} else {
									strVita = editTextVita.getText().toString();
									if (strVita.equals("")) {
										strVita = "0";
									}
									editTextVita.setText(strVita + udmLunghezza);
								}
								editTextVita.selectAll();
							}
						}
					});

			
			collo = ur_temp.getProfilo_collo();
			strCollo = collo + "";

			if (editTextCollo == null || strCollo == null
					|| this.udmLunghezza == null) {
				System.out.println("bioparco");
			}
			editTextCollo.setText(strCollo + this.udmLunghezza);
			editTextCollo
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							if (init) {

								if (hasFocus) {
									editTextCollo
											.setText(editTextCollo.getText()
													.toString()
													.replace(udmLunghezza, ""));
								} else {
									strCollo = editTextCollo.getText()
											.toString();
									if (strCollo.equals("")) {
										strCollo = "0";
									}
									editTextCollo.setText(strCollo
											+ udmLunghezza);
								}
								editTextCollo.selectAll();
							}
						}
					});
			
			// The hip field is filled for both sexes; gestisciGraficaSesso hides it when
			// profilo_sesso is 1.
			fianchi = ur_temp.getProfilo_fianchi();
			strFianchi = fianchi + "";
			editTextFianchi.setText(strFianchi + this.udmLunghezza);
			editTextFianchi
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							if (init) {
								if (hasFocus) {
									editTextFianchi.setText(editTextFianchi
											.getText().toString()
											.replace(udmLunghezza, ""));
								} else {
									strFianchi = editTextFianchi.getText()
											.toString();
									if (strFianchi.equals("")) {
										strFianchi = "0";
									}
									editTextFianchi.setText(strFianchi
											+ udmLunghezza);

								}
								editTextFianchi.selectAll();
							}
						}
					});
			
			// peso is a float, so the text reads like 80.0 kg.
			peso = ur_temp.getProfilo_peso();
			strPeso = peso + "";
			editTextPeso.setText(strPeso + this.udmPesoPersona);
			editTextPeso
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							if (init) {
								if (hasFocus) {
									editTextPeso.setText(editTextPeso.getText()
											.toString()
											.replace(udmPesoPersona, ""));
								} else {
									strPeso = editTextPeso.getText().toString();
									if (strPeso.equals("")) {
										strPeso = "0";
									}
									editTextPeso.setText(strPeso
											+ udmPesoPersona);

								}
								editTextPeso.selectAll();

							}
						}
					});

			// Sex is restored from ur_temp, and the drawable and hip visibility are set to match
			// before init is turned on.
			profilo_sesso = ur_temp.getProfilo_sesso();
			gestisciGraficaSesso();

			init = true;
			break;

		case 3:

			// Page 3 shows the results of the last calculation run on page 2. Only the lean-mass
			// field can be edited; the other fields are display only.
			editTextMassaMagra = (EditText) findViewById(R.id.editTextMassaMagra);
			editTextIAF = (EditText) findViewById(R.id.editTextIAF);
			editTextFabbisognoProteico = (EditText) findViewById(R.id.editTextFabbisognoProteico);
			editTextRapportoBlkPCG = (EditText) findViewById(R.id.editTextRapportoBlkPCG);
			editTextRapportoPesoPCG = (EditText) findViewById(R.id.editTextRapportoPesoPCG);

			editTextMassaMagra.setEnabled(true);
			editTextIAF.setEnabled(false);
			editTextFabbisognoProteico.setEnabled(false);
			editTextRapportoBlkPCG.setEnabled(false);
			editTextRapportoPesoPCG.setEnabled(false);

			// se in arrivo dalla pagina precedente, ovviamente questi valori
			// non saranno zero
			// se in arrivo dallo splash screen, li inizializzo, in quanto
			// editabili
			// dall'utente

			editTextMassaMagra.setText(df_2dec.format(pesoMassaMagra)
					+ udmPesoPersona);
			editTextIAF.setText(df_1dec.format(indiceAttivita));
			editTextFabbisognoProteico.setText(df_2dec
					.format(grammiFabbisognoProteico) + udmPesoCibo);
			// The ratio line repeats blocchi three times, once per macronutrient. The gram line
			// shows 7, 9 and either 1.5 or 3 grams per block, as computed in aggiornaBlocchi.
			editTextRapportoBlkPCG.setText(blocchi + " : " + blocchi + " : "
					+ blocchi);
			editTextRapportoPesoPCG.setText(df_2dec.format(grammiProteine)
					+ udmPesoCibo + " : "
					+ df_2dec.format(grammiCarboidrati) + udmPesoCibo + " : "
					+ df_2dec.format(grammiGrassi) + udmPesoCibo);

			editTextMassaMagra
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							if (init) {
								if (hasFocus) {
									editTextMassaMagra.setText(editTextMassaMagra
											.getText().toString().replace(udmPesoPersona, ""));
								} else {

									// The bare lean-mass text goes into strPeso, the same field
									// the weight input uses, and is shown again with the weight
									// unit. The value itself takes effect only through
									// aggiornaCalcoloMan.
									strPeso = editTextMassaMagra.getText()
											.toString();
									if (strPeso.equals("")) {
										strPeso = "0";
									}
									editTextMassaMagra.setText(strPeso + udmPesoPersona);

								}
								editTextMassaMagra.selectAll();
							}
						}
					});

			break;

		case 4:

			editTextBlocchiM = (EditText) findViewById(R.id.editTextBlocchiM);
			editTextBlocchiSM = (EditText) findViewById(R.id.editTextBlocchiSM);
			editTextBlocchiP = (EditText) findViewById(R.id.editTextBlocchiP);
			editTextBlocchiSP = (EditText) findViewById(R.id.editTextBlocchiSP);
			editTextBlocchiC = (EditText) findViewById(R.id.editTextBlocchiC);
			editTextBlocchiSS = (EditText) findViewById(R.id.editTextBlocchiSS);
			editTextTotBlocchi = (EditText) findViewById(R.id.editTextTotBlocchi);

			checkBoxM = (CheckBox) findViewById(R.id.checkBoxM);
			checkBoxSM = (CheckBox) findViewById(R.id.checkBoxSM);
			checkBoxP = (CheckBox) findViewById(R.id.checkBoxP);
			checkBoxSP = (CheckBox) findViewById(R.id.checkBoxSP);
			checkBoxC = (CheckBox) findViewById(R.id.checkBoxC);
			checkBoxSS = (CheckBox) findViewById(R.id.checkBoxSS);

			editTextBlocchiM.setEnabled(false);
			editTextBlocchiSM.setEnabled(false);
			editTextBlocchiP.setEnabled(false);
			editTextBlocchiSP.setEnabled(false);
			editTextBlocchiC.setEnabled(false);
			editTextBlocchiSS.setEnabled(false);
			editTextTotBlocchi.setEnabled(false);

			// The pool first holds the whole total; it is zeroed after the table, because each
			// table row hands out every block.
			blocchiResidui = blocchi;
			editTextTotBlocchi.setText(blocchi + "");

			// distribuzione predefinita dei blocchi tra i pasti, in base al totale
			switch (blocchi) {
			case 11:
				blocchiM = 3;
				blocchiSM = 1;
				blocchiP = 3;
				blocchiSP = 1;
				blocchiC = 3;
				blocchiSS = 0;
				break;
			case 12:
				blocchiM = 3;
				blocchiSM = 1;
				blocchiP = 3;
				blocchiSP = 1;
				blocchiC = 3;
				blocchiSS = 1;
				break;

			case 13:
				blocchiM = 3;
				blocchiSM = 2;
				blocchiP = 3;
				blocchiSP = 1;
				blocchiC = 3;
				blocchiSS = 1;
				break;

			case 14:
				blocchiM = 3;
				blocchiSM = 2;
				blocchiP = 3;
				blocchiSP = 2;
				blocchiC = 3;
				blocchiSS = 1;
				break;

			case 15:
				blocchiM = 3;
				blocchiSM = 2;
				blocchiP = 3;
				blocchiSP = 2;
				blocchiC = 3;
				blocchiSS = 2;
				break;

			case 16:
				blocchiM = 3;
				blocchiSM = 3;
				blocchiP = 3;
				blocchiSP = 2;
				blocchiC = 3;
				blocchiSS = 2;
				break;

			case 17:
				blocchiM = 3;
				blocchiSM = 3;
				blocchiP = 3;
				blocchiSP = 3;
				blocchiC = 3;
				blocchiSS = 2;
				break;

			case 18:
				blocchiM = 3;
				blocchiSM = 3;
				blocchiP = 3;
				blocchiSP = 3;
				blocchiC = 3;
				blocchiSS = 3;
				break;

			case 19:
				blocchiM = 4;
				blocchiSM = 3;
				blocchiP = 3;
				blocchiSP = 3;
				blocchiC = 3;
				blocchiSS = 3;
				break;

			case 20:
				blocchiM = 4;
				blocchiSM = 3;
				blocchiP = 4;
				blocchiSP = 3;
				blocchiC = 3;
				blocchiSS = 3;
				break;

			case 21:
				blocchiM = 4;
				blocchiSM = 3;
				blocchiP = 4;
				blocchiSP = 3;
				blocchiC = 4;
				blocchiSS = 3;
				break;

			case 22:
				blocchiM = 4;
				blocchiSM = 4;
				blocchiP = 4;
				blocchiSP = 3;
				blocchiC = 4;
				blocchiSS = 3;
				break;

			case 23:
				blocchiM = 4;
				blocchiSM = 4;
				blocchiP = 4;
				blocchiSP = 4;
				blocchiC = 4;
				blocchiSS = 3;
				break;

			case 24:
				blocchiM = 4;
				blocchiSM = 4;
				blocchiP = 4;
				blocchiSP = 4;
				blocchiC = 4;
				blocchiSS = 4;
				break;

			case 25:
				blocchiM = 5;
				blocchiSM = 4;
				blocchiP = 4;
				blocchiSP = 4;
				blocchiC = 4;
				blocchiSS = 4;
				break;

			case 26:
				blocchiM = 5;
				blocchiSM = 4;
				blocchiP = 5;
				blocchiSP = 4;
				blocchiC = 4;
				blocchiSS = 4;
				break;

			case 27:
				blocchiM = 5;
				blocchiSM = 4;
				blocchiP = 5;
				blocchiSP = 4;
				blocchiC = 5;
				blocchiSS = 4;
				break;

			case 28:
				blocchiM = 5;
				blocchiSM = 5;
				blocchiP = 5;
				blocchiSP = 4;
				blocchiC = 5;
				blocchiSS = 4;
				break;

			case 29:
				blocchiM = 5;
				blocchiSM = 5;
				blocchiP = 5;
				blocchiSP = 5;
				blocchiC = 5;
				blocchiSS = 4;
				break;

			case 30:
				blocchiM = 5;
				blocchiSM = 5;
				blocchiP = 5;
				blocchiSP = 5;
				blocchiC = 5;
				blocchiSS = 5;
				break;

			}

			blocchiResidui = 0;

			editTextBlocchiM.setText(blocchiM + "");
			editTextBlocchiSM.setText(blocchiSM + "");
			editTextBlocchiP.setText(blocchiP + "");
			editTextBlocchiSP.setText(blocchiSP + "");
			editTextBlocchiC.setText(blocchiC + "");
			editTextBlocchiSS.setText(blocchiSS + "");

			// All meals start enabled; unchecking one in abilitaDisabilitaPasto frees its blocks.
			checkBoxM.setChecked(true);
			checkBoxSM.setChecked(true);
			checkBoxP.setChecked(true);
			checkBoxSP.setChecked(true);
			checkBoxC.setChecked(true);
			checkBoxSS.setChecked(true);

			break;

		}

	}

	/**
	 * Unchecking a meal returns its blocks to the pool and sets the meal to 0; for example, with M
	 * at 3 and the pool at 0, unchecking M leaves the pool at 3 and M at 0. Checking it again
	 * changes no counts, so the blocks have to be added back with the plus buttons.
	 */
	public void abilitaDisabilitaPasto(View v) {

		if (v.getId() == R.id.checkBoxM) {
			if (!checkBoxM.isChecked()) {
				blocchiResidui += blocchiM;
				blocchiM = 0;
			}
		} else if (v.getId() == R.id.checkBoxSM) {
			if (!checkBoxSM.isChecked()) {
				blocchiResidui += blocchiSM;
				blocchiSM = 0;

			}
		} else if (v.getId() == R.id.checkBoxP) {
			if (!checkBoxP.isChecked()) {
				blocchiResidui += blocchiP;
				blocchiP = 0;

			}

		} else if (v.getId() == R.id.checkBoxSP) {
			if (!checkBoxSP.isChecked()) {
				blocchiResidui += blocchiSP;
				blocchiSP = 0;

			}

		} else if (v.getId() == R.id.checkBoxC) {
			if (!checkBoxC.isChecked()) {
				blocchiResidui += blocchiC;
				blocchiC = 0;
			}

		} else if (v.getId() == R.id.checkBoxSS) {
			if (!checkBoxSS.isChecked()) {
				blocchiResidui += blocchiSS;
				blocchiSS = 0;
			}

		}

		editTextBlocchiM.setText(blocchiM + "");
		editTextBlocchiSM.setText(blocchiSM + "");
		editTextBlocchiP.setText(blocchiP + "");
		editTextBlocchiSP.setText(blocchiSP + "");
		editTextBlocchiC.setText(blocchiC + "");
		editTextBlocchiSS.setText(blocchiSS + "");
	}

	/**
	 * A plus button moves one block from the pool to its meal only when the pool holds at least 1.
	 * A minus button moves one block back only when the meal holds at least 1, so no count goes
	 * negative. For example, with the pool at 2 and M at 3, plus M leaves the pool at 1 and M at
	 * 4. The buttons work whatever the meal's checkbox state.
	 */
	public void aggiungiRimuoviBlocchi(View v) {

		if (v.getId() == R.id.buttonAggiungiBM) {
			if (blocchiResidui - 1 >= 0) {
				blocchiResidui--;
				blocchiM++;
			}
		} else if (v.getId() == R.id.buttonAggiungiBSM) {
			if (blocchiResidui - 1 >= 0) {
				blocchiResidui--;
				blocchiSM++;

			}
		} else if (v.getId() == R.id.buttonAggiungiBP) {
			if (blocchiResidui - 1 >= 0) {
				blocchiResidui--;
				blocchiP++;
			}

		} else if (v.getId() == R.id.buttonAggiungiBSP) {
			if (blocchiResidui - 1 >= 0) {
				blocchiResidui--;
				blocchiSP++;
			}

		} else if (v.getId() == R.id.buttonAggiungiBC) {
			if (blocchiResidui - 1 >= 0) {
				blocchiResidui--;
				blocchiC++;
			}

		} else if (v.getId() == R.id.buttonAggiungiBSS) {
			if (blocchiResidui - 1 >= 0) {
				blocchiResidui--;
				blocchiSS++;
			}

		} else if (v.getId() == R.id.buttonSottraiBM) {

			if (blocchiM - 1 >= 0) {
				blocchiResidui++;
				blocchiM--;
			}
		} else if (v.getId() == R.id.buttonSottraiBSM) {
			if (blocchiSM - 1 >= 0) {
				blocchiResidui++;
				blocchiSM--;

			}
		} else if (v.getId() == R.id.buttonSottraiBP) {
			if (blocchiP - 1 >= 0) {
				blocchiResidui++;
				blocchiP--;
			}

		} else if (v.getId() == R.id.buttonSottraiBSP) {
			if (blocchiSP - 1 >= 0) {
				blocchiResidui++;
				blocchiSP--;
			}

		} else if (v.getId() == R.id.buttonSottraiBC) {
			if (blocchiC - 1 >= 0) {
				blocchiResidui++;
				blocchiC--;
			}

		} else if (v.getId() == R.id.buttonSottraiBSS) {
			if (blocchiSS - 1 >= 0) {
				blocchiResidui++;
				blocchiSS--;
			}

		}
		// All six fields are rewritten after every press.
		editTextBlocchiM.setText(blocchiM + "");
		editTextBlocchiSM.setText(blocchiSM + "");
		editTextBlocchiP.setText(blocchiP + "");
		editTextBlocchiSP.setText(blocchiSP + "");
		editTextBlocchiC.setText(blocchiC + "");
		editTextBlocchiSS.setText(blocchiSS + "");

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Clearing init when each flip starts stops the old page's listeners from treating focus
		// loss during the fade as an edit.
		init = false;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int pos,
			long id)

	{
		// Selections are ignored while init is false, that is, during a page flip.
		if (init) {
			if (spinner.getId() == R.id.spinnerAttivita) {
				profilo_tipoAttivita = pos;
				// Position p gives index 1.1 + 0.2·p, so position 2 gives 1.5 and position 6 gives
				// 2.3.
				indiceAttivita = 1.1 + pos * 0.2;
			}

			if (spinner.getId() == R.id.spinnerSM) {				
				sm = pos;
				// The system choice is written straight to ur_temp, while the activity choice is
				// staged only when page 2 is left.
				ur_temp.setProfilo_sm(sm);
			}
			
		}

	}

	public void refreshView (View v) {
		
	}
	
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}



	private boolean aggiornaBlocchi() {
		boolean result = true;

		// Worked example: lean mass 65.3 with index 1.5 gives 97.95 g of protein, or 13.99 blocks,
		// so blocchi is 13. That yields 91 g of protein, 117 g of carbohydrate, and fat of 1.5·13
		// = 19.5, truncated to 19 g.
		grammiFabbisognoProteico = pesoMassaMagra * indiceAttivita;
		blocchiFabbisognoProteico = grammiFabbisognoProteico / 7.0;

		blocchi = new Double(blocchiFabbisognoProteico).intValue();

		// intValue truncates, so 13.99 becomes 13; Math.max then raises anything under 11 to 11.
		blocchi = Math.max(11, new Double(blocchiFabbisognoProteico)
				.intValue());

		grammiProteine = new Double(blocchi * 7).intValue();
		grammiCarboidrati = new Double(blocchi * 9).intValue();
		// Indices of 1.9 and above, which are spinner positions 4 to 6, double the fat grams per
		// block.
		if (indiceAttivita >= 1.9) {
			grammiGrassi = new Double(blocchi * 3).intValue();
		} else {

			grammiGrassi = new Double(1.5 * blocchi).intValue();
		}
		return result;
	}

	/**
	 * Syncs the sex image and the hip row with profilo_sesso. For 0, the hip field is also
	 * refilled from strFianchi with the length unit.
	 */
	public void gestisciGraficaSesso() {

		if (profilo_sesso == 0) {
			imageButtonSesso.setImageDrawable(this.resources
					.getDrawable(R.drawable.female_selected));
			editTextFianchi.setVisibility(View.VISIBLE);
			textViewFianchi.setVisibility(View.VISIBLE);
			editTextFianchi.setText(strFianchi + udmLunghezza);
		} else {
			imageButtonSesso.setImageDrawable(this.resources
					.getDrawable(R.drawable.male_selected));
			editTextFianchi.setVisibility(View.GONE);
			textViewFianchi.setVisibility(View.GONE);
		}

	}

	/**
	 * Image-button handler that flips profilo_sesso between 0 and 1 and redraws the page.
	 */
	public void impostaSesso(View v) {
		if (profilo_sesso == 0) {
			profilo_sesso = 1;
		} else {
			profilo_sesso = 0;
		}
		gestisciGraficaSesso();
	}

	public void aggiornaCalcoloMan(View v) {
		// se si ha l'accortezza di inserire PESO e MASSA MAGRA, tutto il resto
		// delle variabili e' automaticamente settato.
		String strValManMassaMagra = editTextMassaMagra.getText()
				.toString();
		// The unit is dropped, and a comma becomes a dot so that text formatted in a comma locale
		// parses as a float.
		strValManMassaMagra = strValManMassaMagra
				.replace(udmPesoPersona, "").replace(",", ".");

		if (!StaticUtility.isParsableToFloat(strValManMassaMagra)) {
			vibrator.vibrate(1000);
			showMessage(
					R.drawable.ic_menu_info,
					getString(R.string.testoInserisciValoreMassaMagraValido),
					"");
		} else {

			float pesoMassaMagraTemp = Float.parseFloat(strValManMassaMagra);
			// ora controllo che non sia superiore al PESO
			if (pesoMassaMagraTemp > peso) {
				vibrator.vibrate(1000);
				showMessage(
						R.drawable.ic_menu_info,
						getString(R.string.testoMassaMagraMaggiorePeso),
						"");
			} else {

				pesoMassaMagra = pesoMassaMagraTemp;
				// For example, a weight of 80 with 60 typed in gives 75% lean and 25% fat. The
				// blocks are then recomputed and every field on page 3 is refreshed.
				percMassaMagra = pesoMassaMagra / peso * 100;
				percMassaGrassa = 100 - percMassaMagra;
				aggiornaBlocchi();

				// riaggiorno i valori che ho ricalcolato
				editTextMassaMagra.setText(df_2dec.format(pesoMassaMagra)
						+ udmPesoPersona);
				editTextIAF.setText(df_1dec.format(indiceAttivita));
				editTextFabbisognoProteico.setText(df_2dec
						.format(grammiFabbisognoProteico) + udmPesoCibo);
				editTextRapportoBlkPCG.setText(blocchi + " : " + blocchi
						+ " : " + blocchi);
				editTextRapportoPesoPCG.setText(df_2dec.format(grammiProteine)
						+ udmPesoCibo + " : "
						+ df_2dec.format(grammiCarboidrati) + udmPesoCibo
						+ " : " + df_2dec.format(grammiGrassi) + udmPesoCibo);

			}
		}
	}

	// calcolare massa magra, partendo da altezza vita collo altezza
	// peso e sesso biologico.
	// in pratica servono altezza, vita e collo per determinare massa grassa e
	// quindi per differenza massa magra

	public boolean aggiornaCalcolo() {

		// Parses the height, weight, neck and waist fields, and the hips for profilo_sesso 0. It
		// then applies the Navy formula, fat % = 495 / density − 450. It returns false and zeroes
		// both percentages when any value is missing or not positive, or when the result is
		// negative.
		boolean risultatoValido = true;

		percMassaGrassa = 0;
		percMassaMagra = 0;

		// The stored strings are checked first; they are set when the page is filled and whenever
		// a field loses focus.
		if (strAltezza.length() == 0 || strPeso.length() == 0
				|| strCollo.length() == 0 || strVita.length() == 0) {
			percMassaMagra = 0;
			percMassaGrassa = 0;
			risultatoValido = false;

		} else {
			// ATTENZIONE: questi valori sono ANCORA DI TIPO STRINGA!!!

			// ricevo le stringhe dagli edit corrispondenti, e considero solo la
			// parte "numerica"
			strAltezza = editTextAltezza.getText().toString()
					.replace(udmLunghezza, "");
			strPeso = editTextPeso.getText().toString()
					.replace(udmPesoPersona, "");
			strCollo = editTextCollo.getText().toString()
					.replace(udmLunghezza, "");
			strVita = (editTextVita.getText().toString()
					.replace(udmLunghezza, ""));
			// Integer.parseInt throws NumberFormatException on text such as 175.5. Nothing here
			// catches it.
			altezza = strAltezza.length() > 0 ? Integer.parseInt(strAltezza)
					: 0;
			peso = strPeso.length() > 0 ? Float.parseFloat(strPeso) : 0;
			collo = strCollo.length() > 0 ? Integer.parseInt(strCollo) : 0;
			vita = strVita.length() > 0 ? Integer.parseInt(strVita) : 0;

			// uomini
			if (profilo_sesso == 1) {
				if (altezza <= 0 || vita <= 0 || collo <= 0 || vita - collo <= 0) {
					percMassaMagra = 0;
					percMassaGrassa = 0;
					risultatoValido = false;
				} else {
					// Example: waist 90, neck 40 and height 180 give a density of 1.0324 −
					// 0.19077·log10(50) + 0.15456·log10(180) ≈ 1.0569. That is 495 / 1.0569 − 450
					// ≈ 18.37% fat; with weight 80, lean mass is about 65.3.
					percMassaGrassa = 1.0324 - 0.19077
							* Math.log10(vita - collo) + 0.15456
							* Math.log10(altezza);
					// utilizzo il metodo NAVY-METHOD
					percMassaGrassa = 495 / percMassaGrassa;
					percMassaGrassa -= 450;
					// A density above 1.1 gives a negative result, since 495 / 1.1 = 450, and the
					// input is rejected.
					if (percMassaGrassa < 0) {
						percMassaMagra = 0;
						percMassaGrassa = 0;
						risultatoValido = false;
					} else {
						percMassaMagra = 100 - percMassaGrassa;
						pesoMassaMagra = peso * percMassaMagra / 100;
					}
				}

				// donne
			} else {
				// Hips are read only on this branch, and density uses log10 of waist + hips −
				// neck.
				strFianchi = editTextFianchi.getText().toString()
						.replace(udmLunghezza, "");
				fianchi = strFianchi.length() > 0 ? Integer
						.parseInt(strFianchi) : 0;

				if (fianchi <= 0 || altezza <= 0 || vita <= 0 || collo <= 0
						|| vita + fianchi - collo <= 0) {
					percMassaMagra = 0;
					percMassaGrassa = 0;
					risultatoValido = false;

				} else {

					// Example: waist 70, hips 95, neck 32 and height 165 give a density of about
					// 1.0424, which is 495 / 1.0424 − 450 ≈ 24.86% fat.
					percMassaGrassa = 1.29579 - 0.35004
							* Math.log10(vita + fianchi - collo) + 0.22100
							* Math.log10(altezza);
					// utilizzo il metodo NAVY-METHOD
					percMassaGrassa = 495 / percMassaGrassa;
					percMassaGrassa -= 450;
					if (percMassaGrassa < 0) {
						percMassaMagra = 0;
						percMassaGrassa = 0;
						risultatoValido = false;
					} else {
						percMassaMagra = 100 - percMassaGrassa;
						pesoMassaMagra = peso * percMassaMagra / 100;
					}
				}

			}

		}

		return risultatoValido;
	}

	private ArrayAdapter<String> spinnerArraySesso;
	private String[] arraySesso;

	/**
	 * Builds an alert with a fixed info icon, the given message and the given title. show()
	 * returns at once, so callers carry on, for example returning false, while the dialog stays
	 * open.
	 */
	private void showMessage(int iconId, String content, String title) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_menu_info);
		ad.setMessage(content);
		ad.setTitle(title);
		ad.show();
	}

	/**
	 * Shows help for the current page: text alerts on pages 1 and 3, and a dialog with a custom
	 * layout on page 2. Pages 0, 4 and 5 show nothing.
	 */
	public void InstructionsDialog() {
		AlertDialog.Builder ad;
		ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_menu_info);
		ad.setTitle(getString(R.string.testoMenuIstruzioni));
		Dialog dialog;
		switch (viewFlipperActualChild) {
		// nome
		case 1:

			ad.setMessage(this.getResources().getString(
					R.string.contextInfoProfiloWizardNome));

			ad.show();

			break;

		// valori comuni

		case 2:

			dialog = new Dialog(this);
			dialog.setContentView(R.layout.alert_dialog_misure);
			dialog.show();

			break;

		// fabbisogno proteico

		case 3:

			ad.setMessage(this.getResources().getString(
					R.string.contextInfoProfiloWizardFabbisogno));

			ad.show();

			break;

		}

	}

}
