/*
 * Shows the application's service list through ServElementAdapter and, when a row is tapped,
 * starts a GetServDetailAsyncTask with that Servizio's id. Before any of this, the splash-relaunch
 * guard restarts SplashScreen and finishes the host activity if the application says the main
 * activity has not been started; the layout is then returned with no adapter.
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

import com.garnovan.adapters.ServElementAdapter;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.oggetti.Servizio;
import com.garnovan.threads.GetServDetailAsyncTask;
import com.garnetec.garnovan_cernusco.R;

public class ServiziFrg extends Fragment {
	private ListView servLv;
	private ServElementAdapter servAdp;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_servizi, container, false);
		
		if(!GarnoVanApplication.getInstance().isMainActAvviataCorr()){
			Intent intent = new Intent(getActivity(), SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
		}else{
			servLv = (ListView) view.findViewById(R.id.lista_servizi);
			servAdp = new ServElementAdapter(getActivity(), GarnoVanApplication.getInstance().getServizi());
			servLv.setAdapter(servAdp);
			servLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes the same list handed to the adapter, so the cast to
					// Servizio matches the list built from getServizi.
					Servizio s = (Servizio) servAdp.getItem(position);

					GetServDetailAsyncTask gsdat = new GetServDetailAsyncTask(getActivity());
					gsdat.execute(s.getId());
				}
			}); 
		}
		
		return view;
	}
}
