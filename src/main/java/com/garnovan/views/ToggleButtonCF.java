/*
 * ToggleButton whose three constructors all end in init, which applies the APP_FONT family to the
 * button label.
 */
package com.garnovan.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.garnovan.utils.Constants;

/**
 * ToggleButton con il carattere dell'app.
 */
public class ToggleButtonCF extends ToggleButton {

	public ToggleButtonCF(Context context) {
		super(context);
		init();
	}

	public ToggleButtonCF(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ToggleButtonCF(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Keeps the current typeface's style, so a bold toggle from XML stays bold. With no
		// typeface set, it falls back to normal.
		setTypeface(Typeface.create(Constants.APP_FONT, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL));
	}
}
