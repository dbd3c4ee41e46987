/*
 * Drives the profile creation wizard from the home screen's no-profile view, through the name,
 * sex, activity and body measures pages, to the computed lean mass, blocks and gram ratios, ending
 * in Save or Erase. Checks read the shown texts and then the profili and progressi rows written.
 * Some steps call the activity's click handlers directly with a null view (cominciaWizard,
 * impostaSesso and aggiornaCalcoloMan) instead of pressing a button. finoAlSalvataggio takes a new
 * wizard to its last page for a man, and misure types the measures.
 */
package com.solvifen;

import static com.solvifen.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfiloWizardTest
{
	/** Job 1: home_no_profile, creaProfilo, the wizard's pages, Save; home then greets the name. */
	@Test
	public void creaUnProfilo() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		TestData.segnaAvvioRecente(ctx);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> crea = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(crea, home.getString(R.string.testoBenvenutoRiga3),
				View.FIND_VIEWS_WITH_TEXT);
		// The third welcome line starts the wizard for result, and the wizard is then built from
		// the recorded intent.
		crea.get(0).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		Profilo_wizard w = Robolectric.buildActivity(Profilo_wizard.class, intent).setup().get();

		vai(w, "Play");
		// Next with the name still empty is refused with a message.
		vai(w, "Next");
		assertMessaggio(R.string.testoInserisciNomeValido);
		scrivi(w, R.id.editTextNome, "Marco");
		vai(w, "Next");

		// One tap switches from the default, which shows hips, to the man's form without them; the
		// profile is then stored with sesso 1.
		w.findViewById(R.id.imageButtonSesso).performClick();
		assertEquals(View.GONE, w.findViewById(R.id.editTextFianchi).getVisibility());
		seleziona(w, R.id.spinnerAttivita, 1);
		misure(w, "180", "90", "40", null, "80");
		vai(w, "Next");
		// US Navy: 18.37 % fat of 80 kg; 65.31 kg x 1.3 / 7 = 12.1 blocks
		assertEquals("65.31 kg", testo(w, R.id.editTextMassaMagra));
		// 12.1 blocks become 12 of each, and 84 g, 108 g and 18 g are 7, 9 and 1.5 g a block.
		assertEquals("12 : 12 : 12", testo(w, R.id.editTextRapportoBlkPCG));
		assertEquals("84 g : 108 g : 18 g", testo(w, R.id.editTextRapportoPesoPCG));
		vai(w, "Next");
		vai(w, "Save");
		assertEquals(10, shadowOf(w).getResultCode());
		assertTrue(w.isFinishing());

		Cursor c = DbInteraction.getDbInteraction(ctx).getReadableDatabase().rawQuery("select * from profili "
				+ "join progressi on progresso_idProfilo=profilo_id", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Marco", c.getString(c.getColumnIndex("profilo_nome")));
		assertEquals(1, c.getInt(c.getColumnIndex("profilo_sesso")));
		assertEquals(1, c.getInt(c.getColumnIndex("profilo_tipoAttivita")));
		assertEquals(12, c.getInt(c.getColumnIndex("profilo_blocchiGiorno")));
		assertEquals(1, c.getInt(c.getColumnIndex("profilo_attivo")));
		assertEquals(180, c.getInt(c.getColumnIndex("progresso_altezza")));
		// The stored lean mass and percentage match the shown 65.31 kg and 100 − 18.37 = 81.63 %.
		assertEquals(65.30, c.getDouble(c.getColumnIndex("progresso_pesoMassaMagra")), 0.01);
		assertEquals(81.63, c.getDouble(c.getColumnIndex("progresso_percMassaMagra")), 0.01);

		// Result 10, replayed into home, makes home greet the new profile by name.
		shadowOf(home).receiveResult(intent, 10, null);
		assertEquals(home.getString(R.string.testoCiao) + " Marco", testo(home, R.id.textViewSaluto));
	}

	/**
	 * Women's formula with hips, measures refused, the floor of 11 blocks, fat at 3 g a block from
	 * index 1.9, the manual lean mass (refused when unreadable or above the weight) and Erase.
	 */
	@Test
	public void calcolaMassaMagraEBlocchi() throws Exception
	{
		// Built with no intent, and started through cominciaWizard rather than Play.
		Profilo_wizard w = Robolectric.buildActivity(Profilo_wizard.class).setup().get();
		w.cominciaWizard(null);
		dissolvenza(w, R.id.viewFlipper);
		scrivi(w, R.id.editTextNome, "Anna");
		vai(w, "Next");
		assertEquals(View.VISIBLE, w.findViewById(R.id.editTextFianchi).getVisibility());
		seleziona(w, R.id.spinnerAttivita, 4);

		// Hips of 0 are refused.
		misure(w, "165", "75", "33", "0", "60");
		vai(w, "Next");
		assertMessaggio(R.string.testoInserisciValoriValidi);
		// Each impostaSesso call flips the sex: here to the man's form, and later back to the
		// woman's form with hips.
		w.impostaSesso(null);
		// A waist of 41 with a neck of 40 is refused as well, and the flipper stays on the
		// measures page, 2.
		misure(w, "165", "41", "40", null, "60");
		vai(w, "Next");
		assertMessaggio(R.string.testoInserisciValoriValidi);
		assertEquals(2, ((ViewFlipper) w.findViewById(R.id.viewFlipper)).getDisplayedChild());

		w.impostaSesso(null);
		misure(w, "165", "75", "33", "100", "60");
		vai(w, "Next");
		// 29.44 % fat of 60 kg = 42.34 kg lean; 42.34 x 1.9 / 7 = 11.5 blocks
		assertEquals("42.34 kg", testo(w, R.id.editTextMassaMagra));
		assertEquals("1.9", testo(w, R.id.editTextIAF));
		// 11.5 blocks are shown as 11, and 77 g, 99 g and 33 g are 7, 9 and 3 g a block.
		assertEquals("11 : 11 : 11", testo(w, R.id.editTextRapportoBlkPCG));
		assertEquals("77 g : 99 g : 33 g", testo(w, R.id.editTextRapportoPesoPCG));

		EditText massaMagra = (EditText) w.findViewById(R.id.editTextMassaMagra);
		// aggiornaCalcoloMan checks a typed lean mass: text that isn't a number is refused, and so
		// is 61 kg, which is above the 60 kg weight.
		massaMagra.setText("abc");
		w.aggiornaCalcoloMan(null);
		assertMessaggio(R.string.testoInserisciValoreMassaMagraValido);
		massaMagra.setText("61");
		w.aggiornaCalcoloMan(null);
		assertMessaggio(R.string.testoMassaMagraMaggiorePeso);
		// A comma decimal is accepted and shown with a dot; 50.5 x 1.9 / 7 gives 13.7 blocks,
		// shown as 13.
		massaMagra.setText("50,5");
		w.aggiornaCalcoloMan(null);
		assertEquals("50.5 kg", testo(w, R.id.editTextMassaMagra));
		assertEquals("13 : 13 : 13", testo(w, R.id.editTextRapportoBlkPCG));

		vai(w, "Next");
		// Erase on the last page closes the wizard without writing any profile.
		vai(w, "Erase");
		assertTrue(w.isFinishing());
		assertEquals(0, DbInteraction.getDbInteraction(w).getReadableDatabase()
				.rawQuery("select * from profili", null).getCount());
	}

	/** Back goes one page back (the last page back to the needs page); on page 0 it closes. */
	@Test
	public void tornaIndietro()
	{
		Profilo_wizard w = finoAlSalvataggio("Luca");
		ViewFlipper flipper = (ViewFlipper) w.findViewById(R.id.viewFlipper);
		// finoAlSalvataggio leaves the wizard on page 5, its last.
		assertEquals(5, flipper.getDisplayedChild());

		// From page 5, Back skips page 4 and lands on 3, then steps down one page at a time.
		int[] pagine = { 3, 2, 1, 0 };
		for (int pagina : pagine)
		{
			w.onBackPressed();
			dissolvenza(w, R.id.viewFlipper);
			assertEquals(pagina, flipper.getDisplayedChild());
			assertFalse(w.isFinishing());
		}
		// Play shows the name typed before, so the fields survive going back.
		vai(w, "Play");
		assertEquals("Luca", testo(w, R.id.editTextNome));
		// From page 1, Back returns to page 0, whose Back button closes the wizard.
		w.onBackPressed();
		dissolvenza(w, R.id.viewFlipper);
		vai(w, "Back");
		assertTrue(w.isFinishing());
	}

	/** A profile made while another is active becomes the only active one, the one loaded. */
	@Test
	public void nuovoProfiloAttivo()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// Anna is the active profile when Marco is saved.
		TestData.creaProfilo(ctx, "Anna", 0);
		vai(finoAlSalvataggio("Marco"), "Save");
		// Saving Marco leaves exactly one active profile, and loading the active user's data gives
		// Marco.
		assertEquals(1, conta(DbInteraction.getDbInteraction(ctx).getReadableDatabase(),
				"select count(*) from profili where profilo_attivo=1"));
		UserReferences ur = new UserReferences(ctx);
		ur.caricaDatiUtenteAttivo();
		assertEquals("Marco", ur.getProfilo_nome());
	}

	/** A new wizard taken to its last page for a man of that name. */
	private static Profilo_wizard finoAlSalvataggio(String nome)
	{
		// impostaSesso makes the profile a man's, so misure leaves hips out; the two Next presses
		// reach the results page and then the last page.
		Profilo_wizard w = Robolectric.buildActivity(Profilo_wizard.class).setup().get();
		vai(w, "Play");
		scrivi(w, R.id.editTextNome, nome);
		vai(w, "Next");
		w.impostaSesso(null);
		misure(w, "180", "90", "40", null, "80");
		vai(w, "Next");
		vai(w, "Next");
		return w;
	}

	/** Height, waist, neck, hips (null: not typed), weight. */
	private static void misure(Activity a, String altezza, String vita, String collo, String fianchi, String peso)
	{
		scrivi(a, R.id.editTextAltezza, altezza);
		scrivi(a, R.id.editTextVita, vita);
		scrivi(a, R.id.editTextCollo, collo);
		// A null hips value leaves the field untouched, which is needed when the field is hidden
		// for men.
		if (fianchi != null)
			scrivi(a, R.id.editTextFianchi, fianchi);
		scrivi(a, R.id.editTextPeso, peso);
	}
}
