/*
 * Holds one service record. The identity and address come from the constructor. Rates, opening
 * hours, extra notes, contacts, category, sort order and location are set afterwards. Unlike
 * Esercente, the contact fields here have setters and can change, and there are no photo or
 * promotion lists.
 */
package com.garnovan.oggetti;

public class Servizio {
	private String id, name, descrizione, indirizzo, cap, localita, provincia;
	private String tariffe, aperture, extra, email, cellulare, telefono, idCategoria;
	private int nu_ordinamento;
	/**
	 * Both coordinates read 0.0 until their setters run. noGeoLoc defaults to false and is set
	 * separately from them.
	 */
	private double latitudine, longitudine;
	private boolean noGeoLoc;

	/**
	 * tariffe, aperture, extra, email, cellulare, telefono and idCategoria stay null until set, so
	 * their getters return null rather than an empty string.
	 */
	public Servizio(String id, String name, String descrizione, String indirizzo,
			String cap, String localita, String provincia) {
		super();
		this.id = id;
		this.name = name;
		this.descrizione = descrizione;
		this.indirizzo = indirizzo;
		this.cap = cap;
		this.localita = localita;
		this.provincia = provincia;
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

	public String getIndirizzo() {
		return indirizzo;
	}

	public String getCap() {
		return cap;
	}

	public String getLocalita() {
		return localita;
	}

	public String getTariffe() {
		return tariffe;
	}

	public void setTariffe(String tariffe) {
		this.tariffe = tariffe;
	}

	public String getAperture() {
		return aperture;
	}

	public void setAperture(String aperture) {
		this.aperture = aperture;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCellulare() {
		return cellulare;
	}

	public void setCellulare(String cellulare) {
		this.cellulare = cellulare;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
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
}
