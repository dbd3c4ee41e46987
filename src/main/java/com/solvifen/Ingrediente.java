package com.solvifen;

/**
 * One food inside a meal. Proteins, carbohydrates and fats are per 100 units of quantita, and a
 * new ingredient has quantita 0, an empty udm and a numeric quantity.
 */
public class Ingrediente {

	private int id;
	private String descrizione = "";
	private double proteine;
	private double carboidrati;
	private double grassi;
	private int indiceGlicemico;
	private double quantita = 0;
	private String udm = "";
	private int zona;
	/**
	 * False when the amount is only text, such as "2 cups", kept in udm in place of a number.
	 */
	private boolean quantityNumeric = true;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public double getProteine() {
		return proteine;
	}

	public void setProteine(double proteine) {
		this.proteine = proteine;
	}

	public double getCarboidrati() {
		return carboidrati;
	}

	public void setCarboidrati(double carboidrati) {
		this.carboidrati = carboidrati;
	}

	public double getGrassi() {
		return grassi;
	}

	public void setGrassi(double grassi) {
		this.grassi = grassi;
	}

	public int getIndiceGlicemico() {
		return indiceGlicemico;
	}

	public void setIndiceGlicemico(int indiceGlicemico) {
		this.indiceGlicemico = indiceGlicemico;
	}

	public double getQuantita() {
		return quantita;
	}

	public void setQuantita(double quantita) {
		this.quantita = quantita;
	}

	public String getUdm() {
		return udm;
	}

	public void setUdm(String udm) {
		this.udm = udm;
	}

	public void setZona(int zona) {
		this.zona = zona;
	}

	public boolean isQuantityNumeric() {
		return quantityNumeric;
	}

	public void setNumericQuantity(boolean quantityNumeric) {
		this.quantityNumeric = quantityNumeric;
	}
}
