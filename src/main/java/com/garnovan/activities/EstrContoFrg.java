/*
 * Shows the account statement from the ListaTransazioni in the application singleton: card code,
 * points balance, update date and transaction list. A radio group of toggle buttons picks a
 * filter. Each choice starts GetTransazioniAsyncTask with a filter name and a reference to this
 * fragment. updateList re-reads the singleton and refills the screen; it first runs at the end of
 * onCreateView. The views are kept in fields so updateList can run later. When the main activity
 * was not started correctly, the fragment restarts SplashScreen instead.
 */
package com.garnovan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.garnovan.adapters.ContoElementAdapter;
import com.garnovan.oggetti.ListaTransazioni;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.GetTransazioniAsyncTask;
import com.garnovan.views.TextViewCF;
import com.garnovan.views.ToggleButtonCF;
import com.garnetec.garnovan_cernusco.R;

public class EstrContoFrg extends Fragment {
    private ListView transLv;
    private ContoElementAdapter transAdp;
    private TextViewCF card;
    private TextViewCF saldo;
    private TextViewCF data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_estratto_conto, container, false);
        if (!GarnoVanApplication.getInstance().isMainActAvviataCorr()) {
            // Riavvio Splash Screen
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        }
        else {
            transLv = (ListView) view.findViewById(R.id.transazioni_list);
            card = (TextViewCF) view.findViewById(R.id.card);
            saldo = (TextViewCF) view.findViewById(R.id.saldo);
            data = (TextViewCF) view.findViewById(R.id.aggiornato);
            RadioGroup filtro = (RadioGroup) view.findViewById(R.id.scegli_filtro_transz);
            filtro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only the child whose id equals checkedId stays checked, and the rest are
                    // unchecked, so one filter button is on at a time. Every child is cast to
                    // ToggleButtonCF, so the group must hold nothing else.
                    for (int j = 0; j < group.getChildCount(); j++) {
                        ToggleButtonCF view = (ToggleButtonCF) group.getChildAt(j);
                        view.setChecked(view.getId() == checkedId);
                    }

                    GetTransazioniAsyncTask gtat = new GetTransazioniAsyncTask(getActivity(), EstrContoFrg.this);
                    // The button ids map to filters: btn_last_ten to "lastTen", btn_month to
                    // "lastMonth", btn_all to "all". Any other id creates the task but never
                    // executes it.
                    switch (checkedId) {
                        case R.id.btn_last_ten:
                            gtat.execute("lastTen");
                            break;
                        case R.id.btn_month:
                            gtat.execute("lastMonth");
                            break;
                        case R.id.btn_all:
                            gtat.execute("all");
                            break;
                        default:
                            break;
                    }
                }
            });

            // The first fill uses the ListaTransazioni the singleton already holds, without
            // waiting for a task.
            updateList();
        }
        return view;
    }

    /**
     * Needs transLv, card, saldo and data, which are set only when onCreateView passed the guard;
     * it also needs a non-null getLt.
     */
    public void updateList() {
        // The old adapter is detached and a new ContoElementAdapter is built over the current
        // transactions, so the list is fully replaced rather than updated in place.
        transLv.setAdapter(null);
        ListaTransazioni lt = GarnoVanApplication.getInstance().getLt();
        card.setText("CARTA: " + GarnoVanApplication.getInstance().getCodCard());
        saldo.setText("SALDO PUNTI: " + lt.getPunti());
        data.setText("aggiornato al " + lt.getData());
        transAdp = new ContoElementAdapter(getActivity(), lt.getTransazioni());
        transLv.setAdapter(transAdp);
    }
}
