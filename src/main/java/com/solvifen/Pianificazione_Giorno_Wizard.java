/*
 * Runs a three-step wizard that plans one day of meals and saves it to the menu table. A
 * ViewFlipper holds the steps, and viewFlipperActualChild records the current one. That index
 * decides which toolbar buttons rebuildOptionsMenu shows, which click tags onClick acts on, and
 * which views onAnimationEnd binds. On step 1 the user picks meals from a localized, filterable
 * database list. Entering step 2 loads each picked meal and its ingredients into
 * elencoPastiGiorno, and aggiornaDati draws them with colour-coded totals. Edits go through a
 * managed dialog keyed by strIdRefPastoClickato, and salvaPianificazione inserts the time-sorted
 * plan and finishes with result 1, or 0 if the insert fails.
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
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the click listener for every toolbar ImageView, the listener of the fade-out animation,
 * and the text watcher of the meal search field; its DialogInterface.OnClickListener method is
 * empty.
 */
public class Pianificazione_Giorno_Wizard extends FragmentActivity implements View.OnClickListener,
        Animation.AnimationListener, android.text.TextWatcher, android.content.DialogInterface.OnClickListener {

    Dialog dialog;
    LayoutInflater vi;
    private DbInteraction databaseInteraction;
    private SQLiteDatabase db;
    private LinearLayout linearLayoutOptionsPagina;
    private ImageView save, play,
            erase, exit,
            filter, info,
            back, next, previous;
    /**
     * Index of the displayed wizard step: 0 intro, 1 meal selection, 2 distribution over the day.
     * Every navigation method sets it before calling setDisplayedChild so the two stay in step.
     */
    private int viewFlipperActualChild;
    LinearLayout linearLayoutListaPasti;
    LinearLayout linearLayoutIndicazioniProteine, linearLayoutIndicazioniCarboidrati,
            linearLayoutIndicazioniGrassi, linearLayoutInfoBlocchi;

    TextView textViewBlocchiProteine, textViewBlocchiCarboidrati, textViewBlocchiGrassi;
    TextView textViewInfoBlocchi;
    /**
     * Formats block counts with at most two decimals, e.g. 2.5 gives "2.5" and 3.0 gives "3"; it
     * uses the default locale, so the separator may be a comma, which is why values read back
     * replace "," with "." before parsing.
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    private DecimalFormat dfOre = new DecimalFormat("##");

    /**
     * Latest cursor from ricaricaListaPasti, also held by the adapter; aggiungiPasto and
     * sottraiPasto requery it and onDestroy closes it.
     */
    private Cursor cursor;
    private DialogModificaPastoPianificazione.Builder customBuilder;
    ListView listViewPasti;
    EditText editTextRicercaPasto;
    private AdapterPerListaPasti cursorAdapterPerListaPasti;
    /**
     * An empty string means no name filter in ricaricaListaPasti.
     */
    String testoFiltroRicerca = "";
    long idCategoriaSelezionata = -1L;
    ViewFlipper viewFlipper;
    private Animation viewFlipperFadeInAnimation, viewFlipperFadeOutAnimation;
    UserReferences ur;
    /**
     * The day being planned; its block target comes from the profile in onCreate and it is filled
     * each time step 2 is entered.
     */
    ElencoPastiGiorno elencoPastiGiorno;
    /**
     * Meal ids as strings, repeated when a meal was picked more than once, so each repetition
     * becomes its own Pasto.
     */
    ArrayList<String> pastiSelezionati;
    Resources r;

    /**
     * Order matters here: the layout must be set before findViewById, and the user data must be
     * loaded before the profile block target and unit setting are read.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pianificazione_giorno_wizard);
        ur = UserReferences.getUserReferences(this);
        ur.caricaDatiUtenteAttivo();
        r = getResources();
        linearLayoutOptionsPagina = (LinearLayout) findViewById(R.id.linearLayoutOptionsPagina);
        databaseInteraction = DbInteraction.getDbInteraction(this);
        db = databaseInteraction.getWritableDatabase();
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperWizard);
        viewFlipperFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        viewFlipperFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Only the fade-out animation gets the listener, so onAnimationEnd runs once per step
        // change. By then viewFlipperActualChild already holds the new step, so the views of the
        // step being shown get bound.
        viewFlipperFadeOutAnimation.setAnimationListener(this);
        viewFlipper.setOutAnimation(viewFlipperFadeOutAnimation);
        viewFlipper.setInAnimation(viewFlipperFadeInAnimation);
        vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // The day's block target is set from the active profile before any meal is added.
        elencoPastiGiorno = new ElencoPastiGiorno();
        elencoPastiGiorno.setTargetBlocchiGiorno(ur.getProfilo_blocchiGiorno());

        save = new ImageView(this);
        save.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_salva));
        save.setOnClickListener(this);
        // onClick dispatches on these tag strings, so each one must match exactly the literal
        // compared there.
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

        filter = new ImageView(this);
        filter.setImageDrawable(r.getDrawable(R.drawable.pulsante_menu_filtra));
        filter.setOnClickListener(this);
        filter.setTag("Filter");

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

        // The wizard always starts on the intro step.
        viewFlipperActualChild = 0;

        // A profile_sm of 1 selects the g_x_100 to oz_x_c pair with g and oz labels; any other
        // value keeps g on every side.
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


        // Same null-or-closed guard that ricaricaListaPasti runs before each query.
        if (db == null || !db.isOpen()) {
            db = databaseInteraction.getWritableDatabase();
        }
        rebuildOptionsMenu();
    }

    /**
     * Shows the buttons for the current step: Play on step 0; Previous, Next and Info on step 1;
     * Previous, Save, Exit and Info on step 2. The same ImageView instances are reused, so
     * removeAllViews must come first, because adding a view that still has a parent throws
     * IllegalStateException.
     */
    public void rebuildOptionsMenu() {
        linearLayoutOptionsPagina.removeAllViews();

        switch (viewFlipperActualChild) {
            case 0:
                linearLayoutOptionsPagina.addView(play);
                break;
            case 1:
                linearLayoutOptionsPagina.addView(previous);
                linearLayoutOptionsPagina.addView(next);
                linearLayoutOptionsPagina.addView(info);
                break;
            case 2:
                linearLayoutOptionsPagina.addView(previous);
                linearLayoutOptionsPagina.addView(save);
                linearLayoutOptionsPagina.addView(exit);
                linearLayoutOptionsPagina.addView(info);
                break;

        }
    }

    /**
     * Returns true for every step; gotoNextView consults it on step 1 and onClick consults it
     * before saving on step 2.
     */
    private boolean controllaCampiVistaCorrente() {
        boolean result = true;

        switch (viewFlipperActualChild) {
            case 0:
                break;
        }


        return result;
    }

    /**
     * Moves 0 to 1 unconditionally and 1 to 2 only if the field check passes; on step 2 it does
     * nothing. The new step's views are bound later, in onAnimationEnd.
     */
    public void gotoNextView() {

        switch (viewFlipperActualChild) {
            case 0:
                viewFlipperActualChild = 1;
                viewFlipper.setDisplayedChild(viewFlipperActualChild);
                rebuildOptionsMenu();
                break;
            case 1:
                if (controllaCampiVistaCorrente()) {
                    viewFlipperActualChild = 2;
                    viewFlipper.setDisplayedChild(viewFlipperActualChild);
                    rebuildOptionsMenu();
                }
                break;
            case 2:
                break;
        }

    }

    /**
     * Steps back one view and does nothing on step 0; elencoPastiGiorno is not cleared, so meals
     * already planned stay when step 2 is entered again.
     */
    public void gotoPrevView() {
        switch (viewFlipperActualChild) {
            case 0:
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
        }
    }

    public void showInfo(View v) {

    }

    public void onAnimationEnd(Animation arg0) {
        switch (viewFlipperActualChild) {
            case 0:
                break;
            case 1:
                // Step 1 views exist only once that child is shown, so they are looked up here
                // instead of in onCreate.
                editTextRicercaPasto = (EditText) findViewById(R.id.editTextRicercaPasto);
                editTextRicercaPasto.addTextChangedListener(this);
                listViewPasti = (ListView) findViewById(R.id.listViewPasti);

                listViewPasti.setTextFilterEnabled(true);
                listViewPasti.setClickable(true);
                listViewPasti.setItemsCanFocus(false);
                // Single choice mode with unfocusable items keeps row clicks going to the list.
                listViewPasti.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                listViewPasti.requestFocus();
                // Loads the list with whatever filter text is current.
                ricaricaListaPasti();
                break;
            case 2:
                // Step 2 references are looked up every time the step is entered, before
                // aggiornaDati uses them.
                linearLayoutListaPasti = (LinearLayout) findViewById(R.id.linearLayoutListaPasti);
                textViewInfoBlocchi = (TextView) findViewById(R.id.textViewInfoBlocchi);
                textViewBlocchiProteine = (TextView) findViewById(R.id.textViewBlocchiProteine);
                textViewBlocchiCarboidrati = (TextView) findViewById(R.id.textViewBlocchiCarboidrati);
                textViewBlocchiGrassi = (TextView) findViewById(R.id.textViewBlocchiGrassi);
                linearLayoutIndicazioniProteine = (LinearLayout) findViewById(R.id.linearLayoutIndicazioniProteine);
                linearLayoutIndicazioniCarboidrati = (LinearLayout) findViewById(R.id.linearLayoutIndicazioniCarboidrati);
                linearLayoutIndicazioniGrassi = (LinearLayout) findViewById(R.id.linearLayoutIndicazioniGrassi);

                // The selection is read with duplicates and then azzeraLista is called on the
                // adapter, so each pass through step 2 consumes the picks made since the last one.
                pastiSelezionati = cursorAdapterPerListaPasti.getPastiSelezionatiAsArrayListConDuplicati();
                cursorAdapterPerListaPasti.azzeraLista();

                // Each meal gets the list id baseId + k, e.g. with baseId 5000 and three picks,
                // "5000", "5001" and "5002". These strings tag the edit and delete buttons and
                // tell apart two copies of the same meal; k advances even when a lookup fails, so
                // ids stay unique.
                long baseId = System.currentTimeMillis();
                for (int k = 0; k < pastiSelezionati.size(); k++) {
                    // Fetches the meal's name, description, preparation, category text, blocks and
                    // pipe-joined ingredient and quantity lists, with both translations filtered
                    // by the profile language.
                    Cursor cursorPastoSelezionato = db
                            .rawQuery(
                                    "select pasto_id,translated_text_nome as pasto_nome,translated_text_preparazione,translated_text_descrizione,pasto_categoria,pasto_elenco_ingredienti,pasto_elenco_quantita,pasto_blocchi,"
                                            + "categorie_traduzioni.translated_text"
                                            + " as pasto_categoria_desc from "
                                            + "pasti"
                                            + " inner join "
                                            + "pasti_traduzioni"
                                            + " on "
                                            + "pasti"
                                            + "."
                                            + "pasto_id"
                                            + "="
                                            + "pasti_traduzioni"
                                            + "."
                                            + "pasti_traduzioni_id"
                                            + " inner join "
                                            + "categorie_traduzioni"
                                            + " on "
                                            + "pasto_categoria"
                                            + "="
                                            + "categorie_traduzioni"
                                            + "."
                                            + "categorie_traduzioni_id"
                                            + " where " + "pasti_traduzioni" + ".language_code='"
                                            + ur.profilo_languageCode + "' and "
                                            + "categorie_traduzioni" + ".language_code='"
                                            + ur.profilo_languageCode + "' and " + "pasto_id" + "="
                                            + pastiSelezionati.get(k), null);
                    // A Pasto is built only when exactly one row matches; zero rows, for example a
                    // missing translation in the profile language, skip the meal silently.
                    if (cursorPastoSelezionato != null && cursorPastoSelezionato.getCount() == 1) {
                        Pasto pasto = new Pasto();

                        // Moves from before the first row onto the single result row.
                        cursorPastoSelezionato.moveToNext();
                        pasto.setId(cursorPastoSelezionato.getLong(cursorPastoSelezionato
                                .getColumnIndex("pasto_id")));
                        String strIdInLista = "" + (baseId + k);
                        pasto.setStrIdInLista(strIdInLista);

                        pasto.setNome(cursorPastoSelezionato.getString(cursorPastoSelezionato
                                .getColumnIndex("pasto_nome")));
                        pasto.setDescrizione(cursorPastoSelezionato.getString(cursorPastoSelezionato
                                .getColumnIndex("translated_text_descrizione")));
                        pasto.setPreparazione(cursorPastoSelezionato.getString(cursorPastoSelezionato
                                .getColumnIndex("translated_text_preparazione")));
                        pasto.setCategoriaId(cursorPastoSelezionato.getLong(cursorPastoSelezionato
                                .getColumnIndex("pasto_categoria")));
                        pasto.setCategoriaText(cursorPastoSelezionato.getString(cursorPastoSelezionato
                                .getColumnIndex("pasto_categoria_desc")));

                        // scompatto i campi separati da | in una lista di ID
                        // di alimenti e una lista di quantita'
                        String[] elencoIngredienti = cursorPastoSelezionato.getString(
                                        cursorPastoSelezionato
                                                .getColumnIndex("pasto_elenco_ingredienti"))
                                .split("\\|");
                        // The pipe is escaped because split takes a regex, where a bare | would
                        // split between every character; "12|7|30" gives three entries, and
                        // trailing empty pieces are dropped. Quantities pair with ingredients by
                        // position, so elencoQuantita needs at least as many entries as
                        // elencoIngredienti or the loop throws ArrayIndexOutOfBoundsException.
                        String[] elencoQuantita = cursorPastoSelezionato.getString(
                                        cursorPastoSelezionato
                                                .getColumnIndex("pasto_elenco_quantita"))
                                .split("\\|");

                        for (int i = 0; i < elencoIngredienti.length; i++) {
                            // One query per ingredient id, joining the food row to its translation
                            // in the profile language.
                            Cursor datiIngrediente = db
                                    .rawQuery(
                                            "select * from "
                                                    + "alimenti"
                                                    + " inner join "
                                                    + "alimenti_traduzioni"
                                                    + " on "
                                                    + "alimenti"
                                                    + "."
                                                    + "alimento_id"
                                                    + "="
                                                    + "alimenti_traduzioni"
                                                    + "."
                                                    + "alimenti_traduzioni_id"
                                                    + " where "
                                                    + "language_code" + "='"
                                                    + ur.profilo_languageCode + "' and " + "alimento_id"
                                                    + "=" + elencoIngredienti[i], null);

                            // Only a single match adds the ingredient; otherwise it is skipped and
                            // the meal ends up with fewer ingredients than its list.
                            if (datiIngrediente != null && datiIngrediente.getCount() == 1) {

                                datiIngrediente.moveToNext();
                                Ingrediente ingrediente = new Ingrediente();

                                ingrediente.setId(datiIngrediente.getInt(datiIngrediente
                                        .getColumnIndex("alimento_id")));
                                ingrediente.setDescrizione(datiIngrediente.getString(datiIngrediente
                                        .getColumnIndex("translated_text")));
                                ingrediente.setProteine(datiIngrediente.getDouble(datiIngrediente
                                        .getColumnIndex("alimento_proteine")));
                                ingrediente.setCarboidrati(datiIngrediente.getDouble(datiIngrediente
                                        .getColumnIndex("alimento_carboidrati")));
                                ingrediente.setGrassi(datiIngrediente.getDouble(datiIngrediente
                                        .getColumnIndex("alimento_grassi")));
                                ingrediente.setIndiceGlicemico(datiIngrediente.getInt(datiIngrediente
                                        .getColumnIndex("alimento_indice_glicemico")));

                                // A quantity that does not parse as a float leaves the quantity
                                // unset and marks it non-numeric.
                                if (StaticUtility.isParsableToFloat(elencoQuantita[i])) {
                                    ingrediente.setQuantita(Float.parseFloat(elencoQuantita[i]));
                                    ingrediente.setNumericQuantity(true);
                                } else {
                                    ingrediente.setNumericQuantity(false);
                                }

                                ingrediente.setZona(datiIngrediente.getInt(datiIngrediente
                                        .getColumnIndex("alimento_zona")));
                                pasto.aggiungiIngrediente(ingrediente);
                            }
                            // Each per-ingredient cursor is closed inside the loop, so at most one
                            // stays open at a time.
                            datiIngrediente.close();
                        }
                        // Totals are computed only after every ingredient is added. The meal's
                        // current blocks then become its planning target, so a meal starts planned
                        // at its own block count.
                        pasto.aggiornaValoriNutrizionali();
                        pasto.setTargetBlocchiPianificazione(pasto.getTargetBlocchiAttuali());
                        elencoPastiGiorno.aggiungiPasto(pasto);
                    }
                    cursorPastoSelezionato.close();
                }
                // Draws the freshly loaded day.
                aggiornaDati();
                break;
        }

    }

    /**
     * Rebuilds the whole step 2 display from elencoPastiGiorno. It needs the step 2 views bound in
     * onAnimationEnd, and it runs after the initial load, after a delete and after the edit dialog
     * confirms.
     */
    public void aggiornaDati() {
        int numPastiGiorno = elencoPastiGiorno.getElencoPasti().size();

        Pasto refPasto;
        TextView textViewOraPasto, textViewNomePasto;
        View viewListItem;
        ImageView imageViewEliminaPasto, imageViewModificaPasto;

        linearLayoutListaPasti.removeAllViews();

        for (int indexCicloAggiornaDati = 0; indexCicloAggiornaDati < numPastiGiorno; indexCicloAggiornaDati++) {

            // Inflated without a parent and then added to the list layout.
            viewListItem = vi.inflate(R.layout.list_item_pianificazione_giorno_wizard, null);
            refPasto = elencoPastiGiorno.getItem(indexCicloAggiornaDati);

            textViewOraPasto = (TextView) viewListItem.findViewById(R.id.textViewOraPasto);
            textViewNomePasto = (TextView) viewListItem.findViewById(R.id.textViewNomePasto);
            imageViewEliminaPasto = (ImageView) viewListItem.findViewById(R.id.imageViewEliminaPasto);
            imageViewModificaPasto = (ImageView) viewListItem.findViewById(R.id.imageViewModificaPasto);

            linearLayoutListaPasti.addView(viewListItem);

            String idInLista = refPasto.getStrIdInLista();

            // Both buttons carry the meal's list id; eliminaPasto and modificaPasto take it back
            // from the clicked view's tag.
            imageViewEliminaPasto.setTag(idInLista);
            imageViewModificaPasto.setTag(idInLista);

            // Hours and minutes are zero-padded to two digits: hour 7 and minute 5 give "07:05",
            // hour 13 and minute 30 give "13:30".
            String oreButton = "";
            if (refPasto.getOra() < 10) {
                oreButton = "0";
            }

            oreButton += refPasto.getOra();
            oreButton += ":";

            if (refPasto.getMinuti() < 10) {
                oreButton += "0";
            }

            oreButton += refPasto.getMinuti();

            // The block target is truncated to an int only to pick the plural form, while df shows
            // the real value: 1.7 prints "1.7" with the quantity string for 1.
            int blocchi = new Double(refPasto.getTargetBlocchiPianificazione()).intValue();
            String strBlocchi = df.format(refPasto.getTargetBlocchiPianificazione()) + " "
                    + getResources().getQuantityString(R.plurals.testoBlocchiPastoInfoLista, blocchi);

            textViewOraPasto.setText(oreButton + " : " + strBlocchi);

            textViewNomePasto.setText(refPasto.getNome());

        }
        linearLayoutInfoBlocchi = (LinearLayout) findViewById(R.id.linearLayoutInfoBlocchi);

        // Per-macronutrient totals for the day, each followed by "B".
        textViewBlocchiProteine.setText(df.format(elencoPastiGiorno.getTotaleBlocchiProteine()) + "B");
        textViewBlocchiCarboidrati.setText(df.format(elencoPastiGiorno.getTotaleBlocchiCarboidrati()) + "B");
        textViewBlocchiGrassi.setText(df.format(elencoPastiGiorno.getTotaleBlocchiGrassi()) + "B");
        textViewInfoBlocchi = (TextView) findViewById(R.id.textViewInfoBlocchi);

        String testoInfo;
        int blocchiTarget = ur.getProfilo_blocchiGiorno();
        // Remaining blocks are the profile target minus the day's total. With a target of 11 and a
        // total of 9.6, 1.4 remains and the text shows 1.
        double blocchiResidui = blocchiTarget - elencoPastiGiorno.getTotaleBlocchi();

        // The rounded value appears only in the text; the colour follows the unrounded one. A
        // remainder of 0.3 shows 0 but stays orange, and green requires the sum to equal the
        // target exactly.
        int intBlocchiResidui = (int) Math.round(blocchiResidui);
        if (blocchiResidui > 0) {
            testoInfo = r.getString(R.string.testoAncoraBlocchi1) + " " + intBlocchiResidui + " "
                    + getResources().getQuantityString(R.plurals.testoBlocchiPastoInfoLista, intBlocchiResidui) + " "
                    + r.getString(R.string.testoAncoraBlocchi2);
            // Orange marks too few blocks, green an exact match, red too many.
            linearLayoutInfoBlocchi.setBackgroundColor(Color.rgb(255, 153, 51));
        } else if (blocchiResidui == 0) {
            testoInfo = r.getString(R.string.testoPianificazionePerfetta);
            linearLayoutInfoBlocchi.setBackgroundColor(Color.GREEN);
        } else {
            testoInfo = r.getString(R.string.testoTroppiBlocchi);
            linearLayoutInfoBlocchi.setBackgroundColor(Color.RED);
        }

        textViewInfoBlocchi.setText(testoInfo);

        // 0 = quantita' corretta, 1 = inferiore, 2 = superiore
        switch (elencoPastiGiorno.getStatoQuantitaProteine()) {
            case 0:
                linearLayoutIndicazioniProteine.setBackgroundColor(Color.GREEN);
                break;
            case 1:
                linearLayoutIndicazioniProteine.setBackgroundColor(Color.rgb(255, 153, 51));
                break;
            case 2:
                linearLayoutIndicazioniProteine.setBackgroundColor(Color.RED);
                break;
        }

        // Carbohydrates and fats use the same mapping as proteins; a state outside 0 to 2 leaves
        // the previous background.
        switch (elencoPastiGiorno.getStatoQuantitaCarboidrati()) {
            case 0:
                linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.GREEN);
                break;
            case 1:
                linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.rgb(255, 153, 51));
                break;
            case 2:
                linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.RED);
                break;
        }

        switch (elencoPastiGiorno.getStatoQuantitaGrassi()) {
            case 0:
                linearLayoutIndicazioniGrassi.setBackgroundColor(Color.GREEN);
                break;
            case 1:
                linearLayoutIndicazioniGrassi.setBackgroundColor(Color.rgb(255, 153, 51));
                break;
            case 2:
                linearLayoutIndicazioniGrassi.setBackgroundColor(Color.RED);
                break;
        }

    }

    /**
     * Removes the meal whose list id is on the clicked view and redraws; a view with no tag is
     * only logged.
     */
    public void eliminaPasto(View v) {
        String idPastoInLista;
        Object tag = v.getTag();

        if (tag == null) {
            Log.e("ELIMINA PASTO", "tag nulla");
        } else {
            idPastoInLista = tag.toString();
            elencoPastiGiorno.rimuoviPastoByIdInLista(idPastoInLista);
            aggiornaDati();
        }
    }

    /**
     * strIdRefPastoClickato holds the list id of the meal being edited; modificaPasto sets it,
     * while onPrepareDialog and the dialog's positive button read it.
     */
    public long idRefPastoClickato;
    public String strIdRefPastoClickato = "";

    /**
     * Taken from the dialog on its first preparation and reused afterwards; the block rounding and
     * stepping methods also edit this field.
     */
    EditText editTextBlocchiDialog;
    TimePicker timePickerOrario;

    /**
     * The id must be stored before showDialog(0), because both dialog callbacks look up the meal
     * by it.
     */
    public void modificaPasto(View v) {
        String idPastoInLista;
        Object tag = v.getTag();

        if (tag == null) {
            Log.e("MODIFICA PASTO", "tag nulla");
        } else {
            idPastoInLista = tag.toString();
            strIdRefPastoClickato = idPastoInLista;
            showDialog(0);
        }
    }

    /**
     * A managed dialog is created only on the first showDialog(0); later calls reuse it and run
     * only onPrepareDialog. Per-meal values must therefore be set there and in the listener, not
     * here.
     */
    public Dialog onCreateDialog(int dialogId) {
        String positiveButtonText;

        positiveButtonText = getString(R.string.testoMenuAggiornaAlimento);

        customBuilder = new DialogModificaPastoPianificazione.Builder(this);

        customBuilder.setTitle(getString(R.string.testoMenuAggiornaAlimento));

        // creo il listener per il tasto positivo del dialog
        customBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            // The meal is looked up when the button is pressed, so it is the one last set by
            // modificaPasto, not the one present when the dialog was created.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Pasto pastoCliccato = elencoPastiGiorno.getItemByIdInLista(strIdRefPastoClickato);
                pastoCliccato.setOra(timePickerOrario.getCurrentHour());
                pastoCliccato.setMinuti(timePickerOrario.getCurrentMinute());
                // Accepts a comma decimal, "2,5" becomes 2.5; text that does not parse leaves the
                // target unchanged, but the recalculation below still runs.
                String valoreBlocchi = editTextBlocchiDialog.getText().toString().replace(",", ".");
                if (StaticUtility.isParsableToDouble(valoreBlocchi)) {
                    pastoCliccato.setTargetBlocchiPianificazione(Double.parseDouble(valoreBlocchi));
                }
                // Ingredients are scaled to the target first, then the day totals are recomputed,
                // then the list is redrawn; aggiornaDati reads the totals, so this order is
                // needed.
                pastoCliccato.ricalcolaIngredientiPerTargetBlocchiPianificazione();
                elencoPastiGiorno.aggiornaValoriNutrizionali();
                aggiornaDati();
            }
        });

        // ricerco il pasto cliccato in lista
        // e passo al dialog i suoi blocchi attuali
        Pasto pastoCliccato = elencoPastiGiorno.getItemByIdInLista(strIdRefPastoClickato);
        // Initial value for the first meal only; onPrepareDialog overwrites the field on every
        // showing.
        customBuilder.setTargetBlocchi(pastoCliccato.getTargetBlocchiAttuali());
        dialog = customBuilder.create();
        return dialog;
    }

    /**
     * Runs before every showing of the cached dialog and loads the clicked meal's current values
     * into it.
     */
    public void onPrepareDialog(int idDialog, Dialog d) {

        if (editTextBlocchiDialog == null) {
            editTextBlocchiDialog = (EditText) d.findViewById(R.id.editTextBlocchi);
        }

        if (timePickerOrario == null) {
            timePickerOrario = (TimePicker) d.findViewById(R.id.timePickerOrario);
            timePickerOrario.setClickable(true);
            // 24-hour mode matches the HH:MM text shown in the list.
            timePickerOrario.setIs24HourView(true);
        }

        Pasto pastoCliccato = elencoPastiGiorno.getItemByIdInLista(strIdRefPastoClickato);

        // Day totals are refreshed before the meal's current block value is read.
        elencoPastiGiorno.aggiornaValoriNutrizionali();

        // The field shows the meal's current blocks through df, e.g. 2.5 as "2.5", or "2,5" in a
        // comma-decimal locale.
        editTextBlocchiDialog.setText(df.format(pastoCliccato.getTargetBlocchiAttuali()));

        timePickerOrario.setCurrentHour(pastoCliccato.getOra());
        timePickerOrario.setCurrentMinute(pastoCliccato.getMinuti());
    }

    /**
     * Selects the meals translated into the profile language, optionally filtered by name.
     * pasto_id is aliased to _id because a CursorAdapter needs a column with that name.
     */
    private void ricaricaListaPasti() {
        if (db == null || !db.isOpen()) {
            db = databaseInteraction.getWritableDatabase();
        }
        String queryRicercaPasti = "select "
                + "pasto_id"
                + " as _id,translated_text_nome as pasto_nome," + "pasto_blocchi"
                + ","
                + "categorie_traduzioni.translated_text"
                + " as pasto_categoria_desc"
                + " from "
                + "pasti"
                + " inner join "
                + "pasti_traduzioni"
                + " on "
                + "pasti"
                + "."
                + "pasto_id"
                + "="
                + "pasti_traduzioni"
                + "."
                + "pasti_traduzioni_id"
                + " inner join "
                + "categorie_traduzioni"
                + " on "
                + "pasto_categoria"
                + "="
                + "categorie_traduzioni"
                + "."
                + "categorie_traduzioni_id"
                + " where "
                + "pasti_traduzioni" + ".language_code='" + ur.profilo_languageCode + "' and "
                + "categorie_traduzioni" + ".language_code='" + ur.profilo_languageCode + "' ";

        // The filter is bound as a parameter and wrapped in %: "pol" becomes "%pol%" and matches
        // any name containing it; SQLite LIKE ignores case only for ASCII letters.
        String[] argomentiRicerca = null;
        if (!testoFiltroRicerca.equals("")) {
            queryRicercaPasti += "and translated_text_nome like ?";
            argomentiRicerca = new String[] { "%" + testoFiltroRicerca + "%" };
        }
        queryRicercaPasti += " order by " + "translated_text_nome" + " asc";

        cursor = db.rawQuery(queryRicercaPasti, argomentiRicerca);

        // The adapter is built once; afterwards changeCursor swaps in the new cursor and closes
        // the previous one.
        if (cursorAdapterPerListaPasti == null) {
            cursorAdapterPerListaPasti = new AdapterPerListaPasti(this, cursor);
        } else {
            cursorAdapterPerListaPasti.changeCursor(cursor);
        }

        // The list is null until step 1's views are bound, so a reload before then only updates
        // the adapter.
        if (listViewPasti != null) {
            listViewPasti.setAdapter(cursorAdapterPerListaPasti);
        }

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Every edit re-runs the query with the whole current text.
     */
    public void afterTextChanged(Editable s) {
        testoFiltroRicerca = s.toString();
        ricaricaListaPasti();
    }

    /**
     * Empties the search box and the filter, then shows the full list again.
     */
    public void cancellaTestoFiltro(View v) {
        editTextRicercaPasto.setText("");
        testoFiltroRicerca = "";
        ricaricaListaPasti();
    }

    EditText editTextQta, editTextUdmCustom, editTextBlocchi;
    TextView textViewQtaProteine, textViewQtaCarboidrati, textViewQtaGrassi, textViewIndicazioniUdm,
            textViewNomeIngrediente, textViewPB, textViewQuantita;
    Button buttonUdmAttuale, buttonIncrementaQta, buttonDecrementaQta, buttonIncrementaBlocchi,
            buttonDecrementaBlocchi, buttonArrotondaBlocchiInteroInferiore,
            buttonArrotondaBlocchiInteroSuperiore;
    ImageView imageViewSalvaUdm, imageViewAnnullaUdm, imageViewEliminaIngrediente;
    Spinner spinnerCategoriaPasto;
    EditText editTextNomePasto;
    LinearLayout linearLayoutModifica;

    SimpleCursorAdapter adapterSpinnerCategoria;

    String valueConversionFrom, unitValueConversionFrom, valueConversionTo, unitValueConversionTo;
    Ingrediente[] elencoIngredientiPasto;

    /**
     * The message depends on the step: selection help on step 1, distribution help on step 2, and
     * none on step 0.
     */
    public void InstructionsDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        ad.setIcon(R.drawable.ic_menu_info);

        ad.setTitle(getString(R.string.testoMenuIstruzioni));

        switch (viewFlipperActualChild) {
            case 1:
                ad.setMessage(getResources().getString(R.string.contextInfoMenuWizardSelezione));
                break;
            case 2:
                ad.setMessage(getResources().getString(R.string.contextInfoMenuWizardDistribuzione));
                break;
        }

        ad.show();
    }

    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Dispatches on the clicked view's tag string. "buttonUdmAttuale" redraws on any step; other
     * tags work only on the steps whose case lists them. Views without a tag are ignored.
     */
    public void onClick(View v) {
        String tag = null;
        Object ogg = v.getTag();
        if (ogg != null) {
            tag = ogg.toString();
            if (tag != null) {

                if (tag.equals("buttonUdmAttuale")) {
                    aggiornaDati();
                } else {
                    switch (viewFlipperActualChild) {

                        case 0:
                            if (tag.equals("Back")) {
                                handleBackButton();
                                // Returning here keeps the shared "Back" check after the switch
                                // from running handleBackButton a second time.
                                return;
                            } else if (tag.equals("Play")) {
                                gotoNextView();
                            }
                            break;
                        case 1:
                            if (tag.equals("Info")) {
                                InstructionsDialog();
                            }

                            if (tag.equals("Next")) {
                                gotoNextView();
                            }

                            if (tag.equals("Previous")) {
                                gotoPrevView();
                            }
                            break;
                        case 2:
                            if (tag.equals("Save")) {
                                // Saving happens only when the current step's check passes.
                                if (controllaCampiVistaCorrente()) {
                                    salvaPianificazione();
                                }
                            }
                            if (tag.equals("Info")) {
                                InstructionsDialog();
                            }
                            if (tag.equals("Exit")) {
                                // On step 2, Exit goes through handleBackButton and so returns to
                                // step 1.
                                handleBackButton();
                            }

                            if (tag.equals("Previous")) {
                                gotoPrevView();
                            }
                            break;
                    }
                    // On steps 1 and 2, "Back" is handled here, after the switch.
                    if (tag.equals("Back")) {
                        handleBackButton();
                    }
                }
            }
        }
    }

    /**
     * Finishes the activity on step 0; otherwise it steps back one view, just as gotoPrevView
     * does.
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
        }
    }

    /**
     * Needs at least one meal; with none, a toast appears and nothing is written.
     */
    private void salvaPianificazione() {
        if (elencoPastiGiorno.getTotalePasti() > 0) {
            Calendar refCalendar = Calendar.getInstance();

            // The date defaults to today when no extras are passed. Calendar.MONTH is zero-based,
            // so 1 is added to match the 1-based month extra and menu_mese.
            int menu_giorno = getIntent().getIntExtra("GIORNO_SELEZIONATO", refCalendar.get(Calendar.DAY_OF_MONTH));
            int menu_mese = getIntent().getIntExtra("MESE_SELEZIONATO", refCalendar.get(Calendar.MONTH) + 1);
            int menu_anno = getIntent().getIntExtra("ANNO_SELEZIONATO", refCalendar.get(Calendar.YEAR));

            // Sorting first writes every list string below in the same time order, so ids, hours,
            // minutes and blocks at the same position belong to the same meal.
            elencoPastiGiorno.ordinaPastiPerOrarioCrescente();
            String menu_elenco_pasti = elencoPastiGiorno.getElencoPastiAsString();
            String menu_elenco_ore = elencoPastiGiorno.getElencoOrePastiAsString();
            String menu_elenco_blocchi = elencoPastiGiorno.getElencoBlocchiPianificazioneAsString();
            String menu_elenco_minuti = elencoPastiGiorno.getElencoMinutiPastiAsString();
            String menu_elenco_id_pianificazione = elencoPastiGiorno.getElencIdPianificazioneAsString();
            int menu_utente = -1;

            ContentValues valuesTableMenu = new ContentValues();
            valuesTableMenu.put("menu_giorno", menu_giorno);
            valuesTableMenu.put("menu_mese", menu_mese);
            valuesTableMenu.put("menu_anno", menu_anno);
            valuesTableMenu.put("menu_elenco_pasti", menu_elenco_pasti);
            valuesTableMenu.put("menu_elenco_ore", menu_elenco_ore);
            valuesTableMenu.put("menu_elenco_minuti", menu_elenco_minuti);
            valuesTableMenu.put("menu_elenco_blocchi", menu_elenco_blocchi);
            valuesTableMenu.put("menu_elenco_id_pianificazione", menu_elenco_id_pianificazione);
            valuesTableMenu.put("menu_utente", menu_utente);

            try {
                // insertOrThrow throws on failure instead of returning -1. The catch turns any
                // failure into result 0; success gives result 1, and the activity finishes either
                // way.
                db.insertOrThrow("menu", "menu_giorno", valuesTableMenu);
                setResult(1);
                finish();
            } catch (Exception e) {
                setResult(0);
                finish();
            }

        } else {
            CharSequence text = r.getString(R.string.PianificazioneMenuNessunPastoInLista);
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
    }

    /**
     * The tag is the meal id from the list row; requery refreshes the rows so the new count shows.
     */
    public void aggiungiPasto(View v) {
        cursorAdapterPerListaPasti.aggiungiPasto(v.getTag().toString());
        cursor.requery();
    }

    public void sottraiPasto(View v) {
        Long targetId;
        Object tag = v.getTag();
        if (tag != null) {
            // Parsing to Long requires a numeric tag and throws NumberFormatException otherwise;
            // the id goes on to the adapter in decimal form, so "0042" becomes "42".
            targetId = Long.parseLong(tag.toString());
            cursorAdapterPerListaPasti.sottraiPasto("" + targetId);
            cursor.requery();
        }

    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Rounds the typed value down to a whole block: "2,7" gives "2". Text that does not parse
     * counts as 0.
     */
    public void arrotondaBlocchiInteroInferiore(View v) {
        double targetBlocchiAttuali = 0;
        String valoreEditText = editTextBlocchiDialog.getText().toString().replace(",", ".");

        if (StaticUtility.isParsableToDouble(valoreEditText)) {
            targetBlocchiAttuali = Double.parseDouble(valoreEditText);
        }

        double targetBlocchi = Math.floor(targetBlocchiAttuali);
        editTextBlocchiDialog.setText(df.format(targetBlocchi));
    }

    /**
     * Lowers the value by 0.1 but not below 1: "2,5" gives "2.4", and 1.05 gives 1. df hides
     * binary noise such as 2.4000000000000004.
     */
    public void decrementaBlocchi(View v) {
        double targetBlocchiAttuali = 0;
        String valoreEditText = editTextBlocchiDialog.getText().toString().replace(",", ".");

        if (StaticUtility.isParsableToDouble(valoreEditText)) {
            targetBlocchiAttuali = Double.parseDouble(valoreEditText);
        }
        double targetBlocchi = targetBlocchiAttuali - 0.1;
        if (targetBlocchi < 1) {
            targetBlocchi = 1;
        }
        editTextBlocchiDialog.setText(df.format(targetBlocchi));
    }

    /**
     * Raises the value by 0.1 with no upper limit; an empty or unparsable field gives "0.1".
     */
    public void incrementaBlocchi(View v) {
        double targetBlocchiAttuali = 0;
        String valoreEditText = editTextBlocchiDialog.getText().toString().replace(",", ".");

        if (StaticUtility.isParsableToDouble(valoreEditText)) {
            targetBlocchiAttuali = Double.parseDouble(valoreEditText);
        }
        double targetBlocchi = targetBlocchiAttuali + 0.1;
        editTextBlocchiDialog.setText(df.format(targetBlocchi));
    }

    /**
     * Rounds up to a whole block: 2.1 gives "3", and 3 stays "3". Text that does not parse counts
     * as 0.
     */
    public void arrotondaBlocchiInteroSuperiore(View v) {
        double targetBlocchiAttuali = 0;
        String valoreEditText = editTextBlocchiDialog.getText().toString().replace(",", ".");

        if (StaticUtility.isParsableToDouble(valoreEditText)) {
            targetBlocchiAttuali = Double.parseDouble(valoreEditText);
        }
        double targetBlocchi = Math.ceil(targetBlocchiAttuali);
        editTextBlocchiDialog.setText(df.format(targetBlocchi));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the last list cursor, still held by the adapter
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Same effect as Play on the intro step; on step 1 it moves forward only if the field check
     * passes.
     */
    public void cominciaWizard(View v) {
        gotoNextView();
    }
}
