/*
 * Shows each geolocated esercente as a map marker, with a detail panel for the tapped one.
 * onActivityCreated finds or adds the child SupportMapFragment, and onResume then calls
 * setUpMapIfNeeded, which fills the map once and keeps a Marker-to-Esercente table. A marker tap
 * stores that esercente as the application's current one and in pickedEser; the panel click and
 * the directions button read it from there. Tapping the bare map hides the panel and the map
 * options again. As on the home screen, a main activity that was not started correctly sends the
 * user to SplashScreen instead.
 */
package com.garnovan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garnovan.oggetti.Categoria;
import com.garnovan.oggetti.Esercente;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.GetEserDetailAsyncTask;
import com.garnovan.utils.Utils;
import com.garnovan.views.LLViewAnimator;
import com.garnovan.views.RLViewAnimator;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

import java.util.HashMap;

public class MappaFrg extends Fragment {

	private SupportMapFragment fragment;
	private GoogleMap map;
	private LLViewAnimator esercBox;
	private TextViewCF nome, descr, indir, tel, mail;
	private ImageView icon;
	private RLViewAnimator mapOpts;
	private LinearLayout directionsBtn, streetViewBtn;
    private LocationManager service;
    private Esercente pickedEser;
    private Location location;
    /**
     * Rebuilt each time the markers are drawn; it maps each Marker returned by addMarker back to
     * its esercente, so the marker click listener can recover it.
     */
    private HashMap<Marker, Esercente> markerMap;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fr_mappa, container, false);
		
		if (!GarnoVanApplication.getInstance().isMainActAvviataCorr()) {
			Intent intent = new Intent(getActivity(), SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			getActivity().finish();
		}else{
			esercBox = (LLViewAnimator)view.findViewById(R.id.selected_marker_data);
			nome = (TextViewCF)view.findViewById(R.id.nome_eser);
			descr = (TextViewCF)view.findViewById(R.id.descrz_eser);
			indir = (TextViewCF)view.findViewById(R.id.indir_eser);
			tel = (TextViewCF)view.findViewById(R.id.tel_eser);
			mail = (TextViewCF)view.findViewById(R.id.mail_eser);
			icon = (ImageView)view.findViewById(R.id.logo_categoria);
			
			// Opens the detail of the esercente chosen by the last marker tap; the box is made
			// visible in onMarkerClick, which sets pickedEser first.
			esercBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GetEserDetailAsyncTask gedat = new GetEserDetailAsyncTask(getActivity());
					gedat.execute(pickedEser.getId());
				}
			});
			
			mapOpts = (RLViewAnimator)view.findViewById(R.id.selected_marker_map_opts);
			directionsBtn = (LinearLayout)view.findViewById(R.id.btn_directions);
			directionsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checks run in order: a disabled GPS provider gives dialog type 1, Google
					// Maps not installed gives type 2, and the driving route opens only when both
					// checks pass.
					if ( !((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled( LocationManager.GPS_PROVIDER )) {
						showGPSDialog(1);
					}else if(!GarnoVanApplication.getInstance().isGoogleMapsInstalled()){
						showGPSDialog(2);
					}else{
						// The destination is the application's current esercente, the one set by
						// the last marker tap, passed as daddr=lat,lng with driving mode.
						String url = "http://maps.google.com/maps?daddr=" + GarnoVanApplication.getInstance().getCurrentEser().getLatitudine() + "," + GarnoVanApplication.getInstance().getCurrentEser().getLongitudine() + "&mode=driving";
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
						// Naming the class sends the intent straight to the Google Maps app rather
						// than letting the system pick a handler for the URL.
						intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						startActivity(intent);
					}
				}
			});
		}
		
		return view;
	}
	
	protected void showGPSDialog(int type) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		AskForGPSDlg gpsDlg = new AskForGPSDlg(type);
		// The tag includes the type, so the GPS-off dialog and the maps-missing dialog are kept
		// under different tags in the fragment manager.
		gpsDlg.show(fm, "gps_dlg_frg_"+type);
	}

	/**
	 * Runs on every resume but draws the markers only while map is still null; if getMap() returns
	 * null, map stays unset and the next resume tries again.
	 */
	private void setUpMapIfNeeded(){
		// Do a null check to confirm that we have not already instantiated the map.
	    if (map == null) {
	    	map = fragment.getMap();
	    	// Check if we were successful in obtaining the map.
	        if (map != null) {
	            markerMap = new HashMap<Marker, Esercente>();
	            Boolean initialZoom = false;
	            map.clear();
	            LatLng tempLoc;  
	            Bitmap bm;
	            LatLngBounds.Builder builder = new LatLngBounds.Builder();
	            for(Esercente e : GarnoVanApplication.getInstance().getEsercenti()){
	            	if(!e.isNoGeoLoc()){
	            		tempLoc = new LatLng(e.getLatitudine(), e.getLongitudine());
	            		// The marker icon is decoded from a string stored per category id in
	            		// getMarkersE(); when no bitmap results, the default marker is used,
	            		// without the description snippet.
	            		bm = Utils.StringToBitMap(GarnoVanApplication.getInstance().getMarkersE().get(e.getIdCategoria()));
	            		
	            		if(bm == null){
	            			markerMap.put(map.addMarker(new MarkerOptions().position(tempLoc).title(e.getName())), e);
	            		}else{
		            		markerMap.put(map.addMarker(new MarkerOptions().
		            				position(tempLoc).
		            				title(e.getName()).
		            				snippet(e.getDescrizione()).
		            				icon(BitmapDescriptorFactory.fromBitmap(bm))), e);
	            		}
	            		builder.include(new LatLng(e.getLatitudine(), e.getLongitudine()));
	            		// The camera jumps to the first geolocated esercente at zoom 14, so
	            		// something is in view before the map has finished loading.
	            		if(!initialZoom){
	            			map.moveCamera(CameraUpdateFactory.newLatLngZoom(tempLoc, 14));
	            			initialZoom = true;
	            		}
	            	}
	            }
	            // build() needs at least one included point, so with no geolocated esercente there
	            // are no bounds and the camera stays where it is.
	            final LatLngBounds bounds = initialZoom ? builder.build() : null;
	            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						esercBox.show();
						mapOpts.show();
						GarnoVanApplication.getInstance().setCurrentEser(markerMap.get(marker));
						pickedEser = GarnoVanApplication.getInstance().getCurrentEser();
						nome.setText(pickedEser.getName());
						descr.setText(pickedEser.getDescrizione());
						indir.setText(pickedEser.getIndirizzo() + " - " + pickedEser.getCap() + " " + pickedEser.getLocalita());
						tel.setText("Cell: " + pickedEser.getCellulare() + " - Tel: " + pickedEser.getTelefono());
						mail.setText(pickedEser.getEmail());
						Categoria c = GarnoVanApplication.getInstance().getCategoriaNgzByID(pickedEser.getIdCategoria());
						if(c != null){
							Bitmap bm = Utils.StringToBitMap(c.getLogo());
							if(bm != null){
								icon.setImageBitmap(bm);
							}
						}
						// Returning false keeps the map's default marker handling, so the camera
						// also centres on the marker and its info window opens.
						return false;
					}
				});
	            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng point) {
						esercBox.hide();
						mapOpts.hide();
					}
				});
	            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						// Once loading finishes, the camera animates to fit all markers with 30
						// pixels of padding; newLatLngBounds needs the map to be laid out, which
						// is why it waits for this callback.
						if (bounds != null)
							map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
					}
				});
	        }
	    }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
	    // The child fragment manager is used because the map lives inside this fragment; after
	    // recreation the existing SupportMapFragment is reused instead of a second one being
	    // added.
	    fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
	    if (fragment == null) {
	        fragment = SupportMapFragment.newInstance();
	        fm.beginTransaction().replace(R.id.map, fragment).commit();
	    }
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // The map setup happens here because the child map fragment is looked up in
        // onActivityCreated, which runs before onResume.
        setUpMapIfNeeded();
    }
}
