/*
 * Builds the home screen of four tiles: esercenti, servizi, promo and eventi. When the application
 * singleton reports that the main activity was not started correctly, it sends the user to
 * SplashScreen and closes the host activity. Otherwise each tile takes its background from image
 * bytes cached in GarnoVanApplication. A tap on a tile starts a new async task that loads that
 * section's list for the host activity.
 */
package com.garnovan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.GetCategoryEsrListAsyncTask;
import com.garnovan.threads.GetCategorySrvListAsyncTask;
import com.garnovan.threads.GetEventListAsyncTask;
import com.garnovan.threads.GetPromoListAsyncTask;
import com.garnovan.utils.Utils;
import com.garnetec.garnovan_cernusco.R;

/**
 * Home screen with four tiles. Each tile takes its background from image bytes held by
 * GarnoVanApplication, and a tap starts an async task that loads that section's list.
 */
public class HomeFrg extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fr_home, container, false);
		
		// The fallback path still returns the inflated view, but with no backgrounds or click
		// listeners set, since the host activity is finishing anyway.
		if (!GarnoVanApplication.getInstance().isMainActAvviataCorr()) {
			// CLEAR_TOP plus NEW_TASK remove the activities above SplashScreen, so the app
			// restarts from its entry screen instead of stacking on top of this one.
			Intent intent = new Intent(getActivity(), SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			getActivity().finish();
		}else{
			
			RelativeLayout gotoEser = (RelativeLayout)view.findViewById(R.id.home_goto_eser_btn);
			Utils.setBgAPICompatible(GarnoVanApplication.getInstance().getEserImgByte(), gotoEser, getResources());
			
			gotoEser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new task is built on every tap because an AsyncTask instance can be
					// executed only once; calling execute() again on the same object would throw.
					GetCategoryEsrListAsyncTask gclat = new GetCategoryEsrListAsyncTask(getActivity());
					gclat.execute();
				}
			});
			
			RelativeLayout gotoServizi = (RelativeLayout)view.findViewById(R.id.home_goto_servizi_btn);
			Utils.setBgAPICompatible(GarnoVanApplication.getInstance().getServImgByte(), gotoServizi, getResources());
			
			gotoServizi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GetCategorySrvListAsyncTask gslat = new GetCategorySrvListAsyncTask(getActivity());
					gslat.execute();
				}
			});
			
			RelativeLayout gotoPromo = (RelativeLayout)view.findViewById(R.id.home_goto_promo_btn);
			Utils.setBgAPICompatible(GarnoVanApplication.getInstance().getPromoImgByte(), gotoPromo, getResources());
			
			gotoPromo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The promo list task takes a second argument, passed as null here, unlike the
					// other three tasks.
					GetPromoListAsyncTask gplat = new GetPromoListAsyncTask(getActivity(), null);
					gplat.execute();
				}
			});
			
			RelativeLayout gotoEventi = (RelativeLayout)view.findViewById(R.id.home_goto_eventi_btn);
			Utils.setBgAPICompatible(GarnoVanApplication.getInstance().getEventImgByte(), gotoEventi, getResources());
			
			gotoEventi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GetEventListAsyncTask gelat = new GetEventListAsyncTask(getActivity());
					gelat.execute();
				}
			});
		}
		return view;
	}
}
