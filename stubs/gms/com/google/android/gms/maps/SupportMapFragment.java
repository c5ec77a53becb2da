// Stand-in for the Google Play services class SupportMapFragment, used so the app runs under Robolectric.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** Holds one GoogleMap from construction on; its view is the map's marker list. */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/**
	 * Never null here, unlike Play services, whose getMap gives null until the fragment's map is
	 * ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		ScrollView scroll = new ScrollView(context);
		scroll.setFillViewport(true);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setContentDescription("Map");
		scroll.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		map.attachView(layout);
		return scroll;
	}

	@Override
	public void onDestroyView() {
		map.detachView();
		super.onDestroyView();
	}
}
