// Stand-in for the Google Play services class CameraUpdate, used so the app runs under Robolectric.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera change: a new target and/or zoom; a null field leaves that part unchanged. */
public final class CameraUpdate {
	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
