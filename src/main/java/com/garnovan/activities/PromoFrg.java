/*
 * Shows the application's promotion list and opens a promotion's details when one is tapped. The
 * search button starts GetPromoListAsyncTask with the trimmed search text, or with no argument
 * when the text is blank. updateList rebuilds the adapter from the application's current list. If
 * the main activity was not started correctly, the app goes to SplashScreen instead and no list is
 * built.
 */
package com.garnovan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnovan.adapters.PromoElementAdapter;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.oggetti.Promozione;
import com.garnovan.threads.GetPromEvDetailAsyncTask;
import com.garnovan.threads.GetPromoListAsyncTask;
import com.garnovan.views.ClearableEditText;
import com.garnetec.garnovan_cernusco.R;

public class PromoFrg extends Fragment{
	private ListView promoLv;
	private PromoElementAdapter promoAdp;
	private ClearableEditText searchTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_promo, container, false);
		if(!GarnoVanApplication.getInstance().isMainActAvviataCorr()){
			Intent intent = new Intent(getActivity(), SplashScreen.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		    getActivity().finish();
		}else{
			//ricerca per nome
			searchTxt = (ClearableEditText) view.findViewById(R.id.promo_search_edt);
			LinearLayout search = (LinearLayout) view.findViewById(R.id.promo_search_btn);
			
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchFilter();
				}
			});
			
			promoLv = (ListView) view.findViewById(R.id.lista_promozioni);
			promoAdp = new PromoElementAdapter(getActivity(), GarnoVanApplication.getInstance().getPromozioni());
			promoLv.setAdapter(promoAdp);
		    
			promoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped promotion becomes the application's current one before
					// GetPromEvDetailAsyncTask loads its details, with "P" passed next to the id.
					final Promozione p = (Promozione) promoAdp.getItem(position);
					GarnoVanApplication.getInstance().setCurrentPromo(p);
					GetPromEvDetailAsyncTask gpedat = new GetPromEvDetailAsyncTask(getActivity());
					gpedat.execute(p.getId(), "P");
				}
			});
		}
	    
		return view;
	}

	@SuppressWarnings("unchecked")
	public void updateList() {
		// The old adapter is detached before a fresh one is built from the application's list, so
		// the ListView reads the new data from the start.
		promoLv.setAdapter(null);
	    promoAdp = null;
		promoAdp = new PromoElementAdapter(getActivity(), GarnoVanApplication.getInstance().getPromozioni());
		promoLv.setAdapter(promoAdp);
	}
	
	protected void searchFilter() {
	    // Whitespace-only text counts as empty, so the task runs with no search argument.
	    GetPromoListAsyncTask gplat = new GetPromoListAsyncTask(getActivity(), this);
	    if(searchTxt.getText().toString().trim().length() > 0){
	    	gplat.execute(searchTxt.getText().toString().trim());
	    }else{
	    	gplat.execute();
	    }
	}
}
