/*
 * Lists the application's service categories and, on a tap, starts a GetServListAsyncTask with
 * only the tapped category's id, with no mode string unlike the merchant search. If the
 * application reports the main activity as not started, SplashScreen is relaunched on a fresh,
 * cleared task and the host activity is finished, leaving the inflated layout unwired.
 */
package com.garnovan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnovan.adapters.CategElementAdapter;
import com.garnovan.oggetti.Categoria;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.GetServListAsyncTask;
import com.garnetec.garnovan_cernusco.R;

public class RicercaServiziFrg extends Fragment {
	private ListView catLv;
	private CategElementAdapter catAdp;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_ricerca_servizi, container, false);
		
		if(!GarnoVanApplication.getInstance().isMainActAvviataCorr()){
			Intent intent = new Intent(getActivity(), SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
		}else{
			catLv = (ListView) view.findViewById(R.id.categ_list);
			// getCategorieS supplies the service categories; the merchant search uses
			// getCategorieE with the same adapter class.
			catAdp = new CategElementAdapter(getActivity(), GarnoVanApplication.getInstance().getCategorieS());
			catLv.setAdapter(catAdp);
			catLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Categoria c = (Categoria) catAdp.getItem(position);

					GetServListAsyncTask gslat = new GetServListAsyncTask(getActivity());
					gslat.execute(c.getId());
				}
			}); 
		}
		
		return view;
	}
}
