/*
 * Holds one profile field: its label, whether it is required or read-only, the name it is posted
 * under, its value and its text. After construction, only value can change, through setValue.
 */
package com.garnovan.oggetti;

/**
 * @name AttrProfilo.java
 * @details Attributo del profilo. yVal e nVal rappresentano i valori del caso di attributo Y/N.
 * **/
public class AttrProfilo{
	
	private String label;
	private boolean obbligatorio;
	private boolean readonly;
	private String postName;
	private String value;
	private String text;
	/**
	 * yVal and nVal are not set by the constructor, so they stay null until setyVal and setnVal
	 * are called.
	 */
	private String yVal;
	private String nVal;

	public AttrProfilo(String label, boolean obbligatorio,
					   boolean readonly, String postName, String value,
					   String text) {
		super();
		this.label = label;
		this.obbligatorio = obbligatorio;
		this.readonly = readonly;
		this.postName = postName;
		this.value = value;
		this.text = text;
	}

	public String getLabel() {
		return label;
	}

	public boolean isObbligatorio() {
		return obbligatorio;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public String getPostName() {
		return postName;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	public void setValue(String val) {
		value = val;
	}

	public String getyVal() {
		return yVal;
	}

	public void setyVal(String yVal) {
		this.yVal = yVal;
	}

	public String getnVal() {
		return nVal;
	}

	public void setnVal(String nVal) {
		this.nVal = nVal;
	}
}
