package com.solvifen;

import java.io.Serializable;

/**
 * Contenuto del file privato "progressi": l'istante (millisecondi, come testo) dell'ultimo
 * controllo settimanale. Null finche' non e' mai stato impostato.
 */
public class Progressi implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String last = null;

	public String getLast()
	{
		return last;
	}

	public void setLast(String last)
	{
		this.last = last;
	}
}
