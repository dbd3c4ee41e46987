package com.solvifen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfiloWizardTest
{
	@Test
	public void prova() throws Exception
	{
		Profilo_wizard w = Robolectric.buildActivity(Profilo_wizard.class).setup().get();
		ViewFlipper f = (ViewFlipper) w.findViewById(R.id.viewFlipper);
		w.cominciaWizard(null);
		System.out.println("child " + f.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idle();
		EditText nome = (EditText) w.findViewById(R.id.editTextNome);
		System.out.println("nome after idle '" + nome.getText() + "'");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		System.out.println("nome after 2s");
		nome.setText("Anna");
		w.findViewById(R.id.linearLayoutOptionsPagina).findViewWithTag("Next").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		System.out.println("child " + f.getDisplayedChild() + " altezza '" + ((EditText) w.findViewById(R.id.editTextAltezza)).getText() + "'");
	}
}
