/*
 * CheckBox whose three constructors all end in init, which applies the APP_FONT family.
 */
package com.garnovan.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.garnovan.utils.Constants;

/**
 * CheckBox con il carattere dell'app.
 */
public class CheckBoxCF extends CheckBox {

	public CheckBoxCF(Context context) {
		super(context);
		init();
	}

	public CheckBoxCF(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckBoxCF(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Keeps the current typeface's style, so a checkbox made bold in XML stays bold. With no
		// typeface set, it falls back to normal.
		setTypeface(Typeface.create(Constants.APP_FONT, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL));
	}
}
