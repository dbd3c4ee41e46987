/*
 * Robolectric tests that drive the food list and the add or edit form through their views and
 * check the results against the database. A test first opens the list with apriLista, which sets
 * vista, and every later helper reads that list. apriScheda takes the form the list started for
 * result, checks its request code and keeps the intent and controller that torna then uses to hand
 * the result back, just as the system would. Expected strings are the Italian resources and the
 * Italian names seeded by DbInteraction.
 */
package com.solvifen;

import static com.solvifen.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test with Italian resources, so labels such as "Favorevole" are the Italian ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class AlimentiTest {

	/**
	 * Shared per test: vista is set by apriLista, and scheda (the form's intent) and controllo are
	 * set by apriScheda.
	 */
	private Context ctx;
	private SQLiteDatabase db;
	private Alimenti_vista vista;
	private Intent scheda;
	private ActivityController<Alimenti_aggiungi_modifica> controllo;

	@Before
	public void apriAlimenti() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// All the setup inserts and later checks in this class go through this handle.
		db = profilo(ctx);
	}

	/** Opens the food list from the home screen, as the user does. */
	private void apriLista() {
		vista = dallaHome(R.id.pulsanteAlimenti, Alimenti_vista.class);
	}

	/**
	 * Adds a user food with a fixed glycemic index of 20 and only an Italian name; insertOrThrow
	 * fails if the id already exists, since alimento_id is the primary key.
	 */
	private void inserisciAlimento(int id, String nome, double p, double c, double g, int zona) {
		ContentValues cv = new ContentValues();
		cv.put("alimento_id", id);
		cv.put("alimento_proteine", p);
		cv.put("alimento_carboidrati", c);
		cv.put("alimento_grassi", g);
		cv.put("alimento_indice_glicemico", 20);
		cv.put("alimento_zona", zona);
		cv.put("alimento_categoria", 0);
		db.insertOrThrow("alimenti", null, cv);
		db.execSQL("insert into alimenti_traduzioni values (?,'it',?)", new Object[] {id, nome});
	}

	/**
	 * Read from the ListView on every call, so it reflects whatever adapter the activity set most
	 * recently.
	 */
	private ListAdapter adapter() {
		return ((ListView) vista.findViewById(R.id.listViewAlimenti)).getAdapter();
	}

	private List<String> nomi() {
		// Runs pending main-thread work first, such as filter results posted back from a worker
		// thread, so the count is current.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> nomi = new ArrayList<String>();
		for (int i = 0; i < adapter().getCount(); i++) {
			Cursor c = (Cursor) adapter().getItem(i);
			nomi.add(c.getString(c.getColumnIndex("alimento_descrizione")));
		}
		return nomi;
	}

	private View riga(String nome) {
		// indexOf gives -1 for a missing name and getView then fails, so callers pass names that
		// are in the list.
		int i = nomi().indexOf(nome);
		// A null convertView makes the adapter build a fresh row, with its zone label bound from
		// the cursor.
		return adapter().getView(i, null, (ViewGroup) vista.findViewById(R.id.listViewAlimenti));
	}

	private String zona(String nome) {
		return ((TextView) riga(nome).findViewById(R.id.textViewTestoIndicazioniZona)).getText().toString();
	}

	private void tab(int id) {
		vista.findViewById(id).performClick();
	}

	private void cerca(String testo) {
		((EditText) vista.findViewById(R.id.editTextRicercaAlimento)).setText(testo);
		// The Filter keeps its worker handler in a private field, so it is read by reflection; it
		// can be null, and then there is no worker thread to run.
		Handler filtro = ReflectionHelpers.getField(((CursorAdapter) adapter()).getFilter(), "mThreadHandler");
		if (filtro != null) shadowOf(filtro.getLooper()).idle(); // a real Filter's thread has posted its cursor
	}

	/** Lets Android's own Filter run, which filters on its thread and publishes later on the main one. */
	@Implements(Filter.class)
	public static class FiltroVero {
	}

	/** Opens the form that the list started for result, checking its request code. */
	private Alimenti_aggiungi_modifica apriScheda(int requestCode) {
		// Takes the next start recorded on the list, so each call consumes one started form.
		ShadowActivity.IntentForResult started = shadowOf(vista).getNextStartedActivityForResult();
		// Request code 1 is used for adding and 2 for editing, as the tests below use them.
		assertEquals(requestCode, started.requestCode);
		scheda = started.intent;
		// setup() takes the form through create, start and resume, so its fields are filled before
		// the test reads them.
		controllo = Robolectric.buildActivity(Alimenti_aggiungi_modifica.class, scheda).setup();
		return controllo.get();
	}

	private Alimenti_aggiungi_modifica modifica(String nome) {
		riga(nome).performClick();
		return apriScheda(2);
	}

	/** Hands the form's result back to the list, as the system does when the form closes. */
	private void torna(Alimenti_aggiungi_modifica scheda, int resultCode, int toast) {
		// The form must finish itself after a save or delete and set the expected result code: 1
		// insert, 2 edit, 3 delete.
		assertTrue(scheda.isFinishing());
		assertEquals(resultCode, shadowOf(scheda).getResultCode());
		// this.scheda is the intent saved by apriScheda, unlike the activity passed in as scheda;
		// Robolectric matches the result to the request through that intent.
		shadowOf(vista).receiveResult(this.scheda, resultCode, shadowOf(scheda).getResultIntent());
		assertEquals(ctx.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	/** Sets a field's text without focusing it (focus would add or strip the unit suffix). */
	private static void metti(Activity a, int id, String testo) {
		((EditText) a.findViewById(id)).setText(testo);
	}

	/**
	 * Twenty rows means only the seeded foods; the labels follow their zone values: Mela 2, Uova
	 * 1, Burro 0.
	 */
	@Test
	public void elencoAlimentiInItalianoOrdinatiConLaZona() {
		apriLista();
		assertEquals(ctx.getString(R.string.titoloAlimentiVista), testo(vista, R.id.titoloPagina));
		List<String> nomi = nomi();
		assertEquals(20, nomi.size());
		List<String> ordinati = new ArrayList<String>(nomi);
		Collections.sort(ordinati);
		assertEquals(ordinati, nomi);
		assertTrue(nomi.contains("Petto di pollo"));
		assertEquals("Favorevole", zona("Mela"));
		assertEquals("Accettabile", zona("Uova"));
		assertEquals("Da evitare", zona("Burro"));
	}

	/**
	 * The fat tab keeps the five foods whose fat is the largest macronutrient, and the search then
	 * narrows within that tab; clearing the text restores all five, so the tab choice survives.
	 */
	@Test
	@Config(shadows = FiltroVero.class)
	public void tabERicercaFiltranoLaLista() {
		apriLista();
		tab(R.id.testoTabGrassi);
		assertEquals(Arrays.asList("Avocado", "Burro", "Mandorle", "Noci", "Olio extravergine d'oliva"), nomi());
		cerca("ol");
		assertEquals(Arrays.asList("Olio extravergine d'oliva"), nomi());
		vista.cancellaTestoFiltro(null);
		assertEquals("", testo(vista, R.id.editTextRicercaAlimento));
		assertEquals(5, nomi().size());
	}

	@Test
	public void ilTabTieneSoloIlMacronutrientePrevalente() {
		// 10.9 g of protein and 10.2 g of carbohydrate count as 10 each: neither prevails
		inserisciAlimento(2000, "Pari", 10.9, 10.2, 1, 1);
		apriLista();
		tab(R.id.testoTabProteine);
		assertEquals(Arrays.asList("Albume d'uovo", "Fiocchi di latte", "Merluzzo", "Petto di pollo",
				"Tonno al naturale", "Uova", "Yogurt greco magro"), nomi());
		tab(R.id.testoTabCarboidrati);
		assertEquals(8, nomi().size());
		assertFalse(nomi().contains("Pari"));
		tab(R.id.testoTabTutti);
		assertEquals(21, nomi().size());
	}

	/**
	 * The match is case-insensitive and may fall mid-word, and a query holding an apostrophe still
	 * works; the results stay in alphabetical order.
	 */
	@Test
	public void laRicercaTrovaIlTestoOvunqueNelNome() {
		apriLista();
		cerca("d'");
		assertEquals(Arrays.asList("Albume d'uovo", "Fiocchi d'avena", "Olio extravergine d'oliva"), nomi());
		cerca("POLLO");
		assertEquals(Arrays.asList("Petto di pollo"), nomi());
		cerca("xyz");
		assertEquals(0, nomi().size());
	}

	/**
	 * Going from grams per 100 g to ounces per cup and back must give 25 again, whether the value
	 * is passed as a double, as text, or as "value unit" text.
	 */
	@Test
	public void oncePerTazzaTornanoGrammiPerCento() {
		// 25 g per 100 g shown as ounces per cup, then read back as the food form saves it
		double oz = StaticUtility.convertiPesoAsDouble("g_x_100", "oz_x_c", 25.0);
		String testo = String.valueOf(oz);
		assertEquals(25.0, StaticUtility.convertiPesoAsDouble("oz_x_c", "g_x_100", oz), 1e-9);
		assertEquals(25.0, StaticUtility.convertiPesoAsDouble("oz_x_c", "g_x_100", testo), 1e-9);
		assertEquals("25", StaticUtility.convertiPeso("oz_x_c", "g_x_100", testo));
		assertEquals("25", StaticUtility.convertiPesoEFormatta("oz_x_c", "g_x_100", testo, new DecimalFormat("#.##")));
		assertEquals("25", UnitsUtility.convertiPeso("g_x_100", testo + " oz_x_c")[0]);
	}

	/**
	 * Saving with an empty name must leave the form open and put an animation on the name field; a
	 * valid save then creates id 2000 with zone 2, taken from the Favorevole toggle.
	 */
	@Test
	public void aggiungiAlimento() {
		apriLista();
		pulsante(vista, "Add");
		Alimenti_aggiungi_modifica scheda = apriScheda(1);
		assertEquals(ctx.getString(R.string.titoloAlimentiAggiungi), testo(scheda, R.id.titoloPagina));
		assertEquals("0g", testo(scheda, R.id.editTextProteine));

		pulsante(scheda, "Save");
		assertFalse(scheda.isFinishing());
		assertNotNull(scheda.findViewById(R.id.editTextDescrizioneALimento).getAnimation());

		metti(scheda, R.id.editTextDescrizioneALimento, "Seitan");
		metti(scheda, R.id.editTextProteine, "25");
		metti(scheda, R.id.editTextCarboidrati, "4");
		metti(scheda, R.id.editTextGrassi, "1.5");
		metti(scheda, R.id.editTextIndiceGlicemico, "30");
		scheda.findViewById(R.id.toggleButtonFavorevole).performClick();
		controllo.pause().stop().restart().start().resume(); // screen off and on
		db = DbInteraction.getDbInteraction(ctx).getWritableDatabase(); // onStop closed the shared one
		pulsante(scheda, "Save");

		Cursor c = db.rawQuery("select * from alimenti inner join alimenti_traduzioni on alimento_id=alimenti_traduzioni_id"
				+ " where translated_text='Seitan' and language_code='it'", null);
		assertTrue(c.moveToFirst());
		assertEquals(2000, c.getInt(c.getColumnIndex("alimento_id")));
		assertEquals(1.5, c.getDouble(c.getColumnIndex("alimento_grassi")), 0.001);
		assertEquals(2, c.getInt(c.getColumnIndex("alimento_zona")));
		c.close();

		torna(scheda, 1, R.string.testoInserimentoNuovoAlimento);
		assertEquals("Favorevole", zona("Seitan"));
	}

	/**
	 * Fields open with the stored values plus a unit suffix, such as "1.5g", and stay enabled for
	 * a user food.
	 */
	@Test
	public void modificaAlimentoUtente() {
		inserisciAlimento(2000, "Seitan", 25, 4, 1.5, 2);
		apriLista();
		Alimenti_aggiungi_modifica scheda = modifica("Seitan");
		assertEquals("Seitan", testo(scheda, R.id.editTextDescrizioneALimento));
		assertEquals("1.5g", testo(scheda, R.id.editTextGrassi));
		assertTrue(scheda.findViewById(R.id.editTextProteine).isEnabled());
		assertTrue(((ToggleButton) scheda.findViewById(R.id.toggleButtonFavorevole)).isChecked());

		metti(scheda, R.id.editTextDescrizioneALimento, "Seitan fatto in casa");
		metti(scheda, R.id.editTextProteine, "22");
		scheda.findViewById(R.id.toggleButtonAccettabile).performClick();
		pulsante(scheda, "Save");

		assertEquals(1, conta(db, "select count(*) from alimenti where alimento_id=2000 and alimento_proteine=22 and alimento_zona=1"));
		torna(scheda, 2, R.string.testoModificaAlimento);
		assertEquals("Accettabile", zona("Seitan fatto in casa"));
	}

	/**
	 * Food 8 is a seeded system food: its macronutrient fields are disabled, and Delete only shows
	 * a dialog and keeps the row.
	 */
	@Test
	public void alimentoDiSistemaNonSiCambiaNeSiCancella() {
		apriLista();
		Alimenti_aggiungi_modifica scheda = modifica("Mela");
		assertEquals("0.3g", testo(scheda, R.id.editTextProteine));
		assertFalse(scheda.findViewById(R.id.editTextProteine).isEnabled());
		assertFalse(scheda.findViewById(R.id.editTextCarboidrati).isEnabled());
		assertFalse(scheda.findViewById(R.id.editTextGrassi).isEnabled());

		pulsante(scheda, "Delete");
		assertDialogo(R.string.alimentoDiSistemaNonCancellabile);
		assertFalse(scheda.isFinishing());
		assertEquals(1, conta(db, "select count(*) from alimenti where alimento_id=8"));
	}

	/**
	 * Deleting must remove the alimenti row and its translation rows as well.
	 */
	@Test
	public void cancellaAlimento() {
		inserisciAlimento(2000, "Seitan", 25, 4, 1.5, 2);
		apriLista();
		Alimenti_aggiungi_modifica scheda = modifica("Seitan");
		pulsante(scheda, "Delete");
		assertEquals(0, conta(db, "select count(*) from alimenti where alimento_id=2000"));
		assertEquals(0, conta(db, "select count(*) from alimenti_traduzioni where alimenti_traduzioni_id=2000"));
		torna(scheda, 3, R.string.testoCancellaAlimento);
		assertFalse(nomi().contains("Seitan"));
	}

	/**
	 * The meal lists 2000 among its ids, so deleting that food is refused.
	 */
	@Test
	public void alimentoUsatoInUnPastoNonSiCancella() {
		inserisciAlimento(2000, "Seitan", 25, 4, 1.5, 2);
		// as Pasto_Wizard stores a meal: ingredient ids joined by '|'
		pasto(db, null, 2, "Mela e seitan", "8|2000", "100|50", 2);
		apriLista();
		Alimenti_aggiungi_modifica scheda = modifica("Seitan");
		pulsante(scheda, "Delete");
		assertDialogo(R.string.alimentoNeiPastiNonCancellabile);
		assertFalse(scheda.isFinishing());
		assertEquals(1, conta(db, "select count(*) from alimenti where alimento_id=2000"));
	}

	/**
	 * Checks the most recent AlertDialog: it must be showing, its view must be a TextView with the
	 * expected message, and the text must be white.
	 */
	private void assertDialogo(int messaggio) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView testo = (TextView) shadowOf(dialog).getView();
		assertEquals(ctx.getString(messaggio), testo.getText().toString());
		assertEquals(Color.WHITE, testo.getCurrentTextColor()); // readable on the dark dialog
	}
}
