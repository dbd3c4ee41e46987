/*
 * Robolectric tests of Pasto_Wizard, the meal creation wizard that Pasti's Add starts with request
 * code 1. setUp presses Play to reach page 1, where foods are searched and ticked; Next moves to
 * page 2 for quantities, with block counts and a balance message, and then to page 3 for blocks,
 * name and category before Save. The tests cover a complete new meal saved to pasti and
 * pasti_traduzioni, the messages that stop an incomplete meal, editing quantities and units, entry
 * in ounces and stepping back one page at a time. Helpers find ingredient rows by their food id
 * tag and confirm quantities with the Enter key.
 */
package com.solvifen;

import static com.solvifen.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class PastoWizardTest {
	private Context ctx;
	private SQLiteDatabase db;
	private Pasti pasti;
	private ShadowActivity.IntentForResult avvio;
	private Pasto_Wizard w;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		db = profilo(ctx);
		pasti = dallaHome(R.id.pulsantePasti, Pasti.class);
		pulsante(pasti, "Add");
		avvio = shadowOf(pasti).getNextStartedActivityForResult();
		assertEquals(1, avvio.requestCode);
		w = Robolectric.buildActivity(Pasto_Wizard.class, avvio.intent).setup().get();
		vai(w, "Play");
	}

	@Test
	public void nuovoPasto() {
		// The Protein and All tabs change which foods the search list offers.
		w.findViewById(R.id.testoTabProteine).performClick();
		scegli("pollo");
		w.findViewById(R.id.testoTabTutti).performClick();
		scegli("mela");
		scegli("olio");
		vai(w, "Next");
		quantita(1, "60");
		quantita(8, "130");
		quantita(16, "5,5");
		assertEquals("60 g", testo(ingrediente(1), R.id.textViewQuantita));
		// Blocks per macronutrient are shown with two decimals and "B"; 2,05, 1,99 and 2,08 count
		// as balanced.
		assertEquals("2,05B", testo(w, R.id.textViewBlocchiProteine));
		assertEquals("1,99B", testo(w, R.id.textViewBlocchiCarboidrati));
		assertEquals("2,08B", testo(w, R.id.textViewBlocchiGrassi));
		assertEquals(ctx.getString(R.string.testoPastoWizardPastoBilanciato), testo(w, R.id.textViewPB));

		vai(w, "Next");
		assertEquals(3, pagina(w));
		// The suggested block count is 2,08, the largest of the three.
		assertEquals("2,08", blocchi());
		w.findViewById(R.id.buttonArrotondaBlocchiInteroSuperiore).performClick();
		assertEquals("3", blocchi());
		// Decrementing from 3 and then rounding down gives 2; one increment adds 0.1, giving 2,1.
		w.findViewById(R.id.buttonDecrementaBlocchi).performClick();
		w.findViewById(R.id.buttonArrotondaBlocchiInteroInferiore).performClick();
		assertEquals("2", blocchi());
		w.findViewById(R.id.buttonIncrementaBlocchi).performClick();
		assertEquals("2,1", blocchi());
		((EditText) w.findViewById(R.id.editTextNomePasto)).setText("Pollo con mela");
		((Spinner) w.findViewById(R.id.spinnerCategoriaPasto)).setSelection(1);
		pulsante(w, "Save");

		assertTrue(w.isFinishing());
		Cursor c = db.rawQuery("select * from pasti inner join pasti_traduzioni on pasto_id=pasti_traduzioni_id", null);
		assertTrue(c.moveToFirst());
		// One joined row means one translation, in Italian.
		assertEquals(1, c.getCount());
		assertEquals(2, c.getInt(c.getColumnIndex("pasto_categoria")));
		assertEquals("1|8|16", c.getString(c.getColumnIndex("pasto_elenco_ingredienti")));
		assertEquals(2.1, c.getDouble(c.getColumnIndex("pasto_blocchi")), 0.001);
		// Pollo's 60 g is rescaled by 2.1 over 2.08 blocks, about 60.58 g.
		assertEquals(60 * 2.1 / (6.24 / 3), Double.parseDouble(c.getString(c.getColumnIndex("pasto_elenco_quantita")).split("\\|")[0]), 0.01);
		assertEquals("Pollo con mela", c.getString(c.getColumnIndex("translated_text_nome")));
		assertEquals("it", c.getString(c.getColumnIndex("language_code")));
		c.close();

		// Handing the wizard's result to Pasti shows the saved toast and refreshes the category
		// count.
		shadowOf(pasti).receiveResult(avvio.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals(ctx.getString(R.string.testoPastoSalvato), ShadowToast.getTextOfLatestToast());
		assertEquals("Pranzo", testo(riga(pasti, R.id.listViewCategoriePasti, 0), R.id.textViewDescrizioneCategoria));
		assertEquals("1 pasto", testo(riga(pasti, R.id.listViewCategoriePasti, 0), R.id.textViewInfoCategoria));
	}

	@Test
	public void ilWizardRifiutaIPastiIncompleti() {
		// Next with no food ticked shows a message and stays on page 1.
		vai(w, "Next");
		assertMessaggio(R.string.testoSelezionaAlmeno1Ingred);
		assertEquals(1, pagina(w));
		scegli("pollo");
		vai(w, "Next");
		// Pollo with no quantity yet has under one block, so page 2 refuses Next.
		vai(w, "Next");
		assertMessaggio(R.string.testoPastoAlmeno1Blocco);
		assertEquals(2, pagina(w));
		quantita(1, "60");
		pulsante(w, "Next");
		// Only pollo gives an unbalanced meal; the positive button goes on to page 3 anyway.
		assertMessaggio(R.string.testoPastoCreatoSbilanciato);
		conferma(DialogInterface.BUTTON_POSITIVE);
		dissolvenza(w, R.id.viewFlipper);
		assertEquals(3, pagina(w));
		pulsante(w, "Save");
		// Save without a name is refused and the wizard stays open; Exit leaves with nothing
		// stored.
		assertMessaggio(R.string.testoPastoInfoNomePasto);
		assertFalse(w.isFinishing());
		pulsante(w, "Exit");
		assertTrue(w.isFinishing());
		assertEquals(0, conta(db, "select count(*) from pasti"));
	}

	@Test
	public void quantitaDegliIngredienti() {
		scegli("pollo");
		scegli("broccoli");
		scegli("burro");
		vai(w, "Next");
		// the field shows the quantity with the Italian decimal comma: Enter on it keeps it
		quantita(1, "12,5");
		assertEquals("12,5", testo(ingrediente(1), R.id.editTextQta));
		invio(campo(1));
		assertEquals("12,5 g", testo(ingrediente(1), R.id.textViewQuantita));
		// 12,5 g becomes 13 g after one increment; broccoli, food 12, goes to 0 g after one
		// decrement.
		ingrediente(1).findViewById(R.id.buttonIncrementaQta).performClick();
		assertEquals("13 g", testo(ingrediente(1), R.id.textViewQuantita));
		ingrediente(12).findViewById(R.id.buttonDecrementaQta).performClick();
		assertEquals("0 g", testo(ingrediente(12), R.id.textViewQuantita));
		// 9 is a digit like the others
		campo(12).setText("");
		// The digit 9 is sent as a down and up key pair, and the field must keep it.
		campo(12).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
		campo(12).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9));
		assertEquals("9", campo(12).getText().toString());
		invio(campo(12));
		assertEquals("9 g", testo(ingrediente(12), R.id.textViewQuantita));

		ingrediente(20).findViewById(R.id.buttonUdmAttuale).performClick();
		((EditText) ingrediente(20).findViewById(R.id.editTextUdmCustom)).setText("una noce");
		// A custom unit replaces the gram text shown for the row.
		ingrediente(20).findViewById(R.id.imageViewSalvaUdm).performClick();
		assertEquals("una noce", testo(ingrediente(20), R.id.textViewQuantita));
		ingrediente(12).findViewById(R.id.imageViewEliminaIngrediente).performClick();
		// Deleting removes the row, so no view has the tag any more.
		assertNull(ingrediente(12));
		assertEquals("3,03g", testo(w, R.id.textViewQtaProteine));
	}

	@Test
	public void quantitaInOnceSalvataInGrammi() {
		// Ounce mode: 2 oz are stored as 56.68 g (28.34 g each), while the field still shows 2.
		UserReferences.getUserReferences(ctx).setProfilo_sm(1);
		scegli("pollo");
		vai(w, "Next");
		quantita(1, "2");
		// 2 oz are 56.68 g, shown again as 2 oz in the field
		assertEquals("56,68 g", testo(ingrediente(1), R.id.textViewQuantita));
		assertEquals("2", campo(1).getText().toString());
	}

	@Test
	public void indietroUnaPaginaAllaVolta() {
		scegli("pollo");
		vai(w, "Next");
		// Each back press goes back one page; on page 0 it finishes the wizard.
		w.onBackPressed();
		assertEquals(1, pagina(w));
		w.onBackPressed();
		assertEquals(0, pagina(w));
		assertFalse(w.isFinishing());
		w.onBackPressed();
		assertTrue(w.isFinishing());
	}

	/** Searches a food by name and ticks the first one found. */
	private void scegli(String nome) {
		((EditText) w.findViewById(R.id.editTextRicercaAlimento)).setText(nome);
		// Row 0 is the first food that the search text leaves in the list.
		riga(w, R.id.listViewAlimenti, 0).findViewById(R.id.checkBoxSelezionaIngrediente).performClick();
	}

	private View ingrediente(int idAlimento) {
		return w.findViewById(R.id.linearLayoutListaIngredienti).findViewWithTag(idAlimento);
	}

	private EditText campo(int idAlimento) {
		return (EditText) ingrediente(idAlimento).findViewById(R.id.editTextQta);
	}

	private void quantita(int idAlimento, String testo) {
		campo(idAlimento).setText(testo);
		invio(campo(idAlimento));
	}

	private static void invio(EditText e) {
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private String blocchi() {
		return ((EditText) w.findViewById(R.id.editTextBlocchi)).getText().toString();
	}
}
