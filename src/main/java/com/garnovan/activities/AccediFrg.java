/*
 * Builds the login screen around a card-number field and a PIN field, both prefilled from the
 * GarnoVanApplication singleton. The login button starts AccediAsyncTask with both trimmed values.
 * The PIN-recovery button starts RecuperoPINAsyncTask with the card number alone. The
 * save-password checkbox writes its state straight back to the singleton, and the disclaimer area
 * starts GetCategoryEsrListAsyncTask. The click listeners read numC and pinC, which are assigned
 * after the listeners are registered; this works because clicks are handled only after
 * onCreateView has returned and the fields are set.
 */
package com.garnovan.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.AccediAsyncTask;
import com.garnovan.threads.GetCategoryEsrListAsyncTask;
import com.garnovan.threads.RecuperoPINAsyncTask;
import com.garnovan.views.CheckBoxCF;
import com.garnovan.views.ClearableEditText;
import com.garnetec.garnovan_cernusco.R;

public class AccediFrg extends Fragment {
    private ClearableEditText numC;
    private ClearableEditText pinC;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_accedi, container, false);
        LinearLayout login = (LinearLayout) view.findViewById(R.id.btn_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String n = numC.getText().toString().trim();
                String p = pinC.getText().toString().trim();
                // The card number is checked first, so with both fields empty only the card field
                // shows an error. A value made only of spaces counts as empty because of trim.
                if (n.length() == 0) {
                    numC.requestFocus();
                    numC.setError("Numero Carta assente");
                }
                else if (p.length() == 0) {
                    pinC.requestFocus();
                    pinC.setError("PIN assente");
                }
                else {
                    // The task receives the card number and the PIN as its two parameters, in that
                    // order.
                    AccediAsyncTask aat = new AccediAsyncTask(getActivity());
                    aat.execute(n, p);
                }
            }
        });
        LinearLayout recPin = (LinearLayout) view.findViewById(R.id.rec_pin);
        recPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String n = numC.getText().toString().trim();
                if (n.length() == 0) {
                    numC.requestFocus();
                    numC.setError("Numero Carta assente");
                }
                else {
                    // Recovery needs only the card number, so the PIN field is not checked on this
                    // path.
                    RecuperoPINAsyncTask rpat = new RecuperoPINAsyncTask(getActivity());
                    rpat.execute(n);
                }
            }
        });
        numC = (ClearableEditText) view.findViewById(R.id.user);
        // The stored username fills the card field only when it is non-empty.
        if (GarnoVanApplication.getInstance().getUsername().length() > 0) {
            numC.setText(GarnoVanApplication.getInstance().getUsername());
        }
        pinC = (ClearableEditText) view.findViewById(R.id.pass);
        // The PIN is restored only when the save-password flag is on and a stored password exists.
        if (GarnoVanApplication.getInstance().isSavePwd() && GarnoVanApplication.getInstance().getPwd().length() > 0) {
            pinC.setText(GarnoVanApplication.getInstance().getPwd());
        }
        CheckBoxCF savePwd = (CheckBoxCF) view.findViewById(R.id.save_pwd);
        // The initial state is set before the listener is attached, so restoring it does not call
        // setSavePwd again.
        savePwd.setChecked(GarnoVanApplication.getInstance().isSavePwd());
        savePwd.setOnCheckedChangeListener(new CheckBoxCF.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag changes as soon as the box is toggled, independent of any login
                // attempt.
                GarnoVanApplication.getInstance().setSavePwd(isChecked);
            }
        });
        RelativeLayout discl = (RelativeLayout) view.findViewById(R.id.disclaimer_accedi);
        discl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetCategoryEsrListAsyncTask gclat = new GetCategoryEsrListAsyncTask(getActivity());
                gclat.execute();
            }
        });
        return view;
    }
}
