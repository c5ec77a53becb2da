package com.garnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetec.garnovan_cernusco.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import host.Host;
import stubserver.CircuitServer;

/**
 * Runs the app from its launcher activity against a fresh server replacement for each test, and
 * works its screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * These are the credentials of a card the tests expect the server to know, plus a second card
	 * number used to register a new member.
	 */
	protected static final String CARD = "10234567", PIN = "4821", NEW_CARD = "10234590";
	/**
	 * Static, so each test after the first starts its server on the port the previous test's
	 * server reported.
	 */
	private static int port;
	protected static CircuitServer server;
	private static HttpServer fixed;

	@Before
	public void startServer() {
		server = CircuitServer.start(port);
		port = server.getPort();
		// Set before any test launches the app, so home() must run after this @Before.
		System.setProperty("garnovan.server", "http://localhost:" + port + "/rest");
	}

	@After
	public void stopServer() {
		server.stop();
		// Only set after serverReplies has been called; it is cleared so the next test does not
		// stop it twice.
		if (fixed != null) {
			fixed.stop(0);
			fixed = null;
		}
	}

	/** From now on the server answers every call with this reply, as one that leaves parts out. */
	protected void serverReplies(String reply) throws IOException {
		// Stops both servers first so the port is free and the fixed server can bind the same
		// address the app was given.
		stopServer();
		fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// The context "/" catches every path and query, so every call from the app gets this same
		// body with status 200.
		fixed.createContext("/", x -> {
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			// The length is in UTF-8 bytes, not characters, so replies with accented letters still
			// match their Content-Length.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		fixed.start();
	}

	/** The app started from its launcher, on its home screen. */
	protected Activity home() {
		Host.launch();
		assertEquals("MainActivity", Host.activity().getClass().getSimpleName());
		return Host.activity();
	}

	/**
	 * The return type is inferred at the call site. An id that is missing from the current
	 * activity fails the test here instead of giving a NullPointerException later.
	 */
	protected static <T extends View> T view(int id) {
		T v = Host.activity().findViewById(id);
		assertNotNull("no view " + id, v);
		return v;
	}

	protected static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected static void click(int id) {
		view(id).performClick();
		// Runs pending work after the click, so the next screen or dialog is in place before the
		// caller asserts.
		Host.settle();
	}

	/** The fragment shown in the body. */
	protected static Fragment body() {
		// The screen body is the fragment in R.id.content_frame, whatever the back stack holds.
		return ((AppCompatActivity) Host.activity()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected static String title() {
		return ((AppCompatActivity) Host.activity()).getSupportActionBar().getTitle().toString();
	}

	/**
	 * Reads the adapter rather than the child views, so rows that are not laid out on screen are
	 * included too.
	 */
	protected static List<Object> items(int listId) {
		ListAdapter a = ((ListView) view(listId)).getAdapter();
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			l.add(a.getItem(i));
		}
		return l;
	}

	/** Taps the row of this list at position i. */
	protected static void tapRow(int listId, int i) {
		ListView list = view(listId);
		// The row view is built fresh from the adapter, so tapping works even for a position that
		// has no on-screen child.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		Host.settle();
	}

	/** Taps the drawer's entry with this text. */
	protected static void menu(String entry) {
		// indexOf compares with equals, so the entry must match the adapter item exactly; -1 fails
		// the assertion.
		int i = items(R.id.menu_list).indexOf(entry);
		assertEquals(entry + " not in the drawer", true, i >= 0);
		tapRow(R.id.menu_list, i);
	}

	protected static String dialogText() {
		return ((TextView) Host.dialog().findViewById(R.id.dlg_message)).getText().toString();
	}

	/** Asks the server directly, as a second client would. */
	protected static JSONObject server(String query) throws Exception {
		// Bypasses the app entirely and goes to the same port, so it reflects whatever the server
		// currently holds.
		try (InputStream in = new URL("http://localhost:" + port + "/rest?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
