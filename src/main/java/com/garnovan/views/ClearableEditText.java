/*
 * EditText that attaches a ClearButton in each constructor; it keeps the platform's default
 * typeface.
 */
package com.garnovan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Campo di testo che l'utente svuota con un tocco sulla "x".
 */
public class ClearableEditText extends EditText {

	public ClearableEditText(Context context) {
		super(context);
		// Attached after super, so the text size and resources used to size the icon are already
		// in place.
		ClearButton.attach(this);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		ClearButton.attach(this);
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ClearButton.attach(this);
	}
}
