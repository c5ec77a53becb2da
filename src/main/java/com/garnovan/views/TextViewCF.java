/*
 * TextView whose constructors all end in init, which applies the APP_FONT family; Utils uses it
 * for its toast text.
 */
package com.garnovan.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnovan.utils.Constants;

/**
 * TextView con il carattere dell'app.
 */
public class TextViewCF extends TextView {

	public TextViewCF(Context context) {
		super(context);
		init();
	}

	public TextViewCF(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewCF(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Keeps the existing style, so bold or italic set in XML survives. A view with no typeface
		// gets the normal style.
		setTypeface(Typeface.create(Constants.APP_FONT, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL));
	}
}
