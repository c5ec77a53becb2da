/*
 * Immutable record of one entry in a ListaTransazioni, like Buono but without causale; every value
 * is kept as an unparsed string.
 */
package com.garnovan.oggetti;

public class Conto {
	
	private String punti;
	private String extra;
	private String data;
	private String esercente;
	
	public Conto(String punti, String extra, String data, String esercente) {
		super();
		this.punti = punti;
		this.extra = extra;
		this.data = data;
		this.esercente = esercente;
	}

	public String getPunti() {
		return punti;
	}

	public String getExtra() {
		return extra;
	}

	public String getData() {
		return data;
	}

	public String getEsercente() {
		return esercente;
	}
}
