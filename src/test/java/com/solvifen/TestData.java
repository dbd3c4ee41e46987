package com.solvifen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ObjectOutputStream;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Dati di prova e aiuti condivisi dai test: il profilo, le righe di pasti e menu, e i gesti
 * sugli schermi (pulsanti della barra, pagine del ViewFlipper, testi, dialoghi).
 */
class TestData
{
	static final String[] GIORNI = {"Dom", "Lun", "Mar", "Mer", "Gio", "Ven", "Sab"};
	static final String[] MESI = {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio",
			"Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre"};

	/**
	 * Inserisce un profilo attivo (lingua 'it', sistema metrico, 11 blocchi al giorno distribuiti
	 * 3+1+3+1+3+0) con la sua prima riga di progressi, come fa Profilo_wizard. Sesso: 0 donna,
	 * 1 uomo. Restituisce profilo_id.
	 */
	static long creaProfilo(Context ctx, String nome, int sesso)
	{
		SQLiteDatabase db = DbInteraction.getDbInteraction(ctx).getWritableDatabase();
		db.execSQL("update profili set profilo_attivo=0");

		ContentValues cv = new ContentValues();
		cv.put("profilo_nome", nome);
		cv.put("profilo_sm", 0);
		cv.put("profilo_sesso", sesso);
		cv.put("profilo_tipoAttivita", 0);
		cv.put("profilo_blocchiGiorno", 11);
		cv.put("profilo_blocchiM", 3);
		cv.put("profilo_blocchiSM", 1);
		cv.put("profilo_blocchiP", 3);
		cv.put("profilo_blocchiSP", 1);
		cv.put("profilo_blocchiC", 3);
		cv.put("profilo_blocchiSS", 0);
		cv.put("profilo_path_img", "");
		cv.put("profilo_attivo", 1);
		cv.put("profilo_formatoData", 0);
		cv.put("profilo_vistaMenuDefault", 0);
		cv.put("profilo_language_code", "it");
		long id = db.insertOrThrow("profili", null, cv);

		cv = new ContentValues();
		cv.put("progresso_idProfilo", id);
		cv.put("progresso_dataOra", "2024-01-15 08:00:00");
		cv.put("progresso_peso", 70.0);
		cv.put("progresso_vita", 80);
		cv.put("progresso_collo", 36);
		cv.put("progresso_fianchi", 95);
		cv.put("progresso_altezza", 170);
		cv.put("progresso_percMassaMagra", 75.0);
		cv.put("progresso_pesoMassaMagra", 52.5);
		db.insertOrThrow("progressi", null, cv);
		return id;
	}

	/**
	 * Scrive il file "progressi" con un controllo appena fatto: MainActivity allora non cancella
	 * il database (come alla prima installazione) e non avvia il controllo della licenza.
	 */
	static void segnaAvvioRecente(Context ctx) throws Exception
	{
		segnaAvvio(ctx, System.currentTimeMillis());
	}

	/** Scrive il file "progressi" con l'ultimo controllo settimanale fatto all'ora quando. */
	static void segnaAvvio(Context ctx, long quando) throws Exception
	{
		Progressi p = new Progressi();
		p.setLast("" + quando);
		try (ObjectOutputStream os = new ObjectOutputStream(ctx.openFileOutput("progressi", Context.MODE_PRIVATE)))
		{
			os.writeObject(p);
		}
	}

	/** Un'installazione con il profilo attivo "Anna", gia' passata dal controllo: il suo database. */
	static SQLiteDatabase profilo(Context ctx) throws Exception
	{
		segnaAvvioRecente(ctx);
		creaProfilo(ctx, "Anna", 0);
		return DbInteraction.getDbInteraction(ctx).getWritableDatabase();
	}

	/** Apre la home, ne tocca il pulsante e apre l'attivita' che questo avvia, come fa l'utente. */
	static <T extends Activity> T dallaHome(int pulsante, Class<T> attivita)
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(pulsante).performClick();
		return Robolectric.buildActivity(attivita, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Il pulsante della barra delle opzioni che porta quel tag ("Next", "Save", ...). */
	static View tasto(Activity a, String tag)
	{
		return a.findViewById(R.id.linearLayoutOptionsPagina).findViewWithTag(tag);
	}

	/** Tocca il pulsante della barra con quel tag. */
	static void pulsante(Activity a, String tag)
	{
		tasto(a, tag).performClick();
	}

	/** Tocca il pulsante della barra con quel tag e, se la pagina cambia, ne completa la dissolvenza. */
	static void vai(Activity a, String tag)
	{
		clicca(a, tasto(a, tag));
	}

	static void clicca(Activity a, View v)
	{
		int pagina = pagina(a);
		v.performClick();
		if (pagina(a) != pagina)
			dissolvenza(a, R.id.viewFlipper);
	}

	static int pagina(Activity a)
	{
		return ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild();
	}

	/**
	 * Il ViewFlipper di Robolectric cambia pagina senza animazioni: qui la dissolvenza in uscita
	 * va dall'inizio alla fine, e il suo ascoltatore (l'attivita') completa la nuova pagina in
	 * onAnimationEnd, come sul telefono; poi lo schermo si dispone.
	 */
	static void dissolvenza(Activity a, int idFlipper)
	{
		Animation uscita = ((ViewFlipper) a.findViewById(idFlipper)).getOutAnimation();
		uscita.setStartTime(Animation.START_ON_FIRST_FRAME);
		long ora = AnimationUtils.currentAnimationTimeMillis();
		uscita.getTransformation(ora, new Transformation());
		uscita.getTransformation(ora + uscita.getDuration() + 1, new Transformation());
		mostra(a);
	}

	/**
	 * Esegue quel che e' in coda (transazioni dei frammenti), dispone lo schermo (gli spinner
	 * riferiscono allora la scelta) ed esegue quel che la disposizione ha messo in coda.
	 */
	static void mostra(Activity a)
	{
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrive in un campo come l'utente: lo tocca (fuoco), poi scrive. */
	static void scrivi(Activity a, int id, String valore)
	{
		EditText e = (EditText) a.findViewById(id);
		e.requestFocus();
		e.setText(valore);
	}

	static void seleziona(Activity a, int id, int posizione)
	{
		((Spinner) a.findViewById(id)).setSelection(posizione);
		mostra(a);
	}

	static String testo(Activity a, int id)
	{
		return testo(a.getWindow().getDecorView(), id);
	}

	static String testo(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** La riga i di una lista, come la lista la mostra. */
	static View riga(Activity a, int idLista, int i)
	{
		ListView l = (ListView) a.findViewById(idLista);
		return l.getAdapter().getView(i, null, l);
	}

	/** Se v o una vista dentro v porta esattamente quel testo (solo fra quelle mostrate, se mostrato). */
	static boolean contiene(View v, String testo, boolean mostrato)
	{
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(testo) && (!mostrato || v.isShown()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (contiene(((ViewGroup) v).getChildAt(i), testo, mostrato))
					return true;
		return false;
	}

	/** L'ultimo avviso mostra quel messaggio; poi si chiude. */
	static void assertMessaggio(int stringa)
	{
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(stringa), shadowOf(avviso).getMessage().toString());
		avviso.dismiss();
	}

	/** Tocca quel pulsante (DialogInterface.BUTTON_...) dell'ultimo avviso. */
	static void conferma(int pulsante)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(pulsante).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Un pasto come lo salva Pasto_Wizard: riga in pasti (id e quantita' separati da '|') e nome
	 * in 'it' in pasti_traduzioni. Con id null lo sceglie il database. Restituisce pasto_id.
	 */
	static long pasto(SQLiteDatabase db, Integer id, int categoria, String nome, String ingredienti, String quantita, double blocchi)
	{
		ContentValues cv = new ContentValues();
		cv.put("pasto_id", id);
		cv.put("pasto_categoria", categoria);
		cv.put("pasto_elenco_ingredienti", ingredienti);
		cv.put("pasto_elenco_quantita", quantita);
		cv.put("pasto_blocchi", blocchi);
		long pastoId = db.insertOrThrow("pasti", null, cv);
		cv = new ContentValues();
		cv.put("pasti_traduzioni_id", pastoId);
		cv.put("language_code", "it");
		cv.put("translated_text_nome", nome);
		cv.put("translated_text_descrizione", "");
		cv.put("translated_text_preparazione", "");
		db.insertOrThrow("pasti_traduzioni", null, cv);
		return pastoId;
	}

	/**
	 * Un pranzo fatto di quegli alimenti (alimento_id e quantita'), salvato come Pasto_Wizard.salvaPasto:
	 * liste e blocchi (getTargetBlocchiAttuali) del Pasto.
	 */
	static long creaPasto(SQLiteDatabase db, String nome, Object... alimentoEQuantita)
	{
		Pasto p = new Pasto();
		for (int i = 0; i < alimentoEQuantita.length; i += 2)
		{
			Cursor c = db.rawQuery("select alimento_proteine, alimento_carboidrati, alimento_grassi from alimenti where alimento_id=?",
					new String[] {"" + alimentoEQuantita[i]});
			c.moveToNext();
			Ingrediente ingrediente = new Ingrediente();
			ingrediente.setId((Integer) alimentoEQuantita[i]);
			ingrediente.setProteine(c.getDouble(0));
			ingrediente.setCarboidrati(c.getDouble(1));
			ingrediente.setGrassi(c.getDouble(2));
			ingrediente.setQuantita(((Number) alimentoEQuantita[i + 1]).doubleValue());
			c.close();
			p.aggiungiIngrediente(ingrediente);
		}
		return pasto(db, null, 2, nome, p.getElencoIngredienti(), p.getElencoQuantita(), p.getTargetBlocchiAttuali());
	}

	/** Riga di menu come la scrive salvaPianificazione (mese da 1 a 12, liste separate da '|'). */
	static void pianifica(SQLiteDatabase db, Calendar giorno, String pasti, String ore, String minuti, String blocchi, String idPianificazione)
	{
		ContentValues cv = new ContentValues();
		cv.put("menu_giorno", giorno.get(Calendar.DAY_OF_MONTH));
		cv.put("menu_mese", giorno.get(Calendar.MONTH) + 1);
		cv.put("menu_anno", giorno.get(Calendar.YEAR));
		cv.put("menu_elenco_pasti", pasti);
		cv.put("menu_elenco_ore", ore);
		cv.put("menu_elenco_minuti", minuti);
		cv.put("menu_elenco_blocchi", blocchi);
		cv.put("menu_elenco_id_pianificazione", idPianificazione);
		cv.put("menu_utente", -1);
		db.insertOrThrow("menu", "menu_giorno", cv);
	}

	/** Il giorno come lo scrive il menu nel formato giorno mese anno. */
	static String data(Calendar c)
	{
		return GIORNI[c.get(Calendar.DAY_OF_WEEK) - 1] + " , " + c.get(Calendar.DAY_OF_MONTH) + " " + MESI[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
	}

	/** Il primo valore della prima riga di una query di conteggio. */
	static int conta(SQLiteDatabase db, String sql, Object... args)
	{
		String[] s = new String[args.length];
		for (int i = 0; i < args.length; i++)
			s[i] = String.valueOf(args[i]);
		Cursor c = db.rawQuery(sql, s);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
