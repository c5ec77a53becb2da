/*
 * App-wide constants: the REST server base, read once at class load from a JVM system property, an
 * animation switch, and the font family name shared by the CF views.
 */
package com.garnovan.utils;

public class Constants {

	/**
	 * Indirizzo del server REST del circuito: impostato dalla proprieta' di sistema
	 * "garnovan.server" (vedi README).
	 */
	public static final String API_BASE_URL_REST_PROD = System.getProperty("garnovan.server");

	public static final boolean SHOW_FRG_ANIMATIONS = true;

	/** Famiglia del carattere dell'app (viste CF e titolo dell'action bar). */
	public static final String APP_FONT = "sans-serif-condensed";
}
