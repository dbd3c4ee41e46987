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
		ViewFlipper f = (ViewFlipper) pasti.findViewById(R.id.viewFlipper);
		System.out.println("pre vis0 " + f.getChildAt(0).getVisibility() + " out " + f.getOutAnimation() + " n " + f.getChildCount() + " c0 " + f.getChildAt(0));
		View c0 = f.getChildAt(0);
		c0.startAnimation(new android.view.animation.AlphaAnimation(1, 0));
		System.out.println("direct " + c0.getAnimation() + " " + shadowOf(c0).getAnimations());
		c0.clearAnimation();
		f.setDisplayedChild(0);
		System.out.println("after sd0 " + c0.getAnimation() + " " + shadowOf(c0).getAnimations());
		row.findViewById(R.id.imageViewCaricaPasti).performClick();
		System.out.println("child " + f.getDisplayedChild());
		ListView l2 = (ListView) pasti.findViewById(R.id.listViewPastiCategoria);
		System.out.println("adapter before idle " + l2.getAdapter() + " anim0 " + f.getChildAt(0).getAnimation()+ " anim1 " + f.getChildAt(1).getAnimation() + " vis0 " + f.getChildAt(0).getVisibility() + " attached " + f.isAttachedToWindow());
		System.out.println("anims " + shadowOf(f.getChildAt(0)).getAnimations() + " paused " + org.robolectric.shadows.ShadowChoreographer.isPaused() + " delay " + org.robolectric.shadows.ShadowChoreographer.getFrameDelay());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("adapter after idle " + l2.getAdapter());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		System.out.println("adapter after idleFor " + l2.getAdapter());
		android.view.animation.Animation a = (android.view.animation.Animation) org.robolectric.util.ReflectionHelpers.getField(pasti, "viewFlipperFadeOutAnimation");
		System.out.println("anim " + a + " started " + (a==null?"":a.hasStarted()+" ended "+a.hasEnded()) + " real " + org.robolectric.shadows.ShadowView.useRealGraphics());
	}
}
