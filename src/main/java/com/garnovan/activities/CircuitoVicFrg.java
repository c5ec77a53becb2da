/*
 * Shows one informational text, chosen by a MenuFunction value. The value is stored in the
 * fragment arguments when the fragment is built. onCreateView reads it back and switches on it to
 * call the matching text getter on the application singleton. When the main activity was not
 * started correctly, the fragment restarts SplashScreen instead and leaves the text unset.
 */
package com.garnovan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnovan.oggetti.MenuFunction;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

public class CircuitoVicFrg extends Fragment {
    private MenuFunction mf;

    /**
     * The system recreates the fragment with this constructor; onCreateView then reads mf from the
     * arguments.
     */
    public CircuitoVicFrg() {
    }

    /**
     * mf alone decides which text the fragment shows. It is kept in the arguments, so a recreated
     * fragment shows the same text.
     */
    public CircuitoVicFrg(MenuFunction mf) {
        Bundle args = new Bundle();
        // The key "mf" must match the key read back in onCreateView.
        args.putSerializable("mf", mf);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_circuito_vic, container, false);

        if (!GarnoVanApplication.getInstance().isMainActAvviataCorr()) {
            // Riavvio Splash Screen
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        }
        else {
            TextViewCF txt = (TextViewCF) view.findViewById(R.id.text);
            // This is a precondition: the fragment must carry arguments holding a non-null mf. The
            // switch below dereferences the value, so a missing value fails here.
            mf = (MenuFunction) getArguments().getSerializable("mf");
            // Seven values each map to one singleton getter. Any other MenuFunction value reaches
            // default and leaves the text the layout defines.
            switch (mf) {
                case circuito:
                    txt.setText(GarnoVanApplication.getInstance().getTestoInfo());
                    break;
                case richiediCard:
                    txt.setText(GarnoVanApplication.getInstance().getTestoCard());
                    break;
                case punti:
                    txt.setText(GarnoVanApplication.getInstance().getTestoPunti());
                    break;
                case sconto:
                    txt.setText(GarnoVanApplication.getInstance().getTestoSconto());
                    break;
                case assistenza:
                    txt.setText(GarnoVanApplication.getInstance().getTestoAssistenza());
                    break;
                case chisiamo:
                    txt.setText(GarnoVanApplication.getInstance().getTestoChiSiamo());
                    break;
                case noteleg:
                    txt.setText(GarnoVanApplication.getInstance().getTestoNoteLeg());
                    break;
                default:
                    break;
            }
        }

        return view;
    }
}
