/*
 * Mutable category record; the constructor sets only id, name and extdName, so logo stays null and
 * nu_ordinamento stays 0 until their setters run. GarnoVanApplication looks categories up by
 * comparing ids.
 */
package com.garnovan.oggetti;

public class Categoria {
	
	private String id, name, extdName, logo;
	
	private int nu_ordinamento;

	public Categoria(String id, String name, String extdName) {
		super();
		this.id = id;
		this.name = name;
		this.extdName = extdName;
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

	public String getExtdName() {
		return extdName;
	}

	public void setExtdName(String extdName) {
		this.extdName = extdName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	public int getNu_ordinamento() {
		return nu_ordinamento;
	}

	public void setNu_ordinamento(int nu_ordinamento) {
		this.nu_ordinamento = nu_ordinamento;
	}
}
