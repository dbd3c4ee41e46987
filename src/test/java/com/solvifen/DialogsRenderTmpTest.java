package com.solvifen;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.*;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsRenderTmpTest {
	public static class Host extends Activity {
		int clicks;
		public void incrementaBlocchi(View v) { clicks++; }
		public void decrementaBlocchi(View v) { clicks++; }
		public void arrotondaBlocchiInteroInferiore(View v) { clicks++; }
		public void arrotondaBlocchiInteroSuperiore(View v) { clicks++; }
	}

	static void save(Dialog d, String name) throws Exception {
		View v = d.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream("/tmp/dlg_" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}

	@Test
	public void render() throws Exception {
		Host a = Robolectric.buildActivity(Host.class).setup().get();
		final CustomDialog.Builder cb = new CustomDialog.Builder(a);
		final String[] got = new String[2];
		cb.setTitle(a.getString(R.string.testoGeneraListaSpesa)).setPositiveButton("Genera", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) { d.dismiss(); got[0] = cb.getDallaData(); got[1] = cb.getAllaData(); }
		});
		Dialog d1 = cb.create(); d1.show();
		((DatePicker) d1.findViewById(R.id.datePickerAlGiorno)).updateDate(2024, 1, 29);
		save(d1, "range");
		d1.findViewById(R.id.positiveButton).performClick();
		System.out.println("RANGE " + got[0] + " " + got[1]);
		assertEquals("2024-1-29", got[1]);

		ArrayAdapter<String> sa = new ArrayAdapter<String>(a, android.R.layout.simple_spinner_item, new String[]{"nessuna", "g", "kg"});
		final DialogInserimentoElementi.Builder ib = new DialogInserimentoElementi.Builder(a);
		ib.setSpinnerArrayAdapter(sa);
		ib.setTitle("Inserisci nuovo elemento");
		ib.setNegativeButton("Annulla", new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int w) {} });
		ib.setPositiveButton("Inserisci", new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int w) { d.dismiss(); } });
		Dialog d2 = ib.create(); d2.show();
		((EditText) d2.findViewById(R.id.editTextQuantita)).setText("1,5");
		((AutoCompleteTextView) d2.findViewById(R.id.autoCompleteTextViewNomeElemento)).setText(" pane ");
		((Spinner) d2.findViewById(R.id.spinnerTipologiaUnita)).setSelection(2);
		save(d2, "inserimento");
		assertEquals("pane", ib.getElementoInserito());
		assertEquals("1.5", ib.getQuantitaInserita());
		assertEquals("kg", ib.getUdmScelta());
		d2.findViewById(R.id.negativeButton).performClick();
		assertFalse(d2.isShowing());

		DialogModificaPastoPianificazione.Builder mb = new DialogModificaPastoPianificazione.Builder(a);
		mb.setTitle("Aggiorna");
		mb.setPositiveButton("Aggiorna", new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int w) { d.dismiss(); } });
		mb.setTargetBlocchi(2.456);
		Dialog d3 = mb.create(); d3.show();
		((TimePicker) d3.findViewById(R.id.timePickerOrario)).setIs24HourView(true);
		save(d3, "modifica");
		System.out.println("BLOCCHI " + ((EditText) d3.findViewById(R.id.editTextBlocchi)).getText());
		d3.findViewById(R.id.buttonIncrementaBlocchi).performClick();
		d3.findViewById(R.id.buttonArrotondaBlocchiInteroInferiore).performClick();
		d3.findViewById(R.id.buttonDecrementaBlocchi).performClick();
		d3.findViewById(R.id.buttonArrotondaBlocchiInteroSuperiore).performClick();
		assertEquals(4, a.clicks);
	}
}
