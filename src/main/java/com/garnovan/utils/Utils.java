/*
 * Static helpers shared across screens. They clean up JSON strings and decode Base64 images into
 * bitmaps and view backgrounds. They also hide the keyboard, show coloured toasts, check radio
 * groups and email addresses, and build and format dates. The toast helpers share one static
 * Toast, so showing a new message first cancels the previous one.
 */
package com.garnovan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garnovan.views.TextViewCF;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** Il toast con vista propria mostrato da info() e alert(). */
	private static Toast customToast;

	/**
	 * Un valore JSON null arriva da getString come "null": diventa una stringa vuota.
	 */
	public static String checkJsonString(String s) {
		// Both null and the literal "null" map to "", so callers can use the result without a null
		// check.
		return (s == null || s.equals("null")) ? "" : s;
	}

	/**
	 * Come checkJsonString, per i testi liberi: NetworkManager legge le risposte in UTF-8, quindi le
	 * lettere accentate sono gia' intatte.
	 */
	public static String checkJsonLatin1String(String s) {
		return checkJsonString(s);
	}

	/**
	 * Immagine in Base64 (PNG o JPEG); null se assente o non decodificabile.
	 */
	public static Bitmap StringToBitMap(String encoded) {
		// Null and empty input return early, before Base64.decode is reached.
		if (encoded == null || encoded.length() == 0) {
			return null;
		}
		try {
			byte[] b = Base64.decode(encoded, Base64.DEFAULT);
			// decodeByteArray returns null for bytes that are not a supported image, so malformed
			// Base64 and undecodable images both end in null.
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Usa l'immagine in Base64 come sfondo della vista; senza immagine lo sfondo resta quello del
	 * layout.
	 */
	@SuppressWarnings("deprecation")
	public static void setBgAPICompatible(String encoded, View v, Resources res) {
		Bitmap bm = StringToBitMap(encoded);
		if (bm == null) {
			return;
		}
		BitmapDrawable d = new BitmapDrawable(res, bm);
		// setBackground exists only from API 16, so older devices use the deprecated call, which
		// is why the warning is suppressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(d);
		} else {
			v.setBackgroundDrawable(d);
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing happens.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Messaggio informativo; lungo indica la durata lunga. */
	public static void info(String msg, Activity activity, boolean lungo) {
		// Differs from alert only in the background colour passed to showCustomToast.
		showCustomToast(msg, activity, lungo, 0xFF37474F);
	}

	/** Messaggio di errore o di avviso; lungo indica la durata lunga. */
	public static void alert(String msg, Activity activity, boolean lungo) {
		showCustomToast(msg, activity, lungo, 0xFFC62828);
	}

	private static void showCustomToast(String msg, Activity activity, boolean lungo, int colore) {
		// Cancelling first keeps a single toast on screen, so quick successive messages replace
		// one another instead of queueing.
		destroyCustomToast(activity);
		TextViewCF tv = new TextViewCF(activity);
		tv.setText(msg);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(colore);
		// Converts 12 dp to pixels; at a density of 2.0 the padding is 24 px on each side.
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		customToast = new Toast(activity.getApplicationContext());
		customToast.setView(tv);
		customToast.setGravity(Gravity.CENTER, 0, 0);
		customToast.setDuration(lungo ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		customToast.show();
	}

	/** Toglie dallo schermo il messaggio di info() o alert() ancora visibile. */
	public static void destroyCustomToast(Activity activity) {
		if (customToast != null) {
			customToast.cancel();
			customToast = null;
		}
	}

	/**
	 * I gruppi dell'app contengono CheckBox e ToggleButton, che RadioGroup non segue: si guarda lo
	 * stato dei figli.
	 */
	public static boolean isRadioGroupChecked(RadioGroup group) {
		// A group counts as checked when any direct child that is a CompoundButton is checked. An
		// empty group gives false.
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isValidEmail(String email) {
		// Null gives false without reaching the pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** month0 va da 0 (gennaio) a 11, come nel DatePicker. */
	public static Date getDateFormDMY(int year, int month0, int day) {
		Calendar c = Calendar.getInstance();
		// clear() resets every field, so the result is midnight of the given day rather than
		// carrying the current time.
		c.clear();
		// Calendar is lenient by default, so day 32 with month0 = 0 rolls over to 1 February.
		c.set(year, month0, day);
		return c.getTime();
	}

	/** La forma del server per data e ora, la stessa che ProfiloFrg legge. */
	public static String getDateTime(Date date) {
		return new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.ITALY).format(date);
	}

	/** La data come la vede l'utente, con l'ora se conOra. */
	public static String dateToString(Date date, boolean conOra) {
		// Creates a new formatter on each call, because a SimpleDateFormat instance must not be
		// shared between threads.
		return new SimpleDateFormat(conOra ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy", Locale.ITALY).format(date);
	}
}
