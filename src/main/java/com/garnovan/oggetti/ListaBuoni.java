/*
 * Groups the buoniDisp, punti and data strings with a list of Buono entries; GarnoVanApplication
 * keeps the current one through setLb and getLb.
 */
package com.garnovan.oggetti;

import java.util.ArrayList;

public class ListaBuoni {
	
	private String buoniDisp;
	private String punti;
	private String data;
	private ArrayList<Buono> transazioni;
	
	public ListaBuoni(String buoniDisp, String punti, String data) {
		super();
		this.buoniDisp = buoniDisp;
		this.punti = punti;
		this.data = data;
		// Starts as an empty, non-null list that callers fill through getTransazioni;
		// setTransazioni replaces it and can also set it to null.
		this.transazioni = new ArrayList<Buono>();	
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

	public ArrayList<Buono> getTransazioni() {
		return transazioni;
	}

	public void setTransazioni(ArrayList<Buono> transazioni) {
		this.transazioni = transazioni;
	}
}
