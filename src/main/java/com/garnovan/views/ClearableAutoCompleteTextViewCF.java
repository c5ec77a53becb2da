/*
 * AutoCompleteTextView whose constructors all go through init, which sets the APP_FONT family and
 * attaches a ClearButton.
 */
package com.garnovan.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.garnovan.utils.Constants;

/**
 * Campo con suggerimenti, nel carattere dell'app, che l'utente svuota con un tocco sulla "x".
 */
public class ClearableAutoCompleteTextViewCF extends AutoCompleteTextView {

	public ClearableAutoCompleteTextViewCF(Context context) {
		super(context);
		init();
	}

	public ClearableAutoCompleteTextViewCF(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableAutoCompleteTextViewCF(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Unlike the other CF views, the style is always set to normal here, replacing any style
		// from XML.
		setTypeface(Typeface.create(Constants.APP_FONT, Typeface.NORMAL));
		// ClearButton takes over the touch and focus listeners, so setting either one later
		// removes the clear behaviour.
		ClearButton.attach(this);
	}
}
