/*
 * Holds one day's list of Pasto objects and keeps day totals and 0/1/2 status grades derived from
 * it. Each add, remove, clear or list replacement calls aggiornaValoriNutrizionali. That method
 * sums block counts, glycemic load and indicators over the meals, averages the per-meal glycemic
 * index and indicators, and grades the macronutrient totals against targetBlocchiGiorno. The count
 * totalePasti is kept beside the list and bounds most loops, so it must match the list size. Other
 * methods look meals up by position, id or strIdInLista, sort them by minute of day, and export
 * per-meal values as "|"-joined strings. pastoAttuale is shared scratch state that the recompute
 * and the string builders overwrite.
 */
package com.solvifen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ElencoPastiGiorno {

	private double totaleBlocchiProteine; // blocchi del totale pasti di proteine
											// del giorno
	private double totaleBlocchiCarboidrati; // blocchi del totale pasti di
												// carboidrati del giorno
	private double totaleBlocchiGrassi; // blocchi del totale dei pasti di
										// grassi del giorno
	private double indiceGlicemicoMedio;
	/**
	 * Sum of each meal's getCaricoGlicemico, not averaged like indiceGlicemicoMedio.
	 */
	private double caricoGlicemicoTotale;
	
	/**
	 * The live list: getElencoPasti hands it out and setElencoPasti replaces it; its size must
	 * equal totalePasti.
	 */
	private ArrayList<Pasto> elencoPasti = new ArrayList<>();
	/**
	 * Kept in step with elencoPasti by every add and remove; most loops use it as their bound
	 * instead of size(), so it must equal the list size.
	 */
	private int totalePasti;
	/**
	 * Scratch reference, left at the last meal visited by aggiornaValoriNutrizionali or a string
	 * builder.
	 */
	private Pasto pastoAttuale;
	private double targetBlocchiGiorno; // target di blocchi del giorno, riferimento
										// per proteine, carboidrati e grassi
	private int statoQuantitaProteine; // 0=ok 1=scostamento lieve 2=scostamento forte
	private int statoQuantitaCarboidrati; // 0=ok 1=scostamento lieve 2=scostamento forte
	private int statoQuantitaGrassi; // 0=ok 1=scostamento lieve 2=scostamento forte
	private int statoSuTargetBlocchi; // stato sulla base del target dei blocchi
										// 0=ok 1=scostamento lieve 2=scostamento forte
	private double diffProteine;
	private double diffCarboidrati;
	private double diffGrassi;
	private double diffTargetBlocchi;
	/**
	 * Sums of each meal's indicator values; divided by totalePasti to give the indicatore fields.
	 */
	private double totalePesatoProteine;
	private double totalePesatoCarboidrati;
	private double totalePesatoGrassi;
	private double indicatoreProteine;
	private double indicatoreCarboidrati;
	private double indicatoreGrassi;
	/**
	 * Sum of each meal's getTargetBlocchiAttuali; no diff or status uses it.
	 */
	private double totaleBlocchi;
	private String dataRiferimento;
	
	

	
	// constructor
	public ElencoPastiGiorno() {
		// elencoPasti is already created at its declaration; indiceGlicemicoMedio and
		// caricoGlicemicoTotale start at the default 0 and dataRiferimento at null.
		totalePasti = 0;
		statoQuantitaProteine = 0;
		statoQuantitaCarboidrati = 0;
		statoQuantitaGrassi = 0;
		statoSuTargetBlocchi = 0;
		totaleBlocchiProteine = 0;
		totaleBlocchiCarboidrati = 0;
		totaleBlocchiGrassi = 0;
		diffProteine = 0;
		diffCarboidrati = 0;
		diffGrassi = 0;
		diffTargetBlocchi = 0;
		totaleBlocchi = 0;
		pastoAttuale = null;
		targetBlocchiGiorno = 0;
		totalePesatoProteine = 0;
		totalePesatoCarboidrati = 0;
		totalePesatoGrassi = 0;
		indicatoreProteine = 0;
		indicatoreCarboidrati = 0;
		indicatoreGrassi = 0;
	}

	/**
	 * Position in the current order, which sorting and removals change; an out-of-range position
	 * throws IndexOutOfBoundsException.
	 */
	public Pasto getItem(int position) {
		return elencoPasti.get(position);
	}

	/**
	 * Returns the position itself, not Pasto.getId().
	 */
	public long getItemId(int position) {
		return position;
	}

	// Restituisce il Pasto in base al campo id del Pasto, che
	// **NON** deve essere confuso con la posizione nell'array dell'oggetto.
	public Pasto getItemById(long id) {
		Pasto retval = null;
		// No break, so with duplicate ids the last match is returned; null if none matches.
		for (int i = 0; i < elencoPasti.size(); i++) {
			if (elencoPasti.get(i).getId() == (id)) {
				retval = elencoPasti.get(i);
			}
		}
		return retval;

	}

	// Restituisce il Pasto in base al campo strIdInLista del Pasto
	public Pasto getItemByIdInLista(String strIdInListaRichiesto) {
		Pasto retval = null;
		for (int i = 0; i < elencoPasti.size(); i++) {
			// Same scan as getItemById: the last match is returned, null if none.
			if (elencoPasti.get(i).getStrIdInLista().equals(strIdInListaRichiesto)) {
				retval = elencoPasti.get(i);
			}
		}
		return retval;

	}
	
	// ordina elenco per minuti del giorno, dal primo seguendo l'evolversi del
	// tempo
	
	public void ordinaPastiPerOrarioCrescente() {

		// Collections.sort is stable, so meals with the same minute keep their insertion order;
		// totals are not recomputed here.
		Collections.sort(elencoPasti, new Comparator<Pasto>() {
			@Override
			public int compare(Pasto pasto1, Pasto pasto2) {
				int minPasto1 = pasto1.getMinutiDelGiorno();
				int minPasto2 = pasto2.getMinutiDelGiorno();
				// Explicit comparison instead of subtraction; e.g. 480 against 750 gives -1, so
				// the 480 meal comes first.
				if (minPasto1>minPasto2)
					return 1;
				else if (minPasto1<minPasto2)
					return -1;
				else
					return 0;

			}
		});
		
		
	}



	// aggiunge pasto
	public void aggiungiPasto(Pasto nuovoPasto) {
		// No duplicate check, so the same meal or id can be added twice.
		elencoPasti.add(nuovoPasto);
		totalePasti++;
		aggiornaValoriNutrizionali();
	}



	// rimuove il primo pasto che trova con quella descrizione
	// non è detto che sia quello specifico
	public void rimuoviPastoByDescrizione(String descrizioneDaEliminare) {

		// Stops at the first match, so only one meal is removed and values are recomputed only
		// then; with no match nothing changes.
		for (int i = 0; i < totalePasti; i++) {
			Pasto pastoInCiclo = elencoPasti.get(i);
			if (pastoInCiclo.getDescrizione().equals(descrizioneDaEliminare)) {
				elencoPasti.remove(i);
				totalePasti--;
				aggiornaValoriNutrizionali();
				break;
			}
		}
	}
	
	// elimina il primo Pasto con quell'id
	public void rimuoviPastoById(long idDaEliminare) {
		// First match only; use rimuoviPasto to drop every meal with the id.
		for (int i = 0; i < totalePasti; i++) {
			Pasto pastoInCiclo = elencoPasti.get(i);
			if (pastoInCiclo.getId()==idDaEliminare) {
				elencoPasti.remove(i);
				totalePasti--;
				aggiornaValoriNutrizionali();
				break;
			}
		}
	}
	
	// elimina il primo Pasto in base al suo strIdInLista,
	// utile soprattutto se ce ne sono diversi uguali
	
	public void rimuoviPastoByIdInLista(String strIdInLista) {
		// Removes only the first entry with this strIdInLista, even when several meals share the
		// same id.
		for (int i = 0; i < totalePasti; i++) {
			Pasto pastoInCiclo = elencoPasti.get(i);
			if (pastoInCiclo.getStrIdInLista().equals(strIdInLista)) {
				elencoPasti.remove(i);
				totalePasti--;
				aggiornaValoriNutrizionali();
				break;
			}
		}
	}

	// rimuove un pasto in base al suo Id
	// se trova più oggetti con quell'id li rimuoverà tutti

	public void rimuoviPasto(long idDaEliminare) {
		// Keeps scanning after a match; i-- re-checks the element that shifted into slot i, e.g.
		// ids [5,5,8] with 5 removed leave [8].
		for (int i = 0; i < totalePasti; i++) {
			Pasto pastoInCiclo = elencoPasti.get(i);
			if (pastoInCiclo.getId() == idDaEliminare) {
				elencoPasti.remove(i);
				totalePasti--;
				i--;
			}
		}
		// Runs once after the loop, even when nothing was removed.
		aggiornaValoriNutrizionali();
	}

	public void rimuoviTutti() {
		elencoPasti.clear();
		totalePasti = 0;
		aggiornaValoriNutrizionali();
	}

	// ricalcola i totali, le medie e gli stati rispetto al target del giorno
	public void aggiornaValoriNutrizionali() {
		// Every accumulator is reset first so repeated calls do not double-count.
		totaleBlocchiProteine = 0;
		totaleBlocchiCarboidrati = 0;
		totaleBlocchiGrassi = 0;
		indiceGlicemicoMedio = 0;
		totalePesatoProteine = 0;
		totalePesatoCarboidrati = 0;
		totalePesatoGrassi = 0;
		caricoGlicemicoTotale = 0;
		totaleBlocchi=0;
		// Bound is totalePasti, not size().
		for (int i = 0; i < totalePasti; i++) {
			pastoAttuale = elencoPasti.get(i);
			totaleBlocchiProteine = totaleBlocchiProteine + pastoAttuale.getTotaleBlocchiProteine();
			totaleBlocchiCarboidrati = totaleBlocchiCarboidrati + pastoAttuale.getTotaleBlocchiCarboidrati();
			totaleBlocchiGrassi = totaleBlocchiGrassi + pastoAttuale.getTotaleBlocchiGrassi();
			indiceGlicemicoMedio = indiceGlicemicoMedio + pastoAttuale.getIndiceGlicemicoMedio();
			totalePesatoProteine = totalePesatoProteine + pastoAttuale.getIndicatoreProteine();
			totalePesatoCarboidrati = totalePesatoCarboidrati + pastoAttuale.getIndicatoreCarboidrati();
			totalePesatoGrassi = totalePesatoGrassi + pastoAttuale.getIndicatoreGrassi();
			caricoGlicemicoTotale = caricoGlicemicoTotale + pastoAttuale.getCaricoGlicemico();
			totaleBlocchi = totaleBlocchi + pastoAttuale.getTargetBlocchiAttuali();
			
		}

		// Per-meal averages, e.g. glycemic indices 40 and 60 give 50; with totalePasti 0 the
		// double division yields NaN (0.0/0), which the int getters return as 0.
		indiceGlicemicoMedio = indiceGlicemicoMedio / totalePasti;
		this.indicatoreProteine = totalePesatoProteine / totalePasti;
		this.indicatoreCarboidrati = totalePesatoCarboidrati / totalePasti;
		this.indicatoreGrassi = totalePesatoGrassi / totalePasti;
		// Each macronutrient total is compared with the same daily target; with no meals each diff
		// equals the target, so a target of 11 grades all three as 2.
		this.diffProteine = Math.abs(this.totaleBlocchiProteine - targetBlocchiGiorno);
		this.diffCarboidrati = Math.abs(this.totaleBlocchiCarboidrati - targetBlocchiGiorno);
		this.diffGrassi = Math.abs(totaleBlocchiGrassi - targetBlocchiGiorno);
		// Mean of the three totals: 10, 11 and 12 average 11, so a target of 11 gives diff 0 even
		// though proteins and fats each miss by 1.
		this.diffTargetBlocchi = Math.abs(
				((this.totaleBlocchiProteine + this.totaleBlocchiCarboidrati + this.totaleBlocchiGrassi) / 3) - targetBlocchiGiorno);

		
		// 0 è ok, 1 è scostamento lieve e 2 è scostamento forte
		statoQuantitaProteine = 0;
		// Bands: a diff up to 0.2 stays 0, above 0.2 and below 0.7 gives 1, 0.7 or more gives 2;
		// e.g. 11.5 protein blocks against a target of 11 gives 0.5, state 1.
		if (((diffProteine > 0.2) & (diffProteine < 0.7))) {
			statoQuantitaProteine = 1;
		} 
		if (diffProteine >= 0.7) {
			statoQuantitaProteine = 2;
		}
		statoQuantitaCarboidrati = 0;
		if (((diffCarboidrati > 0.2) & (diffCarboidrati < 0.7))) {
			statoQuantitaCarboidrati = 1;
		} 
		if (diffCarboidrati >= 0.7) {
			statoQuantitaCarboidrati = 2;
		}
		statoQuantitaGrassi = 0;
		if (((diffGrassi > 0.2) & (diffGrassi < 0.7))) {
			statoQuantitaGrassi = 1;
		} 
		if (diffGrassi >= 0.7) {
			statoQuantitaGrassi = 2;
		}
		// Same bands, applied to the mean-based diff.
		statoSuTargetBlocchi = 0;
		if (((diffTargetBlocchi > 0.2) & (diffTargetBlocchi < 0.7))) {
			statoSuTargetBlocchi = 1;
		} 
		if (diffTargetBlocchi >= 0.7) {
			statoSuTargetBlocchi = 2;
		}
	}

	/**
	 * Joins with "|" the ids of meals whose getDestinazione equals the argument, e.g. ids 3 and 7
	 * give "3|7"; "" when none match. Leaves pastoAttuale at the last meal in the list, whether it
	 * matched or not.
	 */
	public String getPastiPerTipo(int idDestinazioneRichiesta) {
		String elencoPastiPerTipo="";
		for (int i = 0; i < totalePasti; i++) {
			pastoAttuale = elencoPasti.get(i);
			if (pastoAttuale.getDestinazione() == idDestinazioneRichiesta)
				if (elencoPastiPerTipo.equals("")) 
					elencoPastiPerTipo = elencoPastiPerTipo + pastoAttuale.getId();
				else
					elencoPastiPerTipo = elencoPastiPerTipo + "|" + pastoAttuale.getId();
		}
		return elencoPastiPerTipo;
	}

	
	/**
	 * Same format over all meals in list order, e.g. "3|7|12"; an empty list gives "".
	 */
	public String getElencoPastiAsString() {
		String elencoTotalePasti="";
		for (int i = 0; i < totalePasti; i++) {
			pastoAttuale = elencoPasti.get(i);
			if (elencoTotalePasti.equals("")) 
				elencoTotalePasti = elencoTotalePasti + pastoAttuale.getId();
			else
				elencoTotalePasti = elencoTotalePasti + "|" + pastoAttuale.getId();
		}
		return elencoTotalePasti;
	}
	
	
	// elenco dei blocchi target di pianificazione dei pasti, separati da "|"
	
	public String getElencoBlocchiPianificazioneAsString() {
		// One field per meal in list order, so the n-th field lines up with the n-th field of the
		// id, hour and minute strings.
		String elencoBlocchiPianificazioneAsString="";
		for (int i = 0; i < totalePasti; i++) {
			pastoAttuale = elencoPasti.get(i);
			if (elencoBlocchiPianificazioneAsString.equals("")) 
				elencoBlocchiPianificazioneAsString = elencoBlocchiPianificazioneAsString + pastoAttuale.getTargetBlocchiPianificazione();
			else
				elencoBlocchiPianificazioneAsString = elencoBlocchiPianificazioneAsString + "|" + pastoAttuale.getTargetBlocchiPianificazione();
		}
		return elencoBlocchiPianificazioneAsString;
	}

	// l'elenco degli Id di Pianificazione intitolato strIdInLista
	// strIdInLista non è l'id del cibo, ma l'identificativo del Pasto nella lista
	
	public String getElencIdPianificazioneAsString() {
		// Parallel to getElencoBlocchiPianificazioneAsString: the n-th field of each string
		// belongs to the same meal.
		String elencoIdPianificazioneAsString="";
		for (int i = 0; i < totalePasti; i++) {
			pastoAttuale = elencoPasti.get(i);
			if (elencoIdPianificazioneAsString.equals("")) 
				elencoIdPianificazioneAsString = elencoIdPianificazioneAsString + pastoAttuale.getStrIdInLista();
			else
				elencoIdPianificazioneAsString = elencoIdPianificazioneAsString + "|" + pastoAttuale.getStrIdInLista();
		}
		return elencoIdPianificazioneAsString;
	}
	
	
	
	// elenco ore pasti
	public String getElencoOrePastiAsString() {
		String elencoOrePastiAsString="";
		int oraAttuale;
		for (int i = 0; i < totalePasti; i++) {
			// Hours and minutes are exported as separate strings; pair the n-th fields of this and
			// getElencoMinutiPastiAsString.
			oraAttuale = elencoPasti.get(i).getOra();
			if (elencoOrePastiAsString.equals("")) 
				elencoOrePastiAsString = elencoOrePastiAsString + oraAttuale;
			else
				elencoOrePastiAsString = elencoOrePastiAsString + "|" + oraAttuale;
		}
		return elencoOrePastiAsString;
	}

	public String getElencoMinutiPastiAsString() {
		String elencoMinutiPastiAsString="";
		int minutiAttuali;
		for (int i = 0; i < totalePasti; i++) {
			minutiAttuali = elencoPasti.get(i).getMinuti();
			if (elencoMinutiPastiAsString.equals("")) 
				elencoMinutiPastiAsString = elencoMinutiPastiAsString + minutiAttuali;
			else
				elencoMinutiPastiAsString = elencoMinutiPastiAsString + "|" + minutiAttuali;
		}
		return elencoMinutiPastiAsString;
	}
	
	
	// GETTER SETTER
	public int getIndiceGlicemicoMedio() {
		// Truncates toward zero, e.g. 52.8 gives 52; NaN from an empty list and values of 0 or
		// below give 0.
		int res = 0;
		if (indiceGlicemicoMedio > 0)
			res = (int) indiceGlicemicoMedio;
		return res;
	}

	public void setIndiceGlicemicoMedio(double indiceGlicemicoMedio) {
		this.indiceGlicemicoMedio = indiceGlicemicoMedio;
	}

	public double getTotaleBlocchiProteine() {
		return totaleBlocchiProteine;
	}

	/**
	 * Like the other value setters, its effect lasts only until the next add, remove or
	 * aggiornaValoriNutrizionali call.
	 */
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

	public int getTotalePasti() {
		return totalePasti;
	}

	/**
	 * Changes only the count, not the list; loops then use this value as their bound.
	 */
	public void setTotalePasti(int totalePasti) {
		this.totalePasti = totalePasti;
	}

	/**
	 * Returns the internal list itself; changes made through it bypass totalePasti and the
	 * recompute.
	 */
	public ArrayList<Pasto> getElencoPasti() {
		return elencoPasti;
	}

	/**
	 * Adopts the given list, resyncs the count and recomputes; a null argument throws
	 * NullPointerException at size().
	 */
	public void setElencoPasti(ArrayList<Pasto> elencoPasti) {
		this.elencoPasti = elencoPasti;
		this.totalePasti = elencoPasti.size();
		aggiornaValoriNutrizionali();
	}

	public Pasto getPastoAttuale() {
		return pastoAttuale;
	}

	public void setPastoAttuale(Pasto pastoAttuale) {
		this.pastoAttuale = pastoAttuale;
	}

	public double getTargetBlocchiGiorno() {
		return this.targetBlocchiGiorno;
	}

	/**
	 * Does not regrade; states and diffs keep using the old target until
	 * aggiornaValoriNutrizionali or a list change runs.
	 */
	public void setTargetBlocchiGiorno(double targetBlocchiGiorno) {
		this.targetBlocchiGiorno = targetBlocchiGiorno;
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
		return this.statoQuantitaGrassi;
	}

	public void setStatoQuantitaGrassi(int statoQuantitaGrassi) {
		this.statoQuantitaGrassi = statoQuantitaGrassi;
	}

	public double getDiffProteine() {
		return diffProteine;
	}

	public void setDiffProteine(double diffProteine) {
		this.diffProteine = diffProteine;
	}

	public double getDiffCarboidrati() {
		return diffCarboidrati;
	}

	public void setDiffCarboidrati(double diffCarboidrati) {
		this.diffCarboidrati = diffCarboidrati;
	}

	public double getDiffGrassi() {
		return diffGrassi;
	}

	public void setDiffGrassi(double diffGrassi) {
		this.diffGrassi = diffGrassi;
	}

	public void setIndicatoreProteine(double indicatoreProteine) {
		this.indicatoreProteine = indicatoreProteine;
	}

	public void setIndicatoreCarboidrati(double indicatoreCarboidrati) {
		this.indicatoreCarboidrati = indicatoreCarboidrati;
	}

	public void setIndicatoreGrassi(double indicatoreGrassi) {
		this.indicatoreGrassi = indicatoreGrassi;
	}

	/**
	 * Truncated per-meal average of the meal indicators, with the same NaN and non-positive
	 * handling as getIndiceGlicemicoMedio.
	 */
	public int getIndicatoreProteine() {
		int res = 0;
		if (indicatoreProteine > 0)
			res = (int) indicatoreProteine;
		return res;
	}

	public int getIndicatoreCarboidrati() {
		int res = 0;
		if (indicatoreCarboidrati > 0)
			res = (int) indicatoreCarboidrati;
		return res;
	}

	public int getIndicatoreGrassi() {
		int res = 0;
		if (indicatoreGrassi > 0)
			res = (int) indicatoreGrassi;
		return res;
	}

	// rimuove quelli in surplus, quelli che non sono nell'elenco degli id da tenere
	public void tieniSoloElementiArray(ArrayList<String> elencoIdDaTenere) {
		// Bound is size() because the list shrinks. Each id string is parsed with Long.parseLong,
		// so a non-numeric entry throws NumberFormatException, and an empty keep list removes
		// every meal.
		for (int i = 0; i < elencoPasti.size(); i++) {
			long idPastoDellaLista = elencoPasti.get(i).getId();
			boolean rimuovi = true;
			for (int j = 0; j < elencoIdDaTenere.size(); j++) {
				if (idPastoDellaLista == Long.parseLong(elencoIdDaTenere.get(j))) {
					rimuovi = false;
				}
			}
			if (rimuovi) {
				elencoPasti.remove(i);
				totalePasti--;
				// Steps back to re-check the element shifted into slot i.
				i--;
			}
		}
		// One recompute after all removals.
		aggiornaValoriNutrizionali();
	}

	
	public String getDataRiferimento() {
		return dataRiferimento;
	}
	
	/**
	 * Stored as given; nothing here parses or checks it.
	 */
	public void setDataRiferimento(String dataRiferimento) {
		this.dataRiferimento = dataRiferimento;
	}

	/**
	 * Sum over meals from the last recompute, not an average.
	 */
	public double getCaricoGlicemicoTotale() {
		return caricoGlicemicoTotale;
	}
	
	
	public void setCaricoGlicemicoTotale(double caricoGlicemicoTotale) {
		this.caricoGlicemicoTotale = caricoGlicemicoTotale;
	}
	
	/**
	 * Grade of the mean of the three totals against the target, using the same 0/1/2 bands.
	 */
	public int getStatoSuTargetBlocchi() {
		return statoSuTargetBlocchi;
	}
	
	
	public void setStatoSuTargetBlocchi(int statoSuTargetBlocchi) {
		this.statoSuTargetBlocchi = statoSuTargetBlocchi;
	}

	public double getDiffTargetBlocchi() {
		return diffTargetBlocchi;
	}

	public void setDiffTargetBlocchi(double diffTargetBlocchi) {
		this.diffTargetBlocchi = diffTargetBlocchi;
	}
	
	/**
	 * Sum of the meals' getTargetBlocchiAttuali from the last recompute.
	 */
	public double getTotaleBlocchi() {
		return totaleBlocchi;
	}
	
	public void setTotaleBlocchi(double totaleBlocchi) {
		this.totaleBlocchi = totaleBlocchi;
	}
}
