/*
 * Fills the event detail layout from the application's current Evento and links both the header
 * box and the detail box to a GetEserDetailAsyncTask for the event's merchant id. The category
 * icon, date line and photo each keep the layout's default or are hidden when their data is
 * missing. The same splash-relaunch guard as the other fragments runs first, finishing the host
 * activity when the main activity is not marked as started.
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
import com.garnovan.oggetti.Evento;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.GetEserDetailAsyncTask;
import com.garnovan.utils.Utils;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

/**
 * Shows the event held as current in GarnoVanApplication. With no current event, the layout is
 * returned with its default contents.
 */
public class SchedaEventoFrg extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_scheda_evento, container, false);
		
		if(!GarnoVanApplication.getInstance().isMainActAvviataCorr()){
			Intent intent = new Intent(getActivity(), SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
		}else{
			// Declared final so the click listener can still read the event after onCreateView
			// returns.
			final Evento e = GarnoVanApplication.getInstance().getCurrentEvento();
			if(e != null){
				final LinearLayout headerBox = (LinearLayout)view.findViewById(R.id.box_header_evento);
				headerBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GetEserDetailAsyncTask gedat = new GetEserDetailAsyncTask(getActivity());
						gedat.execute(e.getIdEsercente());
						
					}
				});
				TextViewCF eserc = (TextViewCF) view.findViewById(R.id.esercente_ev);
				eserc.setText(e.getEsercente());
				
				ImageView icon = (ImageView) view.findViewById(R.id.logo_categoria);
				// The icon is looked up among the merchant categories by the event's category id;
				// an unknown id or a logo that does not decode leaves the layout's default image.
				Categoria c = GarnoVanApplication.getInstance().getCategoriaNgzByID(e.getIdCategoria());
				if(c != null){
					Bitmap bm = Utils.StringToBitMap(c.getLogo());
					if(bm != null){
						icon.setImageBitmap(bm);
					}
				}
				
				TextViewCF nome = (TextViewCF) view.findViewById(R.id.nome_ev);
				nome.setText(e.getName());
				
				LinearLayout eventoBox = (LinearLayout)view.findViewById(R.id.box_dett_ev);
				eventoBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Delegating to the header keeps a single place that launches the merchant
						// detail task.
						headerBox.performClick();
						
					}
				});
				
				TextViewCF data = (TextViewCF) view.findViewById(R.id.data_evento);
				// The line is hidden only when both dates are empty; with only a start value X,
				// the text reads "Dal X Al ".
				if(e.getDataI().length() <=0 && e.getDataF().length() <= 0){
					data.setVisibility(View.GONE);
				}else{
					data.setText("Dal "+e.getDataI()+ " Al "+e.getDataF());
				}
				
				TextViewCF descr = (TextViewCF) view.findViewById(R.id.descrz_ev);
				descr.setText(e.getDescrizione());
				
				ImageView foto = (ImageView) view.findViewById(R.id.evento_foto);
				Bitmap bm = Utils.StringToBitMap(e.getFoto());
				if(bm != null){
					foto.setImageBitmap(bm);
				}else{
					// When the photo string does not decode, both the photo box and its divider
					// are hidden, so no empty frame remains.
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
