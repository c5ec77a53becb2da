/*
 * Holds one merchant record. The contact and address strings are fixed at construction.
 * Coordinates, flags, category, sort order, photos and promotions are set afterwards through
 * setters. The promotion list starts empty and is searched by id through getPromoByID, while the
 * photo list stays null until setFoto is called. The getters return the stored lists themselves,
 * so a caller that modifies one changes this object's state.
 */
package com.garnovan.oggetti;

import java.util.ArrayList;

public class Esercente {
	private String id, name, descrizione, descrizioneL, indirizzo, cap, localita, provincia, email, cellulare, telefono;
	private String idCategoria;
	private double latitudine, longitudine;
	/**
	 * Both flags read false, and latitudine and longitudine read 0.0, until their setters run.
	 */
	private boolean noGeoLoc, nuovo;
	private int nu_ordinamento;
	private ArrayList<String> foto;
	/**
	 * Starts as an empty list so that getPromoByID can iterate before setPromozioni is ever
	 * called.
	 */
	private ArrayList<Promozione> promozioni = new ArrayList<Promozione>();

	public Esercente(String id, String name, String descrizione, String descrizioneL,
			String indirizzo, String cap, String localita, String provincia,
			String email, String cellulare, String telefono) {
		super();
		this.id = id;
		this.name = name;
		this.descrizione = descrizione;
		this.descrizioneL = descrizioneL;
		this.indirizzo = indirizzo;
		this.cap = cap;
		this.localita = localita;
		this.provincia = provincia;
		this.email = email;
		this.cellulare = cellulare;
		this.telefono = telefono;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getDescrizioneL() {
		return descrizioneL;
	}

	public String getIndirizzo() {
		return indirizzo;
	}

	public String getCap() {
		return cap;
	}

	public String getLocalita() {
		return localita;
	}

	public String getEmail() {
		return email;
	}

	public String getCellulare() {
		return cellulare;
	}

	public String getTelefono() {
		return telefono;
	}

	public double getLatitudine() {
		return latitudine;
	}

	public void setLatitudine(double latitudine) {
		this.latitudine = latitudine;
	}

	public double getLongitudine() {
		return longitudine;
	}

	public void setLongitudine(double longitudine) {
		this.longitudine = longitudine;
	}

	public boolean isNoGeoLoc() {
		return noGeoLoc;
	}

	public void setNoGeoLoc(boolean noGeoLoc) {
		this.noGeoLoc = noGeoLoc;
	}

	public String getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(String idCategoria) {
		this.idCategoria = idCategoria;
	}

	public int getNu_ordinamento() {
		return nu_ordinamento;
	}

	public void setNu_ordinamento(int nu_ordinamento) {
		this.nu_ordinamento = nu_ordinamento;
	}

	public boolean isNuovo() {
		return nuovo;
	}

	public void setNuovo(boolean nuovo) {
		this.nuovo = nuovo;
	}

	public ArrayList<String> getFoto() {
		return foto;
	}

	public void setFoto(ArrayList<String> foto) {
		this.foto = foto;
	}

	public ArrayList<Promozione> getPromozioni() {
		return promozioni;
	}

	public void setPromozioni(ArrayList<Promozione> promozioni) {
		this.promozioni = promozioni;
	}

	/**
	 * Scans the list in order and returns the first promotion whose id equals the argument. It
	 * returns null when nothing matches or the list is empty. With duplicate ids the earlier entry
	 * wins.
	 */
	public Promozione getPromoByID(String id) {
		for (Promozione p : promozioni) {
			if (p.getId().equals(id)) {
				return p;
			}
		}
		return null;
	}
}
