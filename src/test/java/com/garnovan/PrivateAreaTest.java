package com.garnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnetec.garnovan_cernusco.R;
import com.garnovan.activities.AccediFrg;
import com.garnovan.activities.BuoniScontoFrg;
import com.garnovan.activities.CardDemaFrg;
import com.garnovan.activities.EstrContoFrg;
import com.garnovan.activities.HomeFrg;
import com.garnovan.activities.ProfiloFrg;
import com.garnovan.activities.RegistrazioneFrg;
import com.garnovan.oggetti.GarnoVanApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import host.Host;

public class PrivateAreaTest extends AppTestBase {
	/**
	 * The action bar title on the home screen; other screens append " - " and their own name.
	 */
	private static final String TITLE = "ViC Cernusco";

	@Test
	public void loginChecksItsFieldsAndTheServerThenOpensTheStatementWithThePrivateMenu() {
		home();
		menu("ACCEDI ALLA TUA CARD ViC");
		assertTrue(body() instanceof AccediFrg);
		click(R.id.btn_login);
		assertEquals("Numero Carta assente", ((EditText) view(R.id.user)).getError().toString());
		type(R.id.user, CARD);
		click(R.id.btn_login);
		assertEquals("PIN assente", ((EditText) view(R.id.pass)).getError().toString());
		type(R.id.pass, "0000");
		click(R.id.btn_login);
		// Only checks that a message appears, since its wording comes from the server.
		assertTrue(dialogText().length() > 0);
		Host.press("OK");
		assertFalse(GarnoVanApplication.getInstance().isLogged());

		type(R.id.pass, PIN);
		click(R.id.btn_login);
		assertTrue(body() instanceof EstrContoFrg);
		assertEquals(TITLE + " - Conto", title());
		// Only the first seven drawer entries are compared; once logged in they form the private
		// menu that starts with the reserved-area header.
		assertEquals(List.of("AREA RISERVATA", "ViC CARD", "ESTRATTO CONTO", "BUONI SCONTO", "PROFILO", "LOGOUT", "HOME"),
				items(R.id.menu_list).subList(0, 7));
		ListView menu = view(R.id.menu_list);
		// Row 0 is rendered from the adapter, and its icon must have been created from the secure
		// lock drawable.
		ImageView lock = menu.getAdapter().getView(0, null, menu).findViewById(R.id.icon);
		assertEquals(R.drawable.ic_action_secure_l, shadowOf(lock.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theCardNumberIsRememberedAndThePinOnlyWhenAsked() {
		home();
		login(false);
		menu("LOGOUT");
		menu("ACCEDI ALLA TUA CARD ViC");
		assertEquals(CARD, text(R.id.user));
		assertEquals("", text(R.id.pass));
		login(true);
		menu("LOGOUT");
		menu("ACCEDI ALLA TUA CARD ViC");
		assertEquals(PIN, text(R.id.pass));
	}

	@Test
	public void pinRecoveryNeedsAKnownCard() {
		home();
		menu("ACCEDI ALLA TUA CARD ViC");
		click(R.id.rec_pin);
		assertEquals("Numero Carta assente", ((EditText) view(R.id.user)).getError().toString());
		type(R.id.user, "99999999");
		click(R.id.rec_pin);
		String unknown = dialogText();
		Host.press("OK");
		assertTrue(server.getOutbox().isEmpty());
		type(R.id.user, CARD);
		click(R.id.rec_pin);
		assertTrue(dialogText().contains("mario.rossi@example.it"));
		assertFalse(unknown.equals(dialogText()));
		assertEquals(1, server.getOutbox().size());
	}

	@Test
	public void statementShowsTheBalanceAndItsFiltersReloadTheMovements() {
		home();
		login(false);
		assertEquals("CARTA: " + CARD, text(R.id.card));
		assertEquals("SALDO PUNTI: 260", text(R.id.saldo));
		assertEquals("aggiornato al " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(R.id.aggiornato));
		assertEquals(19, items(R.id.transazioni_list).size());
		int[] buttons = {R.id.btn_last_ten, R.id.btn_month, R.id.btn_all};
		int[] sizes = {10, 9, 19};
		for (int i = 0; i < 3; i++) {
			click(buttons[i]);
			assertEquals(sizes[i], items(R.id.transazioni_list).size());
			for (int j = 0; j < 3; j++) {
				assertEquals(i == j, ((CompoundButton) view(buttons[j])).isChecked());
			}
		}
		assertEquals("SALDO PUNTI: 260", text(R.id.saldo));
	}

	@Test
	public void cardShowsItsCodeAndTheServersImagesInTheirOrder() throws Exception {
		home();
		login(false);
		menu("ViC CARD");
		assertTrue(body() instanceof CardDemaFrg);
		assertEquals("CARD: CSN-" + CARD, text(R.id.cod_card));
		JSONObject card = server("action=vic_card&SID=" + GarnoVanApplication.getInstance().getSID())
				.getJSONObject("success").getJSONObject("vic_card");
		String[] byPosition = new String[3];
		for (String kind : new String[] {"card", "barcode", "qrcode"}) {
			byPosition[card.getInt(kind + "_position") - 1] = card.getString(kind);
		}
		int[] slots = {R.id.card_img_1, R.id.card_img_2, R.id.card_img_3};
		for (int i = 0; i < 3; i++) {
			Bitmap shown = ((BitmapDrawable) ((ImageView) view(slots[i])).getDrawable()).getBitmap();
			byte[] b = Base64.decode(byPosition[i], Base64.DEFAULT);
			Bitmap sent = BitmapFactory.decodeByteArray(b, 0, b.length);
			assertEquals(sent.getWidth() + "x" + sent.getHeight(), shown.getWidth() + "x" + shown.getHeight());
		}
	}

	@Test
	public void vouchersShowBalanceAvailableAndList() {
		home();
		login(false);
		menu("BUONI SCONTO");
		assertTrue(body() instanceof BuoniScontoFrg);
		assertEquals(TITLE + " - Buoni", title());
		assertEquals("SALDO PUNTI: 260", text(R.id.saldo));
		assertEquals("BUONI DISPONIBILI: 1", text(R.id.buoni));
		assertEquals(3, items(R.id.buoni_list).size());
	}

	@Test
	public void profileShowsTheStoredDataChecksItAndSavesIt() throws Exception {
		home();
		login(false);
		menu("PROFILO");
		assertTrue(body() instanceof ProfiloFrg);
		assertEquals("Rossi", text(R.id.cognome));
		assertEquals("Milano", text(R.id.prov));
		assertTrue(checked(R.id.sesso_m));
		assertEquals("15/03/1980", text(R.id.data_nascita));
		assertTrue(checked(R.id.pr1_si) && checked(R.id.pr2_si) && checked(R.id.pr3_no));
		click(R.id.btn_privacy);
		assertEquals(1, ((ViewFlipper) view(R.id.profilo_flipper)).getDisplayedChild());
		click(R.id.btn_dati_prof);
		assertEquals(0, ((ViewFlipper) view(R.id.profilo_flipper)).getDisplayedChild());

		// Each refused save restores the old value, so the next check starts again from a valid
		// form.
		assertSaveRefused(R.id.cognome, "", "Il campo Cognome e' obbligatorio!");
		assertSaveRefused(R.id.cap, "123", "Il campo CAP non e' valido!");
		assertSaveRefused(R.id.prov, "Atlantide", "Il campo Provincia non e' valido!");
		click(R.id.pr1_no);
		assertFalse(checked(R.id.pr1_si));
		click(R.id.btn_salva_profilo);
		assertEquals("Il campo Regolamento della carta e' obbligatorio!",
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		click(R.id.pr1_si);

		type(R.id.cellulare, "333 7654321");
		click(R.id.btn_show_cal);
		((DatePickerDialog) Host.dialog()).updateDate(1981, 4, 20);
		Host.press("OK");
		assertEquals("20/05/1981", text(R.id.data_nascita));
		click(R.id.btn_salva_profilo);
		assertEquals("Profilo aggiornato", dialogText());
		Host.press("OK");
		assertEquals("333 7654321", text(R.id.cellulare));
		assertEquals("20/05/1981", text(R.id.data_nascita));
		JSONObject stored = server("action=get_profile&SID=" + GarnoVanApplication.getInstance().getSID())
				.getJSONObject("success").getJSONObject("user").getJSONObject("anagrafica");
		assertEquals("333 7654321", stored.getJSONObject("cellulare").getString("value"));
		// Only the prefix is checked, since the stored value is dd-MM-yyyy and may carry more
		// after the date.
		assertTrue(stored.getJSONObject("data_nascita").getString("value").startsWith("20-05-1981"));
	}

	@Test
	public void registrationChecksTheFormAndRegistersAnIssuedCard() throws Exception {
		home();
		menu("REGISTRA LA VIC CARD");
		assertTrue(body() instanceof RegistrazioneFrg);
		assertEquals(TITLE + " - Registrazione", title());
		assertEquals("Numero carta *", ((EditText) view(R.id.cod_card)).getHint().toString());
		type(R.id.cod_card, "123");
		click(R.id.btn_registra);
		assertEquals("Il campo Carta non e' valido!", ((EditText) view(R.id.cod_card)).getError().toString());
		type(R.id.cod_card, CARD);
		type(R.id.cognome, "Bianchi");
		type(R.id.nome, "Lucia");
		type(R.id.cellulare, "347 1112233");
		type(R.id.email, "lucia.bianchi");
		click(R.id.btn_registra);
		assertEquals("Il campo Email non e' valido!", ((EditText) view(R.id.email)).getError().toString());
		type(R.id.email, "lucia.bianchi@example.it");
		click(R.id.btn_registra);
		assertTrue(dialogText().length() > 0);
		Host.press("OK");
		assertFalse(GarnoVanApplication.getInstance().isLogged());

		type(R.id.cod_card, NEW_CARD);
		click(R.id.btn_registra);
		// Dismisses however many dialogs the registration shows, until none is left.
		while (Host.dialog() != null) {
			Host.press("OK");
		}
		assertTrue(GarnoVanApplication.getInstance().isLogged());
		assertTrue(body() instanceof EstrContoFrg);
		assertEquals("CARTA: " + NEW_CARD, text(R.id.card));

		// the new member completes the profile, leaving the optional province and sex unanswered
		menu("PROFILO");
		assertEquals("", text(R.id.prov));
		assertFalse(checked(R.id.sesso_m) || checked(R.id.sesso_f));
		type(R.id.loc, "Bussero");
		type(R.id.cap, "20060");
		click(R.id.pr1_si);
		click(R.id.btn_salva_profilo);
		assertEquals("Profilo aggiornato", dialogText());
		Host.press("OK");
		JSONObject stored = server("action=get_profile&SID=" + GarnoVanApplication.getInstance().getSID())
				.getJSONObject("success").getJSONObject("user").getJSONObject("anagrafica");
		assertEquals("Bussero", stored.getJSONObject("localita").getString("value"));
		// Unanswered optional fields are stored as empty strings, not left out.
		assertEquals("", stored.getJSONObject("provincia").getString("value"));
		assertEquals("", stored.getJSONObject("sesso").getString("value"));
	}

	@Test
	public void logoutEndsTheSessionAndGoesHomeLoggedOut() throws Exception {
		home();
		login(false);
		String sid = GarnoVanApplication.getInstance().getSID();
		menu("LOGOUT");
		assertTrue(body() instanceof HomeFrg);
		assertEquals(TITLE, title());
		// Index 2 is the login entry again, as in the logged-out drawer order.
		assertEquals("ACCEDI ALLA TUA CARD ViC", items(R.id.menu_list).get(2));
		assertNotNull(server("action=get_profile&SID=" + sid).optJSONObject("error"));
		assertNull(server("action=get_profile&SID=" + sid).optJSONObject("success"));
	}

	/**
	 * Leaves the app logged in on the statement screen; savePin decides whether the PIN is
	 * remembered for the next login.
	 */
	private static void login(boolean savePin) {
		menu("ACCEDI ALLA TUA CARD ViC");
		type(R.id.user, CARD);
		type(R.id.pass, PIN);
		((CompoundButton) view(R.id.save_pwd)).setChecked(savePin);
		click(R.id.btn_login);
		assertTrue(body() instanceof EstrContoFrg);
	}

	/**
	 * Only sets the text, with no click or settle; the next click() is what triggers any check.
	 */
	private static void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	private static boolean checked(int id) {
		return ((CompoundButton) view(id)).isChecked();
	}

	/**
	 * The field must carry the given error and no dialog may open, since a dialog here only
	 * follows a save sent to the server. The field is then put back to its earlier value.
	 */
	private static void assertSaveRefused(int field, String value, String error) {
		String old = text(field);
		type(field, value);
		click(R.id.btn_salva_profilo);
		assertEquals(error, ((EditText) view(field)).getError().toString());
		assertNull(Host.dialog());
		type(field, old);
	}
}
