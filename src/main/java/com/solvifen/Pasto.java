/*
 * Models a meal as a list of Ingrediente objects and derives its nutrition figures from that list.
 * The add and remove methods change the list and the counter totaleIngredienti, then call
 * aggiornaValoriNutrizionali. That method rebuilds the gram totals, the glycemic load, the block
 * counts and the 0/1/2 state indicators. ricalcolaIngredientiPerTargetBlocchi multiplies each
 * ingredient's quantity so that the dominant block count moves to targetBlocchi, then recomputes.
 * Most loops run to totaleIngredienti rather than the list size, so the counter must stay in step
 * with the list.
 */
package com.solvifen;

import java.util.ArrayList;

public class Pasto {

	//parti del giorno
	public static final int COLAZIONE = 0;
	public static final int SPUNTINO_MATTINA = 1;
	public static final int PRANZO = 2;
	public static final int SPUNTINO_POMERIGGIO = 3;
	public static final int CENA = 4;
	public static final int SPUNTINO_NOTTE = 5;
	
	/**
	 * Each ingredient's nutrient values are read as amounts per 100 g of its quantita.
	 */
	private ArrayList<Ingrediente> elencoIngredienti = new ArrayList<Ingrediente>();
	private String descrizione = "";
	private String nome = "";
	private String preparazione = "";
	private double totaleProteine;
	private double totaleCarboidrati;
	private double totaleGrassi;
	private double indiceGlicemicoMedio;
	/**
	 * Block totals are macronutrient grams divided by 7 for protein, 9 for carbohydrate and 3 for
	 * fat; for example 27 g of carbohydrate is 3 blocks.
	 */
	private double totaleBlocchiProteine;
	private double totaleBlocchiCarboidrati;
	private double totaleBlocchiGrassi;
	private long id = -1;
	/**
	 * Used as the loop bound instead of elencoIngredienti.size(), so it must equal the list size;
	 * setTotaleIngredienti writes it directly.
	 */
	private int totaleIngredienti;
	/**
	 * Running gram total, adjusted by each ingredient's quantity on add and remove rather than
	 * recomputed from the list.
	 */
	private double quantitaTotale;
	/**
	 * Block count that ricalcolaIngredientiPerTargetBlocchi scales the meal towards.
	 */
	private double targetBlocchi = 1.0f; //di default setto a 1
	/**
	 * Largest of the three block totals, set by aggiornaValoriNutrizionali.
	 */
	private double targetBlocchiAttuali;
	private double targetBlocchiPianificazione;
	/**
	 * State per macronutrient: 0 when within 0.2 blocks of targetBlocchiAttuali, 1 when the gap is
	 * over 0.2 and under 0.7, 2 at 0.7 or more.
	 */
	private int statoQuantitaProteine = 0;
	private int statoQuantitaCarboidrati = 0;
	private int statoQuantitaGrassi = 0;
	private double diffProteine = 0;
	private double diffCarboidrati = 0;
	private double diffGrassi = 0;
	private long categoriaId;
	private String categoriaText;
	private String strIdInLista = "";
	private int ora = 0;
	private int minuti = 0;
	/**
	 * Kept equal to ora * 60 + minuti by both setters; 13:30 gives 810.
	 */
	private int minutiDelGiorno = 0;
	private int indicatorePastoBilanciato = 0; //0 = bilanciato, 1 = poco sbilanciato, 2 = sbilanciato
	private int indicatoreCaricoGlicemico;
	private int destinazione = 0;
	

	private double totalePesatoProteine = 0;
	private double totalePesatoCarboidrati = 0;
	private double totalePesatoGrassi = 0;
	/**
	 * Each indicator is its totalePesato value over twice the matching macronutrient total, times
	 * 100; the int getters turn zero, negative or NaN into 0.
	 */
	private double indicatoreProteine = 0;
	private double indicatoreCarboidrati = 0;
	private double indicatoreGrassi = 0;
	private double caricoGlicemico = 0;

	
	//variabili per la trasformazione pesi
	private String valueConversionFrom;
	private String valueConversionTo;
	
	/**
	 * Resets the fields to their declared starting values and also sets targetBlocchiAttuali to 1.
	 */
	public Pasto() {
		totalePesatoProteine = 0;
		totalePesatoCarboidrati = 0;
		totalePesatoGrassi = 0;
		indicatoreProteine = 0;
		indicatoreCarboidrati = 0;
		indicatoreGrassi = 0;
		indicatorePastoBilanciato = 0;
		descrizione = "";
		id = -1;
		targetBlocchi = 1;
		targetBlocchiAttuali = 1;
		statoQuantitaProteine = 0;
		statoQuantitaCarboidrati = 0;
		statoQuantitaGrassi = 0;
		diffProteine = 0;
		diffCarboidrati = 0;
		diffGrassi = 0;
		categoriaId = 0;
		ora = 0;
		minuti = 0;
		minutiDelGiorno = 0;
		strIdInLista = "";
	}	
	
	public void setTargetBlocchi(double targetBlocchi) {
		this.targetBlocchi = targetBlocchi;
	}
	
	public double getTargetBlocchi() {
		return targetBlocchi;
	}
	
	public void setDestinazione(int destinazione) {
		this.destinazione = destinazione;
	}
	
	public int getDestinazione() {
		return destinazione;
	}

	/**
	 * Uses ArrayList.get, so a position outside the list throws IndexOutOfBoundsException.
	 */
	public Ingrediente getItemAt(int position) {
		return elencoIngredienti.get(position);
	}

	/**
	 * The scan does not stop at a match, so with duplicate ids the last match is returned; null
	 * when no id matches.
	 */
	public Ingrediente getItemById(int itemId) {
		Ingrediente retval = null;
		int i;
		for (i=0; i<totaleIngredienti; i++) {
			if (elencoIngredienti.get(i).getId() == itemId) { retval = elencoIngredienti.get(i); }
		}
		return retval;		
	}

	/**
	 * Same scan as the int overload; the ingredient's id is widened to long for the comparison.
	 */
	public Ingrediente getItemById(long itemId) {
		Ingrediente retval = null;
		int i;
		for (i=0; i<totaleIngredienti; i++) {
			if (elencoIngredienti.get(i).getId() == itemId) { retval = elencoIngredienti.get(i); }
		}
		return retval;		
	}
	
	/**
	 * Returns the position unchanged as the id.
	 */
	public long getItemId(int position) {
		return position;
	}	
	
	/**
	 * Ingredient ids as decimal strings, in list order.
	 */
	public String[] getElencoIngredientiAsStringArray() {
		String[] retval = new String[totaleIngredienti];
		
		int i;
		for (i=0; i<totaleIngredienti; i++) {
			retval[i] = "" + elencoIngredienti.get(i).getId();
		}
		
		return retval;
	}
	
	public int[] getElencoIngredientiAsIntArray() {
		int[] retval = new int[totaleIngredienti];
		
		int i;
		for (i=0; i<totaleIngredienti; i++) {
			retval[i] = elencoIngredienti.get(i).getId();
		}
		
		return retval;
	}
	
	/**
	 * Ids joined with "|"; ids 4, 7 and 9 give "4|7|9", and an empty meal gives "".
	 */
	public String getElencoIngredienti() {
		String retval = "";
		
		int i;
		for (i=0; i<totaleIngredienti; i++) {
			if (retval.equals("")) {
				retval += elencoIngredienti.get(i).getId();
			}
			else {
				retval = retval + "|" + elencoIngredienti.get(i).getId();
			}
		}
		
		return retval;
	}
	
	public Ingrediente[] getElencoIngredientiAsArray() {
		return elencoIngredienti.toArray(new Ingrediente[elencoIngredienti.size()]);
	}	
	
	/**
	 * Joins one entry per ingredient with "|": the numeric quantity when isQuantityNumeric is
	 * true, otherwise the unit string; quantities 150.0 and 30.0 give "150.0|30.0".
	 */
	public String getElencoQuantita() {
		String retval = "";
		
		int i;
		for (i=0; i<totaleIngredienti; i++) {
			if (retval.equals("")) {
				if (elencoIngredienti.get(i).isQuantityNumeric()) 	{ retval = elencoIngredienti.get(i).getQuantita() + ""; }
				else																								{ retval = elencoIngredienti.get(i).getUdm(); }
			}
			else {
				retval = retval + "|" + 
				(elencoIngredienti.get(i).isQuantityNumeric() ? (elencoIngredienti.get(i).getQuantita() + "") : elencoIngredienti.get(i).getUdm());
			}
		}
		
		return retval;
	}	
	
	/**
	 * Appends, counts the ingredient, adds its grams, then recomputes every derived value.
	 */
	public void aggiungiIngrediente(Ingrediente nuovoIngrediente) {
		elencoIngredienti.add(nuovoIngrediente);
		totaleIngredienti++;
		quantitaTotale += nuovoIngrediente.getQuantita();
		//aggiorno il pasto
		aggiornaValoriNutrizionali();		
	}

	/**
	 * Removes only the first ingredient whose description equals the name exactly. The break stops
	 * the loop after the list has shifted and the counter has dropped. With no match, nothing
	 * changes.
	 */
	public void rimuoviIngrediente(String nomeIngrediente) {
		int i;
		Ingrediente ingredientePerConfronto;
		
		for (i=0; i<totaleIngredienti; i++) {
			ingredientePerConfronto = elencoIngredienti.get(i);
			
			if (ingredientePerConfronto.getDescrizione().equals(nomeIngrediente)) {
				elencoIngredienti.remove(i);
				totaleIngredienti--;
				//aggiorno i grammi totali del pasto
				quantitaTotale -= ingredientePerConfronto.getQuantita();
				//aggiorno il pasto
				aggiornaValoriNutrizionali();
				break;
			}		
		}
	}
	
	/**
	 * Same as removal by name, but matches on id.
	 */
	public void rimuoviIngredienteById(long id) {
		int i;
		Ingrediente ingredientePerConfronto;
		
		for (i=0; i<totaleIngredienti; i++) {
			ingredientePerConfronto = elencoIngredienti.get(i);
			
			if (ingredientePerConfronto.getId() == id) {
				elencoIngredienti.remove(i);
				totaleIngredienti--;
				//aggiorno i grammi totali del pasto
				quantitaTotale -= ingredientePerConfronto.getQuantita();
				//aggiorno il pasto
				aggiornaValoriNutrizionali();
				break;
			}		
		}
	}	
	

	/**
	 * Removes by list position, lowers the counter and recomputes; a bad position throws from
	 * ArrayList.remove.
	 */
	public void rimuoviAlimento(int position) {
		elencoIngredienti.remove(position);
		totaleIngredienti--;
		//aggiorno il pasto
		aggiornaValoriNutrizionali();
	}	

	/**
	 * Each total adds quantity times value per 100 g; 150 g of an ingredient with 20 g protein per
	 * 100 g adds 30 g, or 4.29 protein blocks. The glycemic index average is a plain mean over
	 * ingredients, not weighted by quantity.
	 */
	public void aggiornaValoriNutrizionali() {
		int i;
		double grassi, proteine, indiceGlicemicoTotale, carboidrati;
		Ingrediente ingredienteAttuale;
		
		totaleProteine = 0;
		totaleCarboidrati = 0;
		totaleGrassi = 0;		
		indiceGlicemicoMedio = 0;
		totaleBlocchiProteine = 0;
		totaleBlocchiCarboidrati = 0;
		totaleBlocchiGrassi = 0;
		grassi = 0;
		proteine = 0;
		indiceGlicemicoTotale = 0;
		caricoGlicemico = 0;

		
		//calcolo i totali dei macronutrienti
		for (i=0; i<totaleIngredienti; i++) {
			//recupero l'ingrediente attuale
			ingredienteAttuale = elencoIngredienti.get(i);
			
			//proteine
			proteine = ingredienteAttuale.getProteine();
			totaleProteine += ((proteine * ingredienteAttuale.getQuantita()) / 100);
			//carboidrati
			carboidrati = ingredienteAttuale.getCarboidrati();
			// The carbohydrate grams stay in this local so the glycemic load uses actual grams;
			// index 50 with 40 g of carbohydrate adds a load of 20.
			carboidrati = ((carboidrati * ingredienteAttuale.getQuantita()) / 100);
			totaleCarboidrati += carboidrati;

			// "carico glicemico" = "indice glicemico" moltiplicato per i grammi di carboidrati, diviso 100
			caricoGlicemico += (((double) ingredienteAttuale.getIndiceGlicemico() * carboidrati) / 100);

			//grassi
			grassi = ingredienteAttuale.getGrassi();
			totaleGrassi += ((grassi * ingredienteAttuale.getQuantita()) / 100);
			//indice glicemico, per la media
			indiceGlicemicoTotale += ingredienteAttuale.getIndiceGlicemico();
		}
		
		// With no ingredients this divides by zero; getIndiceGlicemicoMedio reports 0 because NaN is not
		// greater than zero.
		indiceGlicemicoMedio = indiceGlicemicoTotale / totaleIngredienti;
		// A zero macronutrient total makes these NaN or infinite; getIndicatore* then returns 0 or
		// a clamped int.
		indicatoreProteine = (totalePesatoProteine / (2*totaleProteine)) * 100;
		indicatoreCarboidrati = (totalePesatoCarboidrati / (2*totaleCarboidrati)) * 100;
		indicatoreGrassi = (totalePesatoGrassi / (2*totaleGrassi)) * 100;

		
		//calcolo i blocchi delle proteine, carboidrati e grassi
		totaleBlocchiProteine = totaleProteine / 7.0f;
		totaleBlocchiCarboidrati = totaleCarboidrati / 9.0f;
		totaleBlocchiGrassi = totaleGrassi / 3.0f;
		// The tests below end with the largest block total; when values tie, the later test wins.
		// Totals of 3.0, 2.5 and 3.0 pick the fat value, and an empty meal ends at 0.
		targetBlocchiAttuali = 1f;
		
		//recupero il target del migliore
		if ((totaleBlocchiProteine >= totaleBlocchiCarboidrati) && (totaleBlocchiProteine >= totaleBlocchiGrassi)) {
			targetBlocchiAttuali = totaleBlocchiProteine;
		}	
		if ((totaleBlocchiCarboidrati >= totaleBlocchiProteine) && (totaleBlocchiCarboidrati >= totaleBlocchiProteine)) {
			targetBlocchiAttuali = totaleBlocchiCarboidrati;
		}	
		if ((totaleBlocchiGrassi >= totaleBlocchiCarboidrati) && (totaleBlocchiGrassi >= totaleBlocchiProteine)) {
			targetBlocchiAttuali = totaleBlocchiGrassi;
		}		
		
		//definisco lo stato di proteine e carboidrati rispetto al target attuale
		diffProteine = Math.abs(totaleBlocchiProteine - targetBlocchiAttuali);
		// Gaps from the dominant count; the dominant macronutrient's own gap is 0.
		diffCarboidrati = Math.abs(totaleBlocchiCarboidrati - targetBlocchiAttuali);
		diffGrassi = Math.abs(totaleBlocchiGrassi - targetBlocchiAttuali);
		

		
		//totale proteine
		statoQuantitaProteine = 0;

		// 0 = ok, 1 = medio alto , 2 = alto
		indicatoreCaricoGlicemico = 0;
		// Load above 10 and below 19 gives 1, 19 or more gives 2, and exactly 10 stays 0.
		if ((caricoGlicemico > 10) & (caricoGlicemico < 19)) { indicatoreCaricoGlicemico = 1; }
		if (caricoGlicemico >= 19) { indicatoreCaricoGlicemico = 2; }
		
		indicatorePastoBilanciato = 0;
		
		//dati relativi al pasto attuale
		if ((diffProteine > 0.2) & (diffProteine < 0.7)) statoQuantitaProteine = 1;
		// Protein is also forced to state 2 when the dominant count is 0, as in an empty meal.
		// With target 3.0, protein at 2.5 blocks has a gap of 0.5 and gets state 1.
		if ((targetBlocchiAttuali == 0) || (diffProteine >= 0.7)) statoQuantitaProteine = 2;
		statoQuantitaCarboidrati = 0;
		if ((diffCarboidrati > 0.2) & (diffCarboidrati < 0.7)) { 
			statoQuantitaCarboidrati = 1;
			indicatorePastoBilanciato++;
		}
		if (diffCarboidrati >= 0.7) { statoQuantitaCarboidrati = 2;	}
		statoQuantitaGrassi = 0;
		if ((diffGrassi > 0.2) & (diffGrassi < 0.7)) statoQuantitaGrassi = 1;
		if (diffGrassi >= 0.7) statoQuantitaGrassi = 2;	

		//definisco la condizione di bilanciamento
		if ((statoQuantitaProteine == 0) && (statoQuantitaCarboidrati == 0) && (statoQuantitaGrassi == 0)) {
			indicatorePastoBilanciato = 0;
		} else {
			if ((statoQuantitaProteine == 1) || (statoQuantitaCarboidrati == 1) || (statoQuantitaGrassi == 1)) {
				indicatorePastoBilanciato = 1;
			} else {
				if ((statoQuantitaProteine == 2) || (statoQuantitaCarboidrati == 2) || (statoQuantitaGrassi == 2)) {
					indicatorePastoBilanciato = 2;
				} else {
					//il target blocchi diventa quello attuale del pasto
					targetBlocchi = targetBlocchiAttuali;
				}
			}
		}
	}
	
	public double getTotaleProteine() {
		return totaleProteine;
	}

	/**
	 * The *Conv getters convert the stored gram totals with the configured units; the plain
	 * getters return grams.
	 */
	public double getTotaleProteineConv() {
		return StaticUtility.convertiPesoAsDouble(valueConversionFrom, valueConversionTo, totaleProteine);
	}	
	
	public void setTotaleProteine(double totaleProteine) {
		this.totaleProteine = totaleProteine;
	}

	public double getTotaleCarboidrati() {
		return totaleCarboidrati;
	}

	public double getTotaleCarboidratiConv() {
		return StaticUtility.convertiPesoAsDouble(valueConversionFrom, valueConversionTo, totaleCarboidrati);
	}	
	
	public void setTotaleCarboidrati(double totaleCarboidrati) {
		this.totaleCarboidrati = totaleCarboidrati;
	}

	public double getTotaleGrassi() {
		return totaleGrassi;
	}

	public double getTotaleGrassiConv() {
		return StaticUtility.convertiPesoAsDouble(valueConversionFrom, valueConversionTo, totaleGrassi);
	}	
	
	public void setTotaleGrassi(double totaleGrassi) {
		this.totaleGrassi = totaleGrassi;
	}

	/**
	 * Truncates towards zero, so 55.8 gives 55; a negative or NaN mean gives 0.
	 */
	public int getIndiceGlicemicoMedio() {
		int res = 0;
		if (indiceGlicemicoMedio > 0) {
			res = (int) indiceGlicemicoMedio;
		}
		return res;
	}
	
	public int getIndicatoreProteine() {
		int res = 0;
		if (indicatoreProteine > 0) {
			res = (int) indicatoreProteine;
		}
		return res;
	}
	
	public int getIndicatoreCarboidrati() {
		int res = 0;
		if (indicatoreCarboidrati > 0) {
			res = (int) indicatoreCarboidrati;
		}
		return res;		
	}
	
	public int getIndicatoreGrassi() {
		int res = 0;
		if (indicatoreGrassi > 0) {
			res = (int) indicatoreGrassi;
		}
		return res;		
	}
	
	public void setIndiceGlicemicoMedio(double indiceGlicemicoMedio) {
		this.indiceGlicemicoMedio = indiceGlicemicoMedio;
	}

	public double getTotaleBlocchiProteine() {
		return totaleBlocchiProteine;
	}

	public void setTotaleBlocchiProteine(double totaleBlocchiProteine) {
		this.totaleBlocchiProteine = totaleBlocchiProteine;
	}

	public double getTotaleBlocchiCarboidrati() {
		return totaleBlocchiCarboidrati;
	}

	public void setTotaleBlocchiCarboidrati(double totaleBlocchiCarboidrati) {
		this.totaleBlocchiCarboidrati = totaleBlocchiCarboidrati;
	}

	public double getTotaleBlocchiGrassi() {
		return totaleBlocchiGrassi;
	}

	public void setTotaleBlocchiGrassi(double totaleBlocchiGrassi) {
		this.totaleBlocchiGrassi = totaleBlocchiGrassi;
	}

	public int getTotaleIngredienti() {
		return totaleIngredienti;
	}

	public void setTotaleIngredienti(int totaleIngredienti) {
		this.totaleIngredienti = totaleIngredienti;
	}

	public int getStatoQuantitaProteine() {
		return statoQuantitaProteine;
	}

	public void setStatoQuantitaProteine(int statoQuantitaProteine) {
		this.statoQuantitaProteine = statoQuantitaProteine;
	}

	public int getStatoQuantitaCarboidrati() {
		return statoQuantitaCarboidrati;
	}

	public void setStatoQuantitaCarboidrati(int statoQuantitaCarboidrati) {
		this.statoQuantitaCarboidrati = statoQuantitaCarboidrati;
	}

	public int getStatoQuantitaGrassi() {
		return statoQuantitaGrassi;
	}

	public void setStatoQuantitaGrassi(int statoQuantitaGrassi) {
		this.statoQuantitaGrassi = statoQuantitaGrassi;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public double getCaricoGlicemico() {
		return caricoGlicemico;
	}

	public void setCaricoGlicemico(double caricoGlicemico) {
		this.caricoGlicemico = caricoGlicemico;
	}

	/**
	 * 0, 1 or 2 as set by aggiornaValoriNutrizionali, unless overwritten through the setter.
	 */
	public int getIndicatorePastoBilanciato() {
		return indicatorePastoBilanciato;
	}

	public void setIndicatorePastoBilanciato(int indicatorePastoBilanciato) {
		this.indicatorePastoBilanciato = indicatorePastoBilanciato;
	}

	public double getTargetBlocchiAttuali() {
		return targetBlocchiAttuali;
	}

	public void setTargetBlocchiAttuali(double targetBlocchiAttuali) {
		this.targetBlocchiAttuali = targetBlocchiAttuali;
	}

	public void ricalcolaIngredientiPerTargetBlocchi() {
		double rapportoTarget;
		int i;
		Ingrediente ingredienteAttuale;
		
		//ricalcolo solo se ci sono cambiamenti col target e blocchi attuali da scalare
		if (((targetBlocchi == targetBlocchiAttuali) && (indicatorePastoBilanciato == 0)) || (targetBlocchiAttuali == 0)) return;
		
		// The current target is nonzero here, so the ratio is finite. For example, target 2
		// over current 1.5 gives 1.333, so 150 g becomes 200 g.
		rapportoTarget = targetBlocchi / targetBlocchiAttuali;
		
		for (i=0; i<totaleIngredienti; i++) {
			ingredienteAttuale = elencoIngredienti.get(i);
			// Changes the Ingrediente objects in place, so any other holder of the same objects
			// sees the new quantities.
			ingredienteAttuale.setQuantita(ingredienteAttuale.getQuantita() * rapportoTarget);
		}
		
		//ricalcolo i valori nutrizionali
		aggiornaValoriNutrizionali();
	}
	
	public void ricalcolaIngredientiPerTargetBlocchiPianificazione() {
		//N.B. serve solo a popolare la variabile targetBlocchi al posto di targetBlocchiPianificazione
		//... il resto del meccanismo e' uguale alla funzione ricalcolaIngredientiPerTargetBlocchi()
		targetBlocchi = targetBlocchiPianificazione;
		ricalcolaIngredientiPerTargetBlocchi();
	}
	
	/**
	 * Keeps only ingredients whose id appears in the list; an empty list removes every ingredient.
	 * Each string is parsed with Integer.parseInt on every comparison, so a non-numeric entry
	 * throws NumberFormatException partway through. Ids 3, 5 and 8 with ["5"] kept: 3 is removed,
	 * i steps back to see 5 at index 0 and keeps it, then 8 is removed.
	 */
	public void tieniSoloElementiArray(ArrayList<String> elencoIdDaTenere) {
		int i,j,idIngredienteDellaLista;
		boolean rimuovi;
		
		//cerco gli elementi dentro elencoIngredienti che non sono in elencoIdDaTenere
		for (i=0; i<elencoIngredienti.size(); i++) {
			idIngredienteDellaLista = elencoIngredienti.get(i).getId();
			rimuovi = true;
			for (j=0; j<elencoIdDaTenere.size(); j++) {
				if (idIngredienteDellaLista == Integer.parseInt(elencoIdDaTenere.get(j))) rimuovi = false;
			}
			
			//se voglio rimuoverlo, lo rimuovo
			if (rimuovi) {
				// Grams are subtracted before removal, while the element is still at index i.
				quantitaTotale -= elencoIngredienti.get(i).getQuantita();
				elencoIngredienti.remove(i);
				totaleIngredienti--;
				//l'elemento successivo e' ora in posizione i
				i--;
			}
		}
		
		//ricalcolo i valori del pasto
		aggiornaValoriNutrizionali();
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getPreparazione() {
		return preparazione;
	}

	public void setPreparazione(String preparazione) {
		this.preparazione = preparazione;
	}	

	public String getValueConversionFrom() {
		return valueConversionFrom;
	}

	public void setValueConversionFrom(String valueConversionFrom) {
		this.valueConversionFrom = valueConversionFrom;
	}

	public String getValueConversionTo() {
		return valueConversionTo;
	}

	public void setValueConversionTo(String valueConversionTo) {
		this.valueConversionTo = valueConversionTo;
	}	
	
	public long getCategoriaId() {
		return categoriaId;
	}

	public void setCategoriaId(long categoriaId) {
		this.categoriaId = categoriaId;
	}

	public String getCategoriaText() {
		return categoriaText;
	}

	public void setCategoriaText(String categoriaText) {
		this.categoriaText = categoriaText;
	}

	public int getOra() {
		return ora;
	}

	public void setOra(int ora) {
		this.ora = ora;
		// Both setters recompute from the other field's current value, so calling them in either
		// order ends consistent.
		minutiDelGiorno = ora * 60 + minuti;
	}

	public int getMinuti() {
		return minuti;
	}

	public void setMinuti(int minuti) {
		this.minuti = minuti;
		minutiDelGiorno = ora * 60 + minuti;
	}

	public int getMinutiDelGiorno () {
		return minutiDelGiorno;
	}
	
	public String getStrIdInLista() {
		return strIdInLista;
	}

	public void setStrIdInLista(String strIdInLista) {
		this.strIdInLista = strIdInLista;
	}

	/**
	 * Read by ricalcolaIngredientiPerTargetBlocchiPianificazione; left at its default of 0.0, it
	 * scales every quantity to zero.
	 */
	public double getTargetBlocchiPianificazione() {
		return targetBlocchiPianificazione;
	}

	public void setTargetBlocchiPianificazione(double targetBlocchiPianificazione) {
		this.targetBlocchiPianificazione = targetBlocchiPianificazione;
	}

	/**
	 * 0, 1 or 2 from the glycemic load thresholds in aggiornaValoriNutrizionali.
	 */
	public int getIndicatoreCaricoGlicemico() {
		return indicatoreCaricoGlicemico;
	}

}
