/*
 * Tests for the parts of the app that need no login: drawer navigation and the back stack, the
 * info texts, merchants, promotions, events, services and the maps. They also cover server
 * failures, incomplete replies and activity recreation. Helpers open screens through the drawer or
 * search. Map markers are read as the text children of the map fragment's first view. Expected
 * values often come from querying the server directly rather than from constants.
 */
package com.garnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetec.garnovan_cernusco.R;
import com.garnovan.activities.CircuitoVicFrg;
import com.garnovan.activities.CittaFrg;
import com.garnovan.activities.EsercentiFrg;
import com.garnovan.activities.EventiFrg;
import com.garnovan.activities.HomeFrg;
import com.garnovan.activities.MappaFrg;
import com.garnovan.activities.NegozioFrg;
import com.garnovan.activities.PromoFrg;
import com.garnovan.activities.RicercaEsercentiFrg;
import com.garnovan.activities.RicercaServiziFrg;
import com.garnovan.activities.SchedaEventoFrg;
import com.garnovan.activities.SchedaPromoFrg;
import com.garnovan.activities.ServiziFrg;
import com.garnovan.activities.ServizioFrg;
import com.garnovan.oggetti.Categoria;
import com.garnovan.oggetti.Esercente;
import com.garnovan.oggetti.Evento;
import com.garnovan.oggetti.Promozione;
import com.garnovan.oggetti.Servizio;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import host.Host;

public class PublicAreaTest extends AppTestBase {
	/**
	 * The action bar title on the home screen; each section appends " - " and its name.
	 */
	private static final String TITLE = "ViC Cernusco";

	@Test
	public void drawerEntriesOpenTheirScreensTitlesFollowAndBackWalksTheStack() {
		home();
		assertEquals(List.of("AREA RISERVATA", "REGISTRA LA VIC CARD", "ACCEDI ALLA TUA CARD ViC", "HOME", "NEGOZI",
				"PROMOZIONI", "EVENTI, ARTE E CULTURA", "SERVIZI", "VALOREinCOMUNE", "RICHIEDI LA CARD",
				"COME OTTENERE I PUNTI", "COME USARE I BUONI SCONTO", "ASSISTENZA CLIENTI", "MAPPA DELLA CITTÀ", "CHI SIAMO",
				"NOTE LEGALI"), items(R.id.menu_list));
		assertTrue(mapIcon());
		menu("NEGOZI");
		assertTrue(body() instanceof RicercaEsercentiFrg);
		assertEquals(TITLE + " - Negozi", title());
		actionMap();
		assertTrue(body() instanceof MappaFrg);
		assertFalse(mapIcon());
		// Settled because popping the back stack changes the body asynchronously.
		Host.activity().onBackPressed();
		Host.settle();
		assertTrue(body() instanceof RicercaEsercentiFrg);
		assertTrue(mapIcon());
		menu("SERVIZI");
		assertEquals(TITLE + " - Servizi", title());
		Host.activity().onBackPressed();
		Host.settle();
		assertEquals(TITLE + " - Negozi", title());
		Host.activity().onBackPressed();
		Host.settle();
		assertTrue(body() instanceof HomeFrg);
		assertEquals(TITLE, title());

		// No settle here: the exit question is read right after the back press.
		Host.activity().onBackPressed();
		assertEquals("Vuoi uscire dall'applicazione?", dialogText());
		Host.press("ANNULLA");
		assertNotNull(Host.activity());
		Host.activity().onBackPressed();
		Host.press("OK");
		assertNull(Host.activity());
	}

	@Test
	public void eachInfoEntryShowsItsOwnServerText() throws Exception {
		home();
		String[][] entries = {{"VALOREinCOMUNE", "VALORE_IN_COMUNE"}, {"RICHIEDI LA CARD", "RICHIEDI_CARD"},
				{"COME OTTENERE I PUNTI", "PUNTI"}, {"COME USARE I BUONI SCONTO", "BUONI_SCONTO"},
				{"ASSISTENZA CLIENTI", "ASSISTENZA"}, {"CHI SIAMO", "CHI_SIAMO"}, {"NOTE LEGALI", "NOTE_LEGALI"}};
		for (String[] e : entries) {
			menu(e[0]);
			assertTrue(body() instanceof CircuitoVicFrg);
			String expected = server("action=text_menu&text=" + e[1]).getJSONObject("success").getJSONObject("testi")
					.getJSONObject(e[1]).getString("ds_testo");
			assertEquals(expected, text(R.id.text));
		}
	}

	@Test
	public void theCityMapEntryShowsTheMapImage() {
		home();
		menu("MAPPA DELLA CITTÀ");
		assertTrue(body() instanceof CittaFrg);
		assertNotNull(((ImageView) view(R.id.citta_map)).getDrawable());
	}

	@Test
	public void merchantsByCategoryAndByTextSearch() {
		home();
		click(R.id.home_goto_eser_btn);
		List<Object> categories = items(R.id.categ_list);
		assertEquals(List.of("Bar", "Alimentari", "Casa e benessere", "Moda"), names(categories));
		View row = ((ListView) view(R.id.categ_list)).getAdapter().getView(0, null, view(R.id.categ_list));
		// The category row's logo is rendered from data the app was given, so it is a
		// BitmapDrawable, not a resource placeholder.
		assertTrue(((ImageView) row.findViewById(R.id.logo_categoria)).getDrawable() instanceof BitmapDrawable);

		tapRow(R.id.categ_list, 0);
		assertTrue(body() instanceof EsercentiFrg);
		assertEquals(List.of("Caffè Centrale", "Pasticceria Dolcè"), names(items(R.id.lista_esercenti)));
		ListView list = view(R.id.lista_esercenti);
		View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, first.findViewById(R.id.list_new).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.list_new).getVisibility());
		assertTrue(((TextView) first.findViewById(R.id.tel_eser)).getText().toString().startsWith("Cell: "));

		Host.activity().onBackPressed();
		Host.settle();
		search("caffè");
		assertEquals(List.of("Caffè Centrale", "Pasticceria Dolcè"), names(items(R.id.lista_esercenti)));
		Host.activity().onBackPressed();
		Host.settle();
		search("");
		assertEquals(6, items(R.id.lista_esercenti).size());
		Host.activity().onBackPressed();
		Host.settle();
		search("ferramenta");
		// With no matches the search screen stays in place and only a dialog is shown.
		assertTrue(body() instanceof RicercaEsercentiFrg);
		assertTrue(dialogText().length() > 0);
		Host.press("OK");
		search("Pane & Più");
		assertEquals(List.of("Forneria Pane & Più"), names(items(R.id.lista_esercenti)));
	}

	@Test
	public void merchantDetailShowsItsDataPagersMarkerAndDirections() {
		openMerchant("caffè", 0);
		assertEquals("Caffè Centrale", text(R.id.nome_eser));
		Esercente e = ((com.garnovan.oggetti.GarnoVanApplication) RuntimeEnvironment.getApplication()).getCurrentEser();
		assertEquals(e.getDescrizioneL(), text(R.id.descrz_eser));
		assertTrue(text(R.id.indir_eser).startsWith(e.getIndirizzo() + " - "));
		assertEquals(e.getEmail(), text(R.id.mail_eser));
		assertTrue(((ImageView) view(R.id.logo_categoria)).getDrawable() instanceof BitmapDrawable);
		ViewPager foto = view(R.id.foto_pager), promo = view(R.id.promo_pager);
		assertEquals(3, foto.getAdapter().getCount());
		assertEquals(2, promo.getAdapter().getCount());
		// the pager is as tall as its pages, with no layout pass but the app's own
		assertTrue(promo.getHeight() > 0);
		for (int i = 0; i < promo.getChildCount(); i++) {
			assertEquals(promo.getHeight(), promo.getChildAt(i).getHeight());
		}
		// After 8.1 seconds of run time both pagers must have moved from page 0 to page 1.
		Host.run(8100);
		assertEquals(1, foto.getCurrentItem());
		assertEquals(1, promo.getCurrentItem());
		assertEquals(List.of("Caffè Centrale"), markers(body()));

		LocationManager lm = (LocationManager) Host.activity().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off the dialog tagged gps_dlg_frg_1 opens; with GPS on but no maps package, the
		// one tagged gps_dlg_frg_2 does.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(R.id.btn_directions);
		assertNotNull(fragment("gps_dlg_frg_1"));
		Host.dialog().dismiss();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(R.id.btn_directions);
		assertNotNull(fragment("gps_dlg_frg_2"));
		Host.dialog().dismiss();
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(Host.activity().getPackageManager()).installPackage(maps);
		click(R.id.btn_directions);
		// The directions intent leaves the app, so the last one Host recorded is taken; its URL
		// carries the merchant's latitude and longitude.
		Intent directions = Host.external.get(Host.external.size() - 1);
		assertEquals("http://maps.google.com/maps?daddr=" + e.getLatitudine() + "," + e.getLongitudine() + "&mode=driving",
				directions.getDataString());

		// a user's tap on the promotion's page opens its detail
		promo.requestRectangleOnScreen(new Rect(0, 0, promo.getWidth(), promo.getHeight()), true);
		Host.settle();
		// The pager's position in the window plus half its size gives its centre. A DOWN and an UP
		// at that point 50 ms apart make one tap on the current promo page.
		int[] at = new int[2];
		promo.getLocationInWindow(at);
		View window = Host.activity().getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		float x = at[0] + promo.getWidth() / 2f, y = at[1] + promo.getHeight() / 2f;
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();
		assertTrue(body() instanceof SchedaPromoFrg);
	}

	@Test
	public void detailsHideWhatTheServerDoesNotSend() {
		openMerchant("pane", 1);
		assertEquals("Forneria Pane & Più", text(R.id.nome_eser));
		assertEquals(View.GONE, view(R.id.box_foto).getVisibility());
		assertEquals(View.GONE, view(R.id.box_promo).getVisibility());
		assertEquals("Nessuna promozione per questo esercente",
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertTrue(markers(body()).isEmpty());

		menu("PROMOZIONI");
		List<Object> promos = items(R.id.lista_promozioni);
		// The row is found by name, since its position in the sorted list is not fixed here.
		for (int i = 0; i < promos.size(); i++) {
			if (((Promozione) promos.get(i)).getName().equals("Aperitivo in gastronomia")) {
				tapRow(R.id.lista_promozioni, i);
			}
		}
		assertEquals("Aperitivo in gastronomia", text(R.id.nome_promo));
		assertEquals(View.GONE, view(R.id.box_foto).getVisibility());
		assertEquals(View.GONE, view(R.id.div_box_foto).getVisibility());
	}

	@Test
	public void merchantsMapShowsAMarkerForEachLocatedMerchantAndTheTappedOnesBox() {
		home();
		actionMap();
		List<String> markers = markers(body());
		assertEquals(5, markers.size());
		assertFalse(markers.contains("Forneria Pane & Più"));
		View box = view(R.id.selected_marker_data);
		assertEquals(View.GONE, box.getVisibility());
		markerView(body(), "Boutique Eleganza").performClick();
		Host.settle();
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.selected_marker_map_opts).getVisibility());
		assertEquals("Boutique Eleganza", text(R.id.nome_eser));
		mapView(body()).performClick();
		Host.settle();
		assertEquals(View.GONE, box.getVisibility());
		markerView(body(), "Boutique Eleganza").performClick();
		click(R.id.selected_marker_data);
		assertTrue(body() instanceof NegozioFrg);
		assertEquals("Boutique Eleganza", text(R.id.nome_eser));
	}

	@Test
	public void promotionsSortedSearchedAndOpenedUpToTheirMerchant() {
		home();
		click(R.id.home_goto_promo_btn);
		assertTrue(body() instanceof PromoFrg);
		assertEquals(TITLE + " - Promozioni", title());
		List<Object> promos = items(R.id.lista_promozioni);
		assertEquals("Torta della settimana -20%", ((Promozione) promos.get(0)).getName());
		assertEquals("Colazione completa a 3 €", ((Promozione) promos.get(1)).getName());
		ListView list = view(R.id.lista_promozioni);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Dal: " + ((Promozione) promos.get(1)).getDataI() + " Al: " + ((Promozione) promos.get(1)).getDataF(),
				((TextView) row.findViewById(R.id.durata_promo)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_new).getVisibility());

		((TextView) view(R.id.promo_search_edt)).setText("20%");
		click(R.id.promo_search_btn);
		assertEquals(1, items(R.id.lista_promozioni).size());
		tapRow(R.id.lista_promozioni, 0);
		assertTrue(body() instanceof SchedaPromoFrg);
		assertEquals("Torta della settimana -20%", text(R.id.nome_promo));
		assertEquals("Pasticceria Dolcè", text(R.id.esercente));
		assertTrue(text(R.id.data_promo).startsWith("Dal "));
		assertTrue(text(R.id.descrz_promo).length() > 0);
		assertTrue(((ImageView) view(R.id.promo_foto)).getDrawable() instanceof BitmapDrawable);
		click(R.id.box_header_promo);
		assertTrue(body() instanceof NegozioFrg);
		assertEquals("Pasticceria Dolcè", text(R.id.nome_eser));
	}

	@Test
	public void eventsListDetailAndMerchant() {
		home();
		click(R.id.home_goto_eventi_btn);
		assertTrue(body() instanceof EventiFrg);
		assertEquals(TITLE + " - Eventi", title());
		List<Object> events = items(R.id.lista_eventi);
		assertEquals(3, events.size());
		tapRow(R.id.lista_eventi, 0);
		assertTrue(body() instanceof SchedaEventoFrg);
		assertEquals(((Evento) events.get(0)).getName(), text(R.id.nome_ev));
		assertTrue(text(R.id.descrz_ev).length() > 0);
		String merchant = text(R.id.esercente_ev);
		click(R.id.box_dett_ev);
		assertTrue(body() instanceof NegozioFrg);
		assertEquals(merchant, text(R.id.nome_eser));
	}

	@Test
	public void servicesByTypeAndServiceDetail() {
		home();
		click(R.id.home_goto_servizi_btn);
		assertTrue(body() instanceof RicercaServiziFrg);
		assertEquals(List.of("Farmacie", "Trasporti", "Uffici pubblici"), names(items(R.id.categ_list)));
		tapRow(R.id.categ_list, 1);
		assertTrue(body() instanceof ServiziFrg);
		List<Object> services = items(R.id.lista_servizi);
		assertEquals(2, services.size());
		tapRow(R.id.lista_servizi, 0);
		assertTrue(body() instanceof ServizioFrg);
		assertEquals(TITLE + " - Servizi", title());
		Servizio s = ((com.garnovan.oggetti.GarnoVanApplication) RuntimeEnvironment.getApplication()).getCurrentServ();
		assertEquals(((Servizio) services.get(0)).getName(), text(R.id.nome_serv));
		for (int id : new int[] {R.id.tariffe, R.id.aperture, R.id.extra}) {
			TextView t = view(id);
			assertEquals(t.getText().length() == 0, t.getVisibility() == View.GONE);
		}
		assertEquals(List.of(s.getName()), markers(body()));
		click(R.id.btn_directions);
		assertNotNull(fragment("gps_dlg_frg_2"));
	}

	@Test
	public void withTheServerDownALoadShowsTheConnectionErrorAndCancellingShowsNothing() {
		home();
		server.stop();
		click(R.id.home_goto_eser_btn);
		assertEquals(Host.activity().getString(R.string.errore_connessione), dialogText());
		Host.press("OK");
		assertTrue(body() instanceof HomeFrg);

		List<Runnable> held = new ArrayList<>();
		// Background tasks are queued in held instead of run, so the load is still pending when
		// the progress dialog is cancelled.
		ShadowPausedAsyncTask.overrideExecutor((Executor) held::add);
		view(R.id.home_goto_promo_btn).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		progress.cancel();
		Host.settle();
		held.forEach(Runnable::run);
		Host.settle();
		assertNull(Host.dialog());
		assertTrue(body() instanceof HomeFrg);
	}

	@Test
	public void repliesThatLeaveOutPartsShowTheServersMessageOrAnEmptyScreen() throws Exception {
		home();
		click(R.id.home_goto_promo_btn);
		serverReplies("{\"success\":{\"item\":{},\"msg_utente\":\"Promozione scaduta\"}}");
		tapRow(R.id.lista_promozioni, 0);
		assertEquals("Promozione scaduta", dialogText());
		Host.press("OK");
		assertTrue(body() instanceof PromoFrg);

		serverReplies("{\"success\":{\"testi\":{},\"msg_utente\":\"Testo non disponibile\"}}");
		menu("CHI SIAMO");
		assertEquals("Testo non disponibile", dialogText());
		Host.press("OK");

		serverReplies("{\"success\":{\"services\":{\"3\":{\"id\":\"3\",\"name\":\"Farmacie\",\"ds_servizio\":\"\","
				+ "\"icona\":\"\",\"nu_ordinamento\":null}}}}");
		menu("SERVIZI");
		assertEquals(Host.activity().getString(R.string.json_response_non_standard), dialogText());
		Host.press("OK");

		serverReplies("{\"success\":{\"merchants\":{}}}");
		actionMap();
		assertTrue(body() instanceof MappaFrg);
		assertEquals(List.of(), markers(body()));
	}

	@Test
	public void aRecreatedActivityKeepsItsScreenItsDrawerAndItsDialog() {
		home();
		menu("VALOREinCOMUNE");
		String text = text(R.id.text);
		Host.recreate();
		assertTrue(body() instanceof CircuitoVicFrg);
		assertEquals(text, text(R.id.text));
		menu("SERVIZI");
		assertTrue(body() instanceof RicercaServiziFrg);
		tapRow(R.id.categ_list, 1);
		tapRow(R.id.lista_servizi, 0);
		click(R.id.btn_directions);
		Host.recreate();
		assertNotNull(fragment("gps_dlg_frg_2"));
		assertTrue(((TextView) Host.dialog().findViewById(android.R.id.message)).getText().toString().contains("Google Maps"));
	}

	private static void actionMap() {
		click(R.id.action_map);
	}

	private static boolean mapIcon() {
		// The action view exists only while that menu item is present; isShown also needs every
		// ancestor to be visible.
		View icon = Host.activity().findViewById(R.id.action_map);
		return icon != null && icon.isShown();
	}

	private static void search(String text) {
		((TextView) view(R.id.eser_search_edt)).setText(text);
		click(R.id.eser_search_btn);
	}

	/**
	 * Ends on the merchant detail for the given row of the search results.
	 */
	private void openMerchant(String search, int row) {
		home();
		menu("NEGOZI");
		search(search);
		tapRow(R.id.lista_esercenti, row);
		assertTrue(body() instanceof NegozioFrg);
	}

	private static Fragment fragment(String tag) {
		return ((AppCompatActivity) Host.activity()).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static List<String> names(List<Object> items) {
		List<String> l = new ArrayList<>();
		for (Object o : items) {
			// Anything that is not a Categoria is cast to Esercente, so the list must hold only
			// those two kinds.
			l.add(o instanceof Categoria ? ((Categoria) o).getName() : ((Esercente) o).getName());
		}
		return l;
	}

	/** The map's view: its background is the map, each child a marker. */
	private static ViewGroup mapView(Fragment f) {
		// The map fragment is a child fragment of the screen, found by R.id.map inside it.
		return (ViewGroup) ((ViewGroup) f.getChildFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
	}

	private static List<String> markers(Fragment f) {
		List<String> l = new ArrayList<>();
		ViewGroup map = mapView(f);
		for (int i = 0; i < map.getChildCount(); i++) {
			// A marker's text starts with its title on the first line, so only that line is kept.
			l.add(((TextView) map.getChildAt(i)).getText().toString().split("\n")[0]);
		}
		return l;
	}

	private static View markerView(Fragment f, String title) {
		ViewGroup map = mapView(f);
		for (int i = 0; i < map.getChildCount(); i++) {
			// Matches by prefix and returns the first such marker; if none matches, the test fails
			// with an AssertionError.
			if (((TextView) map.getChildAt(i)).getText().toString().startsWith(title)) {
				return map.getChildAt(i);
			}
		}
		throw new AssertionError("no marker " + title);
	}
}
