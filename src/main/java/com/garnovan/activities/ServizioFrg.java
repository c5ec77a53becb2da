/*
 * Shows the detail card of the application's current Servizio, with a map of its location and a
 * directions button. onCreateView fills the text fields and sets up the touch handling,
 * onActivityCreated makes sure a SupportMapFragment sits in the map container, and onResume then
 * places the marker through setUpMapIfNeeded. The fields s, map and fragment carry state between
 * these callbacks, so the map can be set up only after onActivityCreated has stored the child
 * fragment. Empty text values hide their views instead of showing blank labels.
 */
package com.garnovan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garnovan.oggetti.Categoria;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.oggetti.Servizio;
import com.garnovan.utils.Utils;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

public class ServizioFrg extends Fragment {

	private GoogleMap map;
	private SupportMapFragment fragment;
	/**
	 * Set in onCreateView; it stays null when the splash guard fires, which makes setUpMapIfNeeded
	 * do nothing.
	 */
	private Servizio s;
	/**
	 * Marker and camera target, set only once the map object is available.
	 */
	private LatLng storeLoc;
	private ScrollView mainScrollView;
	private LinearLayout directionsBtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_servizio, container, false);
		
		if(!GarnoVanApplication.getInstance().isMainActAvviataCorr()){
			Intent intent = new Intent(getActivity(), SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
		}else{
			s = GarnoVanApplication.getInstance().getCurrentServ();
			if(s != null){	
				
				TextViewCF nomeS = (TextViewCF) view.findViewById(R.id.nome_serv);
				TextViewCF descrzS = (TextViewCF) view.findViewById(R.id.descrz_serv);
				TextViewCF indirS = (TextViewCF) view.findViewById(R.id.indir_serv);
				TextViewCF tariffeS = (TextViewCF) view.findViewById(R.id.tariffe);
				TextViewCF apertureS = (TextViewCF) view.findViewById(R.id.aperture);
				TextViewCF extraS = (TextViewCF) view.findViewById(R.id.extra);
				TextViewCF telS = (TextViewCF) view.findViewById(R.id.tel_serv);
				TextViewCF mailS = (TextViewCF) view.findViewById(R.id.mail_serv);
				ImageView iconS = (ImageView) view.findViewById(R.id.logo_categoria);

				nomeS.setText(s.getName());
				// Each optional field below follows the same rule: empty text hides the view
				// rather than showing a blank line.
				if(s.getDescrizione().length() == 0){
					descrzS.setVisibility(View.GONE);				
				}else{
					descrzS.setText(s.getDescrizione());
				}
				if(s.getTariffe().length() == 0){
					tariffeS.setVisibility(View.GONE);				
				}else{
					tariffeS.setText(s.getTariffe());
				}
				if(s.getAperture().length() == 0){
					apertureS.setVisibility(View.GONE);				
				}else{
					apertureS.setText(s.getAperture());
				}
				if(s.getExtra().length() == 0){
					extraS.setVisibility(View.GONE);				
				}else{
					extraS.setText(s.getExtra());
				}
				if(s.getIndirizzo().length() == 0){
					indirS.setVisibility(View.GONE);
				}else{
					// Only an empty street hides the address; a blank postal code or locality
					// still prints around the " - " separator.
					indirS.setText(s.getIndirizzo()+" - "+s.getCap()+" "+s.getLocalita());					
				}
				// Shown if either number exists; a missing one still leaves its label, e.g. only a
				// landline N gives "Cell:  - Tel: N".
				if(s.getCellulare().length() == 0 && s.getTelefono().length() == 0){
					telS.setVisibility(View.GONE);
				}else{
					telS.setText("Cell: "+s.getCellulare()+" - Tel: "+s.getTelefono());
				}
				if(s.getEmail().length() == 0){
					mailS.setVisibility(View.GONE);
				}else{
					mailS.setText(s.getEmail());
				}
				// Service categories are searched here, not the merchant categories used by the
				// event and promo cards.
				Categoria c = GarnoVanApplication.getInstance().getCategoriaSrvByID(s.getIdCategoria());
				if(c != null){
					Bitmap bm = Utils.StringToBitMap(c.getLogo());
					if(bm != null){
						iconS.setImageBitmap(bm);
					}
				}
				
				directionsBtn = (LinearLayout) view.findViewById(R.id.btn_directions);					
				directionsBtn.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
							
						// The checks run in order: a disabled GPS provider shows dialog type 1, a
						// missing Maps app shows type 2, and only with both in place is navigation
						// launched.
						if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
							showGPSDialog(1);
						}else{
							if(!GarnoVanApplication.getInstance().isGoogleMapsInstalled()){
								showGPSDialog(2);
							}else{
								// Coordinates are read from the application's current service at
								// click time; daddr sets them as the destination and mode requests
								// driving.
								String url = "http://maps.google.com/maps?daddr="+ GarnoVanApplication.getInstance().getCurrentServ().getLatitudine()+ ","+ GarnoVanApplication.getInstance().getCurrentServ().getLongitudine() + "&mode=driving";
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
								// Setting the class name sends the intent straight to the Maps
								// activity instead of letting the system pick a handler.
								intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
								startActivity(intent);
							}
						}
					}
				});
				//map stuff
				mainScrollView = (ScrollView) view.findViewById(R.id.main_scrollview);
				((ImageView)view.findViewById(R.id.transparent_image)).setOnTouchListener(new View.OnTouchListener() {
					// The transparent image lies over the map; while a finger is down or moving,
					// the ScrollView is kept from taking the gesture, and returning false lets the
					// event reach the map below.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							// Disallow ScrollView to intercept touch events.
							mainScrollView.requestDisallowInterceptTouchEvent(true);
							// Disable touch on transparent view
							return false;

						case MotionEvent.ACTION_UP:
							// Allow ScrollView to intercept touch events.
							mainScrollView.requestDisallowInterceptTouchEvent(false);
							return true;

						case MotionEvent.ACTION_MOVE:
							mainScrollView.requestDisallowInterceptTouchEvent(true);
							return false;

						default:
							return true;
						}	
					}
				});
			}
		}
		
		return view;
	}	
	
	/**
	 * The tag includes the type, so the calls here use "gps_dlg_frg_1" and "gps_dlg_frg_2".
	 */
	protected void showGPSDialog(int type){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		AskForGPSDlg gpsDlg = new AskForGPSDlg(type);
		gpsDlg.show(fm, "gps_dlg_frg_"+type);
	}	

    /**
     * Runs on every resume; while map is still null it retries fragment.getMap(), which can return
     * null before the map is ready, and once map is set, later resumes skip the marker setup.
     * Services flagged isNoGeoLoc get no marker.
     */
    private void setUpMapIfNeeded() {
        if (s != null && !s.isNoGeoLoc()){
	    	if (map == null) {
	            map = fragment.getMap();
	            if (map != null) {
	                storeLoc = new LatLng(s.getLatitudine(), s.getLongitudine());
	                // The marker bitmap is looked up in the application's service markers by
	                // category id; if it does not decode, the default marker is used.
	                Bitmap bm = Utils.StringToBitMap(GarnoVanApplication.getInstance().getMarkersS().get(s.getIdCategoria()));
	                if(bm != null){
	                	map.addMarker(new MarkerOptions()
		                	.position(storeLoc)
		                	.title(s.getName())
		                	.snippet(s.getDescrizione())
		                	.icon(BitmapDescriptorFactory.fromBitmap(bm)));
	                }else{
	                	map.addMarker(new MarkerOptions()
	            			.position(storeLoc)
	            			.title(s.getName())
	            			.snippet(s.getDescrizione()));
	                }

	                // The camera jumps to zoom 14 on the service, then animates to zoom 15 over
	                // 2000 ms.
	                map.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLoc, 14));
	                map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null); 
	            }
	        }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // An existing child map fragment is reused when the fragment is recreated; a new one is
        // created and committed only when none is found.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }
}
