/*
 * ProgressDialog subclass that adds no behaviour; it only passes the context to the platform
 * constructor.
 */
package com.garnovan.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Attesa mostrata durante le chiamate al server.
 */
public class ProgressDialogCustom extends ProgressDialog {

	public ProgressDialogCustom(Context context) {
		super(context);
	}
}
