/*
 * Adds a clear icon to an EditText. attach makes this object the field's touch, focus and text
 * listener. update shows the icon at the right end only while the field is focused, enabled and
 * non-empty. Lifting a finger over the icon empties the field, which fires onTextChanged and hides
 * the icon again.
 */
package com.garnovan.views;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * La "x" a destra di un campo con testo: un tocco la svuota.
 */
class ClearButton implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {
	private final EditText field;
	private final Drawable x;

	/**
	 * The new instance stays alive through the listeners it registers, so the result need not be
	 * kept. It replaces any touch or focus listener already set on the field.
	 */
	static void attach(EditText field) {
		new ClearButton(field);
	}

	private ClearButton(EditText field) {
		this.field = field;
		x = field.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is 1.5 times the text size, so 32 px text gives a 48 px square.
		int size = (int) (field.getTextSize() * 1.5);
		x.setBounds(0, 0, size, size);
		field.setOnTouchListener(this);
		field.setOnFocusChangeListener(this);
		field.addTextChangedListener(this);
		update();
	}

	private void update() {
		Drawable[] d = field.getCompoundDrawables();
		boolean show = field.isFocused() && field.isEnabled() && field.getText().length() > 0;
		// The left, top and bottom drawables are kept; only the right slot changes.
		field.setCompoundDrawables(d[0], d[1], show ? x : null, d[3]);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Checking the right slot first means the area of a hidden icon does not respond to
		// touches.
		if (field.getCompoundDrawables()[2] == x && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > field.getWidth() - field.getPaddingRight() - x.getBounds().width()) {
			field.setText("");
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		update();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		update();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
