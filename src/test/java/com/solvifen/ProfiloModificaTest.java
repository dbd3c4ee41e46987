/*
 * Drives the profile editor opened from the home screen: the summary, the personal data and
 * preferences pages, the progress log, the trend chart and the profile picture. Before each test,
 * profiloAttivo creates one active profile, Anna, and keeps its id and the writable database for
 * direct SQL setup and checks. apri rebuilds home and follows its profile button, keeping home and
 * the started intent. A test can then replay the editor's result code into home and check what
 * home shows. progresso inserts progressi rows for the current id, and zona inserts andamento_zona
 * rows, both straight into the database.
 */
package com.solvifen;

import static com.solvifen.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfiloModificaTest
{
	private Context ctx;
	private SQLiteDatabase db;
	/**
	 * Id of the profile that progresso writes for; soloIProgressiDelProfilo reassigns it to Marco
	 * after adding Anna's extra row.
	 */
	private long id;
	/**
	 * Set by apri, together with intent, so that results can be replayed into this home.
	 */
	private MainActivity home;
	private Intent intent;

	@Before
	public void profiloAttivo() throws Exception
	{
		ctx = RuntimeEnvironment.getApplication();
		TestData.segnaAvvioRecente(ctx);
		id = TestData.creaProfilo(ctx, "Anna", 0);
		// Writable, for the direct updates and inserts the tests make.
		db = DbInteraction.getDbInteraction(ctx).getWritableDatabase();
	}

	/** Home, pulsanteProfilo: the editor for the active profile. */
	private Profilo_aggiungi_modifica apri()
	{
		// home is rebuilt on each call, and the editor is built from the recorded intent because
		// Robolectric only records started activities.
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.pulsanteProfilo).performClick();
		intent = shadowOf(home).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Profilo_aggiungi_modifica.class, intent).setup().get();
	}

	/** Job 2: summary, personal data (name, activity: blocks recomputed), preferences, Save. */
	@Test
	public void modificaIlProfilo()
	{
		// a profile stored with no image path at all
		db.execSQL("update profili set profilo_path_img=null");
		// With the image path set to null, the editor must still open and show the summary.
		Profilo_aggiungi_modifica p = apri();
		assertEquals("Anna", testo(p, R.id.textViewNome));
		// Anna's summary shows 11 blocks and 75 % lean mass, 52.5 kg, which implies a weight of 70
		// kg.
		assertEquals("11", testo(p, R.id.textViewBlocchi));
		assertEquals("75 % pari a 52.5kg", testo(p, R.id.textViewMassaMagra));

		clicca(p, p.findViewById(R.id.pulsanteDati));
		assertEquals("Anna", testo(p, R.id.editTextNome));
		scrivi(p, R.id.editTextNome, "Giulia");
		seleziona(p, R.id.spinnerAttivita, 6);
		vai(p, "Back");
		// 52.5 kg x 2.3 / 7 = 17.25 blocks
		assertEquals("Giulia", testo(p, R.id.textViewNome));
		// 17.25 is shown as 17, and 17 is also what gets stored.
		assertEquals("17", testo(p, R.id.textViewBlocchi));

		clicca(p, p.findViewById(R.id.pulsantePreferenze));
		seleziona(p, R.id.spinnerFormatoData, 1);
		seleziona(p, R.id.spinnerVistaMenuDefault, 2);
		vai(p, "Back");
		vai(p, "Save");
		// Save finishes with result code 10, the code later replayed into home.
		assertEquals(10, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());

		Cursor c = db.rawQuery("select * from profili where profilo_id=" + id, null);
		c.moveToFirst();
		assertEquals("Giulia", c.getString(c.getColumnIndex("profilo_nome")));
		assertEquals(6, c.getInt(c.getColumnIndex("profilo_tipoAttivita")));
		assertEquals(17, c.getInt(c.getColumnIndex("profilo_blocchiGiorno")));
		assertEquals(1, c.getInt(c.getColumnIndex("profilo_formatoData")));
		assertEquals(2, c.getInt(c.getColumnIndex("profilo_vistaMenuDefault")));

		// Replaying 10 makes home greet the new name.
		shadowOf(home).receiveResult(intent, 10, null);
		assertEquals(home.getString(R.string.testoCiao) + " Giulia", testo(home, R.id.textViewSaluto));
	}

	/** Job 3: Erase, confirm: result 3, the profile and its progressi rows are gone, home_no_profile. */
	@Test
	public void cancellaIlProfilo()
	{
		Profilo_aggiungi_modifica p = apri();
		vai(p, "Erase");
		conferma(AlertDialog.BUTTON_POSITIVE);
		// Erase finishes with result code 3 instead of 10.
		assertEquals(3, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
		// Anna was the only profile, so profili ends empty and her progressi rows are gone too.
		assertEquals(0, db.rawQuery("select * from profili", null).getCount());
		assertEquals(0, db.rawQuery("select * from progressi where progresso_idProfilo=" + id, null).getCount());

		// On result 3, home drops the greeting and shows the welcome screen, whose first line
		// appears exactly once.
		shadowOf(home).receiveResult(intent, 3, null);
		assertNull(home.findViewById(R.id.textViewSaluto));
		ArrayList<View> benvenuto = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(benvenuto, home.getString(R.string.testoBenvenutoRiga1),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, benvenuto.size());
	}

	/**
	 * Job 4: the log, Add, refusals (unreadable lean mass, lean mass above the weight), the
	 * automatic computation, Save; delete a row but never the last one.
	 */
	@Test
	public void registraProgressi()
	{
		Profilo_aggiungi_modifica p = apri();
		clicca(p, p.findViewById(R.id.pulsanteProgressi));
		ListView lista = (ListView) p.findViewById(R.id.listViewProgressi);
		// The profile starts with one progress row, shown with its date and time in the default
		// format and with 75 %, 52.5 kg.
		assertEquals(1, lista.getChildCount());
		assertEquals("15/01/2024  08:00", testo(lista.getChildAt(0), R.id.textViewDataOra));
		assertEquals("75 % pari a 52.5kg", testo(lista.getChildAt(0), R.id.textViewInfoMassaMagra));

		vai(p, "Add");
		// Add prefills waist and lean mass from that row, units included.
		assertEquals("80 cm", testo(p, R.id.editTextVita));
		assertEquals("52.5 kg", testo(p, R.id.editTextMassaMagra));
		scrivi(p, R.id.editTextMassaMagra, "abc");
		vai(p, "Save");
		assertMessaggio(R.string.testoInserisciValoreMassaMagraValido);
		// 71 kg exceeds the 70 kg weight, so this value is refused too.
		scrivi(p, R.id.editTextMassaMagra, "71");
		vai(p, "Save");
		assertMessaggio(R.string.testoMassaMagraMaggiorePeso);

		scrivi(p, R.id.editTextVita, "76");
		scrivi(p, R.id.editTextFianchi, "94");
		scrivi(p, R.id.editTextPeso, "68");
		p.findViewById(R.id.imageButtonAggiorna).performClick();
		// women: 1.29579 - 0.35004 log(76+94-36) + 0.221 log(170) = 1.0441; 24.07 % fat of 68 kg
		assertEquals("51.63 kg", testo(p, R.id.editTextMassaMagra));
		// typed after "Calcola": Save stores them as typed, the lean mass as shown
		scrivi(p, R.id.editTextVita, "75");
		scrivi(p, R.id.editTextPeso, "69");
		vai(p, "Save");
		assertEquals(2, lista.getChildCount());
		// The percentage uses the typed 69 kg, not the 68 kg used by Calcola: 51.63 / 69 gives
		// 74.8 %, and both values are shown with one decimal.
		assertEquals("74.8 % pari a 51.6kg", testo(lista.getChildAt(1), R.id.textViewInfoMassaMagra));
		// Newest first, so the first row read is the one just saved.
		Cursor c = db.rawQuery("select * from progressi order by progresso_dataOra desc", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(75, c.getInt(c.getColumnIndex("progresso_vita")));
		assertEquals(69, c.getDouble(c.getColumnIndex("progresso_peso")), 0.001);
		assertEquals(51.63, c.getDouble(c.getColumnIndex("progresso_pesoMassaMagra")), 0.01);

		// Row 0 is the older entry, since row 1 showed the new one; deleting it is allowed while
		// another row remains.
		lista.getChildAt(0).findViewById(R.id.imageViewCancellaRegistrazione).performClick();
		assertEquals(p.getString(R.string.testoProfiloRegistrazioneCancellata), ShadowToast.getTextOfLatestToast());
		mostra(p);
		assertEquals(1, lista.getChildCount());
		// The single remaining row can't be deleted: a toast says so and progressi keeps it.
		lista.getChildAt(0).findViewById(R.id.imageViewCancellaRegistrazione).performClick();
		assertEquals(p.getString(R.string.testoProfiloRegistrazioneNonCancellabile), ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.rawQuery("select * from progressi", null).getCount());
	}

	/** Another profile's rows are neither listed nor counted nor deleted. */
	@Test
	public void soloIProgressiDelProfilo()
	{
		// Anna now has two rows, so Marco's single row is the only one that can block a deletion.
		progresso("2024-02-15 08:00:00", 74.0);
		// Marco, now the active one, has a single row at the time of Anna's first
		id = creaProfilo(ctx, "Marco", 1);
		Profilo_aggiungi_modifica p = apri();
		clicca(p, p.findViewById(R.id.pulsanteProgressi));
		ListView lista = (ListView) p.findViewById(R.id.listViewProgressi);
		assertEquals(1, lista.getChildCount());
		// Marco's only row is refused even though progressi holds other profiles' rows.
		lista.getChildAt(0).findViewById(R.id.imageViewCancellaRegistrazione).performClick();
		assertEquals(p.getString(R.string.testoProfiloRegistrazioneNonCancellabile), ShadowToast.getTextOfLatestToast());
		// Anna's two rows plus Marco's one, none of them deleted.
		assertEquals(3, conta(db, "select count(*) from progressi"));
	}

	/** The log's colours (white first, then red when lean mass fell, green otherwise) and raw dates. */
	@Test
	public void coloriEFormatoData()
	{
		// Format 1 shows the stored date text as it is.
		db.execSQL("update profili set profilo_formatoData=1");
		progresso("2024-02-15 08:00:00", 74.0);
		progresso("2024-03-15 08:00:00", 76.0);
		Profilo_aggiungi_modifica p = apri();
		clicca(p, p.findViewById(R.id.pulsanteProgressi));
		ListView lista = (ListView) p.findViewById(R.id.listViewProgressi);
		// Anna's first row is white; 74 % after 75 % is a fall and shows red, and 76 % after 74 %
		// is a rise and shows green.
		int[] colori = { Color.WHITE, Color.RED, Color.GREEN };
		for (int i = 0; i < colori.length; i++)
			assertEquals(colori[i], ((ColorDrawable) lista.getChildAt(i).findViewById(R.id.linearLayoutMiglioramento)
					.getBackground()).getColor());
		assertEquals("2024-02-15 08:00:00", testo(lista.getChildAt(1), R.id.textViewDataOra));
	}

	/** Job 5: Trend shows andamento_zona as the two series, one chart however often it's opened; Back. */
	@Test
	public void andamentoZona()
	{
		// Two days are planned at 11 blocks each, with 13 eaten on the first and 9 on the second.
		zona(1, 11, 13);
		zona(2, 11, 9);
		Profilo_aggiungi_modifica p = apri();
		clicca(p, p.findViewById(R.id.pulsanteProgressi));
		// Opening Trend a second time must not add a second chart.
		vai(p, "Trend");
		vai(p, "Back");
		vai(p, "Trend");
		LinearLayout chart = (LinearLayout) p.findViewById(R.id.chart);
		assertEquals(1, chart.getChildCount());
		XYMultipleSeriesDataset dati = ((GraphicalView) chart.getChildAt(0)).getDataset();
		assertEquals(p.getString(R.string.testoFuoriZona), dati.getSeriesAt(0).getTitle());
		assertEquals(p.getString(R.string.testoInZona), dati.getSeriesAt(1).getTitle());
		// the larger of planned and eaten goes first
		assertEquals(13, dati.getSeriesAt(0).getY(0), 0);
		assertEquals(11, dati.getSeriesAt(1).getY(0), 0);
		assertEquals(11, dati.getSeriesAt(0).getY(1), 0);
		assertEquals(9, dati.getSeriesAt(1).getY(1), 0);

		// From the trend page, Back leads to page 3 and then to page 0, and a third Back closes
		// the editor.
		int[] pagine = { 3, 0 };
		for (int pagina : pagine)
		{
			p.onBackPressed();
			dissolvenza(p, R.id.viewFlipper);
			assertEquals(pagina, ((ViewFlipper) p.findViewById(R.id.viewFlipper)).getDisplayedChild());
		}
		p.onBackPressed();
		assertTrue(p.isFinishing());
	}

	/** Job 6: the picked image is saved as a PNG under dz/profiles, shown, and kept by Save. */
	@Test
	public void fotoDelProfilo() throws Exception
	{
		File foto = new File(ctx.getCacheDir(), "foto.png");
		try (FileOutputStream out = new FileOutputStream(foto))
		{
			// A 300 x 200 PNG in the cache directory is the image handed back by the picker below.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Profilo_aggiungi_modifica p = apri();
		ImageView immagine = (ImageView) p.findViewById(R.id.imageViewImmagineProfilo);
		immagine.performClick();
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		// Tapping the image starts a pick from external images, for result.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
		// The copy takes the source file name plus ".png", under dz/profiles in external storage.
		File salvata = new File(Environment.getExternalStorageDirectory(), "dz/profiles/foto.png.png");
		assertTrue(salvata.exists());
		// The saved copy is 150 pixels wide, half the 300 of the source.
		assertEquals(150, BitmapFactory.decodeFile(salvata.getPath()).getWidth());
		assertTrue(immagine.getDrawable() instanceof BitmapDrawable);

		vai(p, "Save");
		Cursor c = db.rawQuery("select profilo_path_img from profili where profilo_id=" + id, null);
		c.moveToFirst();
		// Save stores the copy's full path in profilo_path_img.
		assertEquals(salvata.getPath(), c.getString(0));
	}

	/**
	 * Inserts a row for the current id with a fixed 70 kg weight and the lean mass derived from
	 * it, so 74 % gives 51.8 kg; only these columns are set.
	 */
	private void progresso(String dataOra, double percMassaMagra)
	{
		ContentValues cv = new ContentValues();
		cv.put("progresso_idProfilo", id);
		cv.put("progresso_dataOra", dataOra);
		cv.put("progresso_peso", 70.0);
		cv.put("progresso_percMassaMagra", percMassaMagra);
		cv.put("progresso_pesoMassaMagra", 70.0 * percMassaMagra / 100);
		db.insertOrThrow("progressi", null, cv);
	}

	/**
	 * Inserts one andamento_zona row for a day of the first month; the id is built from the day
	 * number, so each day in a test gets its own id.
	 */
	private void zona(int giorno, double previsti, double mangiati)
	{
		ContentValues cv = new ContentValues();
		cv.put("andamento_zona_id", "2024-01-" + giorno);
		cv.put("andamento_zona_giorno", giorno);
		cv.put("andamento_zona_mese", 1);
		cv.put("andamento_zona_anno", 2024);
		cv.put("andamento_zona_blocchi_previsti", previsti);
		cv.put("andamento_zona_blocchi_mangiati", mangiati);
		db.insertOrThrow("andamento_zona", null, cv);
	}
}
