// Stand-in for the Google Play services class GooglePlayServicesUtil, used so the app runs under Robolectric.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	/** The stand-in behaves as if an up-to-date Play services app were installed. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	/** A plain dialog saying Play services are needed; requestCode is not used by the stand-in. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// Its OK button only dismisses the dialog, unlike the Play services dialog, whose button
		// leads to installing or enabling the services.
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("This app needs Google Play services, which are missing, out of date or disabled on this device (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
