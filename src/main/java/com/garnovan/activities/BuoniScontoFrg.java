/*
 * Shows the points balance and the vouchers of the logged-in card, read from the ListaBuoni held
 * by the application singleton, with its transactions listed through BuonoElementAdapter. If the
 * singleton reports that the main activity was not started correctly, the fragment instead
 * relaunches SplashScreen and finishes the host activity. In that case it returns the inflated
 * layout without filling it.
 */
package com.garnovan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garnovan.adapters.BuonoElementAdapter;
import com.garnovan.oggetti.ListaBuoni;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

public class BuoniScontoFrg extends Fragment {
    private ListView buoniLv;
    private BuonoElementAdapter buoniAdp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_buoni, container, false);
        if (!GarnoVanApplication.getInstance().isMainActAvviataCorr()) {
            // Riavvio Splash Screen
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing SplashScreen in the
            // task, and finish() closes the host. The unfilled view returned below still keeps
            // onCreateView from returning null.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        }
        else {
            // lb must be non-null here, because the header texts and the list all come from this
            // one object.
            ListaBuoni lb = GarnoVanApplication.getInstance().getLb();
            TextViewCF card = (TextViewCF) view.findViewById(R.id.card);
            card.setText("CARTA: " + GarnoVanApplication.getInstance().getCodCard());
            TextViewCF saldo = (TextViewCF) view.findViewById(R.id.saldo);
            saldo.setText("SALDO PUNTI: " + lb.getPunti());
            TextViewCF data = (TextViewCF) view.findViewById(R.id.aggiornato);
            data.setText("aggiornato al " + lb.getData());
            TextViewCF buoni = (TextViewCF) view.findViewById(R.id.buoni);
            buoni.setText("BUONI DISPONIBILI: " + lb.getBuoniDisp());
            buoniLv = (ListView) view.findViewById(R.id.buoni_list);
            buoniAdp = new BuonoElementAdapter(getActivity(), lb.getTransazioni());
            buoniLv.setAdapter(buoniAdp);
        }
        return view;
    }
}
