// Stand-in for the Google Play services class BitmapDescriptor, used so the app runs under Robolectric.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Used by the stand-in map to draw the marker's icon. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
