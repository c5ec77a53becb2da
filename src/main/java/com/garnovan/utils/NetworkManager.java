/*
 * Performs blocking HTTP requests and returns the response bodies as strings. getJSON and post
 * both pass the URL through escape, open a connection and hand it to read. read applies the
 * timeouts, rejects any status other than 200 and decodes the body as UTF-8. Any exception is
 * logged and becomes null, so a caller cannot tell a network failure from a bad status. Android
 * forbids network calls on the main thread, so callers run these in background tasks.
 */
package com.garnovan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Chiamate HTTP al server del circuito. Le risposte sono testi UTF-8; ogni errore di rete o di
 * protocollo restituisce null.
 */
public class NetworkManager {
	private static final String TAG = "NetworkManager";
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network the info is null, so this returns false rather than throwing.
		return ni != null && ni.isConnected();
	}

	public static String getJSON(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			return read(conn);
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
			return null;
		}
	}

	public static String post(String url, HashMap<String, String> values) {
		try {
			StringBuilder body = new StringBuilder();
			// Entries are joined with & in HashMap iteration order, which is not fixed. A null
			// value is sent as an empty string, so {a=null} becomes "a=".
			for (Map.Entry<String, String> v : values.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(v.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(v.getValue() == null ? "" : v.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			return read(conn);
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
			return null;
		}
	}

	/**
	 * Disconnects in finally so the connection is released on every path, including the early null
	 * for a status other than 200.
	 */
	private static String read(HttpURLConnection conn) throws Exception {
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Reads 4 KB chunks until read returns -1 (or 0). The bytes are collected first and
			// decoded once, so a multibyte UTF-8 character split across two chunks stays intact.
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Codifica (UTF-8) gli spazi e i caratteri non ASCII rimasti nell'URL, perche' la richiesta
	 * sia valida. I parametri gia' codificati dai task restano come sono.
	 */
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			// Masking with 0xff turns the signed byte into 0–255, so every non-ASCII byte lands at
			// 0x80 or above.
			int c = b & 0xff;
			if (c <= ' ' || c >= 0x7f || c == '"' || c == '<' || c == '>' || c == '\\' || c == '^' || c == '`'
					|| c == '{' || c == '|' || c == '}') {
				// A space becomes %20, and è, whose UTF-8 bytes are C3 A8, becomes %C3%A8. The %
				// sign is not in the escaped set, so parameters the tasks have already encoded
				// pass through unchanged.
				sb.append(String.format("%%%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
