package com.solvifen;

/**
 *  Mantiene le chiavi degli ingredienti e la loro quantita
 */
public class IngredienteEQta {

	String idIngrediente;
	long qta;
	

	
	
	/**
	 * A new entry already counts one unit, so creating it replaces the first aggiungi.
	 */
	public IngredienteEQta(String idIngrediente)
	{
		super();
		this.idIngrediente = idIngrediente;
		this.qta= 1; //la quantita parte subito ad 1 e non da zero
	}

	public void aggiungi() {
		this.qta += 1;
	}


	public void sottrai() 
	{
		//mi assicuro che cota sia  almeno maggiore di zero
		if(this.qta>0)
			this.qta -= 1;
	}


	public String getIdIngrediente() {
		return idIngrediente;
	}


	public void setIdIngrediente(String idIngrediente) {
		this.idIngrediente = idIngrediente;
	}


	public long getQta() {
		return qta;
	}


	/**
	 * Unlike sottrai, this sets any value, including a negative one.
	 */
	public void setQta(long qta) {
		this.qta = qta;
	}

}
