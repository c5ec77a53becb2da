/*
 * Span that sets the paint's typeface to the APP_FONT family, both when the text is measured and
 * when it is drawn.
 */
package com.garnovan.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Applica il carattere dell'app a un testo con span, come il titolo dell'action bar.
 */
public class TypefaceSpan extends MetricAffectingSpan {
	private final Typeface typeface;

	public TypefaceSpan(Context context) {
		typeface = Typeface.create(Constants.APP_FONT, Typeface.NORMAL);
	}

	/**
	 * Setting the typeface while measuring as well keeps the measured widths in line with the
	 * glyphs that are drawn.
	 */
	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(typeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(typeface);
	}
}
