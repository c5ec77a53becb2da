/*
 * Runs the app's start under Robolectric against the circuit's server replacement and checks what
 * the home screen ends up showing. Each test starts the app through home() or Host.launch(). It
 * then inspects the dialog on screen, the activity and its body fragment, the tile backgrounds and
 * the intents that Host keeps in external. The helpers home, body, title, view, click, server,
 * serverReplies and dialogText come from AppTestBase. The third test stops the server before
 * launching, so both requests made at start fail.
 */
package com.garnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.garnetec.garnovan_cernusco.R;
import com.garnovan.activities.HomeFrg;
import com.garnovan.oggetti.GarnoVanApplication;

import org.junit.Test;

import host.Host;

public class StartTest extends AppTestBase {
	/**
	 * The home screen's four tiles, whose backgrounds become BitmapDrawable once the server's
	 * startup images have loaded.
	 */
	private static final int[] TILES = {R.id.home_goto_eser_btn, R.id.home_goto_promo_btn, R.id.home_goto_eventi_btn,
			R.id.home_goto_servizi_btn};

	@Test
	public void splashRegistersTheDeviceAndLoadsHomeWithTheServersImages() throws Exception {
		home();
		assertNull(Host.dialog());
		assertTrue(body() instanceof HomeFrg);
		assertEquals("ViC Cernusco", title());
		for (int tile : TILES) {
			assertTrue(view(tile).getBackground() instanceof BitmapDrawable);
		}
		// A non-empty id shows that the device registration finished during the splash.
		assertFalse(GarnoVanApplication.getInstance().getRegistrationId(Host.activity()).isEmpty());

		click(R.id.adView);
		// The banner click leaves the app, so Host records its intent in external instead of
		// starting an activity.
		Intent browser = Host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The expected link is read from the server's own reply to the same startup request, so
		// the test follows whatever data the server holds.
		assertEquals(server("action=category_list&startup=on").getJSONObject("success").getJSONObject("banner").getString("link"),
				browser.getDataString());
	}

	@Test
	public void aStartupReplyWithoutBannerAndImagesStillStoresTheCategories() throws Exception {
		// The reply carries categories only, with no banner and no home images, and the start must
		// still complete without an error dialog.
		serverReplies("{\"success\":{\"categories\":{\"1\":{\"id\":\"1\",\"name\":\"Bar\",\"extended_name\":\"Bar e caffè\","
				+ "\"logo\":\"\",\"marker\":\"\",\"nu_ordinamento\":\"1\"}}}}");
		home();
		assertNull(Host.dialog());
		assertTrue(body() instanceof HomeFrg);
		assertEquals("Bar", GarnoVanApplication.getInstance().getCategorieE().get(0).getName());
	}

	@Test
	public void withTheServerDownTheStartShowsTheConnectionErrorAndGoesHomeAfterOk() {
		server.stop();
		Host.launch();
		String error = Host.activity().getString(R.string.errore_connessione);
		// the device's registration, then the startup load
		for (int i = 0; i < 2; i++) {
			assertEquals("SplashScreen", Host.activity().getClass().getSimpleName());
			assertEquals(error, dialogText());
			// Each OK dismisses one connection error, and the splash goes on to its next step;
			// after the second one the app reaches MainActivity.
			Host.press("OK");
		}
		assertEquals("MainActivity", Host.activity().getClass().getSimpleName());
		assertTrue(body() instanceof HomeFrg);
		// With no startup reply, the first tile never receives an image from the server.
		assertFalse(view(R.id.home_goto_eser_btn).getBackground() instanceof BitmapDrawable);
	}
}
