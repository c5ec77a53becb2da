/*
 * Shows a dialog before directions are given. The int stored under "type" in the arguments picks
 * the message and what the positive button opens. Type 1 sends the user to the location-source
 * settings. Any other value opens the maps app's store listing. The negative button only dismisses
 * the dialog.
 */
package com.garnovan.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

/**
 * Prima delle indicazioni stradali: type 1, GPS spento (porta alle impostazioni di
 * localizzazione); type 2, Google Maps assente (porta a installarla).
 */
public class AskForGPSDlg extends DialogFragment {
	/** Used by the system to recreate the dialog; the type is then read from the arguments. */
	public AskForGPSDlg() {
	}

	/**
	 * Stores type in the arguments rather than in a field, so the value survives when the system
	 * recreates the fragment through the no-argument constructor.
	 */
	public AskForGPSDlg(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Any value other than 1 takes the install branch, and so does a missing key, which getInt
		// reads as 0.
		final boolean gps = getArguments().getInt("type") == 1;
		return new AlertDialog.Builder(getActivity())
				.setMessage(gps ? "Il GPS è disattivato: attivalo per avere le indicazioni stradali."
						: "Per le indicazioni stradali serve l'app Google Maps: vuoi installarla?")
				.setPositiveButton(gps ? "IMPOSTAZIONI" : "INSTALLA", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The intent is chosen at click time from the same captured flag that
						// picked the message, so text and action always match.
						startActivity(gps ? new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
								: new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
					}
				})
				.setNegativeButton("ANNULLA", null)
				.create();
	}
}
