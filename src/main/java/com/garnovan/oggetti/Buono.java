/*
 * Immutable record of one entry in a ListaBuoni: punti, extra, data, causale and esercente are all
 * kept as strings exactly as passed, with no parsing or checks.
 */
package com.garnovan.oggetti;

public class Buono {
	
	private String punti;
	private String extra;
	private String data;
	private String causale;
	private String esercente;
	
	public Buono(String punti, String extra, String data, String causale,
				 String esercente) {
		super();
		this.punti = punti;
		this.extra = extra;
		this.data = data;
		this.causale = causale;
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

	public String getCausale() {
		return causale;
	}

	public String getEsercente() {
		return esercente;
	}
}
