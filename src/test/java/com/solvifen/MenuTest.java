package com.solvifen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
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
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MenuTest {
	@Test
	public void esplora() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestData.segnaAvvioRecente(ctx);
		TestData.creaProfilo(ctx, "Anna", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.pulsanteMenu).performClick();
		Menu menu = Robolectric.buildActivity(Menu.class, shadowOf(main).getNextStartedActivity()).setup().get();
		System.out.println("lang " + UserReferences.getUserReferences(ctx).profilo_languageCode);
		System.out.println(((TextView) menu.findViewById(R.id.textViewGiornoVisualizzato)).getText());
		ViewFlipper f = (ViewFlipper) menu.findViewById(R.id.viewFlipper);
		menu.gotoNextView();
		System.out.println("child " + f.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("sett after idle " + ((TextView) menu.findViewById(R.id.textViewSettimanaVisualizzata)).getText());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		System.out.println("sett after idleFor " + ((TextView) menu.findViewById(R.id.textViewSettimanaVisualizzata)).getText());
		android.view.View root = menu.getWindow().getDecorView();
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		for (int k = 0; k < 10; k++) {
			root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			root.draw(new android.graphics.Canvas(bm));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		}
		System.out.println("sett after draw " + ((TextView) menu.findViewById(R.id.textViewSettimanaVisualizzata)).getText());
	}
}
