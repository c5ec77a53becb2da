// Sostituto del server REST del circuito, per far girare qui l'app: il lato HTTP, solo su loopback.
// Ogni chiamata è GET <base>?action=NOME&... (la registrazione è un POST di modulo) e risponde JSON.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CircuitServer
{
	private final Circuit circuito;
	private final HttpServer server;
	private final ExecutorService esecutore;

	private CircuitServer(int porta) throws IOException, JSONException
	{
		circuito = new Circuit();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		esecutore = Executors.newFixedThreadPool(4);
		server.setExecutor(esecutore);
		server.createContext("/", this::gestisci);
		server.start();
	}

	/** Avvia il server sulla porta data (0 = una porta libera qualsiasi). */
	public static CircuitServer start(int port)
	{
		try
		{
			return new CircuitServer(port);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException("circuit-data.json non valido", e);
		}
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
		esecutore.shutdownNow();
	}

	/** Le e-mail che il server ha «spedito» (PIN inviati), dalla più vecchia. */
	public List<String> getOutbox()
	{
		return circuito.postaInUscita();
	}

	public static void main(String[] args)
	{
		URI indirizzo = URI.create(System.getProperty("garnovan.server"));
		int porta = indirizzo.getPort() >= 0 ? indirizzo.getPort() : "https".equals(indirizzo.getScheme()) ? 443 : 80;
		CircuitServer s = start(porta);
		System.out.println("Server del circuito in ascolto su http://" + InetAddress.getLoopbackAddress().getHostAddress()
				+ ":" + s.getPort() + "/ (per " + indirizzo + ")");
	}

	private void gestisci(HttpExchange scambio) throws IOException
	{
		int stato = 200;
		JSONObject risposta;
		try
		{
			boolean post = scambio.getRequestMethod().equals("POST");
			Map<String, String> p = new LinkedHashMap<>();
			leggiCampi(scambio.getRequestURI().getRawQuery(), p);
			if (post)
				leggiCampi(new String(scambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			risposta = circuito.esegui(p, post);
		}
		catch (IllegalArgumentException e)
		{
			stato = 400;
			risposta = errore("Richiesta non valida: parametri codificati male");
		}
		catch (JSONException | RuntimeException e)
		{
			e.printStackTrace();
			stato = 500;
			risposta = errore("Errore interno del server");
		}
		rispondi(scambio, stato, risposta);
	}

	private static void rispondi(HttpExchange scambio, int stato, JSONObject risposta) throws IOException
	{
		byte[] b = risposta.toString().getBytes(StandardCharsets.UTF_8);
		scambio.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		scambio.sendResponseHeaders(stato, b.length);
		try (OutputStream out = scambio.getResponseBody())
		{
			out.write(b);
		}
	}

	private static JSONObject errore(String messaggio)
	{
		try
		{
			return new JSONObject().put("error", new JSONObject().put("user_message", messaggio));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Legge nome=valore&... (valori codificati in UTF-8, '+' è uno spazio); l'ultimo valore vince. */
	private static void leggiCampi(String testo, Map<String, String> p)
	{
		if (testo == null || testo.isEmpty())
			return;
		for (String coppia : testo.split("&"))
		{
			if (coppia.isEmpty())
				continue;
			int uguale = coppia.indexOf('=');
			String nome = uguale < 0 ? coppia : coppia.substring(0, uguale);
			String valore = uguale < 0 ? "" : coppia.substring(uguale + 1);
			p.put(URLDecoder.decode(nome, StandardCharsets.UTF_8), URLDecoder.decode(valore, StandardCharsets.UTF_8));
		}
	}
}
