/*
 * Robolectric tests of the Pasto_AE activity, which shows and edits a saved meal, opened the same
 * way a user does it. setUp seeds meal 10 with Italian and English translations, opens its
 * category in Pasti, clicks the meal and builds Pasto_AE from the intent Pasti started with
 * request code 2. The tests read the Info, Ingredients and Preparation tabs, edit and save
 * (checking the pasti and pasti_traduzioni rows and the toast Pasti shows on the result), save a
 * copy under a new name, pick a photo and enter quantities in ounces. The pasti, avvio and ae
 * fields keep both activities reachable, so results are handed back with receiveResult.
 */
package com.solvifen;

import static com.solvifen.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class PastoAETest {
	private Context ctx;
	private SQLiteDatabase db;
	private Pasti pasti;
	private ShadowActivity.IntentForResult avvio;
	private Pasto_AE ae;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		db = profilo(ctx);
		pasto(db, 10, 2, "Pollo e mela", "1|8", "60|130", 2);
		// Runs before the English row is inserted, so only rows already present get the Italian
		// preparation.
		db.execSQL("update pasti_traduzioni set translated_text_preparazione='Cuocere il pollo'");
		// Positional columns: id, language, name, description, preparation; saving in Italian must
		// leave this row as it is.
		db.execSQL("insert into pasti_traduzioni values (10,'en','Chicken and apple','','Cook the chicken')");
		pasti = dallaHome(R.id.pulsantePasti, Pasti.class);
		riga(pasti, R.id.listViewCategoriePasti, 0).findViewById(R.id.imageViewCaricaPasti).performClick();
		dissolvenza(pasti, R.id.viewFlipper);
		riga(pasti, R.id.listViewPastiCategoria, 0).findViewById(R.id.imageViewCaricaPasto).performClick();
		avvio = shadowOf(pasti).getNextStartedActivityForResult();
		// The wizard's Add uses request code 1, so 2 marks this as the edit screen.
		assertEquals(2, avvio.requestCode);
		ae = Robolectric.buildActivity(Pasto_AE.class, avvio.intent).setup().get();
		mostra(ae);
	}

	@Test
	public void vediEModificaPasto() {
		assertEquals("Pollo e mela", testo(ae, R.id.textViewNomePasto));
		assertEquals("Pranzo", testo(ae, R.id.textViewCategoria));
		assertEquals("2 blocchi", testo(ae, R.id.textViewBlocchi));
		// An empty description shows the testoPastoNoDesc placeholder.
		assertEquals(ctx.getString(R.string.testoPastoNoDesc), testo(ae, R.id.textViewDescrizione));
		tab(R.id.tabIngredienti);
		View primo = ((android.view.ViewGroup) ae.findViewById(R.id.linearLayoutListaIngredienti)).getChildAt(0);
		assertEquals("Petto di pollo", testo(primo, R.id.textViewNomeIngrediente));
		assertEquals("60 g", testo(primo, R.id.textViewQuantita));
		tab(R.id.tabPreparazione);
		assertEquals("Cuocere il pollo", testo(ae, R.id.textViewPreparazione));

		pulsante(ae, "Edit");
		mostra(ae);
		((EditText) ae.findViewById(R.id.editTextPreparazione)).setText("Cuocere il pollo alla griglia");
		tab(R.id.tabIngredienti);
		// Raises pollo, food 1, to 60.5 g, the starting point of the stored quantity checked after
		// saving.
		ingrediente(1).findViewById(R.id.buttonIncrementaQta).performClick();
		pulsante(ae, "Add");
		ShadowActivity.IntentForResult scelta = shadowOf(ae).getNextStartedActivityForResult();
		// The picker is built from the started intent; pollo is already ticked because it is in
		// the meal, and olio is then ticked.
		Pasto_Seleziona_Ingredienti sel = Robolectric.buildActivity(Pasto_Seleziona_Ingredienti.class, scelta.intent).setup().get();
		((EditText) sel.findViewById(R.id.editTextRicercaAlimento)).setText("pollo");
		assertTrue(((CheckBox) riga(sel, R.id.listViewAlimenti, 0).findViewById(R.id.checkBoxSelezionaIngrediente)).isChecked());
		((EditText) sel.findViewById(R.id.editTextRicercaAlimento)).setText("olio");
		riga(sel, R.id.listViewAlimenti, 0).findViewById(R.id.checkBoxSelezionaIngrediente).performClick();
		pulsante(sel, "Save");
		// Hands the picker's result to Pasto_AE, which adds a row tagged with food id 16.
		shadowOf(ae).receiveResult(scelta.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		EditText olio = (EditText) ingrediente(16).findViewById(R.id.editTextQta);
		olio.setText("5");
		olio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		tab(R.id.tabInfo);
		((EditText) ae.findViewById(R.id.editTextDescrizione)).setText("Piatto unico");
		// Spinner index 2 is stored as category 3, index plus one, as in the wizard.
		seleziona(ae, R.id.spinnerCategoriaPasto, 2);
		ae.findViewById(R.id.buttonIncrementaBlocchi).performClick();
		// One increment step is 0.1, so the 2.07 blocks computed after adding 5 g of oil become
		// 2.17.
		assertEquals("2,17", testo(ae, R.id.editTextBlocchi));
		pulsante(ae, "Save");
		salvaCol(null);

		Cursor c = db.rawQuery("select * from pasti where pasto_id=10", null);
		c.moveToFirst();
		assertEquals(3, c.getInt(c.getColumnIndex("pasto_categoria")));
		assertEquals("1|8|16", c.getString(c.getColumnIndex("pasto_elenco_ingredienti")));
		// Quantities are rescaled by the new blocks: 60.5 × 2.17 / 2.07 ≈ 63.4 g; the '|' is
		// escaped because split takes a regular expression.
		assertEquals(60.5 * 2.17 / 2.07, Double.parseDouble(c.getString(c.getColumnIndex("pasto_elenco_quantita")).split("\\|")[0]), 0.1);
		assertEquals(2.17, c.getDouble(c.getColumnIndex("pasto_blocchi")), 0.005);
		c.close();
		// The Italian row carries the edits and the English preparation is unchanged.
		assertEquals(1, conta(db, "select count(*) from pasti_traduzioni where language_code='it' and translated_text_nome='Pollo e mela'"
				+ " and translated_text_descrizione='Piatto unico' and translated_text_preparazione='Cuocere il pollo alla griglia'"));
		assertEquals(1, conta(db, "select count(*) from pasti_traduzioni where language_code='en' and translated_text_preparazione='Cook the chicken'"));

		assertTrue(ae.isFinishing());
		// Passing Pasto_AE's result to Pasti produces the testoPastoModificato toast.
		shadowOf(pasti).receiveResult(avvio.intent, shadowOf(ae).getResultCode(), shadowOf(ae).getResultIntent());
		assertEquals(ctx.getString(R.string.testoPastoModificato), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void salvaComeCopiaColNuovoNome() {
		pulsante(ae, "Edit");
		mostra(ae);
		// the refresh shows the placeholder again, which is not the meal's description
		ae.findViewById(R.id.buttonArrotondaBlocchiInteroInferiore).performClick();
		assertEquals(ctx.getString(R.string.testoPastoNoDesc), testo(ae, R.id.editTextDescrizione));
		pulsante(ae, "Save As");
		salvaCol("Pollo e mela leggero");
		// Both the original and the copy keep ingredients '1|8'; the copy gets id 11.
		assertEquals(2, conta(db, "select count(*) from pasti where pasto_elenco_ingredienti='1|8'"));
		assertEquals(1, conta(db, "select count(*) from pasti_traduzioni where pasti_traduzioni_id=11 and language_code='it'"
				+ " and translated_text_nome='Pollo e mela leggero' and translated_text_descrizione=''"));
		assertEquals(1, conta(db, "select count(*) from pasti_traduzioni where pasti_traduzioni_id=10 and translated_text_nome='Pollo e mela'"
				+ " and translated_text_descrizione=''"));
		assertTrue(ae.isFinishing());
	}

	@Test
	public void fotoDelPasto() throws Exception {
		ae.findViewById(R.id.imageViewImmaginePasto).performClick();
		ShadowActivity.IntentForResult scelta = shadowOf(ae).getNextStartedActivityForResult();
		// A click on the image starts a pick from MediaStore's external images.
		assertEquals(Intent.ACTION_PICK, scelta.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scelta.intent.getData());
		// A 300x200 PNG in a temporary file is returned as the picked image through its file URI.
		File immagine = File.createTempFile("scelta", ".png");
		try (FileOutputStream out = new FileOutputStream(immagine)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(ae).receiveResult(scelta.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(immagine)));

		// The photo is stored under the meal's id, the same path Pasti deletes.
		File foto = new File(Environment.getExternalStorageDirectory(), "dz/photo/10.png");
		assertTrue(foto.exists());
		BitmapDrawable mostrata = (BitmapDrawable) ((ImageView) ae.findViewById(R.id.imageViewImmaginePasto)).getDrawable();
		// the Info tab now shows the saved photo, scaled to 150x150, in place of the placeholder
		assertEquals(150, mostrata.getBitmap().getWidth());
		assertEquals(150, mostrata.getBitmap().getHeight());
		// and the photo file is no longer held open
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(foto.getCanonicalPath(), fd.getCanonicalPath());
	}

	@Test
	public void quantitaInOnceSalvataInGrammi() {
		// Profile unit 1 makes quantity fields use ounces: 60 g shows as 60/28.34 ≈ 2,12.
		UserReferences.getUserReferences(ctx).setProfilo_sm(1);
		pulsante(ae, "Edit");
		tab(R.id.tabIngredienti);
		EditText pollo = (EditText) ingrediente(1).findViewById(R.id.editTextQta);
		assertEquals("2,12", pollo.getText().toString());
		pollo.setText("2");
		pollo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// 2 oz are 56.68 g
		assertEquals("56,68 g", testo(ingrediente(1), R.id.textViewQuantita));
	}

	/** Confirms the save dialog, optionally with a new name. */
	private void salvaCol(String nome) {
		// Confirms the most recently shown dialog; a null name keeps the meal's current name.
		Dialog d = ShadowDialog.getLatestDialog();
		if (nome != null) ((EditText) d.findViewById(R.id.editTextNomePasto)).setText(nome);
		d.findViewById(R.id.positiveButton).performClick();
	}

	private void tab(int id) {
		ae.findViewById(id).performClick();
		mostra(ae);
	}

	/**
	 * Rows are tagged with the food id as an Integer; the result is null when no row has that tag.
	 */
	private View ingrediente(int idAlimento) {
		return ae.findViewById(R.id.linearLayoutListaIngredienti).findViewWithTag(idAlimento);
	}
}
