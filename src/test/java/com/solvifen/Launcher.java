/*
 * Finds the launcher activity through the package manager rather than by naming a class, and runs
 * it through the full start lifecycle. It then draws the window into a 480x800 bitmap saved as PNG
 * and prints every visible non-empty text in tree order.
 */
package com.solvifen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a fresh install: the launcher activity that the manifest names, then saves the
 * screen to target/avvio.png and prints the texts that it shows. Run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void avvia() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass turns the manifest's class name into a type that buildActivity accepts, and
		// throws ClassCastException if that class is not an Activity.
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, intent).setup().get();
		TestData.mostra(activity);

		View root = activity.getWindow().getDecorView();
		// The bitmap size is fixed rather than taken from the screen, so anything drawn outside
		// 480x800 is cut off.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/avvio.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Schermata: " + png.getAbsolutePath());
		stampaTesti(root);
	}

	private static void stampaTesti(View view) {
		// isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
		// whole; texts print depth-first in child order.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				stampaTesti(((ViewGroup) view).getChildAt(i));
	}
}
