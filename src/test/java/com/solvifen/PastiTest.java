/*
 * Robolectric tests of the Pasti meal list: categories with meal counts, drilling into a category,
 * deleting a meal after confirmation, and refusing to delete a meal that is still in a menu. setUp
 * builds the profile and three meals, ids 10 and 11 in category 2 and id 12 in category 3, which
 * the tests later find by those ids. Counts and block values are checked in Italian form, with the
 * decimal comma and singular or plural nouns.
 */
package com.solvifen;

import static com.solvifen.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class PastiTest {
	private Context ctx;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		db = profilo(ctx);
		// The last argument is the block count the list shows, e.g. 2.5 as "2,5 blocchi".
		pasto(db, 10, 2, "Pollo e mela", "1|8", "60|130", 2.5);
		pasto(db, 11, 2, "Insalata di tonno", "2|16", "50|5", 1);
		pasto(db, 12, 3, "Merluzzo", "3", "100", 2);
	}

	@Test
	public void pastiPerCategoria() {
		Pasti pasti = dallaHome(R.id.pulsantePasti, Pasti.class);
		assertEquals(2, ((ListView) pasti.findViewById(R.id.listViewCategoriePasti)).getCount());
		assertEquals("Pranzo", testo(riga(pasti, R.id.listViewCategoriePasti, 0), R.id.textViewDescrizioneCategoria));
		// Singular and plural forms: "2 pasti" for category 2 and "1 pasto" for category 3.
		assertEquals("2 pasti", testo(riga(pasti, R.id.listViewCategoriePasti, 0), R.id.textViewInfoCategoria));
		assertEquals("1 pasto", testo(riga(pasti, R.id.listViewCategoriePasti, 1), R.id.textViewInfoCategoria));

		riga(pasti, R.id.listViewCategoriePasti, 0).findViewById(R.id.imageViewCaricaPasti).performClick();
		dissolvenza(pasti, R.id.viewFlipper);
		assertEquals(1, pagina(pasti));
		assertEquals("Insalata di tonno", testo(riga(pasti, R.id.listViewPastiCategoria, 0), R.id.textViewDescrizionePasto));
		assertEquals("1 blocco", testo(riga(pasti, R.id.listViewPastiCategoria, 0), R.id.textViewInfoPasto));
		assertEquals("2,5 blocchi", testo(riga(pasti, R.id.listViewPastiCategoria, 1), R.id.textViewInfoPasto));

		// Back leaves the category page; on page 0 the back key finishes the activity.
		pulsante(pasti, "Back");
		assertEquals(0, pagina(pasti));
		pasti.onBackPressed();
		assertTrue(pasti.isFinishing());
	}

	@Test
	public void cancellaPasto() throws Exception {
		// The photo file is named after meal id 10; it is created so that its removal on delete
		// can be checked.
		File foto = new File(Environment.getExternalStorageDirectory(), "dz/photo/10.png");
		foto.getParentFile().mkdirs();
		foto.createNewFile();
		Pasti pasti = dallaHome(R.id.pulsantePasti, Pasti.class);
		riga(pasti, R.id.listViewCategoriePasti, 0).findViewById(R.id.imageViewCaricaPasti).performClick();
		dissolvenza(pasti, R.id.viewFlipper);

		// Row 1 of the Pranzo list is "Pollo e mela", id 10, by the order that pastiPerCategoria
		// checks.
		riga(pasti, R.id.listViewPastiCategoria, 1).findViewById(R.id.imageViewEliminaPasto).performClick();
		conferma(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, conta(db, "select count(*) from pasti where pasto_id=10"));
		assertEquals(0, conta(db, "select count(*) from pasti_traduzioni where pasti_traduzioni_id=10"));
		assertFalse(foto.exists());
		assertEquals(ctx.getString(R.string.testoNomeCancellato), ShadowToast.getTextOfLatestToast());
		// After the toast the flipper returns to the categories, where Pranzo now counts one meal.
		dissolvenza(pasti, R.id.viewFlipper);
		assertEquals(0, pagina(pasti));
		assertEquals("1 pasto", testo(riga(pasti, R.id.listViewCategoriePasti, 0), R.id.textViewInfoCategoria));
	}

	@Test
	public void pastoNeiMenuNonSiCancella() {
		// menu_elenco_pasti lists ids joined by '|': meal 1 (no such meal) must not match meal 11
		db.execSQL("insert into menu (menu_giorno, menu_mese, menu_anno, menu_elenco_pasti) values (3, 5, 2024, '1|12')");
		// Meal 11 appears only in this menu, so the warning lists only its date, written
		// day/month/year.
		db.execSQL("insert into menu (menu_giorno, menu_mese, menu_anno, menu_elenco_pasti) values (9, 5, 2024, '12|11')");
		Pasti pasti = dallaHome(R.id.pulsantePasti, Pasti.class);
		// eliminaPasto reads the meal id from the view's tag, given here as a string.
		pasti.eliminaPasto(conTag("11"));
		conferma(DialogInterface.BUTTON_POSITIVE);
		AlertDialog avviso = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.pastoNeiMenuNonCancellabile) + " 9/5/2024",
				shadowOf(avviso).getMessage().toString());
		assertEquals(1, conta(db, "select count(*) from pasti where pasto_id=11"));

		pasti.eliminaPasto(conTag("12"));
		// Meal 12 is in both menus; the negative button cancels, so its row stays.
		conferma(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, conta(db, "select count(*) from pasti where pasto_id=12"));
	}

	private TextView conTag(String tag) {
		TextView v = new TextView(ctx);
		v.setTag(tag);
		return v;
	}
}
