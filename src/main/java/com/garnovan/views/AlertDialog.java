/*
 * Extends ErrDialog by making its second button, ko, visible and exposing it, so callers can
 * attach their cancel action to it.
 */
package com.garnovan.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Domanda all'utente con i tasti OK e ANNULLA.
 */
public class AlertDialog extends ErrDialog {

	public AlertDialog(Context context) {
		super(context);
		ko.setVisibility(View.VISIBLE);
	}

	public Button getKo() {
		return ko;
	}
}
