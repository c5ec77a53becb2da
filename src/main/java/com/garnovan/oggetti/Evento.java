/*
 * Holds one event record. The constructor sets the id, the name and the start and end date
 * strings. The description, merchant name and id, category, photo, sort order and nuovo flag are
 * filled in afterwards through setters. Dates stay as the strings passed in and are never parsed
 * here.
 */
package com.garnovan.oggetti;

public class Evento {
	private String id, name, descrizione, dataI, dataF;
	private String esercente, idCategoria, idEsercente, foto;
	private int nu_ordinamento;
	private boolean nuovo;

	/**
	 * Fields not set here stay null, 0 or false until their setters run. dataI and dataF have no
	 * setters, so they cannot change after construction.
	 */
	public Evento(String id, String name, String dataI, String dataF) {
		super();
		this.id = id;
		this.name = name;
		this.dataI = dataI;
		this.dataF = dataF;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getDataI() {
		return dataI;
	}

	public String getDataF() {
		return dataF;
	}

	public String getEsercente() {
		return esercente;
	}

	public void setEsercente(String esercente) {
		this.esercente = esercente;
	}

	public String getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(String idCategoria) {
		this.idCategoria = idCategoria;
	}

	public String getIdEsercente() {
		return idEsercente;
	}

	public void setIdEsercente(String idEsercente) {
		this.idEsercente = idEsercente;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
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
}
