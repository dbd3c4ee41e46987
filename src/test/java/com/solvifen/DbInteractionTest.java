/*
 * Checks, under the Italian locale, that a profile stored by TestData is read back through the
 * UserReferences singleton, and that the food list activity builds its rows from the database with
 * the Italian names in order.
 */
package com.solvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class DbInteractionTest
{
	/**
	 * Il profilo di TestData si carica con UserReferences, e gli alimenti di sistema compaiono in
	 * italiano, in ordine, nella lista degli alimenti.
	 */
	@Test
	public void profiloEAlimentiDiSistemaSiLeggonoDallApp()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		long id = TestData.creaProfilo(ctx, "Anna", 0);

		// Clearing the static instance makes getUserReferences start over with this test's Context
		// before the active profile is loaded.
		UserReferences.userReferences = null;
		UserReferences ur = UserReferences.getUserReferences(ctx);
		ur.caricaDatiUtenteAttivo();
		assertTrue(ur.isActive());
		assertEquals(id, ur.getProfilo_id());
		assertEquals(11, ur.getProfilo_blocchiGiorno());
		assertEquals(52.5, ur.getProfilo_pesoMassaMagra(), 0.001);
		assertEquals("it", ur.getProfilo_languageCode());

		Alimenti_vista vista = Robolectric.buildActivity(Alimenti_vista.class).setup().get();
		ListView lista = (ListView) vista.findViewById(R.id.listViewAlimenti);
		// The adapter holds 20 rows, and each item is a Cursor on its own row, so the first one
		// must carry the first food's Italian name.
		assertEquals(20, lista.getAdapter().getCount());
		Cursor primo = (Cursor) lista.getAdapter().getItem(0);
		assertEquals("Albume d'uovo", primo.getString(primo.getColumnIndex("alimento_descrizione")));
	}
}
