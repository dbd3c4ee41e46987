package com.solvifen;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ObjectOutputStream;

/**
 * Dati di prova condivisi dai test.
 */
class TestData
{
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
		Progressi p = new Progressi();
		p.setLast("" + System.currentTimeMillis());
		try (ObjectOutputStream os = new ObjectOutputStream(ctx.openFileOutput("progressi", Context.MODE_PRIVATE)))
		{
			os.writeObject(p);
		}
	}
}
