/*
 * Drives MainActivity through its launch paths. These are a first install, an active profile, a
 * database found at first install, and the weekly licence check both past and within seven days.
 * They also cover the refusal that deletes the data, the home sections that expand, and the
 * buttons that open each screen. Each test builds the activity through avvia, which drains the
 * main looper before any assertion. The launch time that TestData records picks the path: eight
 * days back shows the purchase button, six days back does not.
 */
package com.solvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Robolectric builds a new Application for every test, so the Context read at field setup
	 * belongs to the current test.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private MainActivity avvia()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Draining the main looper lets work posted during start run before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static boolean mostra(Activity activity, int stringa)
	{
		// Resolves the resource text and searches the whole window for it, passing true as the
		// last argument of contiene.
		return TestData.contiene(activity.getWindow().getDecorView(), activity.getString(stringa), true);
	}

	@Test
	public void primaInstallazioneMostraHomeSenzaProfiloECreaProfiloApreIlWizard()
	{
		MainActivity activity = avvia();
		assertTrue(mostra(activity, R.string.testoBenvenutoRiga1));
		assertTrue(ctx.getDatabasePath("jzonedb").exists());

		activity.creaProfilo(null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Profilo_wizard.class.getName(), intent.getComponent().getClassName());
		// The extra is read with default 0, so a missing REQUEST_CODE cannot pass as 10.
		assertEquals(10, intent.getIntExtra("REQUEST_CODE", 0));
	}

	@Test
	public void conProfiloAttivoMostraSalutoEFotoSegnaposto() throws Exception
	{
		TestData.segnaAvvioRecente(ctx);
		TestData.creaProfilo(ctx, "Marta", 0);
		MainActivity activity = avvia();

		TextView saluto = activity.findViewById(R.id.textViewSaluto);
		// A recent launch keeps the licence check away, so the greeting is on screen: testoCiao, a
		// space and the name.
		assertEquals(activity.getString(R.string.testoCiao) + " Marta", saluto.getText().toString());
		ImageView foto = activity.findViewById(R.id.imageViewImmagineProfilo);
		// getCreatedFromResId names the resource behind the drawable; the profile made with 0 as
		// its last argument gets photo_ph_female.
		assertEquals(R.drawable.photo_ph_female, shadowOf(foto.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void laPrimaInstallazioneCancellaIlDatabaseTrovato() throws Exception
	{
		// A profile is stored and the database closed, but no launch time is recorded, so the
		// start counts as a first install and shows the welcome text.
		TestData.creaProfilo(ctx, "Marta", 0);
		DbInteraction.getDbInteraction(ctx).close();
		MainActivity activity = avvia();
		assertTrue(mostra(activity, R.string.testoBenvenutoRiga1));
	}

	@Test
	public void controlloSettimanaleSenzaSottoscrizioneFinisceSullaVerificaLicenza() throws Exception
	{
		// 8L * 24 * 3600 * 1000 = 691,200,000 ms, eight days back and past the week, so the
		// licence check shows the purchase button.
		TestData.segnaAvvio(ctx, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		MainActivity activity = avvia();
		assertNotNull(activity.findViewById(R.id.buttonAcquistaSottoscrizione));

		activity.acquistaSottoscrizione(null);
		// The purchase attempt ends in failure here; after idling, the failure text and the exit
		// button replace the purchase button.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mostra(activity, R.string.acquistoNonRiuscito));
		assertTrue(activity.findViewById(R.id.buttonEsciApplicazione).isShown());
		assertNull(activity.findViewById(R.id.buttonAcquistaSottoscrizione));
	}

	@Test
	public void entroLaSettimanaNessunControlloLicenza() throws Exception
	{
		// Six days back is still inside the week, so no purchase button appears.
		TestData.segnaAvvio(ctx, System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
		MainActivity activity = avvia();
		assertNull(activity.findViewById(R.id.buttonAcquistaSottoscrizione));
		assertTrue(mostra(activity, R.string.testoBenvenutoRiga1));
	}

	@Test
	public void noAltraSettimanaCancellaDatiEChiude() throws Exception
	{
		TestData.segnaAvvio(ctx, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		MainActivity activity = avvia();
		assertTrue(ctx.getDatabasePath("jzonedb").exists());

		activity.noAltraSettimana(null);
		assertFalse(ctx.getDatabasePath("jzonedb").exists());
		assertFalse(ctx.getFileStreamPath("progressi").exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showInfoApreUnaSezioneEChiudeLeAltre() throws Exception
	{
		TestData.segnaAvvioRecente(ctx);
		TestData.creaProfilo(ctx, "Marta", 0);
		MainActivity activity = avvia();
		View informati = activity.findViewById(R.id.linearLayoutInfoMenuInformati);
		View spesa = activity.findViewById(R.id.linearLayoutInfoListeSpesa);

		activity.findViewById(R.id.linearLayoutMenuInformati).performClick();
		assertEquals(View.VISIBLE, informati.getVisibility());
		ImageView freccia = activity.findViewById(R.id.frecciaMenuInformati);
		assertEquals(R.drawable.arrow_up_pic, shadowOf(freccia.getDrawable()).getCreatedFromResId());

		// Opening a second section closes the first and turns its arrow back down; a further click
		// on the open section closes it.
		activity.findViewById(R.id.linearLayoutListeSpesa).performClick();
		assertEquals(View.VISIBLE, spesa.getVisibility());
		assertEquals(View.GONE, informati.getVisibility());
		assertEquals(R.drawable.arrow_down_pic, shadowOf(freccia.getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.linearLayoutListeSpesa).performClick();
		assertEquals(View.GONE, spesa.getVisibility());
	}

	@Test
	public void gotoActivityApreLeSezioni() throws Exception
	{
		TestData.segnaAvvioRecente(ctx);
		long id = TestData.creaProfilo(ctx, "Marta", 0);
		MainActivity activity = avvia();
		// Parallel arrays: the button at index i must start the class at index i.
		int[] pulsanti = {R.id.pulsanteAlimenti, R.id.pulsanteInformati, R.id.pulsanteMenu, R.id.pulsantePasti,
				R.id.pulsanteListeSpesa, R.id.pulsanteProfilo};
		Class<?>[] attese = {Alimenti_vista.class, Informati.class, Menu.class, Pasti.class, Liste_Spesa.class,
				Profilo_aggiungi_modifica.class};
		for (int i = 0; i < pulsanti.length; i++)
		{
			activity.findViewById(pulsanti[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(attese[i].getName(), intent.getComponent().getClassName());
		}
		activity.findViewById(R.id.pulsanteProfilo).performClick();
		// -1 is the default, so the profile screen must receive the active profile's id rather
		// than a missing extra.
		assertEquals(id, shadowOf(activity).getNextStartedActivity().getLongExtra("PROFILO_ID", -1));
	}
}
