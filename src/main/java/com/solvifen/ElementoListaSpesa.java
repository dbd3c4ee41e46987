package com.solvifen;

/**
 * One line of a shopping list. Stato 0 means not yet ticked, any other value ticked.
 */
public class ElementoListaSpesa {

	private String descrizione = "";
	/**
	 * Id of the food the line came from, or -1 when it is not known.
	 */
	private long refDbId;
	private int stato = 0;
	private double quantita = 0;
	private String udm = "";

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public void setRefDbId(long refDbId) {
		this.refDbId = refDbId;
	}

	public int getStato() {
		return stato;
	}

	public void setStato(int stato) {
		this.stato = stato;
	}

	public double getQuantita() {
		return quantita;
	}

	public void setQuantita(double quantita) {
		this.quantita = quantita;
	}

	/**
	 * Adds to the current quantity, so 100 then 50 of the same food give 150.
	 */
	public void aggiungiQuantita(double quantita) {
		this.quantita += quantita;
	}

	public String getUdm() {
		return udm;
	}

	public void setUdm(String udm) {
		this.udm = udm;
	}
}
