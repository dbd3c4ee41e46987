package com.solvifen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class MenuDebugTest {
	@Test
	public void esplora() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestData.segnaAvvioRecente(ctx);
		TestData.creaProfilo(ctx, "Anna", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.pulsanteMenu).performClick();
		Menu m = Robolectric.buildActivity(Menu.class, shadowOf(main).getNextStartedActivity()).setup().get();
		DatiMenu.pulsante(m, "Next");
		ViewFlipper f = (ViewFlipper) m.findViewById(R.id.viewFlipper);
		DatiMenu.pulsante(m, "Calendar1");
		Animation a = f.getOutAnimation();
		System.out.println("child0 anim " + f.getChildAt(0).getAnimation() + " out " + a + " started " + a.hasStarted() + " ended " + a.hasEnded() + " start " + a.getStartTime());
		long t = SystemClock.uptimeMillis();
		System.out.println("r1 " + a.getTransformation(t, new Transformation()) + " ended " + a.hasEnded());
		System.out.println("r2 " + a.getTransformation(t + 400, new Transformation()) + " ended " + a.hasEnded());
		System.out.println("lun " + ((TextView) m.findViewById(R.id.textViewLun)).getText());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int k = 0; k < 4; k++) System.out.println("vis " + k + " " + f.getChildAt(k).getVisibility() + " " + f.getChildAt(k).getAnimation());
		System.out.println("displayed " + f.getDisplayedChild() + " in " + f.getInAnimation() + " out " + f.getOutAnimation());
		DatiMenu.pulsante(m, "Calendar7");
		System.out.println("child1 anim " + f.getChildAt(1).getAnimation() + " started " + a.hasStarted() + " ended " + a.hasEnded() + " start " + a.getStartTime());
		t = SystemClock.uptimeMillis();
		System.out.println("r1 " + a.getTransformation(t, new Transformation()) + " ended " + a.hasEnded());
		System.out.println("r2 " + a.getTransformation(t + 400, new Transformation()) + " ended " + a.hasEnded());
		System.out.println("mese " + ((TextView) m.findViewById(R.id.textViewMeseVisualizzato)).getText());
	}
}
