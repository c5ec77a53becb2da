/*
 * Lists the events held by the application singleton through EventiElementAdapter. Tapping a row
 * records that Evento as the current event in the singleton. It then starts
 * GetPromEvDetailAsyncTask with the event id and the code "E". When the main activity was not
 * started correctly, the fragment restarts SplashScreen instead and shows no list.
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

import com.garnovan.adapters.EventiElementAdapter;
import com.garnovan.oggetti.Evento;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.GetPromEvDetailAsyncTask;
import com.garnetec.garnovan_cernusco.R;

public class EventiFrg extends Fragment {
    /**
     * Kept as a field so the click listener can look up the tapped item.
     */
    private EventiElementAdapter eventAdp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_eventi, container, false);
        if (!GarnoVanApplication.getInstance().isMainActAvviataCorr()) {
            // Riavvio Splash Screen
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        }
        else {
            ListView evnLv = (ListView) view.findViewById(R.id.lista_eventi);
            eventAdp = new EventiElementAdapter(getActivity(), GarnoVanApplication.getInstance().getEventi());
            evnLv.setAdapter(eventAdp);
            evnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The event is read from the adapter by position, so it matches the row that
                    // was tapped.
                    Evento e = (Evento) eventAdp.getItem(position);
                    // The current event is stored before the task starts, so it is already in the
                    // singleton when the task runs.
                    GarnoVanApplication.getInstance().setCurrentEvento(e);
                    GetPromEvDetailAsyncTask gpedat = new GetPromEvDetailAsyncTask(getActivity());
                    gpedat.execute(e.getId(), "E");
                }
            });
        }
        return view;
    }
}
