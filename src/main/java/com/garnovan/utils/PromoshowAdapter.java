/*
 * Feeds a ViewPager one PromoSSFrg page per promotion, passing only the promotion's id to each
 * page.
 */
package com.garnovan.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garnovan.activities.PromoSSFrg;
import com.garnovan.oggetti.Promozione;

import java.util.ArrayList;

/**
 * Pagine delle promozioni dell'esercente corrente.
 */
public class PromoshowAdapter extends FragmentStatePagerAdapter {
	/**
	 * Kept by reference. getCount and getItem read the list on each call, so after changing it the
	 * caller must call notifyDataSetChanged.
	 */
	private ArrayList<Promozione> promozioni;

	public PromoshowAdapter(FragmentManager fm, ArrayList<Promozione> promozioni) {
		super(fm);
		this.promozioni = promozioni;
	}

	@Override
	public Fragment getItem(int position) {
		return PromoSSFrg.newInstance(promozioni.get(position).getId());
	}

	@Override
	public int getCount() {
		return promozioni.size();
	}
}
