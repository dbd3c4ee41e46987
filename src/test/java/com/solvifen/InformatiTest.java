/*
 * Walks the information screen, starting from the home button, through its four topics. Informati
 * is built with the exact Intent that MainActivity started. For each row of argomenti, the test
 * checks the button label, opens and closes the summary while the arrow flips, opens the topic's
 * page in the ViewFlipper and returns with Back. Every round expects child 0 at its start, so each
 * Back must bring the menu back; a final system Back on the menu then finishes the activity.
 */
package com.solvifen;

import static com.solvifen.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InformatiTest
{
	/** Menu con i quattro argomenti, riassunti che si aprono e chiudono, pagine e Back. */
	@Test
	public void leggeLeInformazioni() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		profilo(ctx);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.pulsanteInformati).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Informati.class.getName(), intent.getComponent().getClassName());

		Informati a = Robolectric.buildActivity(Informati.class, intent).setup().get();
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.viewFlipper);
		// The same Back view is found once, before the loop, and clicked at the end of every
		// round.
		View back = tasto(a, "Back");
		// menu, riassunto, freccia, pulsante, titolo, testo del riassunto, contenuto; pagina = indice+1
		int[][] argomenti = {
				{ R.id.linearLayoutMenuIDC, R.id.linearLayoutInfoMenuIDC, R.id.frecciaMenuIDC, R.id.pulsanteIDC,
						R.string.testoIDC, R.string.testoSubIDC, R.string.testoContenutoIDC },
				{ R.id.linearLayoutMenuP, R.id.linearLayoutInfoMenuP, R.id.frecciaMenuP, R.id.pulsanteP,
						R.string.testoP, R.string.testoSubP, R.string.testoContenutoP },
				{ R.id.linearLayoutMenuCF, R.id.linearLayoutInfoMenuCF, R.id.frecciaMenuCF, R.id.pulsanteCF,
						R.string.testoCF, R.string.testoSubCF, R.string.testoContenutoCF },
				{ R.id.linearLayoutMenuR, R.id.linearLayoutInfoMenuR, R.id.frecciaMenuR, R.id.pulsanteR,
						R.string.testoR, R.string.testoSubR, R.string.testoContenutoR } };
		for (int i = 0; i < argomenti.length; i++)
		{
			int[] arg = argomenti[i];
			// Child 0 is the menu and topic i lives at child i + 1, so the third row, CF, opens
			// child 3.
			assertEquals(0, flipper.getDisplayedChild());
			assertEquals(a.getString(arg[4]), ((Button) a.findViewById(arg[3])).getText().toString());
			View info = a.findViewById(arg[1]);
			ImageView freccia = (ImageView) a.findViewById(arg[2]);
			assertEquals(View.GONE, info.getVisibility());
			// The summary is still GONE here and contiene gets false, whereas MainActivityTest
			// passes true when it checks on-screen text.
			assertTrue(contiene(info, a.getString(arg[5]), false));

			a.findViewById(arg[0]).performClick();
			assertEquals(View.VISIBLE, info.getVisibility());
			// Drawables are compared by ConstantState because getDrawable hands back separate
			// objects for the same resource.
			assertEquals(a.getDrawable(R.drawable.arrow_up_pic).getConstantState(),
					freccia.getDrawable().getConstantState());
			a.findViewById(arg[0]).performClick();
			assertEquals(View.GONE, info.getVisibility());
			assertEquals(a.getDrawable(R.drawable.arrow_down_pic).getConstantState(),
					freccia.getDrawable().getConstantState());

			a.findViewById(arg[3]).performClick();
			assertEquals(i + 1, flipper.getDisplayedChild());
			assertTrue(contiene(flipper.getCurrentView(), a.getString(arg[6]), false));
			back.performClick();
		}
		assertEquals(0, flipper.getDisplayedChild());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
