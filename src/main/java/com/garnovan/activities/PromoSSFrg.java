/*
 * One promotion page for the pager: newInstance stores the promotion id in the fragment arguments,
 * and onCreate reads it back. onCreateView finds that promotion inside the application's current
 * Esercente and fills name, description, Esercente and start and end dates. Tapping the page makes
 * it the current promotion and loads its details. With no current Esercente or no matching id, the
 * page keeps the layout's own text and has no click action.
 */
package com.garnovan.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.oggetti.Promozione;
import com.garnovan.threads.GetPromEvDetailAsyncTask;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

public class PromoSSFrg extends Fragment {
	private String idPromo;
	
	public static PromoSSFrg newInstance(String idPromo) {
		PromoSSFrg fragment = new PromoSSFrg();

        // Arguments survive when the system recreates the fragment, unlike a constructor
        // parameter.
        Bundle args = new Bundle();
        args.putString("idPromo", idPromo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Before creating the fragment page, get the current promo id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idPromo = getArguments().getString("idPromo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promo_slider_box, container, false);
       
        TextViewCF nome = (TextViewCF) view.findViewById(R.id.nome_promo);
        TextViewCF descr = (TextViewCF) view.findViewById(R.id.descrz_promo);
        TextViewCF eser = (TextViewCF) view.findViewById(R.id.eser_promo);
        TextViewCF inizio = (TextViewCF) view.findViewById(R.id.inizio_promo);
        TextViewCF fine = (TextViewCF) view.findViewById(R.id.fine_promo);
        LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.promo_slider_wrapper);
        
        if(GarnoVanApplication.getInstance().getCurrentEser() != null){
	        // The lookup goes through the Esercente that is current when this page is created.
	        final Promozione p = GarnoVanApplication.getInstance().getCurrentEser().getPromoByID(idPromo);
	
	        if(p != null){
		        nome.setText(p.getName());
		        descr.setText(p.getDescrizione());
		        eser.setText(p.getEsercente());
		        // Dates are shown as returned, with "Da: " and "A: " labels in front.
		        inizio.setText("Da: "+p.getDataI());
		        fine.setText("A: "+p.getDataF());
		        
		        wrapper.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Does the same as a row tap in PromoFrg: it stores the promotion as
						// current, then starts the detail task with the id and "P".
						GarnoVanApplication.getInstance().setCurrentPromo(p);
						GetPromEvDetailAsyncTask gpedat = new GetPromEvDetailAsyncTask(getActivity());
						gpedat.execute(p.getId(), "P");
					}
		        });
	        }
        }
        
        return view;
    }
}
