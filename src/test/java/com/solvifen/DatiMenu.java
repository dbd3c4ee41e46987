package com.solvifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

import java.util.Calendar;

/**
 * Aiuti dei test del menu: pasti salvati come li salva Pasto_Wizard, giorni pianificati come li
 * salva Pianificazione_Giorno_Wizard, i pulsanti della barra e la fine delle dissolvenze.
 */
class DatiMenu
{
	static final String[] GIORNI = {"Dom", "Lun", "Mar", "Mer", "Gio", "Ven", "Sab"};
	static final String[] MESI = {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio",
			"Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre"};

	/**
	 * Salva un pasto come Pasto_Wizard.salvaPasto: ingredienti (alimento_id e quantita') in un
	 * Pasto, blocchi = getTargetBlocchiAttuali, nome nella lingua del profilo attivo.
	 */
	static long creaPasto(Context ctx, String nome, Object... alimentoEQuantita)
	{
		UserReferences ur = UserReferences.getUserReferences(ctx);
		ur.caricaDatiUtenteAttivo();
		SQLiteDatabase db = DbInteraction.getDbInteraction(ctx).getWritableDatabase();
		Pasto pasto = new Pasto();
		for (int i = 0; i < alimentoEQuantita.length; i += 2)
		{
			Cursor c = db.rawQuery("select * from alimenti inner join alimenti_traduzioni on alimento_id=alimenti_traduzioni_id"
					+ " where language_code=? and alimento_id=?", new String[] {ur.profilo_languageCode, "" + alimentoEQuantita[i]});
			c.moveToNext();
			Ingrediente ingrediente = new Ingrediente();
			ingrediente.setId(c.getInt(c.getColumnIndex("alimento_id")));
			ingrediente.setDescrizione(c.getString(c.getColumnIndex("translated_text")));
			ingrediente.setProteine(c.getDouble(c.getColumnIndex("alimento_proteine")));
			ingrediente.setCarboidrati(c.getDouble(c.getColumnIndex("alimento_carboidrati")));
			ingrediente.setGrassi(c.getDouble(c.getColumnIndex("alimento_grassi")));
			ingrediente.setQuantita(((Number) alimentoEQuantita[i + 1]).doubleValue());
			c.close();
			pasto.aggiungiIngrediente(ingrediente);
		}
		ContentValues cv = new ContentValues();
		cv.put("pasto_categoria", 2);
		cv.put("pasto_elenco_ingredienti", pasto.getElencoIngredienti());
		cv.put("pasto_elenco_quantita", pasto.getElencoQuantita());
		cv.put("pasto_blocchi", "" + pasto.getTargetBlocchiAttuali());
		long id = db.insertOrThrow("pasti", "pasto_blocchi", cv);
		cv = new ContentValues();
		cv.put("pasti_traduzioni_id", id);
		cv.put("translated_text_preparazione", "");
		cv.put("translated_text_descrizione", "");
		cv.put("translated_text_nome", nome);
		cv.put("language_code", ur.profilo_languageCode);
		db.insertOrThrow("pasti_traduzioni", "language_code", cv);
		return id;
	}

	/** Riga di menu come la scrive salvaPianificazione (mese da 1 a 12, liste separate da '|'). */
	static void pianifica(Context ctx, Calendar giorno, String pasti, String ore, String minuti, String blocchi, String idPianificazione)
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
		DbInteraction.getDbInteraction(ctx).getWritableDatabase().insertOrThrow("menu", "menu_giorno", cv);
	}

	static String data(Calendar c)
	{
		return GIORNI[c.get(Calendar.DAY_OF_WEEK) - 1] + " , " + c.get(Calendar.DAY_OF_MONTH) + " " + MESI[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
	}

	/** Tocca il pulsante della barra delle opzioni che porta quel tag ("Next", "Save", ...). */
	static void pulsante(Activity a, String tag)
	{
		ViewGroup barra = (ViewGroup) a.findViewById(R.id.linearLayoutOptionsPagina);
		for (int i = 0; i < barra.getChildCount(); i++)
			if (tag.equals(barra.getChildAt(i).getTag()))
			{
				barra.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("nessun pulsante " + tag);
	}

	/**
	 * Il ViewFlipper di Robolectric cambia pagina senza animazioni: qui la dissolvenza in uscita
	 * parte e arriva in fondo, e il suo ascoltatore (l'attivita') completa la nuova pagina in
	 * onAnimationEnd, come sul telefono.
	 */
	static void finisciDissolvenza(Activity a, int idFlipper)
	{
		Animation uscita = ((ViewFlipper) a.findViewById(idFlipper)).getOutAnimation();
		long t = SystemClock.uptimeMillis();
		uscita.start();
		uscita.getTransformation(t, new Transformation());
		uscita.getTransformation(t + uscita.getDuration() + 1, new Transformation());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View figlio(Activity a, int idGruppo, int indice)
	{
		return ((ViewGroup) a.findViewById(idGruppo)).getChildAt(indice);
	}
}
