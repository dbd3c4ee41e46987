package com.solvifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.robolectric.Robolectric;

/** Helpers shared by the meal tests (Pasti, Pasto_Wizard, Pasto_AE). */
class DatiPasti
{
	/** Stores a meal as the wizard does: ids and quantities joined by '|', name in 'it'. */
	static void pasto(SQLiteDatabase db, int id, int categoria, String nome, String ingredienti, String quantita, double blocchi)
	{
		db.execSQL("insert into pasti values (?,?,?,?,?)", new Object[] {id, categoria, ingredienti, quantita, blocchi});
		db.execSQL("insert into pasti_traduzioni values (?,'it',?,'','')", new Object[] {id, nome});
	}

	/** Opens Pasti from the home screen, as the user does. */
	static Pasti apriPasti()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.pulsantePasti).performClick();
		return Robolectric.buildActivity(Pasti.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Plays the flipper's fade-out to its end (Robolectric switches pages without animating), so the
	 * activity fills the new page in onAnimationEnd as on a device.
	 */
	static void dissolvenza(Activity a)
	{
		Animation uscita = ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getOutAnimation();
		uscita.setStartTime(Animation.START_ON_FIRST_FRAME);
		long ora = AnimationUtils.currentAnimationTimeMillis();
		uscita.getTransformation(ora, new Transformation());
		uscita.getTransformation(ora + uscita.getDuration() + 1, new Transformation());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a toolbar button by its tag. */
	static void pulsante(Activity a, String tag)
	{
		a.findViewById(R.id.linearLayoutOptionsPagina).findViewWithTag(tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int pagina(Activity a)
	{
		return ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild();
	}

	/** The row at position i of a list, as the list shows it. */
	static View riga(Activity a, int idLista, int i)
	{
		ListView l = (ListView) a.findViewById(idLista);
		return l.getAdapter().getView(i, null, l);
	}

	static String testo(Activity a, int id)
	{
		return testo(a.getWindow().getDecorView(), id);
	}

	static String testo(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int conta(SQLiteDatabase db, String sql, Object... args)
	{
		String[] s = new String[args.length];
		for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
		Cursor c = db.rawQuery(sql, s);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	static SQLiteDatabase profilo(Context ctx) throws Exception
	{
		TestData.segnaAvvioRecente(ctx);
		TestData.creaProfilo(ctx, "Anna", 0);
		return DbInteraction.getDbInteraction(ctx).getWritableDatabase();
	}
}
