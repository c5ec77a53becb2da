/*
 * Lists the merchants held by the application singleton through EserElementAdapter. Tapping a row
 * starts GetEserDetailAsyncTask with that merchant's id. When the main activity was not started
 * correctly, the fragment restarts SplashScreen instead and shows no list.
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

import com.garnovan.adapters.EserElementAdapter;
import com.garnovan.oggetti.Esercente;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.GetEserDetailAsyncTask;
import com.garnetec.garnovan_cernusco.R;

public class EsercentiFrg extends Fragment {
    private ListView eserLv;
    /**
     * Kept as a field so the click listener can look up the tapped item.
     */
    private EserElementAdapter eserAdp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_esercenti, container, false);
        if (!GarnoVanApplication.getInstance().isMainActAvviataCorr()) {
            // Riavvio Splash Screen
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        }
        else {
            eserLv = (ListView) view.findViewById(R.id.lista_esercenti);
            eserAdp = new EserElementAdapter(getActivity(), GarnoVanApplication.getInstance().getEsercenti());
            eserLv.setAdapter(eserAdp);
            eserLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The merchant is read from the adapter by position, so it matches the row
                    // that was tapped. The task receives only its id.
                    Esercente e = (Esercente) eserAdp.getItem(position);
                    GetEserDetailAsyncTask gedat = new GetEserDetailAsyncTask(getActivity());
                    gedat.execute(e.getId());
                }
            });
        }
        return view;
    }
}
