package com.solvifen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The block and balance rules that the wizard and the meal screen show. */
@RunWith(RobolectricTestRunner.class)
public class PastoTest {

	/** A meal of pure foods: grams of protein, carbohydrate and fat (7, 9 and 3 g a block). */
	private static Pasto pasto(double proteine, double carboidrati, double grassi, int indiceGlicemico) {
		Pasto p = new Pasto();
		p.aggiungiIngrediente(ingrediente(1, 100, 0, 0, 0, proteine));
		p.aggiungiIngrediente(ingrediente(2, 0, 100, 0, indiceGlicemico, carboidrati));
		p.aggiungiIngrediente(ingrediente(3, 0, 0, 100, 0, grassi));
		return p;
	}

	private static Ingrediente ingrediente(int id, double p, double c, double g, int ig, double quantita) {
		Ingrediente i = new Ingrediente();
		i.setId(id);
		i.setProteine(p);
		i.setCarboidrati(c);
		i.setGrassi(g);
		i.setIndiceGlicemico(ig);
		i.setQuantita(quantita);
		return i;
	}

	@Test
	public void ogniMacronutrienteSiMisuraColSuoScarto() {
		Pasto p = pasto(14, 18, 6, 0);
		assertEquals(2, p.getTotaleBlocchiProteine(), 1e-9);
		assertEquals(0, p.getIndicatorePastoBilanciato());

		// 2, 2.5 and 3 blocks: protein is 1 block off, carbohydrate half a block
		p = pasto(14, 22.5, 9, 0);
		assertEquals(3, p.getTargetBlocchiAttuali(), 1e-9);
		assertEquals(2, p.getStatoQuantitaProteine());
		assertEquals(1, p.getStatoQuantitaCarboidrati());
		assertEquals(0, p.getStatoQuantitaGrassi());

		// 2, 3 and 2.5 blocks: fat is half a block off
		p = pasto(14, 27, 7.5, 0);
		assertEquals(2, p.getStatoQuantitaProteine());
		assertEquals(0, p.getStatoQuantitaCarboidrati());
		assertEquals(1, p.getStatoQuantitaGrassi());

		p = pasto(14, 27, 6, 0);
		assertEquals(2, p.getStatoQuantitaGrassi());
		assertEquals(2, p.getIndicatorePastoBilanciato());
	}

	@Test
	public void caricoGlicemicoEBlocchiObiettivo() {
		// load = glycemic index x grams of carbohydrate / 100
		assertEquals(0, pasto(14, 18, 6, 55).getIndicatoreCaricoGlicemico());
		assertEquals(1, pasto(14, 18, 6, 60).getIndicatoreCaricoGlicemico());
		assertEquals(2, pasto(14, 18, 6, 106).getIndicatoreCaricoGlicemico());
		// the mean glycemic index is over the ingredients: 0, 55 and 0
		assertEquals(18, pasto(14, 18, 6, 55).getIndiceGlicemicoMedio());

		Pasto p = pasto(14, 18, 6, 0);
		p.setTargetBlocchi(3);
		p.ricalcolaIngredientiPerTargetBlocchi();
		assertEquals(21, p.getItemById(1).getQuantita(), 1e-9);
		assertEquals(3, p.getTargetBlocchiAttuali(), 1e-9);
		assertEquals("21.0|27.0|9.0", p.getElencoQuantita());

		// a meal with no macronutrients has no blocks to scale: its quantities stay
		p = new Pasto();
		p.aggiungiIngrediente(ingrediente(4, 0, 0, 0, 0, 50));
		p.setTargetBlocchi(2);
		p.ricalcolaIngredientiPerTargetBlocchi();
		assertEquals(50, p.getItemById(4).getQuantita(), 1e-9);
	}

	@Test
	public void adapterContaLaListaNuova() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		IngredientiAdapter adapter = new IngredientiAdapter(a, new ListView(a));
		ArrayList<Ingrediente> lista = new ArrayList<Ingrediente>();
		lista.add(ingrediente(1, 20, 0, 0, 0, 100));
		lista.add(ingrediente(2, 1, 0, 0, 0, 100));
		adapter.setElencoIngredienti(lista);
		adapter.aggiungiIngrediente(ingrediente(3, 7, 0, 0, 0, 100));
		assertEquals(28, adapter.getTotaleProteine(), 1e-9);
	}
}
