/*
 * Names every menu entry with its displayed label: toString returns the label, and getMF maps a
 * label back to its constant through a static map filled once from values(). Lookup uses the
 * exact, case-sensitive text and returns null for any label not listed.
 */
package com.garnovan.oggetti;

import java.util.HashMap;
import java.util.Map;

public enum MenuFunction {
	
	/**
	 * @name MenuFunction
	 * @details Rappresenta tutti i menu della grafica GarnoVan.
	 **/
	home("HOME"),
	circuito("VALOREinCOMUNE"),
	richiediCard("RICHIEDI LA CARD"),
	punti("COME OTTENERE I PUNTI"),
	sconto("COME USARE I BUONI SCONTO"),
	assistenza("ASSISTENZA CLIENTI"),
	accedi("ACCEDI ALLA TUA CARD ViC"),
	newsletter("NEWSLETTER"),
	citta("MAPPA DELLA CITTÀ"),
	chisiamo("CHI SIAMO"),
	noteleg("NOTE LEGALI"),
	promozioni("LE MIE PROMOZIONI"),
	esci("LOGOUT"),
	ricercaEsercenti("RICERCA ESERCENTI"),
	esercenti("LISTA ESERCENTI"),
	mappa("MAPPA NEGOZI"),
	negozio("NEGOZIO"),
	schedaPromo("SCHEDA PROMOZIONE"),
	eventi("LISTA EVENTI"),
	schedaEvento("SCHEDA EVENTO"),
	ricercaServizi("RICERCA SERVIZI"),
	servizi("LISTA SERVIZI"),
	servizio("SERVIZIO"),
	registraCard("REGISTRA LA VIC CARD"),
	card("ViC CARD"),
	conto("ESTRATTO CONTO"),
	buoni("BUONI SCONTO"),
	profilo("PROFILO"),
	logout("LOGOUT"),
	headerAR("AREA RISERVATA"),
	menuNegozi("NEGOZI"),
	menuPromo("PROMOZIONI"),
	menuEventi("EVENTI, ARTE E CULTURA"),
	menuServizi("SERVIZI");
	
	private final String text;

    MenuFunction(final String text) {
        this.text = text;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return text;
    }
    
    // mappa testo del menu -> MenuFunction
    private static Map<String, MenuFunction> map = new HashMap<String, MenuFunction>();
    static {
        for (MenuFunction mf : MenuFunction.values()) {
            // values() runs in declaration order, so when two constants share a label the later
            // one overwrites the earlier: getMF("LOGOUT") returns logout, never esci.
            map.put(mf.toString(), mf);
        }
    }
    
    public static MenuFunction getMF(final String mf) {
    	return map.get(mf);
    }
}
