package com.solvifen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PastiTest {
	private Context ctx;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		TestData.segnaAvvioRecente(ctx);
		TestData.creaProfilo(ctx, "Anna", 0);
		db = DbInteraction.getDbInteraction(ctx).getWritableDatabase();
	}

	@Test
	public void esplora() {
		db.execSQL("insert into pasti values (10, 2, '1|8', '100|50', 2.5)");
		db.execSQL("insert into pasti_traduzioni values (10, 'it', 'Pollo e mela', '', '')");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.pulsantePasti).performClick();
		Pasti pasti = Robolectric.buildActivity(Pasti.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView l = (ListView) pasti.findViewById(R.id.listViewCategoriePasti);
		System.out.println("count " + l.getAdapter().getCount());
		View row = l.getAdapter().getView(0, null, l);
		System.out.println(((TextView) row.findViewById(R.id.textViewInfoCategoria)).getText());
		row.findViewById(R.id.imageViewCaricaPasti).performClick();
		ViewFlipper f = (ViewFlipper) pasti.findViewById(R.id.viewFlipper);
		System.out.println("child " + f.getDisplayedChild());
		ListView l2 = (ListView) pasti.findViewById(R.id.listViewPastiCategoria);
		System.out.println("adapter before idle " + l2.getAdapter());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("adapter after idle " + l2.getAdapter());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		System.out.println("adapter after idleFor " + l2.getAdapter());
	}
}
