/*
 * Drives the day-planning wizard and editor through their views, then checks both the shown texts
 * and the rows they write to the menu table. Before each test, prepara sets up a profile database
 * and two meals, keeping their ids in olio and pollo; the assertions compare these ids with the
 * pipe-separated lists stored for the day. The helpers find a meal by its shown name, either among
 * the planned rows or in the selection list. modifica opens a row's dialog and sets its time,
 * leaving the caller to change blocks and confirm. The last two tests use ElencoPastiGiorno
 * directly, with no activity, to check the fat status bands and the blocks total of a replaced
 * list.
 */
package com.solvifen;

import static com.solvifen.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test runs under the Italian resource qualifier, so getString and the expected texts below
 * resolve against the Italian resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class PianificazioneTest
{
	/**
	 * Expected background of the blocks bar when blocks are still left to plan; Color.RED is
	 * expected when there are too many.
	 */
	private static final int ARANCIONE = Color.rgb(255, 153, 51);
	private final Context ctx = RuntimeEnvironment.getApplication();
	private SQLiteDatabase db;
	/**
	 * Taken when the test object is built; the saved month is compared with MONTH + 1 because
	 * Calendar counts months from 0.
	 */
	private final Calendar oggi = Calendar.getInstance();
	/**
	 * Row ids of the two meals, the values expected in menu_elenco_pasti; in the planning views
	 * Olio shows as 11 blocks and Pollo all'olio as 2,16.
	 */
	private long olio, pollo;

	@Before
	public void prepara() throws Exception
	{
		// Runs before each test, so every test starts from this database with just these two
		// meals.
		db = profilo(ctx);
		olio = creaPasto(db, "Olio", 16, 33);
		pollo = creaPasto(db, "Pollo all'olio", 1, 60, 16, 6);
	}

	/**
	 * Scans only the direct children of the planned-meal list and returns the first one whose name
	 * matches; with two rows of the same meal, the earlier one in the list is returned.
	 */
	private static View riga(Activity a, String nome)
	{
		ViewGroup lista = (ViewGroup) a.findViewById(R.id.linearLayoutListaPasti);
		for (int i = 0; i < lista.getChildCount(); i++)
			if (testo(lista.getChildAt(i), R.id.textViewNomePasto).equals(nome))
				return lista.getChildAt(i);
		// Failing here names the missing meal, instead of letting a null row cause a
		// NullPointerException further on.
		throw new AssertionError("manca " + nome);
	}

	private static int colore(Activity a, int id)
	{
		// The cast assumes a plain colour background; any other drawable fails with
		// ClassCastException.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	/** Tocca un pulsante (aggiungi o togli) della riga del pasto nella lista di scelta. */
	private static void scegli(Activity a, String nome, int pulsante)
	{
		// Each row is built afresh from the adapter with no recycled view, so the lookup doesn't
		// depend on which rows the ListView has laid out; the assertions that follow rely on the
		// click acting through whatever listener getView attached.
		ListView lista = (ListView) a.findViewById(R.id.listViewPasti);
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
		{
			View v = lista.getAdapter().getView(i, null, lista);
			if (testo(v, R.id.textViewNomePastoSelezione).equals(nome))
			{
				v.findViewById(pulsante).performClick();
				return;
			}
		}
		// A name absent from the current, possibly filtered, list fails here.
		throw new AssertionError("manca " + nome);
	}

	/**
	 * Reads the label of the add button on the named row, which shows how many times the meal has
	 * been chosen; it returns null when no row matches, so the caller's assertEquals fails instead
	 * of throwing.
	 */
	private static String quanti(Activity a, String nome)
	{
		ListView lista = (ListView) a.findViewById(R.id.listViewPasti);
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
		{
			View v = lista.getAdapter().getView(i, null, lista);
			if (testo(v, R.id.textViewNomePastoSelezione).equals(nome))
				return testo(v, R.id.buttonAggiungiPasto);
		}
		return null;
	}

	/** Apre il dialogo del pasto e ne imposta l'orario. */
	private static Dialog modifica(Activity a, View riga, int ora, int minuti)
	{
		// The click opens the dialog, which ShadowDialog then returns as the latest one; only the
		// two planning activities are handled below, and any other activity fails the cast in the
		// else branch.
		riga.findViewById(R.id.imageViewModificaPasto).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Android chiama onPrepareDialog a ogni showDialog, Robolectric solo alla creazione
		if (a instanceof Pianificazione_Giorno_Wizard)
			((Pianificazione_Giorno_Wizard) a).onPrepareDialog(0, d);
		else
			((Pianificazione_Giorno_AE) a).onPrepareDialog(0, d);
		// The time is only set on the picker here; it reaches the row when the caller presses
		// positiveButton.
		TimePicker orario = (TimePicker) d.findViewById(R.id.timePickerOrario);
		orario.setHour(ora);
		orario.setMinute(minuti);
		return d;
	}

	private String menu(String colonna)
	{
		// Reads the first row of menu; the tests keep at most one day there, and with no row
		// stringForQuery throws SQLiteDoneException rather than returning null.
		return DatabaseUtils.stringForQuery(db, "select " + colonna + " from menu", null);
	}

	@Test
	public void pianificaUnGiornoDalMenu()
	{
		Menu m = dallaHome(R.id.pulsanteMenu, Menu.class);
		// With no plan for the shown day, tapping it asks whether to create one.
		m.findViewById(R.id.textViewGiornoVisualizzato).performClick();
		AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.PianificazioneMenuGiornoNonEsiste), shadowOf(domanda).getMessage().toString());
		conferma(AlertDialog.BUTTON_POSITIVE);
		// Robolectric only records the started intent, so the wizard is built from it by hand.
		ShadowActivity.IntentForResult avvio = shadowOf(m).getNextStartedActivityForResult();
		Pianificazione_Giorno_Wizard w = Robolectric.buildActivity(Pianificazione_Giorno_Wizard.class, avvio.intent).setup().get();

		// pagina 0, Comincia: la scelta dei pasti, con la ricerca per nome
		ViewGroup pagina0 = (ViewGroup) ((ViewGroup) ((ViewFlipper) w.findViewById(R.id.viewFlipperWizard)).getChildAt(0)).getChildAt(0);
		// The start control is reached as the last child of page 0's inner layout, so reordering
		// that layout breaks this step.
		pagina0.getChildAt(pagina0.getChildCount() - 1).performClick();
		dissolvenza(w, R.id.viewFlipperWizard);
		EditText ricerca = (EditText) w.findViewById(R.id.editTextRicercaPasto);
		// Only Pollo all'olio is left, so the filter ignores case: "pol" matches "Pollo".
		ricerca.setText("pol");
		assertEquals(1, ((ListView) w.findViewById(R.id.listViewPasti)).getAdapter().getCount());
		scegli(w, "Pollo all'olio", R.id.buttonAggiungiPasto);
		((ViewGroup) ricerca.getParent()).getChildAt(1).performClick();
		// The view after the search field cleared the filter, as the count back at 2 shows.
		assertEquals(2, ((ListView) w.findViewById(R.id.listViewPasti)).getAdapter().getCount());
		// Two adds and one subtract leave 1, and a further add gives 2: the count follows both
		// buttons, and Olio ends up chosen twice.
		scegli(w, "Olio", R.id.buttonAggiungiPasto);
		scegli(w, "Olio", R.id.buttonAggiungiPasto);
		scegli(w, "Olio", R.id.buttonSottraiPasto);
		assertEquals("1", quanti(w, "Olio"));
		scegli(w, "Olio", R.id.buttonAggiungiPasto);
		assertEquals("2", quanti(w, "Olio"));

		// pagina 2: un pasto per ogni scelta; 11+11+2,16 blocchi sono troppi per 11 al giorno
		pulsante(w, "Next");
		dissolvenza(w, R.id.viewFlipperWizard);
		// One row per chosen meal: two Olio rows and one Pollo all'olio.
		assertEquals(3, ((ViewGroup) w.findViewById(R.id.linearLayoutListaPasti)).getChildCount());
		// A new row starts at 00:00 with the meal's own blocks.
		assertEquals("00:00 : 11 blocchi", testo(riga(w, "Olio"), R.id.textViewOraPasto));
		assertEquals(w.getString(R.string.testoTroppiBlocchi), testo(w.getWindow().getDecorView(), R.id.textViewInfoBlocchi));
		assertEquals(Color.RED, colore(w, R.id.linearLayoutInfoBlocchi));
		// Deleting the first Olio row leaves one Olio and one Pollo all'olio.
		riga(w, "Olio").findViewById(R.id.imageViewEliminaPasto).performClick();
		assertEquals(2, ((ViewGroup) w.findViewById(R.id.linearLayoutListaPasti)).getChildCount());

		Dialog d = modifica(w, riga(w, "Olio"), 8, 0);
		EditText blocchi = (EditText) d.findViewById(R.id.editTextBlocchi);
		assertEquals("11", blocchi.getText().toString());
		// Rounding "7,6" up gives 8 and one decrement gives "7,9", so these buttons step by 0,1;
		// the increment then brings it back to 8.
		blocchi.setText("7,6");
		d.findViewById(R.id.buttonArrotondaBlocchiInteroSuperiore).performClick();
		d.findViewById(R.id.buttonDecrementaBlocchi).performClick();
		assertEquals("7,9", blocchi.getText().toString());
		d.findViewById(R.id.buttonIncrementaBlocchi).performClick();
		d.findViewById(R.id.positiveButton).performClick();
		// A whole number is shown without decimals, as "8 blocchi".
		assertEquals("08:00 : 8 blocchi", testo(riga(w, "Olio"), R.id.textViewOraPasto));
		d = modifica(w, riga(w, "Pollo all'olio"), 13, 30);
		// The dialog starts from the row's blocks, here the meal's 2,16.
		assertEquals("2,16", ((EditText) d.findViewById(R.id.editTextBlocchi)).getText().toString());
		d.findViewById(R.id.positiveButton).performClick();
		assertEquals("13:30 : 2,16 blocchi", testo(riga(w, "Pollo all'olio"), R.id.textViewOraPasto));
		// 11 − (8 + 2,16) leaves 0,84, shown as "1 blocco" in the singular on the orange bar.
		assertEquals(w.getString(R.string.testoAncoraBlocchi1) + " 1 blocco " + w.getString(R.string.testoAncoraBlocchi2),
				testo(w.getWindow().getDecorView(), R.id.textViewInfoBlocchi));
		assertEquals(ARANCIONE, colore(w, R.id.linearLayoutInfoBlocchi));

		// Salva: la riga di menu del giorno, pasti in ordine di orario
		pulsante(w, "Save");
		assertTrue(w.isFinishing());
		assertEquals(oggi.get(Calendar.MONTH) + 1, Integer.parseInt(menu("menu_mese")));
		assertEquals(oggi.get(Calendar.DAY_OF_MONTH), Integer.parseInt(menu("menu_giorno")));
		// Olio at 08:00 comes before Pollo all'olio at 13:30, and the hour and minute lists follow
		// the same index order.
		assertEquals(olio + "|" + pollo, menu("menu_elenco_pasti"));
		assertEquals("8|13", menu("menu_elenco_ore"));
		assertEquals("0|30", menu("menu_elenco_minuti"));
		// The blocks are parsed as numbers, since only their value is asserted and not how they
		// are written.
		String[] pianificati = menu("menu_elenco_blocchi").split("\\|");
		assertEquals(8, Double.parseDouble(pianificati[0]), 1e-9);

		// tornati al menu, il giorno mostra il piano
		shadowOf(m).receiveResult(avvio.intent, shadowOf(w).getResultCode(), null);
		assertEquals(2, ((ViewGroup) m.findViewById(R.id.linearLayoutVistaGiorno)).getChildCount());
	}

	@Test
	public void senzaPastiNonSalvaEdEsciTornaDiUnaPagina()
	{
		// These extras give an explicit date; this test only checks that nothing is saved for it.
		Intent intent = new Intent(ctx, Pianificazione_Giorno_Wizard.class);
		intent.putExtra("GIORNO_SELEZIONATO", 3);
		intent.putExtra("MESE_SELEZIONATO", 5);
		intent.putExtra("ANNO_SELEZIONATO", 2025);
		Pianificazione_Giorno_Wizard w = Robolectric.buildActivity(Pianificazione_Giorno_Wizard.class, intent).setup().get();
		ViewFlipper flipper = (ViewFlipper) w.findViewById(R.id.viewFlipperWizard);
		// cominciaWizard is the start button's handler, called directly with a null view.
		w.cominciaWizard(null);
		dissolvenza(w, R.id.viewFlipperWizard);
		pulsante(w, "Next");
		dissolvenza(w, R.id.viewFlipperWizard);
		// Saving with no meals only shows a toast: no menu row is written and the wizard stays
		// open.
		pulsante(w, "Save");
		assertEquals(w.getString(R.string.PianificazioneMenuNessunPastoInLista), ShadowToast.getTextOfLatestToast());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "menu"));
		assertFalse(w.isFinishing());
		// Exit on the last page goes back to page 1 instead of closing, and Previous then reaches
		// page 0.
		pulsante(w, "Exit");
		assertEquals(1, flipper.getDisplayedChild());
		pulsante(w, "Previous");
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(w.isFinishing());
	}

	@Test
	public void senzaDataSiPianificaEModificaOggiEBlocchiVuotiTengonoIlValore()
	{
		// il wizard senza data salva oggi, con il mese da 1 a 12
		Pianificazione_Giorno_Wizard w = Robolectric.buildActivity(Pianificazione_Giorno_Wizard.class, new Intent(ctx, Pianificazione_Giorno_Wizard.class)).setup().get();
		w.cominciaWizard(null);
		dissolvenza(w, R.id.viewFlipperWizard);
		// One Olio is enough to give the wizard a row to save for today.
		scegli(w, "Olio", R.id.buttonAggiungiPasto);
		pulsante(w, "Next");
		dissolvenza(w, R.id.viewFlipperWizard);
		pulsante(w, "Save");
		assertEquals(oggi.get(Calendar.MONTH) + 1, Integer.parseInt(menu("menu_mese")));

		// l'editor senza data apre quel giorno; blocchi cancellati: cambia l'orario, i blocchi restano
		Pianificazione_Giorno_AE ae = Robolectric.buildActivity(Pianificazione_Giorno_AE.class, new Intent(ctx, Pianificazione_Giorno_AE.class)).setup().get();
		// Given no extras, the editor shows today as its reference day, the day just saved.
		assertEquals(data(oggi), testo(ae, R.id.textViewGiornoRiferimento));
		Dialog d = modifica(ae, riga(ae, "Olio"), 9, 0);
		((EditText) d.findViewById(R.id.editTextBlocchi)).setText("");
		d.findViewById(R.id.positiveButton).performClick();
		assertEquals("09:00 : 11 blocchi", testo(riga(ae, "Olio"), R.id.textViewOraPasto));
	}

	@Test
	public void modificaEPoiCancellaUnGiornoPianificato()
	{
		// Today's plan has Olio at 08:00 and at 20:00, with 5.5 blocks each and planning ids 1000
		// and 1001, stored in the same pipe-separated form the wizard writes.
		pianifica(db, oggi, olio + "|" + olio, "8|20", "0|0", "5.5|5.5", "1000|1001");
		Menu m = dallaHome(R.id.pulsanteMenu, Menu.class);
		// With a plan already stored, tapping the day starts the editor directly, without asking
		// first.
		m.findViewById(R.id.textViewGiornoVisualizzato).performClick();
		Intent intent = shadowOf(m).getNextStartedActivityForResult().intent;
		Pianificazione_Giorno_AE ae = Robolectric.buildActivity(Pianificazione_Giorno_AE.class, intent).setup().get();

		// il piano con i suoi orari e blocchi: 5,5 + 5,5 sono gli 11 blocchi del giorno
		assertEquals(data(oggi), ((TextView) ae.findViewById(R.id.textViewGiornoRiferimento)).getText().toString());
		ViewGroup lista = (ViewGroup) ae.findViewById(R.id.linearLayoutListaPasti);
		// The stored "5.5" is shown with a comma, as "5,5".
		assertEquals("08:00 : 5,5 blocchi", testo(lista.getChildAt(0), R.id.textViewOraPasto));
		assertEquals("20:00 : 5,5 blocchi", testo(lista.getChildAt(1), R.id.textViewOraPasto));
		assertEquals(ae.getString(R.string.testoPianificazionePerfetta), testo(ae.getWindow().getDecorView(), R.id.textViewInfoBlocchi));
		// Fats on target show green, while proteins show red.
		assertEquals(Color.GREEN, colore(ae, R.id.linearLayoutIndicazioniGrassi));
		assertEquals(Color.RED, colore(ae, R.id.linearLayoutIndicazioniProteine));

		// aggiungi un pasto, cambialo, togli un olio
		pulsante(ae, "Add");
		dissolvenza(ae, R.id.viewFlipperPianificazione);
		scegli(ae, "Pollo all'olio", R.id.buttonAggiungiPasto);
		// Add had flipped to the selection page; Next brings the chosen meal back as a new row
		// beside the two Olio rows.
		pulsante(ae, "Next");
		dissolvenza(ae, R.id.viewFlipperPianificazione);
		assertEquals(3, lista.getChildCount());
		assertEquals(ae.getString(R.string.testoTroppiBlocchi), testo(ae.getWindow().getDecorView(), R.id.textViewInfoBlocchi));
		// Rows are kept in time order: once Pollo all'olio moves to 13:00, index 2 is the 20:00
		// Olio, and that is the row deleted.
		modifica(ae, riga(ae, "Pollo all'olio"), 13, 0).findViewById(R.id.positiveButton).performClick();
		lista.getChildAt(2).findViewById(R.id.imageViewEliminaPasto).performClick();
		assertEquals("13:00 : 2,16 blocchi", testo(lista.getChildAt(1), R.id.textViewOraPasto));
		// 11 − (5,5 + 2,16) leaves 3,34, shown as "3 blocchi".
		assertEquals(ae.getString(R.string.testoAncoraBlocchi1) + " 3 blocchi " + ae.getString(R.string.testoAncoraBlocchi2),
				testo(ae.getWindow().getDecorView(), R.id.textViewInfoBlocchi));

		pulsante(ae, "Save");
		assertTrue(ae.isFinishing());
		assertEquals(olio + "|" + pollo, menu("menu_elenco_pasti"));
		assertEquals("8|13", menu("menu_elenco_ore"));
		// The kept Olio row is written back as "5.5", with the dot, as it was stored.
		assertEquals("5.5", menu("menu_elenco_blocchi").split("\\|")[0]);
		// The kept row keeps planning id 1000; only the start of the list is fixed, since the new
		// meal's id is not.
		assertTrue(menu("menu_elenco_id_pianificazione").startsWith("1000|"));

		// Cancella, confermato, elimina la riga del giorno
		ae = Robolectric.buildActivity(Pianificazione_Giorno_AE.class, intent).setup().get();
		// This editor is built afresh from the same intent, so it loads the plan just saved; Erase
		// asks for confirmation first.
		pulsante(ae, "Erase");
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ae.getString(R.string.testoMenuConfermaCancellazione), shadowOf(conferma).getMessage().toString());
		// Confirming removes the day's row, which leaves menu empty, and closes the editor.
		conferma(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "menu"));
		assertTrue(ae.isFinishing());
	}

	@Test
	public void statoDeiMacronutrientiTraZeroVirgolaDueEZeroVirgolaSette()
	{
		// grammi d'olio (3 g di grassi = 1 blocco) e stato dei grassi su 11 blocchi al giorno
		double[][] casi = {{33, 0}, {32.7, 0}, {31.5, 1}, {34.5, 1}, {30, 2}, {36, 2}};
		// With fat at 100, each 3 g of oil is one block: 33 g (11) and 32.7 g (10.9) give status
		// 0, 31.5 g and 34.5 g (10.5 and 11.5) give 1, and 30 g and 36 g (10 and 12) give 2.
		for (double[] caso : casi)
		{
			Ingrediente olioExtra = new Ingrediente();
			olioExtra.setGrassi(100);
			olioExtra.setQuantita(caso[0]);
			Pasto pasto = new Pasto();
			pasto.aggiungiIngrediente(olioExtra);
			ElencoPastiGiorno giorno = new ElencoPastiGiorno();
			giorno.setTargetBlocchiGiorno(11);
			giorno.aggiungiPasto(pasto);
			// The message carries the grams, so a failing case can be told apart.
			assertEquals("grammi " + caso[0], (int) caso[1], giorno.getStatoQuantitaGrassi());
			// With no protein at all, the protein status is 2 in every case.
			assertEquals(2, giorno.getStatoQuantitaProteine());
		}
	}

	@Test
	public void unElencoSostituitoContaTuttiISuoiPasti()
	{
		Ingrediente olioExtra = new Ingrediente();
		olioExtra.setGrassi(100);
		olioExtra.setQuantita(33);
		Pasto pasto = new Pasto();
		pasto.aggiungiIngrediente(olioExtra);
		ElencoPastiGiorno giorno = new ElencoPastiGiorno();
		// The same Pasto appears twice, each with 33 g of oil worth 11 fat blocks; the total of 22
		// shows that both entries of the replaced list are counted.
		giorno.setElencoPasti(new ArrayList<>(Arrays.asList(pasto, pasto)));
		assertEquals(22, giorno.getTotaleBlocchiGrassi(), 1e-9);
	}
}
