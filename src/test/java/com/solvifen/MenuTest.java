/*
 * Robolectric tests, run with the Italian resource qualifier, that drive the Menu activity's day,
 * week and month views and check the period arithmetic of MenuReferences. Before each test,
 * prepara builds a profile database and creates the "Olio" meal, whose id the tests plan on chosen
 * days. Each test then opens the screen from the home, presses buttons by label and checks the
 * displayed texts, the flipper page, child counts and the rows in pasti_mangiati and
 * andamento_zona. The fields are shared by every step of a test, and oggi is the reference day
 * that the tests copy before moving.
 */
package com.solvifen;

import static com.solvifen.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class MenuTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	private SQLiteDatabase db;
	/**
	 * Taken when JUnit creates the instance, once per test; helpers and tests clone it before
	 * moving it, so it keeps the current day.
	 */
	private final Calendar oggi = Calendar.getInstance();
	private long olio;

	@Before
	public void prepara() throws Exception
	{
		db = profilo(ctx);
		// The returned meal id is what the tests later pass to pianifica as a string.
		olio = creaPasto(db, "Olio", 16, 33);
	}

	/**
	 * Child at position indice of the group with id idGruppo; a view that is not a ViewGroup fails
	 * the cast with ClassCastException.
	 */
	private static View figlio(Activity a, int idGruppo, int indice)
	{
		return ((ViewGroup) a.findViewById(idGruppo)).getChildAt(indice);
	}

	/** La cella del mese che mostra quel giorno, o null. */
	private static TextView cella(Menu m, Calendar c)
	{
		// Six rows of seven cells make 42 cells; each cell's first child is a TextView tagged with
		// int[] {day, 1-based month, year}, so the zero-based Calendar.MONTH gets +1 in the match;
		// callers use the result without a null check, so a date outside the grid fails the test.
		int[] righe = {R.id.linearLayoutRiga1M, R.id.linearLayoutRiga2M, R.id.linearLayoutRiga3M, R.id.linearLayoutRiga4M, R.id.linearLayoutRiga5M, R.id.linearLayoutRiga6M};
		for (int riga : righe)
			for (int i = 0; i < 7; i++)
			{
				TextView t = (TextView) ((ViewGroup) figlio(m, riga, i)).getChildAt(0);
				int[] data = (int[]) t.getTag();
				if (data[0] == c.get(Calendar.DAY_OF_MONTH) && data[1] == c.get(Calendar.MONTH) + 1 && data[2] == c.get(Calendar.YEAR))
					return t;
			}
		return null;
	}

	/**
	 * Works on a clone so the argument is not moved; add carries into month and year, e.g. 31
	 * January plus one day gives 1 February.
	 */
	private static Calendar sposta(Calendar da, int campo, int quanto)
	{
		Calendar c = (Calendar) da.clone();
		c.add(campo, quanto);
		return c;
	}

	@Test
	public void calendarioGiornoSettimanaMese()
	{
		// un giorno di fra dodici mesi, raggiunto con Next dal mese
		Calendar fra = (Calendar) oggi.clone();
		// Adding one month at a time clamps the day at each short month, e.g. from 31 January the
		// first step gives the last day of February and later steps keep that day, so fra follows
		// the screen's twelve single Next presses.
		for (int i = 0; i < 12; i++)
			fra.add(Calendar.MONTH, 1);
		// View 2 is the month grid, the flipper child the first assertion expects.
		db.execSQL("update profili set profilo_vistaMenuDefault=2");
		// The day view later shows this entry as "08:30".
		pianifica(db, fra, "" + olio, "8", "30", "11.0", "1000");
		Menu m = dallaHome(R.id.pulsanteMenu, Menu.class);
		ViewFlipper flipper = (ViewFlipper) m.findViewById(R.id.viewFlipper);

		// il mese, vista predefinita del profilo; Next e Previous di un mese
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(MESI[oggi.get(Calendar.MONTH)] + " " + oggi.get(Calendar.YEAR), testo(m, R.id.textViewMeseVisualizzato));
		pulsante(m, "Next");
		Calendar dopo = sposta(oggi, Calendar.MONTH, 1);
		assertEquals(MESI[dopo.get(Calendar.MONTH)] + " " + dopo.get(Calendar.YEAR), testo(m, R.id.textViewMeseVisualizzato));
		// Previous returns to the current month, so twelve Next presses then land on fra's month.
		pulsante(m, "Previous");
		for (int i = 0; i < 12; i++)
			pulsante(m, "Next");
		assertEquals(MESI[fra.get(Calendar.MONTH)] + " " + fra.get(Calendar.YEAR), testo(m, R.id.textViewMeseVisualizzato));
		// il giorno pianificato e' segnato
		Calendar altro = sposta(fra, Calendar.DAY_OF_MONTH, fra.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
		assertFalse(((View) cella(m, fra).getParent()).getBackground() instanceof ColorDrawable);
		assertTrue(((View) cella(m, altro).getParent()).getBackground() instanceof ColorDrawable);

		// il pulsante calendario passa al giorno: i pasti pianificati con il loro orario
		pulsante(m, "Calendar31");
		dissolvenza(m, R.id.viewFlipper);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(data(fra), testo(m, R.id.textViewGiornoVisualizzato));
		// Row 0 of the day list is the single planned entry.
		View riga = figlio(m, R.id.linearLayoutVistaGiorno, 0);
		assertEquals("08:30", ((TextView) riga.findViewById(R.id.textViewQuantitaMenu)).getText().toString());
		assertEquals("Olio", ((TextView) riga.findViewById(R.id.textViewNomeIngredienteMenu)).getText().toString());
		// The following day has no plan, so the list is empty; Previous brings back fra so the
		// week view opens on its week.
		pulsante(m, "Next");
		assertEquals(data(sposta(fra, Calendar.DAY_OF_MONTH, 1)), testo(m, R.id.textViewGiornoVisualizzato));
		assertEquals(0, ((ViewGroup) m.findViewById(R.id.linearLayoutVistaGiorno)).getChildCount());
		pulsante(m, "Previous");

		// poi la settimana, da lunedi', con i pasti di ogni giorno
		pulsante(m, "Calendar1");
		dissolvenza(m, R.id.viewFlipper);
		assertEquals(1, flipper.getDisplayedChild());
		// DAY_OF_WEEK runs Sunday=1 to Saturday=7; (d+5)%7 maps Monday to 0 and Sunday to 6, e.g.
		// Wednesday 4 gives 9%7=2 and Sunday 1 gives 6.
		int daLunedi = (fra.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// The Monday that starts fra's week may fall in the month before.
		Calendar lunedi = sposta(fra, Calendar.DAY_OF_MONTH, -daLunedi);
		assertEquals(lunedi.get(Calendar.DAY_OF_MONTH) + "-Lun", testo(m, R.id.textViewLun));
		int[] colonne = {R.id.linearLayoutLun, R.id.linearLayoutMar, R.id.linearLayoutMer, R.id.linearLayoutGio, R.id.linearLayoutVen, R.id.linearLayoutSab, R.id.linearLayoutDom};
		assertEquals(1, ((ViewGroup) m.findViewById(colonne[daLunedi])).getChildCount());
		// Next moves the week by seven days, leaving fra's weekday column empty.
		pulsante(m, "Next");
		assertEquals(sposta(lunedi, Calendar.DAY_OF_MONTH, 7).get(Calendar.DAY_OF_MONTH) + "-Lun", testo(m, R.id.textViewLun));
		assertEquals(0, ((ViewGroup) m.findViewById(colonne[daLunedi])).getChildCount());

		pulsante(m, "Calendar7");
		assertEquals(2, flipper.getDisplayedChild());
	}

	/** Il segno di menu della cella di quel giorno nella griglia, o -1 se il giorno non c'e'. */
	private static int segno(MenuReferences mr, int celle, Calendar c)
	{
		// getArrayGiornoMeseAnno gives {day, 1-based month, year, mark}; only the first celle
		// cells are scanned and -1 means the date was not found.
		for (int i = 0; i < celle; i++)
		{
			int[] g = mr.getArrayGiornoMeseAnno(i);
			if (g[0] == c.get(Calendar.DAY_OF_MONTH) && g[1] == c.get(Calendar.MONTH) + 1 && g[2] == c.get(Calendar.YEAR))
				return g[3];
		}
		return -1;
	}

	@Test
	public void griglieDelPeriodoPrimaSegnanoIGiorniDelMeseDiOggi()
	{
		// il primo del mese corrente cade sempre tra le ultime celle della griglia del mese prima
		Calendar primo = (Calendar) oggi.clone();
		// A month grid of 42 cells always reaches the next month's 1st: a month has at most 31
		// days and starts at most 6 cells in, and 37 is less than 42.
		primo.set(Calendar.DAY_OF_MONTH, 1);
		pianifica(db, primo, "" + olio, "8", "0", "11.0", "1000");
		MenuReferences mr = new MenuReferences(ctx);
		mr.setPeriodo(2);
		mr.aggiornaValori();
		mr.decrementaPeriodo();
		assertEquals(1, segno(mr, 42, primo));

		// la settimana dell'ultimo giorno del mese prima: se arriva al primo del mese, e' segnato
		mr.setPeriodo(0);
		while (mr.getMonth() != primo.get(Calendar.MONTH) + 1)
			mr.incrementaPeriodo();
		mr.decrementaPeriodo();
		mr.setPeriodo(1);
		mr.aggiornaValori();
		// Holds both when the 1st is marked and when it lies outside that week, where segno
		// returns -1.
		assertTrue(segno(mr, 7, primo) != 0);
	}

	@Test
	public void febbraioSceltoIl31GennaioMostraFebbraioFinoAl28()
	{
		// il 31 gennaio 2025, raggiunto a passi di un giorno; poi febbraio
		MenuReferences mr = new MenuReferences(ctx);
		mr.setAnnoMese(2025, 1);
		while (mr.getDay() != 31)
			mr.incrementaPeriodo();
		// February 2025 starts on a Saturday, so its grid begins on Monday 27 January.
		mr.setAnnoMese(2025, 2);
		assertTrue(Arrays.equals(new int[] {27, 1, 2025, 0}, mr.getArrayGiornoMeseAnno(0)));
		// The day 31 carried over is clamped to 28, a Friday, which is GIORNI[5] with GIORNI
		// indexed by DAY_OF_WEEK-1.
		mr.aggiornaValori();
		assertEquals("28 2 2025 " + GIORNI[5], mr.getDay() + " " + mr.getMonth() + " " + mr.getYear() + " " + mr.getTextDayOfWeek());
	}

	@Test
	public void intestazioniNelFormatoAnnoMeseGiorno()
	{
		db.execSQL("update profili set profilo_formatoData=1");
		Menu m = dallaHome(R.id.pulsanteMenu, Menu.class);
		// Next moves the opening day view to tomorrow; its header reads "weekday , month day ,
		// year".
		pulsante(m, "Next");
		Calendar domani = sposta(oggi, Calendar.DAY_OF_MONTH, 1);
		assertEquals(GIORNI[domani.get(Calendar.DAY_OF_WEEK) - 1] + " , " + MESI[domani.get(Calendar.MONTH)] + " "
				+ domani.get(Calendar.DAY_OF_MONTH) + " , " + domani.get(Calendar.YEAR), testo(m, R.id.textViewGiornoVisualizzato));
		pulsante(m, "Calendar1");
		dissolvenza(m, R.id.viewFlipper);
		pulsante(m, "Calendar7");
		dissolvenza(m, R.id.viewFlipper);
		// With formatoData 1 the month header is year and 1-based month, unpadded, e.g. "2025-3".
		assertEquals(domani.get(Calendar.YEAR) + "-" + (domani.get(Calendar.MONTH) + 1), testo(m, R.id.textViewMeseVisualizzato));
	}

	private double blocchiMangiati()
	{
		Cursor c = db.rawQuery("select andamento_zona_blocchi_mangiati from andamento_zona", null);
		// -1 when andamento_zona has no row; the cursor is closed before returning.
		double b = c.moveToNext() ? c.getDouble(0) : -1;
		c.close();
		return b;
	}

	private long righe(String tabella)
	{
		return android.database.DatabaseUtils.queryNumEntries(db, tabella);
	}

	@Test
	public void mangiaUnPastoEVedineGliIngredienti()
	{
		long pollo = creaPasto(db, "Pollo all'olio", 1, 60, 16, 33);
		// Key part of pasto_mangiato_id: unpadded day_month_year, e.g. "5_3_2025", followed by the
		// planned entry's id.
		String giorno = oggi.get(Calendar.DAY_OF_MONTH) + "_" + (oggi.get(Calendar.MONTH) + 1) + "_" + oggi.get(Calendar.YEAR);
		Cursor c = db.rawQuery("select pasto_blocchi from pasti where pasto_id=" + pollo, null);
		c.moveToNext();
		double blocchiPollo = c.getDouble(0);
		c.close();
		// Two entries joined by '|': pollo at 13:00 with twice its stored blocks and id 1000, and
		// olio at 20:00 with 5.5 blocks and id 1001.
		pianifica(db, oggi, pollo + "|" + olio, "13|20", "0|0", (2 * blocchiPollo) + "|5.5", "1000|1001");
		Menu m = dallaHome(R.id.pulsanteMenu, Menu.class);

		// Row 0 is the pollo entry, as the stored id ending in _1000 shows.
		CheckBox spunta = (CheckBox) figlio(m, R.id.linearLayoutVistaGiorno, 0).findViewById(R.id.checkBoxSalvaElimina);
		spunta.performClick();
		assertEquals(1, righe("pasti_mangiati"));
		assertEquals(giorno + "_1000", db.compileStatement("select pasto_mangiato_id from pasti_mangiati").simpleQueryForString());
		assertEquals(2 * blocchiPollo, blocchiMangiati(), 1e-9);
		assertEquals(11, db.compileStatement("select andamento_zona_blocchi_previsti from andamento_zona").simpleQueryForLong());

		// ridisegnato, il pasto resta spuntato; togliere la spunta annulla tutto
		pulsante(m, "Next");
		pulsante(m, "Previous");
		spunta = (CheckBox) figlio(m, R.id.linearLayoutVistaGiorno, 0).findViewById(R.id.checkBoxSalvaElimina);
		assertTrue(spunta.isChecked());
		spunta.performClick();
		// With no other eaten meal, unticking also removes the day's andamento_zona row.
		assertEquals(0, righe("pasti_mangiati"));
		assertEquals(0, righe("andamento_zona"));

		// il dettaglio mostra gli ingredienti per i blocchi pianificati (il doppio della ricetta)
		figlio(m, R.id.linearLayoutVistaGiorno, 0).findViewById(R.id.linearLayoutTestoPasto).performClick();
		dissolvenza(m, R.id.viewFlipper);
		assertEquals(3, ((ViewFlipper) m.findViewById(R.id.viewFlipper)).getDisplayedChild());
		View ingrediente = figlio(m, R.id.linearLayoutVistaIngredientiPastoGiorno, 0);
		// Twice the recipe: 120 g and 66 g are double 60 and 33.
		assertEquals("120 g", ((TextView) ingrediente.findViewById(R.id.textViewQuantitaMenu)).getText().toString());
		assertEquals("Petto di pollo", ((TextView) ingrediente.findViewById(R.id.textViewNomeIngredienteMenu)).getText().toString());
		ingrediente = figlio(m, R.id.linearLayoutVistaIngredientiPastoGiorno, 1);
		assertEquals("66 g", ((TextView) ingrediente.findViewById(R.id.textViewQuantitaMenu)).getText().toString());
		pulsante(m, "Back");
		assertEquals(0, ((ViewFlipper) m.findViewById(R.id.viewFlipper)).getDisplayedChild());
	}

	@Test
	public void blocchiMangiatiSiSommanoEIlGiornoRestaFinoAllUltimoPastoMangiato()
	{
		// Two olio entries of 2.0 and 0.5 blocks.
		pianifica(db, oggi, olio + "|" + olio, "8|20", "0|0", "2.0|0.5", "1000|1001");
		Menu m = dallaHome(R.id.pulsanteMenu, Menu.class);
		View primo = figlio(m, R.id.linearLayoutVistaGiorno, 0).findViewById(R.id.checkBoxSalvaElimina);
		View secondo = figlio(m, R.id.linearLayoutVistaGiorno, 1).findViewById(R.id.checkBoxSalvaElimina);
		primo.performClick();
		secondo.performClick();
		// Tick both: 2.0+0.5=2.5; untick the second: 2.0; tick it again and untick the first: 0.5.
		assertEquals(2.5, blocchiMangiati(), 1e-9);
		secondo.performClick();
		assertEquals(2.0, blocchiMangiati(), 1e-9);
		secondo.performClick();
		primo.performClick();
		// restano i 0,5 blocchi del secondo pasto, ancora mangiato; toltolo, il giorno si cancella
		assertEquals(0.5, blocchiMangiati(), 1e-9);
		secondo.performClick();
		assertEquals(0, righe("andamento_zona"));
		assertEquals(0, righe("pasti_mangiati"));
	}
}
