/*
 * Exercises the shopping lists end to end. It covers the list screen with its status lines, name
 * filter and delete; the editor with its add-item dialog, merging, validation and Save; the
 * supermarket view, whose strike-through checks survive a stop and restart; and a list generated
 * from menus planned between two dates. Each test seeds liste_spesa straight through the database
 * that profilo returns, with item, quantity, unit and state held as parallel '|' strings. Results
 * are read back from visible rows through riga and from raw queries through nomi and righeDb.
 */
package com.solvifen;

import static com.solvifen.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class ListeSpesaTest
{
	private Context ctx;
	private SQLiteDatabase db;

	@Before
	public void prepara() throws Exception
	{
		ctx = RuntimeEnvironment.getApplication();
		db = profilo(ctx);
	}

	/** Job 1: dalla home, le liste col loro stato; il filtro per nome; Elimina. */
	@Test
	public void elencoFiltroECancellazione() throws Exception
	{
		// The columns hold parallel '|' parts, one per item, and stato 1 marks an item as taken:
		// Sabato, 1|1, misses nothing, while Verdura, 0|1|0, misses two.
		lista("Sabato", "Pane|Latte", "1.0|2.0", " |l", "1|1");
		lista("Verdura", "Mela|Pera|Broccoli", "1.0|1.0|1.0", " | | ", "0|1|0");
		lista("Frutta", "Mela|Pera", "1.0|1.0", " | ", "0|1");
		Liste_Spesa liste = dallaHome(R.id.pulsanteListeSpesa, Liste_Spesa.class);
		ListView lv = (ListView) liste.findViewById(R.id.listViewListeSpesa);

		// Rows come back sorted by name rather than in insert order, and each status line counts
		// the items whose stato is 0.
		assertEquals("Frutta|Manca ancora 1 cosa", riga(lv, 0));
		assertEquals("Sabato|Hai preso tutto", riga(lv, 1));
		assertEquals("Verdura|Mancano ancora 2 cose", riga(lv, 2));

		// Filtering finishes asynchronously, so the loop sleeps and drains the main looper up to
		// 200 times, about two seconds, until two rows remain. 'r' matches Frutta and Verdura but
		// not Sabato.
		lv.setFilterText("r");
		for (int i = 0; i < 200 && lv.getAdapter().getCount() != 2; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Frutta|Manca ancora 1 cosa", riga(lv, 0));
		assertEquals("Verdura|Mancano ancora 2 cose", riga(lv, 1));
		assertEquals(2, lv.getAdapter().getCount());

		// The delete removes Frutta from the database at once, but the list drops it only after
		// the looper idles; with the filter still set, only Verdura stays.
		vista(lv, 0).findViewById(R.id.imageViewCancella).performClick();
		assertEquals(ctx.getString(R.string.testoListaCancellata), ShadowToast.getTextOfLatestToast());
		assertEquals("Sabato,Verdura", nomi());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Verdura|Mancano ancora 2 cose", riga(lv, 0));
	}

	/** Job 2: lista nuova con Aggiungi, elementi dal dialog, Elimina, Salva; poi riaperta e salvata sopra. */
	@Test
	public void nuovaListaEModifica()
	{
		Liste_Spesa liste = Robolectric.buildActivity(Liste_Spesa.class).setup().get();
		pulsante(liste, "Add");
		ShadowActivity.IntentForResult req = shadowOf(liste).getNextStartedActivityForResult();
		// Request code 1 marks a new list and 2 an edit. Save returns the same number as its
		// result code, and receiveResult passes it back to pick the toast.
		assertEquals(1, req.requestCode);
		Liste_Spesa_Aggiungi_Modifica a = Robolectric.buildActivity(Liste_Spesa_Aggiungi_Modifica.class, req.intent).setup().get();

		// Typing 'Mel' checks that the suggestion query puts Mela first; spinner position 9 is
		// saved as 'pezzi', as righeDb shows below.
		aggiungi(a, "Mel", "Mela", "2", 9);
		aggiungi(a, null, "Latte", "1", 6);
		ViewGroup elementi = (ViewGroup) a.findViewById(R.id.linearLayoutElementi);
		assertEquals(2, elementi.getChildCount());
		// Item rows are tagged with their name, which lets findViewWithTag reach Latte's delete
		// icon.
		elementi.findViewWithTag("Latte").findViewById(R.id.imageViewEliminaElementoLista).performClick();
		assertEquals(1, elementi.getChildCount());
		assertEquals("Mela", testo(elementi.getChildAt(0), R.id.nomeElemento));

		((EditText) a.findViewById(R.id.editTextNome)).setText("Sabato");
		pulsante(a, "Save");
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		// righeDb joins the columns with ';': the quantity is stored as 2.0 and the new item has
		// stato 0.
		assertEquals("Sabato;Mela;2.0;pezzi;0", righeDb());
		shadowOf(liste).receiveResult(req.intent, 1, new Intent());
		assertEquals(ctx.getString(R.string.testoListaAggiunta), ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) liste.findViewById(R.id.listViewListeSpesa);
		assertEquals("Sabato|Manca ancora 1 cosa", riga(lv, 0));

		vista(lv, 0).findViewById(R.id.imageViewModifica).performClick();
		req = shadowOf(liste).getNextStartedActivityForResult();
		assertEquals(2, req.requestCode);
		a = Robolectric.buildActivity(Liste_Spesa_Aggiungi_Modifica.class, req.intent).setup().get();
		EditText nome = (EditText) a.findViewById(R.id.editTextNome);
		assertEquals("Sabato", nome.getText().toString());
		assertEquals("2 pezzi", testo(a.findViewById(R.id.linearLayoutElementi), R.id.quantitaElemento));
		nome.setText("Sabato mattina");
		aggiungi(a, null, "Uova", "6", 0);
		pulsante(a, "Save");
		assertEquals(2, shadowOf(a).getResultCode());
		assertTrue(righeDb().startsWith("Sabato mattina;"));
		// The pattern accepts Mela and Uova in either order, as long as every column keeps that
		// same order; spinner position 0 stores a blank unit.
		assertTrue(righeDb().matches(".*;(Mela\\|Uova;2.0\\|6.0;pezzi\\| |Uova\\|Mela;6.0\\|2.0; \\|pezzi);0\\|0"));
		shadowOf(liste).receiveResult(req.intent, 2, new Intent());
		assertEquals(ctx.getString(R.string.testoListaModificata), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Stesso nome e stessa unità si sommano; lo stesso nome con un'altra unità, un nome vuoto o una
	 * quantità non numerica non aggiungono nulla.
	 */
	@Test
	public void stessoElementoSiSommaEInserimentiNonValidi()
	{
		Liste_Spesa_Aggiungi_Modifica a = nuovaLista();
		aggiungi(a, null, "Mela", "2", 9);
		// '1,5' uses the decimal comma. With the same unit it merges into the first Mela, 2 + 1.5
		// = 3.5, shown as '3,5' and stored as 3.5.
		aggiungi(a, null, "Mela", "1,5", 9);
		// Position 3 is a different unit, so this Mela is dropped rather than added or merged; the
		// blank name and 'tanta' also add nothing, leaving one row.
		aggiungi(a, null, "Mela", "1", 3);
		aggiungi(a, null, "  ", "3", 9);
		aggiungi(a, null, "Pera", "tanta", 9);
		ViewGroup elementi = (ViewGroup) a.findViewById(R.id.linearLayoutElementi);
		assertEquals(1, elementi.getChildCount());
		assertEquals("3,5 pezzi", testo(elementi, R.id.quantitaElemento));
		((EditText) a.findViewById(R.id.editTextNome)).setText("Frutta");
		pulsante(a, "Save");
		assertEquals("Frutta;Mela;3.5;pezzi;0", righeDb());
	}

	/** Salva rifiuta una lista senza elementi e una senza nome; se la lista non si scrive, resta aperta. */
	@Test
	public void salvaRifiutaNomeVuotoOListaVuota()
	{
		Liste_Spesa_Aggiungi_Modifica a = nuovaLista();
		((EditText) a.findViewById(R.id.editTextNome)).setText("Vuota");
		pulsante(a, "Save");
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.editTextNome)).setText("");
		aggiungi(a, null, "Mela", "2", 9);
		pulsante(a, "Save");
		assertFalse(a.isFinishing());
		assertEquals("", righeDb());

		((EditText) a.findViewById(R.id.editTextNome)).setText("Frutta");
		// Dropping the table makes the write fail, and the editor then stays open with
		// RESULT_CANCELED, so the failed write is not returned as a saved list.
		db.execSQL("drop table liste_spesa");
		pulsante(a, "Save");
		assertFalse(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	/**
	 * Job 3: al supermercato solo gli elementi; la spunta va e torna; a schermo spento e riacceso
	 * se ne mette un'altra; Salva le tiene e l'elenco conta quel che manca.
	 */
	@Test
	public void spesaConSpunte()
	{
		// Uova starts as taken, so two items are missing and Uova opens already struck through.
		lista("Sabato", "Pane|Latte|Uova", "1.0|2.0|6.0", " |l| ", "0|0|1");
		ActivityController<Liste_Spesa> cl = Robolectric.buildActivity(Liste_Spesa.class).setup();
		Liste_Spesa liste = cl.get();
		ListView lv = (ListView) liste.findViewById(R.id.listViewListeSpesa);
		assertEquals("Sabato|Mancano ancora 2 cose", riga(lv, 0));
		vista(lv, 0).findViewById(R.id.imageViewSupermercato).performClick();
		ShadowActivity.IntentForResult req = shadowOf(liste).getNextStartedActivityForResult();
		// The list screen is paused and stopped as it would be under the editor; it is restarted
		// after the result so that it reloads its rows.
		cl.pause().stop();
		ActivityController<Liste_Spesa_Aggiungi_Modifica> ca = Robolectric.buildActivity(Liste_Spesa_Aggiungi_Modifica.class, req.intent).setup();
		Liste_Spesa_Aggiungi_Modifica a = ca.get();

		ViewGroup main = (ViewGroup) a.findViewById(R.id.linearLayoutMain);
		assertEquals(1, main.getChildCount());
		assertNull(a.findViewById(R.id.editTextNome));
		ViewGroup elementi = (ViewGroup) a.findViewById(R.id.linearLayoutElementi);
		assertTrue(barrato(elementi.findViewWithTag("Uova")));
		View pane = elementi.findViewWithTag("Pane");
		assertFalse(barrato(pane));
		// The click that toggles a check lands on the parent of the name TextView, which is the
		// row container; three clicks leave Pane struck.
		View tocca = (View) pane.findViewById(R.id.nomeElemento).getParent();
		tocca.performClick();
		assertTrue(barrato(pane));
		tocca.performClick();
		assertFalse(barrato(pane));
		tocca.performClick();
		assertTrue(barrato(pane));
		// After the stop and restart cycle Latte is also checked, so together with Pane and Uova
		// every item is taken when Save returns result code 2.
		ca.pause().stop().restart().start().resume();
		((View) elementi.findViewWithTag("Latte").findViewById(R.id.nomeElemento).getParent()).performClick();
		pulsante(a, "Save");
		assertEquals(2, shadowOf(a).getResultCode());

		shadowOf(liste).receiveResult(req.intent, 2, new Intent());
		// Row 0 shows the saved state only after the restart and an idle looper.
		cl.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sabato|Hai preso tutto", riga(lv, 0));
	}

	/**
	 * Job 4: Spesa in Liste_Spesa, due date a cavallo di fine mese: la lista prende i menu dei due
	 * giorni (estremi compresi, non quelli prima e dopo) e somma lo stesso alimento; un alimento
	 * senza nome in italiano resta fuori e non somma ad altri; poi si salva.
	 */
	@Test
	public void listaDaiMenuPianificati()
	{
		// Food 9 loses its Italian name. It appears in both breakfast and lunch, so it must
		// neither appear in the list nor add to another row.
		db.delete("alimenti_traduzioni", "alimenti_traduzioni_id=9 and language_code='it'", null);
		long colazione = pasto(db, null, 1, "Colazione prova", "9|5|8", "30.0|100.0|150.0", 2);
		long pranzo = pasto(db, null, 2, "Pranzo prova", "1|9|8|16", "120.0|30.0|50.0|10.0", 2);
		long cena = pasto(db, null, 3, "Cena prova", "3", "200.0", 2);
		// GregorianCalendar counts months from 0. The first and last planned days, each with only
		// the dinner, lie just outside the chosen range, so food 3 must not show.
		pianifica(db, new GregorianCalendar(2024, 0, 30), "" + cena, "8", "0", "2.0", "0");
		pianifica(db, new GregorianCalendar(2024, 0, 31), colazione + "|" + pranzo, "8|13", "0|0", "2.0|2.0", "0|1");
		pianifica(db, new GregorianCalendar(2024, 1, 1), "" + colazione, "8", "0", "2.0", "0");
		pianifica(db, new GregorianCalendar(2024, 1, 2), "" + cena, "8", "0", "2.0", "0");

		Liste_Spesa liste = Robolectric.buildActivity(Liste_Spesa.class).setup().get();
		pulsante(liste, "Spesa");
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.datePickerDalGiorno)).updateDate(2024, 0, 31);
		((DatePicker) d.findViewById(R.id.datePickerAlGiorno)).updateDate(2024, 1, 1);
		assertEquals(ctx.getString(R.string.testoGenera), testo(d.getWindow().getDecorView(), R.id.positiveButton));
		d.findViewById(R.id.positiveButton).performClick();
		Intent intent = shadowOf(liste).getNextStartedActivity();
		Liste_Spesa_Aggiungi_Modifica a = Robolectric.buildActivity(Liste_Spesa_Aggiungi_Modifica.class, intent).setup().get();

		assertEquals("31/1/2024 -> 1/2/2024", ((EditText) a.findViewById(R.id.editTextNome)).getText().toString());
		ViewGroup elementi = (ViewGroup) a.findViewById(R.id.linearLayoutElementi);
		// Trace for id 8: breakfast 150 and lunch 50 on the first day, plus breakfast 150 on the
		// second, gives the 350 g asserted for Mela. Id 9 would add 90 g but has no Italian name,
		// which leaves four rows.
		assertEquals(4, elementi.getChildCount());
		assertEquals("200 g", testo(elementi.findViewWithTag("Albume d'uovo"), R.id.quantitaElemento));
		assertEquals("350 g", testo(elementi.findViewWithTag("Mela"), R.id.quantitaElemento));
		assertEquals("120 g", testo(elementi.findViewWithTag("Petto di pollo"), R.id.quantitaElemento));
		assertEquals("10 g", testo(elementi.findViewWithTag("Olio extravergine d'oliva"), R.id.quantitaElemento));

		pulsante(a, "Save");
		Cursor c = db.rawQuery("select lista_elenco_elementi, lista_elenco_quantita from liste_spesa where lista_nome=?",
				new String[] {"31/1/2024 -> 1/2/2024"});
		assertTrue(c.moveToFirst());
		assertEquals(4, c.getString(0).split("\\|").length);
		assertTrue(c.getString(1).contains("350.0"));
		c.close();
	}

	// --- aiuti ---

	private void lista(String nome, String elementi, String quantita, String udm, String stato)
	{
		// Inserts a list row directly, with each item taking one '|' part in every column;
		// insertOrThrow fails the test on any insert error instead of returning -1.
		ContentValues cv = new ContentValues();
		cv.put("lista_nome", nome);
		cv.put("lista_elenco_elementi", elementi);
		cv.put("lista_elenco_quantita", quantita);
		cv.put("lista_elenco_udm", udm);
		cv.put("lista_elenco_stato", stato);
		db.insertOrThrow("liste_spesa", null, cv);
	}

	/**
	 * Opens the editor with no list to load and with VISTA_SUPERMERCATO set, a mode in which the
	 * tests that use it still find the name field and Add.
	 */
	private Liste_Spesa_Aggiungi_Modifica nuovaLista()
	{
		Intent i = new Intent(ctx, Liste_Spesa_Aggiungi_Modifica.class);
		i.putExtra("VISTA_SUPERMERCATO", true);
		return Robolectric.buildActivity(Liste_Spesa_Aggiungi_Modifica.class, i).setup().get();
	}

	/** Apre il dialog con Aggiungi; se digitato non è null lo scrive e sceglie il suggerimento nome. */
	private void aggiungi(Liste_Spesa_Aggiungi_Modifica a, String digitato, String nome, String quantita, int udm)
	{
		pulsante(a, "Add");
		Dialog d = ShadowDialog.getLatestDialog();
		AutoCompleteTextView ac = (AutoCompleteTextView) d.findViewById(R.id.autoCompleteTextViewNomeElemento);
		if (digitato != null)
		{
			ac.setText(digitato);
			// runQuery is called directly on the adapter's filter provider, so the suggestion
			// query is checked without waiting for the dropdown.
			Cursor c = ((CursorAdapter) ac.getAdapter()).getFilterQueryProvider().runQuery(digitato);
			assertTrue(c.moveToFirst());
			assertEquals(nome, c.getString(c.getColumnIndex("alimento_descrizione")));
			c.close();
		}
		ac.setText(nome);
		((EditText) d.findViewById(R.id.editTextQuantita)).setText(quantita);
		((Spinner) d.findViewById(R.id.spinnerTipologiaUnita)).setSelection(udm);
		d.findViewById(R.id.positiveButton).performClick();
		// Idling the main looper lets posted UI work finish before the caller inspects the rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean barrato(View riga)
	{
		// A row counts as checked only when both the name and the quantity carry the
		// strike-through flag.
		return (((TextView) riga.findViewById(R.id.nomeElemento)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0
				&& (((TextView) riga.findViewById(R.id.quantitaElemento)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
	}

	private static View vista(ListView lv, int i)
	{
		// getChildAt counts laid-out rows from the first visible one, so i matches the adapter
		// position only while the list sits at the top; mostra is called on the owning activity
		// first.
		mostra((Activity) lv.getContext());
		return lv.getChildAt(i);
	}

	private static String riga(ListView lv, int i)
	{
		View v = vista(lv, i);
		return testo(v, R.id.textViewNomeLista) + "|" + testo(v, R.id.textViewInfoLista);
	}

	private String nomi()
	{
		// The inner ORDER BY fixes the order that group_concat sees, giving 'Sabato,Verdura'; with
		// no rows SQLite returns null.
		Cursor c = db.rawQuery("select group_concat(lista_nome) from (select lista_nome from liste_spesa order by lista_nome)", null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	private String righeDb()
	{
		Cursor c = db.rawQuery("select lista_nome, lista_elenco_elementi, lista_elenco_quantita, lista_elenco_udm, lista_elenco_stato from liste_spesa", null);
		// Rows are appended with no separator between them, and an empty table yields the empty
		// string.
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			sb.append(c.getString(0)).append(';').append(c.getString(1)).append(';').append(c.getString(2)).append(';')
					.append(c.getString(3)).append(';').append(c.getString(4));
		c.close();
		return sb.toString();
	}
}
