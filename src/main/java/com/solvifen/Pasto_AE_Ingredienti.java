package com.solvifen;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Pasto_AE_Ingredienti extends Fragment implements View.OnClickListener, View.OnKeyListener {

	
	protected final String LOG_TAG = "Pasto_AE_Ingredienti";
	private static final String FIRST_INIT_PARAM = "FirstFragmentInitParam";

	View view;
	Resources r;
	LayoutInflater inflater;
	Pasto refPasto;
	ArrayList<String> listaLayoutVisibili;
	ArrayList<String> listaCambiaUdm;
	String udm;
	boolean editMode;
	UserReferences ur;
	private DecimalFormat df = new DecimalFormat("#.##");
	String valueConversionFrom;
	String valueConversionTo;
	String unitValueConversionFrom;
	String unitValueConversionTo;
	

	public Pasto_AE_Ingredienti() {
		// Required empty public constructor
	}

	/**
	 * The parameter is stored under FIRST_INIT_PARAM. Meal, unit and user data are not part of the
	 * arguments and must be set separately.
	 */
	public static Pasto_AE_Ingredienti getPasto_AE_Ingredienti(String firstInitParam) {
		Pasto_AE_Ingredienti firstFragment = new Pasto_AE_Ingredienti();
		Bundle initBundle = new Bundle();
		initBundle.putString(FIRST_INIT_PARAM, firstInitParam);
		firstFragment.setArguments(initBundle);

		return firstFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(LOG_TAG, getFragmentName() + " onAttach ");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, getFragmentName() + " onCreate ");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is picked only when the view is inflated, so setEditMode must be called
		// before the fragment creates its view. Changing it later only switches which branch
		// aggiornaVista takes, against a layout inflated for the other mode.
		if (editMode) {
			view = inflater.inflate(R.layout.pasto_ae_ingredienti_m, container, false);
		} else {
			view = inflater.inflate(R.layout.pasto_ae_ingredienti, container, false);
		}
		this.inflater = inflater;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both lists start empty each time the activity is created, so open option panels and
		// pending unit changes are not kept across recreation. They must exist before
		// aggiornaVista runs, since it calls contains on them.
		listaLayoutVisibili = new ArrayList<String>();
		listaLayoutVisibili = new ArrayList<String>();
		listaCambiaUdm = new ArrayList<String>();
		// refPasto, udm and, in edit mode, ur must already be set through their setters here,
		// because aggiornaVista reads them at once. The factory method only fills the arguments
		// bundle.
		aggiornaVista();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(LOG_TAG, getFragmentName() + " onStart ");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(LOG_TAG, getFragmentName() + " onResume ");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(LOG_TAG, getFragmentName() + " onPause ");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(LOG_TAG, getFragmentName() + " onStop ");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(LOG_TAG, getFragmentName() + " onDestroyView ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, getFragmentName() + " onDestroy ");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(LOG_TAG, getFragmentName() + " onDetach ");
	}

	protected String getFragmentName() {
		return "FIRST FRAGMENT";
	}

	/**SETTER - GETTER**/
	
	/**
	 * @return the refPasto
	 */
	public Pasto getRefPasto() {
		return refPasto;
	}

	/**
	 * @param refPasto
	 *            the refPasto to set
	 */
	public void setrefPasto(Pasto refPasto) {
		this.refPasto = refPasto;
	}

	/**
	 * @param udm the udm to set
	 */
	public void setUdm(String udm) {
		this.udm = udm;
	}

	/**
	 * @return the editMode
	 */
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * @param editMode the editMode to set
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**METODI DI UTILITA'**/
	
	public void aggiornaVista() {

		// estraggo gli ingredienti del pasto e modifico la vista
		// in maniera corrispondente (considerando anche la modalita
		// editMode)
		// In editMode l'utente puo modificare la udm degli alimenti se desidera,
		// es: all'utente puo risultare sensato indicare se stesso l'udm di un
		// pacco di pasta (es: .3 pacchi) piuttosto che indicare il
		// reale quantitativo in grammi.

		/**La vista e' ricostruita ogni volta che avviene
		 * una modifica (cambio di udm o di quantita');
		 */
		
		int[] elencoIngredientiPasto = refPasto.getElencoIngredientiAsIntArray();

		LinearLayout linearLayoutListaIngredienti = (LinearLayout) view.findViewById(R.id.linearLayoutListaIngredienti);
		// The whole list is rebuilt on every change. Per-item UI state must therefore live in
		// listaLayoutVisibili and listaCambiaUdm, keyed by id strings.
		linearLayoutListaIngredienti.removeAllViews();
		// getActivity returns the activity only while attached, so this method must not run after
		// onDetach.
		r = getActivity().getResources();

		// In edit mode the meal totals are recalculated before any item is drawn.
		if (editMode) {
			// aggiorna i valori nutrizionali del pasto
			refPasto.aggiornaValoriNutrizionali();

			TextView textViewQtaProteine = (TextView) view.findViewById(R.id.textViewQtaProteine);
			TextView textViewQtaCarboidrati = (TextView) view.findViewById(R.id.textViewQtaCarboidrati);
			TextView textViewQtaGrassi = (TextView) view.findViewById(R.id.textViewQtaGrassi);

			TextView textViewBlocchiProteine = (TextView) view.findViewById(R.id.textViewBlocchiProteine);
			TextView textViewBlocchiCarboidrati = (TextView) view.findViewById(R.id.textViewBlocchiCarboidrati);
			TextView textViewBlocchiGrassi = (TextView) view.findViewById(R.id.textViewBlocchiGrassi);

			LinearLayout linearLayoutIndicazioniProteine = (LinearLayout) view
					.findViewById(R.id.linearLayoutIndicazioniProteine);
			LinearLayout linearLayoutIndicazioniCarboidrati = (LinearLayout) view
					.findViewById(R.id.linearLayoutIndicazioniCarboidrati);
			LinearLayout linearLayoutIndicazioniGrassi = (LinearLayout) view
					.findViewById(R.id.linearLayoutIndicazioniGrassi);
			LinearLayout linearLayoutCG = (LinearLayout) view.findViewById(R.id.linearLayoutCG);
			LinearLayout linearLayoutPB = (LinearLayout) view.findViewById(R.id.linearLayoutPB);

			TextView textViewCG = (TextView) view.findViewById(R.id.textViewCG);
			TextView textViewPB = (TextView) view.findViewById(R.id.textViewPB);

			// Quantities are kept in grams. With profile value 1 they are converted to ounces only
			// for display; any other value shows grams unchanged.
			if (ur.getProfilo_sm() == 1) {
				// i valori vengono tenuti in grammi e convertiti in once solo
				// al momento della visualizzazione
				valueConversionFrom = "g_x_100";
				valueConversionTo = "oz_x_c";
				unitValueConversionFrom = "g";
				unitValueConversionTo = "oz";
			} else {
				valueConversionFrom = "g";
				valueConversionTo = "g";
				unitValueConversionFrom = "g";
				unitValueConversionTo = "g";
			}

			for (int indexCicloAggiornaDati = 0; indexCicloAggiornaDati < elencoIngredientiPasto.length; indexCicloAggiornaDati++) {

				// Inflating with a null parent ignores the layout parameters of the item root.
				View viewListItem = inflater.inflate(R.layout.list_item_ingredienti_comp_pasto, null);
				Ingrediente refIngrediente = refPasto.getItemById(elencoIngredientiPasto[indexCicloAggiornaDati]);

				LinearLayout linearLayoutModifica = (LinearLayout) viewListItem.findViewById(R.id.linearLayoutModifica);
				ImageView imageViewSalvaUdm = (ImageView) viewListItem.findViewById(R.id.imageViewSalvaUdm);
				ImageView imageViewAnnullaUdm = (ImageView) viewListItem.findViewById(R.id.imageViewAnnullaUdm);
				ImageView imageViewEliminaIngrediente = (ImageView) viewListItem
						.findViewById(R.id.imageViewEliminaIngrediente);
				EditText editTextUdmCustom = (EditText) viewListItem.findViewById(R.id.editTextUdmCustom);
				EditText editTextQta = (EditText) viewListItem.findViewById(R.id.editTextQta);
				Button buttonDecrementaQta = (Button) viewListItem.findViewById(R.id.buttonDecrementaQta);
				Button buttonIncrementaQta = (Button) viewListItem.findViewById(R.id.buttonIncrementaQta);
				Button buttonUdmAttuale = (Button) viewListItem.findViewById(R.id.buttonUdmAttuale);
				TextView textViewQuantita = (TextView) viewListItem.findViewById(R.id.textViewQuantita);
				TextView textViewNomeIngrediente = (TextView) viewListItem.findViewById(R.id.textViewNomeIngrediente);

				// onClick dispatches on these string tags. Other views get ingredient ids as tags,
				// so they never match these names.
				imageViewSalvaUdm.setTag("imageViewSalvaUdm");
				imageViewAnnullaUdm.setTag("imageViewAnnullaUdm");
				buttonUdmAttuale.setTag("buttonUdmAttuale");

				// Ingredient ids are stored as tags and read back with toString and
				// Integer.parseInt (Long.parseLong in eliminaIngrediente). Tags and list entries
				// therefore share the form "" + id.
				viewListItem.setTag(refIngrediente.getId());
				editTextQta.setTag(refIngrediente.getId());
				editTextQta.setOnKeyListener(Pasto_AE_Ingredienti.this);
				imageViewEliminaIngrediente.setTag(refIngrediente.getId());
				linearLayoutModifica.setTag(refIngrediente.getId());

				// ---------------------SETTAGGIO LISTENERS-------------------

				imageViewSalvaUdm.setClickable(true);
				imageViewSalvaUdm.setOnClickListener(this);

				imageViewAnnullaUdm.setClickable(true);
				imageViewAnnullaUdm.setOnClickListener(this);

				buttonUdmAttuale.setClickable(true);
				buttonUdmAttuale.setOnClickListener(this);

				// -----------------------------------------------------------

				editTextUdmCustom.setVisibility(View.GONE);
				imageViewSalvaUdm.setVisibility(View.GONE);
				imageViewAnnullaUdm.setVisibility(View.GONE);

				// se l'id è presente nell'array dei layout da mostrare
				// allora mostro le relative opzioni altrimenti le nascondo
				if (listaLayoutVisibili.contains("" + refIngrediente.getId())) {
					linearLayoutModifica.setVisibility(View.VISIBLE);
				} else {
					linearLayoutModifica.setVisibility(View.GONE);
				}

				linearLayoutListaIngredienti.addView(viewListItem);

				// Rappresentero' sempre una udm in grammi ma trasformero'
				// l'effettiva quantita' in once quando necessario
				editTextQta.setText(StaticUtility.convertiPeso(unitValueConversionFrom, unitValueConversionTo,
						"" + refIngrediente.getQuantita()));

				textViewNomeIngrediente.setText(refIngrediente.getDescrizione());
				// cambiaUdm flips the flag before adding the id. So a non-numeric item here is
				// being switched to a custom unit, and a numeric one is being switched back, with
				// its quantity field restarting at "0". The id leaves the list only through save
				// or cancel.
				if (listaCambiaUdm.contains("" + refIngrediente.getId())) {

					// entro nella modalita modifica udm
					if (!refIngrediente.isQuantityNumeric()) {
						// se l'udm custom richiesta è di tipo non numerico
						// mostro i
						// layout pertinenti alla modifica udm
						textViewQuantita.setText("");

						imageViewSalvaUdm.setVisibility(View.VISIBLE);
						imageViewAnnullaUdm.setVisibility(View.VISIBLE);
						editTextUdmCustom.setVisibility(View.VISIBLE);
						editTextUdmCustom.setText("");
						editTextUdmCustom.setHint("Inserisci la tua udm");

						buttonUdmAttuale.setVisibility(View.GONE);
						editTextQta.setVisibility(View.GONE);
						buttonDecrementaQta.setVisibility(View.GONE);
						buttonIncrementaQta.setVisibility(View.GONE);

					} else {
						// Se l'ingrediente e' di tipo numerico allora
						// riabilito gli elementi per la modifica quantità
						imageViewSalvaUdm.setVisibility(View.GONE);
						imageViewAnnullaUdm.setVisibility(View.GONE);
						editTextUdmCustom.setVisibility(View.GONE);

						buttonUdmAttuale.setVisibility(View.VISIBLE);
						editTextQta.setVisibility(View.VISIBLE);
						editTextQta.setText("0");
						editTextUdmCustom.setText("");
						editTextUdmCustom.setHint("");
						buttonUdmAttuale.setText(udm);
						buttonDecrementaQta.setVisibility(View.VISIBLE);
						buttonIncrementaQta.setVisibility(View.VISIBLE);

						// The pattern "#.##" keeps at most two decimals and drops trailing zeros:
						// 150.0 shows as "150", 2.5 as "2.5", 12.456 as "12.46".
						textViewQuantita.setText(df.format(refIngrediente.getQuantita()) + " " + udm);
					}
				} else {

					// se sono fuori dalla modalita modifica udm fino a che non
					// modifico
					// explicitamente quantità o udm di un item mantengo
					// invariata la visualizzazione
					if (!refIngrediente.isQuantityNumeric()) {

						// Custom-unit items carry no quantity, so it is reset to 0 on every
						// refresh. The totals were recalculated above, before this reset, so they
						// reflect it only on the next refresh.
						refIngrediente.setQuantita(0);

						imageViewSalvaUdm.setVisibility(View.GONE);
						imageViewAnnullaUdm.setVisibility(View.GONE);
						editTextUdmCustom.setVisibility(View.GONE);

						buttonUdmAttuale.setVisibility(View.VISIBLE);
						buttonUdmAttuale.setText(refIngrediente.getUdm());
						editTextQta.setVisibility(View.GONE);
						buttonDecrementaQta.setVisibility(View.GONE);
						buttonIncrementaQta.setVisibility(View.GONE);

						textViewQuantita.setText(refIngrediente.getUdm());
					} else {

						imageViewSalvaUdm.setVisibility(View.GONE);
						imageViewAnnullaUdm.setVisibility(View.GONE);
						editTextUdmCustom.setVisibility(View.GONE);

						buttonUdmAttuale.setVisibility(View.VISIBLE);
						buttonUdmAttuale.setText(udm);
						editTextQta.setVisibility(View.VISIBLE);
						buttonDecrementaQta.setVisibility(View.VISIBLE);
						buttonIncrementaQta.setVisibility(View.VISIBLE);

						textViewQuantita.setText(df.format(refIngrediente.getQuantita()) + " " + udm);
					}

				}

			}

			// The unit text appended is udm, not the converted unit name.
			textViewQtaProteine.setText(
					StaticUtility.convertiPeso(unitValueConversionFrom, unitValueConversionTo, refPasto.getTotaleProteine() + "")
							+ udm);
			textViewBlocchiProteine.setText(df.format(refPasto.getTotaleBlocchiProteine()) + "B");

			textViewQtaCarboidrati.setText(StaticUtility.convertiPeso(unitValueConversionFrom, unitValueConversionTo,
					refPasto.getTotaleCarboidrati() + "") + udm);
			textViewBlocchiCarboidrati.setText(df.format(refPasto.getTotaleBlocchiCarboidrati()) + "B");

			textViewQtaGrassi.setText(StaticUtility.convertiPeso(unitValueConversionFrom, unitValueConversionTo,
					refPasto.getTotaleGrassi() + "") + udm);
			textViewBlocchiGrassi.setText(df.format(refPasto.getTotaleBlocchiGrassi()) + "B");

			textViewCG.setText(r.getString(R.string.testoPastoWizardCaricoGlicemico)
					+ df.format(refPasto.getCaricoGlicemico()));

			// IMPOSTA COLORE IN BASE A CARICO GLICEMICO
			switch (refPasto.getIndicatoreCaricoGlicemico()) {
			// low
			case 0:
				linearLayoutCG.setBackgroundColor(Color.GREEN);
				break;
			// medium
			case 1:
				// The same orange marks the middle level in all four indicators.
				linearLayoutCG.setBackgroundColor(Color.rgb(255, 153, 51));
				break;
			// high
			case 2:
				linearLayoutCG.setBackgroundColor(Color.RED);
				break;
			}

			// IMPOSTA COLORE IN BASE ALLA BALANCE TABLE
			switch (refPasto.getIndicatorePastoBilanciato()) {
			// balanced
			case 0:
				textViewPB.setText(r.getString(R.string.testoPastoWizardPastoBilanciato));
				linearLayoutPB.setBackgroundColor(Color.GREEN);
				break;
			// intermediary
			case 1:
				textViewPB.setText(r.getString(R.string.testoPastoWizardPastoQuasiBilanciato));
				linearLayoutPB.setBackgroundColor(Color.rgb(255, 153, 51));
				break;
			// unbalanced
			case 2:
				textViewPB.setText(r.getString(R.string.testoPastoWizardPastoNonBilanciato));
				linearLayoutPB.setBackgroundColor(Color.RED);
				break;
			}

			// IMPOSTA COLORE INDICATORI PROTEINE
			switch (refPasto.getStatoQuantitaProteine()) {
			// giusta quantita
			case 0:
				linearLayoutIndicazioniProteine.setBackgroundColor(Color.GREEN);
				break;
			// quantita sufficiente
			case 1:
				linearLayoutIndicazioniProteine.setBackgroundColor(Color.rgb(255, 153, 51));
				break;
			// quantita insufficiente
			case 2:
				linearLayoutIndicazioniProteine.setBackgroundColor(Color.RED);
				break;
			}

			// IMPOSTA COLORE INDICATORI CARBOIDRATI
			switch (refPasto.getStatoQuantitaCarboidrati()) {
			// giusta quantita
			case 0:
				linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.GREEN);
				break;
			// quantita sufficiente
			case 1:
				linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.rgb(255, 153, 51));
				break;
			// quantita insufficiente
			case 2:
				linearLayoutIndicazioniCarboidrati.setBackgroundColor(Color.RED);
				break;
			}

			// IMPOSTA COLORE INDICATORI GRASSI
			switch (refPasto.getStatoQuantitaGrassi()) {
			// giusta quantita
			case 0:
				linearLayoutIndicazioniGrassi.setBackgroundColor(Color.GREEN);
				break;
			// quantita sufficiente
			case 1:
				linearLayoutIndicazioniGrassi.setBackgroundColor(Color.rgb(255, 153, 51));
				break;
			// quantita insufficiente
			case 2:
				linearLayoutIndicazioniGrassi.setBackgroundColor(Color.RED);
				break;
			}

		} else {
			for (int indexCicloAggiornaDati = 0; indexCicloAggiornaDati < elencoIngredientiPasto.length; indexCicloAggiornaDati++) {
				// estraggo gli ingredienti del pasto e modifico la vista
				// in maniera corrispondente

				View viewListItem = inflater.inflate(R.layout.list_item_ingrediente_pasto, null);
				Ingrediente refIngrediente = refPasto.getItemById(elencoIngredientiPasto[indexCicloAggiornaDati]);

				TextView textViewQuantita = (TextView) viewListItem.findViewById(R.id.textViewQuantita);
				TextView textViewNomeIngrediente = (TextView) viewListItem.findViewById(R.id.textViewNomeIngrediente);

				// nel caso la quantita e la relativa udm sia di tipo numerico
				// concateno le due stringhe (ammettemndo un separatore tra le
				// stesse)
				if (refIngrediente.isQuantityNumeric()) {
					textViewQuantita.setText(df.format(refIngrediente.getQuantita()) + " " + udm);
				}
				// altrimenti lascio soltanto la udm
				else {
					textViewQuantita.setText(refIngrediente.getUdm());
				}

				textViewNomeIngrediente.setText(refIngrediente.getDescrizione());
				linearLayoutListaIngredienti.addView(viewListItem);
			}

		}
	}

	@Override
	public void onClick(View v) {

		Object oTag = v.getTag();
		if (oTag != null) {

			String id_view = oTag.toString();

			if (id_view != null) {
				if (id_view.equals("buttonUdmAttuale")) {
					// passo alla modalita custom
					cambiaUdm(v);
					aggiornaVista();
				} else if (id_view.equals("imageViewSalvaUdm")) {
					// salvo la udm custom inserita
					impostaNuovaUdm(v);
					aggiornaVista();
				} else if (id_view.equals("imageViewAnnullaUdm")) {
					annullaCustomUdm(v);
					aggiornaVista();
				}

			}

		}

	}

	public void cambiaUdm(View v) {

		// The clicked view's direct parent must carry the ingredient id as its tag. A null tag
		// only logs, and onClick still rebuilds the view afterwards.
		LinearLayout parentQtaLinearLayout = (LinearLayout) v.getParent();
		Object oTag = parentQtaLinearLayout.getTag();
		if (oTag == null) {
			Log.e("CAMBIA UDM", "tag nulla");
		} else {
			String idIngrediente = oTag.toString();

			// su questa particolare referenza modifico quantita ed udm in
			// funzione del fatto che l'utente possa inserire le porzioni non in
			// gr ma p. es. in cucchiai o pacchi o altro
			Ingrediente refIngrediente = refPasto.getItemById(Integer.parseInt(idIngrediente));

			// Entering unit-change mode flips the numeric flag. annullaCustomUdm flips it back,
			// while impostaNuovaUdm keeps it and only stores the typed unit text.
			refIngrediente.setNumericQuantity(!refIngrediente.isQuantityNumeric());
			// The contains check keeps one entry per id, because remove(Object) in the save and
			// cancel paths drops only the first match.
			if (listaCambiaUdm != null) {
				if (!listaCambiaUdm.contains(idIngrediente)) {
					listaCambiaUdm.add(idIngrediente);
				}
			}
		}

	}

	/**
	 * imposta come udm dell'ingrediente il testo inserito dall'utente
	 * 
	 * @param v
	 */
	private void impostaNuovaUdm(View v) {
		LinearLayout parentQtaLinearLayout = (LinearLayout) v.getParent();

		Object oTag = parentQtaLinearLayout.getTag();

		if (oTag == null) {
			Log.e("IMPOSTA NUOVA UDM", "tag nulla");
		} else {

			EditText editTextUdmCustom = (EditText) parentQtaLinearLayout.findViewById(R.id.editTextUdmCustom);

			String idIngrediente = oTag.toString();

			Ingrediente refIngrediente = refPasto.getItemById(Integer.parseInt(idIngrediente));
			refIngrediente.setUdm(editTextUdmCustom.getText().toString());

			// rimuovo l'ingrediente dalla lista cambiaUdm (che indica gli item
			// il
			// cui udm e' in fase di modifica)
			listaCambiaUdm.remove(idIngrediente);

			// e' necessario aggiornare la vista dopo la chiamata a questo
			// metodo

		}

	}

	private void annullaCustomUdm(View v) {

		LinearLayout parentQtaLinearLayout = (LinearLayout) v.getParent();
		Object oTag = parentQtaLinearLayout.getTag();
		if (oTag == null) {
			Log.e("ANNULLA UDM", "tag nulla");
		} else {
			String idIngrediente = oTag.toString();

			// ripristino il tipo di quantita precedente dell'ingrediente
			Ingrediente refIngrediente = refPasto.getItemById(Integer.parseInt(idIngrediente));

			refIngrediente.setNumericQuantity(!refIngrediente.isQuantityNumeric());
			listaCambiaUdm.remove(idIngrediente);
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Enter commits the typed quantity, and returning true consumes the key. The listener
		// receives down and up events alike, so the commit and rebuild run for each.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

			if (v != null) {
				if (v instanceof EditText) {
					Object oTag = v.getTag();

					if (oTag == null) {
						Log.e("onKey", "tag nulla");
						return false;
					} else {

						String idIngrediente = oTag.toString();
						EditText edInsertedText = (EditText) v;

						Ingrediente refIngrediente = refPasto.getItemById(Integer.parseInt(idIngrediente));

						String insertedText = edInsertedText.getText().toString().replace(",", "."); 

						// The field is filled with the locale's decimal comma, so a comma reads as
						// a dot. Text that does not parse, including an empty field, sets the
						// quantity to 0. The field shows the displayed unit (oz or g), converted
						// back here to the grams that the quantity is kept in.
						double qta = 0.0;
						if (StaticUtility.isParsableToDouble(insertedText)) {
							qta = StaticUtility.convertiPesoAsDouble(unitValueConversionTo, unitValueConversionFrom, insertedText);
						}

						refIngrediente.setQuantita(qta);
						// The rebuild replaces every list item, so v is no longer attached after
						// this call.
						aggiornaVista();

					}

				}

			}

			return true;
		}
		return false;
	}

	public void mostraOpzioniIngrediente(View v) {

		// The clicked view must sit two levels below the list item root that holds
		// linearLayoutModifica.
		LinearLayout listItemLinearLayout = (LinearLayout) v.getParent().getParent();

		LinearLayout linearLayoutModifica = (LinearLayout) listItemLinearLayout
				.findViewById(R.id.linearLayoutModifica);

		// Visibility is toggled in place without a rebuild. The id is recorded so that later
		// rebuilds restore the same panel state.
		if (linearLayoutModifica.getVisibility() == LinearLayout.GONE) {
			linearLayoutModifica.setVisibility(LinearLayout.VISIBLE);
			// memorizza l'id dell'ingrediente per mantenere le stesse
			// selezioni all'aggiornamento della vista
			listaLayoutVisibili.add(linearLayoutModifica.getTag().toString());
		} else {
			linearLayoutModifica.setVisibility(LinearLayout.GONE);
			listaLayoutVisibili.remove(linearLayoutModifica.getTag().toString());
		}

	}

	public void decrementaQta(View v) {

		LinearLayout parentQtaLinearLayout = (LinearLayout) v.getParent();
		Object oTag = parentQtaLinearLayout.getTag();

		if (oTag == null) {
			Log.e("DECREMENTA QTA", "tag nulla");
		} else {
			String idIngrediente = oTag.toString();

			Ingrediente refIngrediente = refPasto.getItemById(Integer.parseInt(idIngrediente));
			// Quantities change in steps of 0.5 and are clamped at zero: a quantity of 0.3 gives
			// -0.2, which is stored as 0.
			double qta = refIngrediente.getQuantita() - .5;

			qta = qta < 0 ? 0 : qta;
			refIngrediente.setQuantita(qta);

			aggiornaVista();

		}
	}

	public void incrementaQta(View v) {

		LinearLayout parentQtaLinearLayout = (LinearLayout) v.getParent();
		Object oTag = parentQtaLinearLayout.getTag();

		if (oTag == null) {
			Log.e("INCREMENTA QTA", "tag nulla");
		} else {
			String idIngrediente = oTag.toString();

			Ingrediente refIngrediente = refPasto.getItemById(Integer.parseInt(idIngrediente));
			// No upper bound is applied here.
			double qta = refIngrediente.getQuantita() + .5;
			refIngrediente.setQuantita(qta);
			aggiornaVista();

		}

	}

	public void eliminaIngrediente(View v) {

		// Here the id comes from the clicked view's own tag, set on imageViewEliminaIngrediente,
		// not from its parent.
		Object oTag = v.getTag();

		if (oTag == null) {
			Log.e("CAMBIA UDM", "tag nulla");
		} else {
			String idIngrediente = oTag.toString();

			refPasto.rimuoviIngredienteById(Long.parseLong(idIngrediente));
			listaLayoutVisibili.remove(idIngrediente);
			aggiornaVista();

		}
	}

	public UserReferences getUr() {
		return ur;
	}

	public void setUr(UserReferences ur) {
		this.ur = ur;
	}

}
