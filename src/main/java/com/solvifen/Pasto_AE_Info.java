/*
 * A support-library Fragment that shows one Pasto: its description, category, block target,
 * protein, carbohydrate and fat totals and blocks, glycemic load and balance indicators. It shows
 * them either as read-only text or as editable fields. The caller builds it with getPasto_AE_Info
 * and must then call setrefPasto, setUdm, setEditMode and, for edit mode, setUr before the view is
 * created. onCreateView picks the layout from editMode, and onActivityCreated fills it through
 * aggiornaVista. The four block-adjust methods change the target on refPasto, recalculate it and
 * call aggiornaVista again. Description and category edits are written straight back into the same
 * Pasto object.
 */
package com.solvifen;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

public class Pasto_AE_Info extends Fragment implements TextWatcher {
    /**
     * Argument key under which the factory stores the title; nothing in this class reads it back.
     */
    private static final String FIRST_INIT_PARAM = "FirstFragmentInitParam";
    protected final String LOG_TAG = "Pasto_AE_Scheda";
    /**
     * Holds the reference passed to setrefPasto, not a copy, so every edit made here is visible to
     * the caller's Pasto.
     */
    Pasto refPasto;
    View view;
    LinearLayout linearLayoutCG, linearLayoutPB, linearLayoutIndicazioniProteine,linearLayoutIndicazioniCarboidrati ,linearLayoutIndicazioniGrassi;
    /**
     * Appended directly after each converted quantity with no separator. If setUdm was never
     * called, Java string concatenation shows "null" there.
     */
    String udm;
    private UserReferences ur;
    /**
     * Shows at most two decimals and no trailing zeros: 2.5 shows as "2.5", 3.0 as "3" and 21.456
     * as "21.46".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Must be set before onCreateView. It picks both the inflated layout and the branch of
     * aggiornaVista, and that branch looks up view ids belonging to that layout.
     */
    boolean editMode;
    TextView textViewQtaProteine,textViewQtaCarboidrati,textViewQtaGrassi,textViewCG,textViewPB,textViewBlocchiProteine,textViewBlocchiCarboidrati,textViewBlocchiGrassi;
    private SQLiteDatabase db;
    private DbInteraction databaseInteraction;
    /**
     * Backs the category spinner adapter. It is kept in a field so it can be closed when a refresh
     * replaces it and in onDestroy.
     */
    private Cursor cursor;
    SimpleCursorAdapter adapterSpinnerCategoria;
    Resources r;
    private ImageView imageViewImmaginePasto;
    EditText editTextDescrizione,editTextBlocchi;
    String unitValueConversionFrom,unitValueConversionTo,valueConversionFrom,valueConversionTo;

    /**
     * Only the title goes into the arguments bundle; the Pasto, unit, user references and mode are
     * passed later through the setters.
     */
    public static Pasto_AE_Info getPasto_AE_Info(String title) {
        Pasto_AE_Info firstFragment = new Pasto_AE_Info();

        Bundle initBundle = new Bundle();
        initBundle.putString(FIRST_INIT_PARAM, title);
        firstFragment.setArguments(initBundle);

        return firstFragment;
    }

    /**
     * Builds the path from the external storage directory plus "dz/photo/", the meal id and
     * ".png"; for id 42 it ends in dz/photo/42.png. If that file is absent, the bundled pasto
     * drawable is shown instead.
     */
    public void setImmaginePasto(){
        String filePath = Environment.getExternalStorageDirectory() + File.separator + "dz/photo/" + refPasto.getId() + ".png";
        File f= new File(filePath);
        // The view is looked up only when no earlier step has bound it. In edit mode aggiornaVista
        // has already bound it, so this lookup matters only for the read-only layout.
        if (imageViewImmaginePasto==null)
            imageViewImmaginePasto = (ImageView) view.findViewById(R.id.imageViewImmaginePasto);

        if (f.exists()) {
            imageViewImmaginePasto.setImageDrawable(Drawable.createFromPath(filePath));
        }
        else
        imageViewImmaginePasto.setImageDrawable(getResources().getDrawable(R.drawable.pasto));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(LOG_TAG, LOG_TAG+ " onAttach ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, LOG_TAG + " onCreate ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOG_TAG, LOG_TAG + " onCreateView ");

        // Both layouts are expected to share the summary view ids that aggiornaVista looks up in
        // either branch.
        if(editMode) view = inflater.inflate(R.layout.pasto_ae_info_m, container, false);
        else view = inflater.inflate(R.layout.pasto_ae_info, container, false);


        return view;
    }

    /**
     * Rebinds every view from refPasto on each call, so it is the single refresh point after any
     * change to the meal. Each indicator switch maps 0 to green, 1 to orange and 2 to red. Any
     * other value leaves the layout's previous background unchanged.
     */
    private void aggiornaVista (){
        if(editMode){
            EditText editTextDescrizione = (EditText) view.findViewById(R.id.editTextDescrizione);
            Spinner spinnerCategoriaPasto = (Spinner) view.findViewById(R.id.spinnerCategoriaPasto);

            databaseInteraction = DbInteraction.getDbInteraction(getActivity());

            // The database handle is reused across refreshes and reopened only when it is missing
            // or closed.
            if (db == null || !db.isOpen()) {
                db = databaseInteraction.getWritableDatabase();
            }

            // The category id is aliased to _id because SimpleCursorAdapter needs a column with
            // that name. That alias also makes getItemId return the category id.
            String stringaSQL="select categoria_id as _id , translated_text as categoria_descrizione from categorie " +
                    "inner join categorie_traduzioni " +
                    "on categorie.categoria_id=categorie_traduzioni.categorie_traduzioni_id " +
                    " where language_code=? "+
                    "order by categoria_ordine_vista asc ";

            // The language filter comes from ur, so setUr must have been called. Each call runs a
            // new query and builds a new adapter; the previous cursor is closed once replaced.
            Cursor cursorPrecedente=cursor;
            // The language code is converted with String.valueOf so it can be passed as the single
            // bound ? parameter.
            cursor= db.rawQuery(stringaSQL,new String[] {String.valueOf(ur.profilo_languageCode)});

            String[] from = new String[] {"categoria_descrizione"};
            int[] to = new int[] { android.R.id.text1 };

            adapterSpinnerCategoria=new SimpleCursorAdapter(getActivity(),android.R.layout.simple_spinner_item,cursor, from, to);
            adapterSpinnerCategoria.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerCategoriaPasto.setAdapter(adapterSpinnerCategoria);
            // The old cursor is closed only after the spinner has been given the new adapter, so
            // the spinner never reads a closed cursor.
            if (cursorPrecedente!=null) cursorPrecedente.close();

            //seleziono l'elemento giusto nello spinner
            int selectedValue=0;
            // The position whose _id equals the meal's category is selected, and the last match
            // wins. With no match, position 0 stays selected. For example, ids 3, 7 and 9 with
            // category 7 select position 1.
            for (int i=0;i<spinnerCategoriaPasto.getCount();i++){
                if (adapterSpinnerCategoria.getItemId(i)==refPasto.getCategoriaId())
                    selectedValue=i;
            }
            spinnerCategoriaPasto.setSelection(selectedValue);

            editTextBlocchi = (EditText) view.findViewById(R.id.editTextBlocchi);
            textViewQtaProteine = (TextView) view.findViewById(R.id.textViewQtaProteine);
            textViewQtaCarboidrati = (TextView) view.findViewById(R.id.textViewQtaCarboidrati);
            textViewQtaGrassi = (TextView) view.findViewById(R.id.textViewQtaGrassi);
            textViewBlocchiProteine = (TextView) view.findViewById(R.id.textViewBlocchiProteine);
            textViewBlocchiCarboidrati = (TextView) view.findViewById(R.id.textViewBlocchiCarboidrati);
            textViewBlocchiGrassi = (TextView) view.findViewById(R.id.textViewBlocchiGrassi);
            linearLayoutIndicazioniProteine = (LinearLayout) view.findViewById(R.id.linearLayoutIndicazioniProteine);
            linearLayoutIndicazioniCarboidrati = (LinearLayout) view.findViewById(R.id.linearLayoutIndicazioniCarboidrati);
            linearLayoutIndicazioniGrassi = (LinearLayout) view.findViewById(R.id.linearLayoutIndicazioniGrassi);
            linearLayoutCG=(LinearLayout) view.findViewById(R.id.linearLayoutCG);
            linearLayoutPB=(LinearLayout) view.findViewById(R.id.linearLayoutPB);
            // The edit layout's image view has a different id, imageViewImmagineProfilo. Binding
            // it here means setImmaginePasto skips its own lookup.
            imageViewImmaginePasto =(ImageView) view.findViewById(R.id.imageViewImmagineProfilo);
            textViewCG=(TextView) view.findViewById(R.id.textViewCG);
            textViewPB=(TextView) view.findViewById(R.id.textViewPB);

            // The target is shown with decimals in edit mode; the read-only branch truncates it to
            // a whole number instead.
            double blocchi=refPasto.getTargetBlocchi();
            r = this.getActivity().getResources();
            editTextBlocchi.setText(df.format(blocchi));
            // A null or empty description shows the testoPastoNoDesc text instead. The listener
            // is detached first, so text set here is not copied into refPasto.
            editTextDescrizione.removeTextChangedListener(this);
            if (refPasto.getDescrizione()!=null && !refPasto.getDescrizione().equals("")) editTextDescrizione.setText(refPasto.getDescrizione());
            else {
                editTextDescrizione.setText(r.getString(R.string.testoPastoNoDesc));
            }

            // Each macro line pairs the converted quantity and unit with its block count, so
            // 21.456 with unit "g" and 1.5 blocks shows "21.46g" and "1.5B".
            textViewQtaProteine.setText(df.format(refPasto.getTotaleProteineConv())+udm);
            textViewBlocchiProteine.setText(df.format(refPasto.getTotaleBlocchiProteine())+"B");

            textViewQtaCarboidrati.setText(df.format(refPasto.getTotaleCarboidratiConv())+udm);
            textViewBlocchiCarboidrati.setText(df.format(refPasto.getTotaleBlocchiCarboidrati())+"B");

            textViewQtaGrassi.setText(df.format(refPasto.getTotaleGrassiConv())+udm);
            textViewBlocchiGrassi.setText(df.format(refPasto.getTotaleBlocchiGrassi())+"B");

            textViewCG.setText(r.getString(R.string.testoPastoWizardCaricoGlicemicoExt)+df.format(refPasto.getCaricoGlicemico()));
            // Colours the glycemic-load row from the meal's indicator: 0 is green, 1 is orange and
            // 2 is red.
            switch (refPasto.getIndicatoreCaricoGlicemico()){
                case 0:
                    linearLayoutCG.setBackgroundColor(Color.GREEN);
                    break;

                case 1:
                    linearLayoutCG.setBackgroundColor(Color.rgb(255,153,51));//arancione
                    break;

                case 2:
                    linearLayoutCG.setBackgroundColor(Color.RED);
                    break;
            }
            // Unlike the other indicators, the balance indicator also sets the label text:
            // balanced, almost balanced or not balanced.
            switch (refPasto.getIndicatorePastoBilanciato()){
                case 0:
                    textViewPB.setText(r.getString(R.string.testoPastoWizardPastoBilanciato));
                    linearLayoutPB.setBackgroundColor(Color.GREEN);
                    break;

                case 1:
                    textViewPB.setText(r.getString(R.string.testoPastoWizardPastoQuasiBilanciato));
                    linearLayoutPB.setBackgroundColor(Color.rgb(255,153,51));//arancione
                    break;

                case 2:
                    textViewPB.setText(r.getString(R.string.testoPastoWizardPastoNonBilanciato));
                    linearLayoutPB.setBackgroundColor(Color.RED);
                    break;
            }

            // One status per macronutrient colours its own row, using the same 0, 1, 2 scale as
            // above.
            switch (refPasto.getStatoQuantitaProteine()){
                case 0:
                    linearLayoutIndicazioniProteine.setBackgroundColor(Color.GREEN);
                    break;

                case 1:
                    linearLayoutIndicazioniProteine.setBackgroundColor(Color.rgb(255,153,51));//arancione
                    break;

                case 2:
                    linearLayoutIndicazioniProteine.setBackgroundColor(Color.RED);
                    break;
            }
            switch (refPasto.getStatoQuantitaCarboidrati()){
                case 0:
                    linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.GREEN);
                    break;

                case 1:
                    linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.rgb(255,153,51));//arancione
                    break;

                case 2:
                    linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.RED);
                    break;
            }
            switch (refPasto.getStatoQuantitaGrassi()){
                case 0:
                    linearLayoutIndicazioniGrassi.setBackgroundColor(Color.GREEN);
                    break;

                case 1:
                    linearLayoutIndicazioniGrassi.setBackgroundColor(Color.rgb(255,153,51));//arancione
                    break;

                case 2:
                    linearLayoutIndicazioniGrassi.setBackgroundColor(Color.RED);
                    break;
            }
            // Attached after the setText calls above, so only typing reaches afterTextChanged.
            editTextDescrizione.addTextChangedListener(this);

            // A new listener replaces the previous one on each refresh. Because the adapter ids
            // are category ids, the selected position's id can be stored on refPasto directly.
            spinnerCategoriaPasto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    refPasto.setCategoriaId(adapterSpinnerCategoria.getItemId(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        else{
            // The read-only branch needs no database or user references; it shows the category
            // text already held by the meal.
            TextView textViewDescrizione = (TextView) view.findViewById(R.id.textViewDescrizione);
            TextView textViewCategoria = (TextView) view.findViewById(R.id.textViewCategoria);
            TextView textViewBlocchi = (TextView) view.findViewById(R.id.textViewBlocchi);
            textViewQtaProteine = (TextView) view.findViewById(R.id.textViewQtaProteine);
            textViewQtaCarboidrati = (TextView) view.findViewById(R.id.textViewQtaCarboidrati);
            textViewQtaGrassi = (TextView) view.findViewById(R.id.textViewQtaGrassi);
            textViewBlocchiProteine = (TextView) view.findViewById(R.id.textViewBlocchiProteine);
            textViewBlocchiCarboidrati = (TextView) view.findViewById(R.id.textViewBlocchiCarboidrati);
            textViewBlocchiGrassi = (TextView) view.findViewById(R.id.textViewBlocchiGrassi);
            linearLayoutIndicazioniProteine = (LinearLayout) view.findViewById(R.id.linearLayoutIndicazioniProteine);
            linearLayoutIndicazioniCarboidrati = (LinearLayout) view.findViewById(R.id.linearLayoutIndicazioniCarboidrati);
            linearLayoutIndicazioniGrassi = (LinearLayout) view.findViewById(R.id.linearLayoutIndicazioniGrassi);
            linearLayoutCG=(LinearLayout) view.findViewById(R.id.linearLayoutCG);
            linearLayoutPB=(LinearLayout) view.findViewById(R.id.linearLayoutPB);
            textViewCG=(TextView) view.findViewById(R.id.textViewCG);

            textViewPB=(TextView) view.findViewById(R.id.textViewPB);
            textViewCategoria.setText(refPasto.getCategoriaText());

            // The Double-to-int conversion truncates toward zero, so a target of 2.9 shows as 2.
            // The plural form is chosen from that integer count.
            int blocchi=new Double(refPasto.getTargetBlocchi()).intValue();
            r = this.getActivity().getResources();
            textViewBlocchi.setText(blocchi+" "+
                r.getQuantityString(R.plurals.testoBlocchiPastoInfoLista,blocchi));

            if (refPasto.getDescrizione()!=null && !refPasto.getDescrizione().equals("")) textViewDescrizione.setText(refPasto.getDescrizione());
            else {
                textViewDescrizione.setText(r.getString(R.string.testoPastoNoDesc));
            }

            textViewQtaProteine.setText(df.format(refPasto.getTotaleProteineConv())+udm);
            textViewBlocchiProteine.setText(df.format(refPasto.getTotaleBlocchiProteine())+"B");

            textViewQtaCarboidrati.setText(df.format(refPasto.getTotaleCarboidratiConv())+udm);
            textViewBlocchiCarboidrati.setText(df.format(refPasto.getTotaleBlocchiCarboidrati())+"B");

            textViewQtaGrassi.setText(df.format(refPasto.getTotaleGrassiConv())+udm);
            textViewBlocchiGrassi.setText(df.format(refPasto.getTotaleBlocchiGrassi())+"B");

            textViewCG.setText(r.getString(R.string.testoPastoWizardCaricoGlicemicoExt)+df.format(refPasto.getCaricoGlicemico()));
            switch (refPasto.getIndicatoreCaricoGlicemico()){
                case 0:
                    linearLayoutCG.setBackgroundColor(Color.GREEN);
                    break;

                case 1:
                    linearLayoutCG.setBackgroundColor(Color.rgb(255,153,51));//arancione
                    break;

                case 2:
                    linearLayoutCG.setBackgroundColor(Color.RED);
                    break;
            }

            switch (refPasto.getIndicatorePastoBilanciato()){
                case 0:
                    textViewPB.setText(r.getString(R.string.testoPastoWizardPastoBilanciato));
                    linearLayoutPB.setBackgroundColor(Color.GREEN);
                    break;

                case 1:
                    textViewPB.setText(r.getString(R.string.testoPastoWizardPastoQuasiBilanciato));
                    linearLayoutPB.setBackgroundColor(Color.rgb(255,153,51));//arancione
                    break;

                case 2:
                    textViewPB.setText(r.getString(R.string.testoPastoWizardPastoNonBilanciato));
                    linearLayoutPB.setBackgroundColor(Color.RED);
                    break;
            }

            //indicatori di quantita' proteine,carboidrati e grassi

            switch (refPasto.getStatoQuantitaProteine()){
                case 0:
                    linearLayoutIndicazioniProteine.setBackgroundColor(Color.GREEN);
                    break;

                case 1:
                    linearLayoutIndicazioniProteine.setBackgroundColor(Color.rgb(255,153,51));//arancione
                    break;

                case 2:
                    linearLayoutIndicazioniProteine.setBackgroundColor(Color.RED);
                    break;
            }
            switch (refPasto.getStatoQuantitaCarboidrati()){
                case 0:
                    linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.GREEN);
                    break;

                case 1:
                    linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.rgb(255,153,51));//arancione
                    break;

                case 2:
                    linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.RED);
                    break;
            }
            switch (refPasto.getStatoQuantitaGrassi()){
                case 0:
                    linearLayoutIndicazioniGrassi.setBackgroundColor(Color.GREEN);
                    break;

                case 1:
                    linearLayoutIndicazioniGrassi.setBackgroundColor(Color.rgb(255,153,51));//arancione
                    break;

                case 2:
                    linearLayoutIndicazioniGrassi.setBackgroundColor(Color.RED);
                    break;
            }

        }
        // Runs for both layouts, after the branch-specific binding above.
        setImmaginePasto();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.i(LOG_TAG, LOG_TAG + " onActivityCreated ");
        r = this.getActivity().getResources();

        // The first fill happens here, not in onCreateView, because aggiornaVista needs
        // getActivity() for the database and resources.
        aggiornaVista();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(LOG_TAG, LOG_TAG + " onStart ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(LOG_TAG, LOG_TAG + " onResume ");
   }
    @Override
    public void onPause() {
        super.onPause();
        Log.i(LOG_TAG, LOG_TAG + " onPause ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(LOG_TAG, LOG_TAG + " onStop ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(LOG_TAG, LOG_TAG + " onDestroyView ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, LOG_TAG + " onDestroy ");
        // Only the latest cursor is still open at this point; each earlier one was closed when a
        // refresh replaced it.
        if (cursor!=null) cursor.close();
     }

     @Override
     public void onDetach() {
         super.onDetach();
         Log.i(LOG_TAG, LOG_TAG + " onDetach ");
     }

    public Pasto getRefPasto() {
        return refPasto;
    }

    /**
     * Must be called before onActivityCreated, since every refresh reads refPasto without a null
     * check.
     */
    public void setrefPasto(Pasto refPasto) {
        this.refPasto = refPasto;
    }

    public void setUdm(String udm) {

        this.udm = udm;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Rounds the current actual blocks down, so 3.7 becomes 3 and is shown as "3". This method and
     * the three below write editTextBlocchi, which only the edit branch binds, so they work only
     * in edit mode. Each one follows the same order: set the target, recalculate the ingredients
     * for it, then refresh all totals.
     */
    public void arrotondaBlocchiInteroInferiore(View v){
        double targetBlocchiAttuali=refPasto.getTargetBlocchiAttuali();
        double targetBlocchi=Math.floor(targetBlocchiAttuali);
        editTextBlocchi.setText(""+df.format(targetBlocchi));
        refPasto.setTargetBlocchi(targetBlocchi);
        refPasto.ricalcolaIngredientiPerTargetBlocchi();
        aggiornaVista();
    }

    /**
     * Steps down by 0.1 with a floor of 1. For example, 2.3 gives 2.1999999999999997, which df
     * shows as "2.2", and 1.05 gives 0.95, which is clamped to 1.
     */
    public void decrementaBlocchi(View v){
           double targetBlocchi=refPasto.getTargetBlocchiAttuali()-0.1;
            if (targetBlocchi<1) targetBlocchi=1;
            editTextBlocchi.setText(""+df.format(targetBlocchi));
            refPasto.setTargetBlocchi(targetBlocchi);
            refPasto.ricalcolaIngredientiPerTargetBlocchi();


            aggiornaVista();


    }

    /**
     * Steps up by 0.1 with no upper bound, so 2.0 becomes 2.1.
     */
    public void incrementaBlocchi(View v){
        double targetBlocchi=refPasto.getTargetBlocchiAttuali()+0.1;
        editTextBlocchi.setText(""+df.format(targetBlocchi));
        refPasto.setTargetBlocchi(targetBlocchi);
        refPasto.ricalcolaIngredientiPerTargetBlocchi();
        aggiornaVista();
    }

    /**
     * Rounds up to the next whole block, so 3.2 becomes 4, while a value that is already whole,
     * such as 3.0, stays 3.
     */
    public void arrotondaBlocchiInteroSuperiore(View v){
        double targetBlocchiAttuali=refPasto.getTargetBlocchiAttuali();
        double targetBlocchi=Math.ceil(targetBlocchiAttuali);
        editTextBlocchi.setText(""+df.format(targetBlocchi));
        refPasto.setTargetBlocchi(targetBlocchi);
        refPasto.ricalcolaIngredientiPerTargetBlocchi();
        aggiornaVista();
    }


    /**
     * Left empty; only afterTextChanged is used to copy the text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Left empty for the same reason; the full text is read once the change is complete.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every typed change is copied to refPasto.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the field stores an empty string, which the next refresh shows as the
        // testoPastoNoDesc text.
        refPasto.setDescrizione(s.toString());
    }

    public UserReferences getUr() {
        return ur;
    }

    /**
     * Its language code filters the category query in edit mode. The read-only branch does not use
     * it.
     */
    public void setUr(UserReferences ur) {
        this.ur = ur;
    }
}
