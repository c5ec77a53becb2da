// Stand-in for the Google Play services class Marker, used so the app runs under Robolectric.
package com.google.android.gms.maps.model;

/** A snapshot of the options it was added with; equality is identity, so it works as a map key. */
public final class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	/** Called by the stand-in map's addMarker. */
	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The icon, or null for the default marker; read by the stand-in map's view. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
