/*
 * Groups the buoniDisp, buoniUsati, punti and data strings with a list of Conto entries, which
 * GarnoVanApplication keeps through setLt and getLt. Every field has a setter, so an instance is
 * shared and changed in place.
 */
package com.garnovan.oggetti;

import java.util.ArrayList;

public class ListaTransazioni {
	
	private String buoniDisp;
	private String buoniUsati;
	private String punti;
	private String data;
	private ArrayList<Conto> transazioni;
	
	public ListaTransazioni(String buoniDisp, String buoniUsati, String punti, String data) {
		super();
		this.buoniDisp = buoniDisp;
		this.buoniUsati = buoniUsati;
		this.punti = punti;
		this.data = data;
		// The list begins empty and non-null, and getTransazioni hands out this same list, so
		// entries added through it appear in this object.
		this.transazioni = new ArrayList<Conto>();	
	}

	public String getBuoniDisp() {
		return buoniDisp;
	}

	public void setBuoniDisp(String buoniDisp) {
		this.buoniDisp = buoniDisp;
	}

	public String getPunti() {
		return punti;
	}

	public void setPunti(String punti) {
		this.punti = punti;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public ArrayList<Conto> getTransazioni() {
		return transazioni;
	}

	public void setTransazioni(ArrayList<Conto> transazioni) {
		this.transazioni = transazioni;
	}

	public String getBuoniUsati() {
		return buoniUsati;
	}

	public void setBuoniUsati(String buoniUsati) {
		this.buoniUsati = buoniUsati;
	}
}
