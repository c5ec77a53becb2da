/*
 * Builds a titleless, non-cancellable dialog from dlg_messaggio and exposes its message view and
 * OK button for the caller to fill in. The second button is looked up but hidden, so AlertDialog
 * can reveal it.
 */
package com.garnovan.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garnetec.garnovan_cernusco.R;

/**
 * Messaggio all'utente con il solo tasto OK: chi lo mostra decide cosa fa OK.
 */
public class ErrDialog extends Dialog {
	protected final TextView message;
	protected final Button ok, ko;

	public ErrDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, because the platform throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_messaggio);
		// Si chiude solo con i suoi tasti, che portano avanti il flusso.
		setCancelable(false);
		message = (TextView) findViewById(R.id.dlg_message);
		ok = (Button) findViewById(R.id.dlg_ok);
		ko = (Button) findViewById(R.id.dlg_ko);
		ko.setVisibility(View.GONE);
	}

	public TextView getMessage() {
		return message;
	}

	public Button getOk() {
		return ok;
	}
}
