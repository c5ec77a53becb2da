// Stand-in for the Google Play services class GoogleMap, used so the app runs under Robolectric.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * No tiles: the map is a vertical list (owned by SupportMapFragment) in which each marker is a
 * clickable TextView, and a click on the list's own background counts as a click on the map.
 */
public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2f;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapLoadedCallback pendingLoadedCallback;
	private LinearLayout view;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		if (view != null) {
			view.addView(markerView(marker));
		}
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		if (update.zoom != null) {
			cameraZoom = update.zoom;
		}
	}

	public void animateCamera(CameraUpdate update) {
		// The camera moves at once, unlike Google Maps, which animates it.
		moveCamera(update);
	}

	/** Applies the update at once; durationMs is ignored and callback, if given, finishes at once. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public void clear() {
		markers.clear();
		if (view != null) {
			view.removeAllViews();
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** The callback runs once, after the map's view has been laid out. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		pendingLoadedCallback = callback;
		scheduleLoaded();
	}

	/** Called by SupportMapFragment when it creates its view. */
	void attachView(LinearLayout layout) {
		view = layout;
		layoutListener = null;
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapClickListener != null) {
					// Passes the camera target, unlike Google Maps, which passes the point that
					// was actually tapped.
					mapClickListener.onMapClick(cameraTarget);
				}
			}
		});
		for (Marker marker : markers) {
			layout.addView(markerView(marker));
		}
		scheduleLoaded();
	}

	/** Called by SupportMapFragment when its view is destroyed. */
	void detachView() {
		view = null;
		layoutListener = null;
	}

	private void scheduleLoaded() {
		final LinearLayout target = view;
		if (pendingLoadedCallback == null || target == null) {
			return;
		}
		if (target.isLaidOut()) {
			target.post(new Runnable() {
				@Override
				public void run() {
					fireLoaded(target);
				}
			});
		} else if (layoutListener == null) {
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					if (layoutListener == this) {
						layoutListener = null;
						fireLoaded(target);
					}
				}
			};
			target.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	private void fireLoaded(LinearLayout target) {
		if (target != view || pendingLoadedCallback == null) {
			return;
		}
		OnMapLoadedCallback callback = pendingLoadedCallback;
		pendingLoadedCallback = null;
		callback.onMapLoaded();
	}

	private View markerView(final Marker marker) {
		TextView text = new TextView(view.getContext());
		StringBuilder label = new StringBuilder();
		if (marker.getTitle() != null) {
			label.append(marker.getTitle());
		}
		if (marker.getSnippet() != null && marker.getSnippet().length() > 0) {
			label.append('\n').append(marker.getSnippet());
		}
		text.setText(label);
		int pad = (int) (8 * view.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
		if (icon != null) {
			text.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(view.getResources(), icon), null, null, null);
			text.setCompoundDrawablePadding(pad);
		}
		text.setTag(marker);
		text.setClickable(true);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
				// An unconsumed click only recentres the camera here, while Google Maps also opens
				// the marker's info window.
				if (!consumed && marker.getPosition() != null) {
					// Default behaviour: centre the camera on the marker.
					cameraTarget = marker.getPosition();
				}
			}
		});
		text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return text;
	}
}
