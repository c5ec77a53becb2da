// Sostituto del server REST del circuito, per far girare qui l'app: i dati (letti da
// circuit-data.json) e il lavoro di ogni azione. Lo stato resta in memoria e non viene riscritto.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

final class Circuit
{
	static final String SESSIONE_SCADUTA = "Sessione scaduta, effettuare di nuovo l'accesso";

	private static final DateTimeFormatter GIORNO = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final String[] FORMATI_DATA = {"d-M-uuuu", "d/M/uuuu", "uuuu-M-d"};
	private static final String[] IMMAGINI_HOME = {"store", "promo", "event", "servizi"};

	private final JSONObject dati;
	private final JSONObject campi;
	private final JSONObject province;
	private final Map<String, JSONObject> categorie, esercenti, promozioni, eventi, tipiServizio, servizi, carte;

	private final Map<String, String> sessioni = new HashMap<>();     // SID -> numero della carta
	private final Map<String, String> dispositivi = new HashMap<>();  // did -> token
	private final List<String> postaInUscita = new ArrayList<>();
	private final Map<String, String> immagini = new HashMap<>();     // nome del file -> Base64
	private final SecureRandom caso = new SecureRandom();

	Circuit() throws IOException, JSONException
	{
		try (InputStream in = Circuit.class.getResourceAsStream("/stubserver/circuit-data.json"))
		{
			if (in == null)
				throw new IOException("/stubserver/circuit-data.json non è nel class path");
			dati = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		campi = dati.getJSONObject("campi_profilo");
		province = dati.getJSONObject("province");
		categorie = perId("categorie");
		esercenti = perId("esercenti");
		promozioni = perId("promozioni");
		eventi = perId("eventi");
		tipiServizio = perId("tipi_servizio");
		servizi = perId("servizi");
		carte = new LinkedHashMap<>();
		JSONArray a = dati.getJSONArray("carte");
		for (int i = 0; i < a.length(); i++)
			carte.put(a.getJSONObject(i).getString("numero"), a.getJSONObject(i));
	}

	private Map<String, JSONObject> perId(String lista) throws JSONException
	{
		Map<String, JSONObject> m = new LinkedHashMap<>();
		JSONArray a = dati.getJSONArray(lista);
		for (int i = 0; i < a.length(); i++)
			m.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
		return m;
	}

	/** Esegue l'azione chiesta (parametro action) e ne dà la risposta completa. */
	synchronized JSONObject esegui(Map<String, String> p, boolean post) throws JSONException
	{
		String azione = par(p, "action");
		switch (azione)
		{
			case "set_device_id": return registraDispositivo(p);
			case "category_list": return categorie(p);
			case "text_menu": return testo(p);
			case "store_finder": return cercaEsercenti(p);
			case "store_details": return dettaglioEsercente(p);
			case "list_promo": return listaPromozioni(p);
			case "list_eventi": return listaEventi();
			case "show_event": return promozioneOEvento(p);
			case "service_category": return tipiServizio();
			case "service_list": return listaServizi(p);
			case "service_detail": return dettaglioServizio(p);
			case "login_user": return accedi(p);
			case "getTransactionListUser": return movimenti(p);
			case "getBonusListUser": return buoni(p);
			case "vic_card": return tessera(p);
			case "get_profile": return profilo(p);
			case "register": return campiRegistrazione();
			case "logout": return esci(p);
			case "profile_edit":
				switch (par(p, "type"))
				{
					case "edit": return modificaProfilo(p);
					case "pin": return recuperaPin(p);
					case "registration": return registra(p, post);
					default: return errore("Tipo di modifica del profilo non valido");
				}
			default:
				return errore(azione.isEmpty() ? "Azione mancante" : "Azione sconosciuta: " + azione);
		}
	}

	/* ---------------------------------------------------------------- parte pubblica */

	private JSONObject registraDispositivo(Map<String, String> p) throws JSONException
	{
		String did = par(p, "did"), token = par(p, "token");
		if (did.isEmpty() || token.isEmpty())
			return errore("Dati del dispositivo mancanti");
		dispositivi.put(did, token);
		return successo(new JSONObject());
	}

	private JSONObject categorie(Map<String, String> p) throws JSONException
	{
		JSONObject s = new JSONObject();
		if (vero(p.get("startup")) || vero(p.get("reload")))
		{
			JSONObject b = dati.getJSONObject("banner");
			s.put("banner", new JSONObject().put("img", img(b.getString("img"))).put("link", b.getString("link")));
			JSONObject home = dati.getJSONObject("home");
			for (String k : IMMAGINI_HOME)
				s.put(k, new JSONObject().put("img", img(home.getString(k))));
		}
		JSONObject lista = new JSONObject();
		for (JSONObject c : categorie.values())
			lista.put(c.getString("id"), new JSONObject()
					.put("id", c.getString("id"))
					.put("name", c.getString("name"))
					.put("extended_name", c.optString("extended_name"))
					.put("logo", img(c.optString("logo")))
					.put("marker", img(c.optString("marker")))
					.put("nu_ordinamento", ordine(c)));
		return successo(s.put("categories", lista));
	}

	private JSONObject testo(Map<String, String> p) throws JSONException
	{
		String chiave = par(p, "text");
		JSONObject testi = dati.getJSONObject("testi");
		if (!testi.has(chiave))
			return avviso("Testo non disponibile");
		return successo(new JSONObject().put("testi",
				new JSONObject().put(chiave, new JSONObject().put("ds_testo", testi.getString(chiave)))));
	}

	private JSONObject cercaEsercenti(Map<String, String> p) throws JSONException
	{
		String tipo = par(p, "type"), filtro = par(p, "filter");
		Predicate<JSONObject> scelta;
		if (tipo.isEmpty())
			scelta = e -> true;
		else if (tipo.equals("category"))
		{
			if (filtro.isEmpty())
				return avviso("Scegliere una categoria");
			scelta = e -> filtro.equals(e.optString("category_id"));
		}
		else if (tipo.equals("search"))
			scelta = e -> contiene(filtro, e.optString("name"), e.optString("descrizione"), e.optString("descrizione_lunga"));
		else
			return avviso("Tipo di ricerca non valido");

		JSONObject lista = new JSONObject();
		for (JSONObject e : esercenti.values())
			if (scelta.test(e))
				lista.put(e.getString("id"), esercente(e));
		if (lista.length() == 0)
			return avviso("Nessun esercente trovato");
		return successo(new JSONObject().put("merchants", lista));
	}

	private JSONObject dettaglioEsercente(Map<String, String> p) throws JSONException
	{
		JSONObject e = esercenti.get(par(p, "id"));
		if (e == null)
			return avviso("Esercente non trovato");
		JSONObject m = esercente(e);
		for (String foto : new String[] {"vetrofania", "OBJ", "OBJ_1", "OBJ_2", "OBJ_DEF", "store_img"})
			m.put(foto, img(e.optString(foto)));
		JSONObject promo = new JSONObject();
		for (JSONObject pr : promozioni.values())
			if (pr.optString("merchant_id").equals(e.getString("id")) && inCorso(pr))
				promo.put(pr.getString("id"), new JSONObject()
						.put("id", pr.getString("id"))
						.put("name", pr.getString("name"))
						.put("description", pr.optString("description"))
						.put("dt_inizio", data(pr, "inizio_giorni"))
						.put("dt_fine", data(pr, "fine_giorni")));
		m.put("promozioni", promo);
		return successo(new JSONObject().put("merchant", m));
	}

	private JSONObject esercente(JSONObject e) throws JSONException
	{
		JSONObject m = new JSONObject().put("id", e.getString("id")).put("name", e.getString("name"));
		for (String k : new String[] {"descrizione", "descrizione_lunga", "indirizzo", "cap", "localita", "provincia",
				"email", "cellulare", "telefono"})
			m.put(k, e.optString(k));
		return m.put("latitudine", coordinata(e, "latitudine"))
				.put("longitudine", coordinata(e, "longitudine"))
				.put("category_id", e.getString("category_id"))
				.put("nu_ordinamento", ordine(e))
				.put("fl_new", e.optBoolean("fl_new"));
	}

	private JSONObject listaPromozioni(Map<String, String> p) throws JSONException
	{
		String tipo = par(p, "type"), filtro = par(p, "filter");
		if (!tipo.isEmpty() && !tipo.equals("search"))
			return avviso("Tipo di ricerca non valido");
		JSONObject lista = new JSONObject();
		for (JSONObject pr : promozioni.values())
		{
			JSONObject e = esercenti.get(pr.optString("merchant_id"));
			if (!inCorso(pr) || !contiene(filtro, pr.optString("name"), pr.optString("description"), nome(e)))
				continue;
			lista.put(pr.getString("id"), new JSONObject()
					.put("id", pr.getString("id"))
					.put("name", pr.getString("name"))
					.put("description", pr.optString("description"))
					.put("dt_inizio", data(pr, "inizio_giorni"))
					.put("dt_fine", data(pr, "fine_giorni"))
					.put("merchant_name", nome(e))
					.put("category_id", e == null ? "" : e.optString("category_id"))
					.put("nu_ordinamento", ordine(pr))
					.put("fl_new", pr.optBoolean("fl_new")));
		}
		if (lista.length() == 0)
			return avviso("Nessuna promozione trovata");
		return successo(new JSONObject().put("promozioni", lista));
	}

	private JSONObject listaEventi() throws JSONException
	{
		JSONObject lista = new JSONObject();
		for (JSONObject ev : eventi.values())
		{
			if (!inCorso(ev))
				continue;
			JSONObject e = esercenti.get(ev.optString("merchant_id"));
			lista.put(ev.getString("id"), new JSONObject()
					.put("id", ev.getString("id"))
					.put("name", ev.getString("name"))
					.put("dt_inizio", data(ev, "inizio_giorni"))
					.put("dt_fine", data(ev, "fine_giorni"))
					.put("description", ev.optString("description"))
					.put("category_id", e == null ? "" : e.optString("category_id"))
					.put("merchant_name", nome(e))
					.put("nu_ordinamento", ordine(ev))
					.put("fl_new", ev.optBoolean("fl_new")));
		}
		if (lista.length() == 0)
			return avviso("Nessun evento in programma");
		return successo(new JSONObject().put("eventi", lista));
	}

	private JSONObject promozioneOEvento(Map<String, String> p) throws JSONException
	{
		String id = par(p, "item");
		JSONObject o = promozioni.containsKey(id) ? promozioni.get(id) : eventi.get(id);
		if (o == null)
			return avviso("Promozione o evento non trovato");
		return successo(new JSONObject().put("item", new JSONObject().put(id, new JSONObject()
				.put("id", id)
				.put("name", o.getString("name"))
				.put("description", o.optString("description"))
				.put("esercente", o.optString("merchant_id"))
				.put("OBJ", img(o.optString("foto"))))));
	}

	private JSONObject tipiServizio() throws JSONException
	{
		JSONObject lista = new JSONObject();
		for (JSONObject t : tipiServizio.values())
			lista.put(t.getString("id"), new JSONObject()
					.put("id", t.getString("id"))
					.put("name", t.getString("name"))
					.put("ds_servizio", t.optString("ds_servizio"))
					.put("icona", img(t.optString("icona")))
					.put("nu_ordinamento", ordine(t)));
		if (lista.length() == 0)
			return avviso("Nessun servizio disponibile");
		return successo(new JSONObject().put("services", lista));
	}

	private JSONObject listaServizi(Map<String, String> p) throws JSONException
	{
		String tipo = par(p, "id");
		if (!tipiServizio.containsKey(tipo))
			return avviso("Categoria di servizi non trovata");
		JSONObject lista = new JSONObject();
		for (JSONObject s : servizi.values())
			if (s.optString("service_type_id").equals(tipo))
			{
				JSONObject v = new JSONObject().put("id", s.getString("id")).put("name", s.getString("name"));
				for (String k : new String[] {"descrizione", "indirizzo", "cap", "localita", "provincia", "service_type_id"})
					v.put(k, s.optString(k));
				lista.put(s.getString("id"), v.put("nu_ordinamento", ordine(s)));
			}
		if (lista.length() == 0)
			return avviso("Nessun servizio in questa categoria");
		return successo(new JSONObject().put("service", lista));
	}

	private JSONObject dettaglioServizio(Map<String, String> p) throws JSONException
	{
		JSONObject s = servizi.get(par(p, "id"));
		if (s == null)
			return avviso("Servizio non trovato");
		JSONObject v = new JSONObject().put("id", s.getString("id")).put("name", s.getString("name"));
		for (String k : new String[] {"descrizione", "indirizzo", "cap", "localita", "provincia", "info_tariffe",
				"info_aperture", "info_extra", "email", "cellulare", "telefono"})
			v.put(k, s.optString(k));
		v.put("latitudine", coordinata(s, "latitudine")).put("longitudine", coordinata(s, "longitudine"));
		return successo(new JSONObject().put("servizio", v.put("service_type_id", s.optString("service_type_id"))));
	}

	/* ---------------------------------------------------------------- accesso e carta */

	private JSONObject accedi(Map<String, String> p) throws JSONException
	{
		String numero = par(p, "username");
		JSONObject c = carte.get(numero);
		if (c != null && !c.optBoolean("registrata"))
			return errore("La carta non è ancora registrata: registrala prima di accedere");
		if (c == null || !c.optString("pin").equals(par(p, "password")))
			return errore("Numero di carta o PIN errati");
		return successo(new JSONObject().put("SID", apriSessione(numero)).put("CD_CARTA", numero));
	}

	private JSONObject esci(Map<String, String> p) throws JSONException
	{
		if (sessioni.remove(par(p, "SID")) == null)
			return errore(SESSIONE_SCADUTA);
		return avviso("ok");
	}

	private JSONObject movimenti(Map<String, String> p) throws JSONException
	{
		JSONObject c = cartaDellaSessione(p);
		if (c == null)
			return errore(SESSIONE_SCADUTA);
		if (!c.getString("numero").equals(par(p, "card")))
			return errore("La carta indicata non è quella dell'accesso");
		List<JSONObject> voci = recentiPrima(c.optJSONArray("movimenti"));
		switch (par(p, "type"))
		{
			case "":
			case "all":
				break;
			case "lastTen":
				voci = voci.subList(0, Math.min(10, voci.size()));
				break;
			case "lastMonth":
				voci.removeIf(m -> m.optInt("days_ago") > 30);
				break;
			default:
				return errore("Tipo di estratto conto non valido");
		}
		return estratto(c, voci, false);
	}

	private JSONObject buoni(Map<String, String> p) throws JSONException
	{
		JSONObject c = cartaDellaSessione(p);
		if (c == null)
			return errore(SESSIONE_SCADUTA);
		if (!c.getString("numero").equals(par(p, "card")))
			return errore("La carta indicata non è quella dell'accesso");
		return estratto(c, recentiPrima(c.optJSONArray("buoni")), true);
	}

	/** Saldo e voci della carta: il saldo somma tutti i movimenti, non solo le voci mostrate. */
	private JSONObject estratto(JSONObject c, List<JSONObject> voci, boolean buoni) throws JSONException
	{
		int saldo = 0, disponibili = 0, utilizzati = 0;
		for (JSONObject m : recentiPrima(c.optJSONArray("movimenti")))
			saldo += m.optInt("punti") + m.optInt("punti_extra");
		for (JSONObject b : recentiPrima(c.optJSONArray("buoni")))
			if (b.optBoolean("utilizzato"))
				utilizzati++;
			else
				disponibili++;

		JSONArray righe = new JSONArray();
		for (JSONObject m : voci)
		{
			JSONObject r = new JSONObject()
					.put("NU_PUNTI", String.valueOf(m.optInt("punti")))
					.put("NU_PUNTI_EXTRA", String.valueOf(m.optInt("punti_extra")))
					.put("DT_INS", LocalDate.now().minusDays(m.optInt("days_ago")).format(GIORNO));
			if (buoni)
				r.put("DS_CAUSALE", m.optString("causale"));
			JSONObject e = esercenti.get(m.optString("merchant_id"));
			r.put("DS_MERCHANT", e != null ? nome(e) : buoni ? "" : "Circuito");
			righe.put(r);
		}
		JSONObject conto = new JSONObject()
				.put("buoni_sconto_disponibili", String.valueOf(disponibili))
				.put("buoni_utilizzati", String.valueOf(utilizzati))
				.put("saldo_punti", new JSONObject()
						.put("punti", String.valueOf(saldo))
						.put("data", LocalDate.now().format(GIORNO)))
				.put("transactions", righe);
		return successo(new JSONObject().put(c.getString("numero"), conto));
	}

	private JSONObject tessera(Map<String, String> p) throws JSONException
	{
		JSONObject c = cartaDellaSessione(p);
		if (c == null)
			return errore(SESSIONE_SCADUTA);
		String numero = c.getString("numero");
		JSONObject t = dati.getJSONObject("tessera");
		return successo(new JSONObject().put("vic_card", new JSONObject()
				.put("card_data", new JSONObject().put("prefix", c.optString("prefix")))
				.put("barcode", codice(BarcodeFormat.CODE_128, numero, 300, 80, 10))
				.put("qrcode", codice(BarcodeFormat.QR_CODE, numero, 160, 160, 1))
				.put("card", img(t.optString("immagine")))
				.put("card_position", t.getInt("card_position"))
				.put("barcode_position", t.getInt("barcode_position"))
				.put("qrcode_position", t.getInt("qrcode_position"))));
	}

	/* ---------------------------------------------------------------- profilo e registrazione */

	private JSONObject profilo(Map<String, String> p) throws JSONException
	{
		JSONObject c = cartaDellaSessione(p);
		if (c == null)
			return errore(SESSIONE_SCADUTA);
		return successo(new JSONObject()
				.put("user", utente(c))
				.put("province", new JSONObject().put("list", new JSONObject(province.toString()))));
	}

	private JSONObject modificaProfilo(Map<String, String> p) throws JSONException
	{
		JSONObject c = cartaDellaSessione(p);
		if (c == null)
			return errore(SESSIONE_SCADUTA);
		if (!c.getString("numero").equals(par(p, "CD_MEMBER")))
			return errore("La carta indicata non è quella dell'accesso");
		JSONObject profilo = c.getJSONObject("profilo");

		// Un campo non inviato, o di sola lettura, tiene il valore che ha.
		Map<String, String> nuovi = new LinkedHashMap<>();
		for (String sezione : new String[] {"anagrafica", "privacy_list"})
			for (Iterator<String> it = campi.getJSONObject(sezione).keys(); it.hasNext(); )
			{
				String k = it.next();
				JSONObject def = campi.getJSONObject(sezione).getJSONObject(k);
				String postName = def.getString("post_name");
				boolean tieni = def.optBoolean("readonly") || !p.containsKey(postName);
				String v = tieni ? profilo.optString(k) : par(p, postName);
				String sbaglio = controlla(k, v, def);
				if (sbaglio != null)
					return errore(sbaglio);
				nuovi.put(k, v);
			}
		for (Map.Entry<String, String> n : nuovi.entrySet())
		{
			String v = n.getValue();
			if (n.getKey().equals("data_nascita") && !v.isEmpty())
				v = leggiData(v).format(GIORNO);
			else if (n.getKey().equals("provincia") || n.getKey().equals("sesso"))
				v = v.toUpperCase(Locale.ROOT);
			profilo.put(n.getKey(), v);
		}
		return successo(new JSONObject().put("user", utente(c)).put("msg_utente", "Profilo aggiornato"));
	}

	private JSONObject recuperaPin(Map<String, String> p) throws JSONException
	{
		String numero = par(p, "CD_MEMBER");
		if (numero.isEmpty())
			return errore("Indicare il numero della carta");
		JSONObject c = carte.get(numero);
		if (c == null)
			return errore("Carta " + numero + " non riconosciuta");
		if (!c.optBoolean("registrata"))
			return errore("La carta non è ancora registrata: registrala per ricevere il PIN");
		String email = c.getJSONObject("profilo").optString("ds_email");
		if (email.isEmpty())
			return errore("Nessun indirizzo e-mail per questa carta: contatta l'assistenza");
		spedisciPin(numero, email, c.getString("pin"));
		return avviso("Il PIN della carta è stato inviato all'indirizzo " + email);
	}

	private JSONObject campiRegistrazione() throws JSONException
	{
		JSONObject carta = campi.getJSONObject("cd_carta");
		JSONObject anagrafica = new JSONObject();
		JSONArray chiavi = campi.getJSONArray("registrazione");
		for (int i = 0; i < chiavi.length(); i++)
		{
			JSONObject def = campi.getJSONObject("anagrafica").getJSONObject(chiavi.getString(i));
			anagrafica.put(chiavi.getString(i), new JSONObject()
					.put("label", def.getString("label"))
					.put("obbligatorio", def.getBoolean("obbligatorio"))
					.put("post_name", def.getString("post_name")));
		}
		return successo(new JSONObject().put("user", new JSONObject()
				.put("cd_carta", new JSONObject()
						.put("label", carta.getString("label"))
						.put("obbligatorio", carta.getBoolean("obbligatorio"))
						.put("post_name", carta.getString("post_name")))
				.put("anagrafica", anagrafica)));
	}

	private JSONObject registra(Map<String, String> p, boolean post) throws JSONException
	{
		if (!post)
			return errore("La registrazione va inviata con un modulo (POST)");
		String numero = par(p, campi.getJSONObject("cd_carta").getString("post_name"));
		if (numero.isEmpty())
			return errore("Il campo " + campi.getJSONObject("cd_carta").getString("label") + " è obbligatorio");
		JSONObject c = carte.get(numero);
		if (c == null)
			return errore("Carta " + numero + " non riconosciuta");
		if (c.optBoolean("registrata"))
			return errore("La carta è già registrata: accedi con il tuo PIN o chiedi di recuperarlo");

		JSONObject profilo = new JSONObject();
		for (String sezione : new String[] {"anagrafica", "privacy_list"})
			for (Iterator<String> it = campi.getJSONObject(sezione).keys(); it.hasNext(); )
				profilo.put(it.next(), "");
		JSONArray chiavi = campi.getJSONArray("registrazione");
		for (int i = 0; i < chiavi.length(); i++)
		{
			String k = chiavi.getString(i);
			JSONObject def = campi.getJSONObject("anagrafica").getJSONObject(k);
			String v = par(p, def.getString("post_name"));
			String sbaglio = controlla(k, v, def);
			if (sbaglio != null)
				return errore(sbaglio);
			profilo.put(k, v);
		}
		String pin = String.format("%04d", caso.nextInt(10000));
		c.put("profilo", profilo).put("pin", pin).put("registrata", true);
		String email = profilo.getString("ds_email");
		spedisciPin(numero, email, pin);
		return successo(new JSONObject()
				.put("SID", apriSessione(numero))
				.put("CD_CARTA", numero)
				.put("msg_utente", "Registrazione completata: il PIN della carta è stato inviato all'indirizzo " + email));
	}

	/** Il profilo della carta nella forma di get_profile. */
	private JSONObject utente(JSONObject c) throws JSONException
	{
		JSONObject profilo = c.getJSONObject("profilo");
		JSONObject u = new JSONObject();
		for (String sezione : new String[] {"anagrafica", "privacy_list"})
		{
			JSONObject voci = new JSONObject();
			for (Iterator<String> it = campi.getJSONObject(sezione).keys(); it.hasNext(); )
			{
				String k = it.next();
				JSONObject def = campi.getJSONObject(sezione).getJSONObject(k);
				String v = profilo.optString(k);
				if (k.equals("data_nascita") && !v.isEmpty())
					v = leggiData(v).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " 12:00:00";
				JSONObject a = new JSONObject()
						.put("label", def.getString("label"))
						.put("obbligatorio", def.getBoolean("obbligatorio"))
						.put("readonly", def.getBoolean("readonly"))
						.put("post_name", def.getString("post_name"))
						.put("value", v)
						.put("text", def.optString("text"));
				if (sezione.equals("privacy_list"))
					a.put("options", new JSONObject().put("Accetto", campi.getString("si")).put("Non Accetto", campi.getString("no")));
				voci.put(k, a);
			}
			u.put(sezione, voci);
		}
		return u;
	}

	/** Il messaggio d'errore per il valore v del campo k, o null se il valore va bene. */
	private String controlla(String k, String v, JSONObject def) throws JSONException
	{
		String campo = "Il campo " + def.getString("label");
		if (v.isEmpty())
			return def.optBoolean("obbligatorio") ? campo + " è obbligatorio" : null;
		switch (k)
		{
			case "cap":
				return v.matches("[0-9]{5}") ? null : campo + " deve avere cinque cifre";
			case "provincia":
				return province.has(v.toUpperCase(Locale.ROOT)) ? null : campo + " non è valido";
			case "ds_email":
				return v.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}") ? null : campo + " non è valido";
			case "cellulare":
				return v.matches("\\+?[0-9 ./-]{6,20}") ? null : campo + " non è valido";
			case "sesso":
				return v.equalsIgnoreCase("M") || v.equalsIgnoreCase("F") ? null : campo + " non è valido";
			case "data_nascita":
				LocalDate d = leggiData(v);
				return d != null && d.getYear() >= 1900 && d.isBefore(LocalDate.now()) ? null : campo + " non è valido";
			default:
				if (!campi.getJSONObject("privacy_list").has(k))
					return null;
				// consensi: solo il valore di «Accetto» o di «Non Accetto»; il regolamento va accettato
				if (k.equals("regolamento") && !v.equals(campi.getString("si")))
					return campo + " deve essere accettato";
				return v.equals(campi.getString("si")) || v.equals(campi.getString("no")) ? null : campo + " non è valido";
		}
	}

	/** Le e-mail «spedite» finora (il PIN di ogni carta), dalla più vecchia. */
	synchronized List<String> postaInUscita()
	{
		return new ArrayList<>(postaInUscita);
	}

	private void spedisciPin(String numero, String email, String pin)
	{
		// Nothing is mailed: the letter is only kept in memory for postaInUscita and printed, even
		// though the replies tell the user the PIN was sent.
		String lettera = "a " + email + ": il PIN della carta " + numero + " è " + pin;
		postaInUscita.add(lettera);
		System.out.println("[posta in uscita] " + lettera);
	}

	private String apriSessione(String numero)
	{
		byte[] b = new byte[16];
		caso.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b)
			sid.append(String.format("%02x", x));
		sessioni.put(sid.toString(), numero);
		return sid.toString();
	}

	private JSONObject cartaDellaSessione(Map<String, String> p)
	{
		String numero = sessioni.get(par(p, "SID"));
		return numero == null ? null : carte.get(numero);
	}

	/* ---------------------------------------------------------------- aiuti */

	private static JSONObject successo(JSONObject contenuto) throws JSONException
	{
		return new JSONObject().put("success", contenuto);
	}

	/** Risposta per le liste e le schede: un messaggio per l'utente dentro success. */
	private static JSONObject avviso(String messaggio) throws JSONException
	{
		return successo(new JSONObject().put("msg_utente", messaggio));
	}

	private static JSONObject errore(String messaggio) throws JSONException
	{
		return new JSONObject().put("error", new JSONObject().put("user_message", messaggio));
	}

	private static String par(Map<String, String> p, String k)
	{
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	private static boolean vero(String v)
	{
		return v != null && (v.equalsIgnoreCase("on") || v.equalsIgnoreCase("true") || v.equals("1"));
	}

	private static String ordine(JSONObject o)
	{
		return String.valueOf(o.optInt("nu_ordinamento"));
	}

	private static Object coordinata(JSONObject o, String k) throws JSONException
	{
		return o.isNull(k) ? JSONObject.NULL : (Object) o.getDouble(k);
	}

	private static String nome(JSONObject esercente)
	{
		return esercente == null ? "" : esercente.optString("name");
	}

	/** Una data data come giorni da oggi (negativi nel passato), "" se manca. */
	private static String data(JSONObject o, String k)
	{
		return o.has(k) ? LocalDate.now().plusDays(o.optInt(k)).format(GIORNO) : "";
	}

	private static boolean inCorso(JSONObject o)
	{
		return !o.has("fine_giorni") || o.optInt("fine_giorni") >= 0;
	}

	private static List<JSONObject> recentiPrima(JSONArray a)
	{
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		l.sort(Comparator.comparingInt(m -> m.optInt("days_ago")));
		return l;
	}

	/** Ricerca senza badare a maiuscole e accenti; un testo vuoto trova tutto. */
	private static boolean contiene(String cercato, String... testi)
	{
		String c = piega(cercato);
		for (String t : testi)
			if (piega(t).contains(c))
				return true;
		return false;
	}

	private static String piega(String s)
	{
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	private static LocalDate leggiData(String v)
	{
		String giorno = v.trim().split("[ T]")[0];
		for (String f : FORMATI_DATA)
			try
			{
				return LocalDate.parse(giorno, DateTimeFormatter.ofPattern(f).withResolverStyle(ResolverStyle.STRICT));
			}
			catch (DateTimeParseException e)
			{
				// si prova il formato seguente
			}
		return null;
	}

	private String img(String file)
	{
		if (file.isEmpty())
			return "";
		return immagini.computeIfAbsent(file, f ->
		{
			try (InputStream in = Circuit.class.getResourceAsStream("/stubserver/img/" + f))
			{
				if (in == null)
				{
					System.err.println("Immagine mancante: " + f);
					return "";
				}
				return Base64.getEncoder().encodeToString(in.readAllBytes());
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		});
	}

	/** Codice a barre o QR del testo, come PNG in Base64. */
	private static String codice(BarcodeFormat formato, String testo, int larghezza, int altezza, int margine)
	{
		try
		{
			BitMatrix m = new MultiFormatWriter().encode(testo, formato, larghezza, altezza,
					Map.of(EncodeHintType.MARGIN, margine));
			BufferedImage im = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					im.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(im, "png", out);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		}
		catch (WriterException | IOException e)
		{
			throw new IllegalStateException("Codice non disegnabile per " + testo, e);
		}
	}
}
