/*
 * Builds the merchant search screen, where typed text or a tapped category each start a
 * GetEserListAsyncTask. The task's first argument names the mode ("search" or "category") and the
 * second carries the query text or the category id. The category list comes from the application's
 * merchant categories through CategElementAdapter. When the application reports that the main
 * activity has not been started, the fragment relaunches SplashScreen instead of wiring any view.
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

import com.garnovan.adapters.CategElementAdapter;
import com.garnovan.oggetti.Categoria;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.GetEserListAsyncTask;
import com.garnovan.views.ClearableEditText;
import com.garnetec.garnovan_cernusco.R;

public class RicercaEsercentiFrg extends Fragment{
	private ListView catLv;
	private CategElementAdapter catAdp;
	private ClearableEditText searchTxt;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_ricerca_esercenti, container, false);
		
		// The host activity is finished after the splash launch, but the inflated view is still
		// returned, with no listeners attached.
		if(!GarnoVanApplication.getInstance().isMainActAvviataCorr()){
			Intent intent = new Intent(getActivity(), SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
		}else{
			searchTxt = (ClearableEditText) view.findViewById(R.id.eser_search_edt);
			
	        LinearLayout search = (LinearLayout)view.findViewById(R.id.eser_search_btn);
				
			search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GetEserListAsyncTask gelat = new GetEserListAsyncTask(getActivity());
					// Surrounding spaces are dropped, so "  bar " is sent as "bar".
					gelat.execute("search", searchTxt.getText().toString().trim());
				}
			});
	
			
			catLv = (ListView) view.findViewById(R.id.categ_list);
			catAdp = new CategElementAdapter(getActivity(), GarnoVanApplication.getInstance().getCategorieE());
			catLv.setAdapter(catAdp);
			catLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Categoria c = (Categoria) catAdp.getItem(position);

					GetEserListAsyncTask gelat = new GetEserListAsyncTask(getActivity());
					// Unlike the search path, this sends the category id instead of text as the
					// second argument.
					gelat.execute("category", c.getId());
				}
			}); 
		}
		
		return view;
	}
}
