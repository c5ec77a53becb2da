/*
 * Fragment whose whole view is the fr_citta layout; it holds no state and no logic of its own.
 */
package com.garnovan.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetec.garnovan_cernusco.R;

/**
 * La mappa della citta'.
 */
public class CittaFrg extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fr_citta, container, false);
	}
}
