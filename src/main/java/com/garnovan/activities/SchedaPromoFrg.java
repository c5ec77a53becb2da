/*
 * Fills the promotion detail layout from the application's current Promozione and makes both the
 * header box and the detail box open the merchant's detail through GetEserDetailAsyncTask with the
 * promotion's merchant id. Missing data falls back per element: the category icon keeps its
 * default, and the date line or the photo area is hidden. Before any of this, the splash-relaunch
 * guard restarts SplashScreen and finishes the host activity if the main activity is not marked as
 * started.
 */
package com.garnovan.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnovan.oggetti.Categoria;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.oggetti.Promozione;
import com.garnovan.threads.GetEserDetailAsyncTask;
import com.garnovan.utils.Utils;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

/**
 * Shows the promotion held as current in GarnoVanApplication. With no current promotion, the layout
 * is returned with its default contents.
 */
public class SchedaPromoFrg extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_scheda_promo, container, false);
		
		if(!GarnoVanApplication.getInstance().isMainActAvviataCorr()){
			Intent intent = new Intent(getActivity(), SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
		}else{
			// Declared final so the header click listener can use it after this method returns.
			final Promozione p = GarnoVanApplication.getInstance().getCurrentPromo();
			if(p != null){
				final LinearLayout headerBox = (LinearLayout)view.findViewById(R.id.box_header_promo);
				headerBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GetEserDetailAsyncTask gedat = new GetEserDetailAsyncTask(getActivity());
						gedat.execute(p.getIdEsercente());
						
					}
				});
				
				ImageView icon = (ImageView) view.findViewById(R.id.logo_categoria);
				// The category is searched among the merchant categories by id; a missing category
				// or an undecodable logo leaves the default icon in place.
				Categoria c = GarnoVanApplication.getInstance().getCategoriaNgzByID(p.getIdCategoria());
				if(c != null){
					Bitmap bm = Utils.StringToBitMap(c.getLogo());
					if(bm != null){
						icon.setImageBitmap(bm);
					}
				}
				
				TextViewCF eserc = (TextViewCF) view.findViewById(R.id.esercente);
				eserc.setText(p.getEsercente());
				
				LinearLayout promoBox = (LinearLayout)view.findViewById(R.id.box_dett_promo);
				promoBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The detail box reuses the header's listener, so both areas start the
						// same merchant detail task.
						headerBox.performClick();
					}
				});
				
				TextViewCF nome = (TextViewCF) view.findViewById(R.id.nome_promo);
				nome.setText(p.getName());
				
				TextViewCF data = (TextViewCF) view.findViewById(R.id.data_promo);
				// Hidden only when both dates are empty; if just the end value Y exists, the text
				// reads "Dal  Al Y".
				if(p.getDataI().length() <=0 && p.getDataF().length() <= 0){
					data.setVisibility(View.GONE);
				}else{
					data.setText("Dal "+p.getDataI()+ " Al "+p.getDataF());
				}
				TextViewCF descr = (TextViewCF) view.findViewById(R.id.descrz_promo);
				descr.setText(p.getDescrizione());
				
				ImageView foto = (ImageView) view.findViewById(R.id.promo_foto);
				Bitmap bm = Utils.StringToBitMap(p.getFoto());
				if(bm != null){
					foto.setImageBitmap(bm);
				}else{
					// An undecodable or absent photo hides its container and the divider together,
					// so the layout does not show an empty box.
					RelativeLayout boxFoto = (RelativeLayout)view.findViewById(R.id.box_foto);
					boxFoto.setVisibility(View.GONE);
					View divF = view.findViewById(R.id.div_box_foto);
					divF.setVisibility(View.GONE);
				}
			}
		}	
		
		return view;
	}
}
