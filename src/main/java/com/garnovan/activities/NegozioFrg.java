/*
 * Builds a detail page for the Esercente that GarnoVanApplication holds as current. onCreateView
 * fills text fields, a category icon, a photo pager and a promotion pager, hides each section
 * whose data is empty, and wires the directions button and the map touch overlay.
 * onActivityCreated puts a SupportMapFragment into the child fragment manager. onResume then adds
 * the marker and starts the pager slideshows, and onPause stops them. Every step after
 * onCreateView depends on the field e, which stays null when the page redirects to SplashScreen or
 * no Esercente is current, and in that case onResume returns at once.
 */
package com.garnovan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garnovan.oggetti.Categoria;
import com.garnovan.oggetti.Esercente;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.utils.PromoshowAdapter;
import com.garnovan.utils.SlideshowAdapter;
import com.garnovan.utils.Utils;
import com.garnovan.views.ResizableViewPagerViewPagerCustomDuration;
import com.garnovan.views.TextViewCF;
import com.garnovan.views.ViewPagerCustomDuration;
import com.garnetec.garnovan_cernusco.R;

public class NegozioFrg extends Fragment {
	/**
	 * Outer scroller that stops intercepting touches while a finger is on the transparent overlay,
	 * so the area under it can take gestures.
	 */
	private ScrollView mainScrollView;
	/**
	 * Copy of the application's current Esercente taken in onCreateView; null means the page
	 * content was never built.
	 */
	private Esercente e;
	private SupportMapFragment fragment;
	/**
	 * Set once by setUpMapIfNeeded; once non-null, later resumes skip adding the marker again.
	 */
	private GoogleMap map;
	private LatLng storeLoc;
	private LinearLayout directionsBtn, streetViewBtn;
	private RelativeLayout mapOpts;
	private ViewPagerCustomDuration fotoPager;
	private ResizableViewPagerViewPagerCustomDuration promoPager;
	/**
	 * Scroll-duration factor both pagers use for automatic page changes; only the jump back to
	 * page 0 briefly uses factor 1.
	 */
	private static final double ANIM_VIEWPAGER_DURATION = 5;
	/**
	 * Interval between automatic page changes while a slideshow is running.
	 */
	private static final long ANIM_VIEWPAGER_DELAY       = 5000;//millisecondi
	/**
	 * Longer first wait after onResume before the first automatic change.
	 */
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 8000;
	/**
	 * Replaced by runnableF and runnableP on every onResume; onPause removes the pending runnable
	 * from whichever handler exists.
	 */
	private Handler handlerF, handlerP;
	private Runnable animateViewPagerF, animateViewPagerP;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_negozio, container, false);
		// If the main activity was not started correctly, the app restarts from SplashScreen in a
		// cleared task and this activity finishes, so the inflated layout comes back unfilled and
		// e stays null.
		if(!GarnoVanApplication.getInstance().isMainActAvviataCorr()){
			Intent intent = new Intent(getActivity(), SplashScreen.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		    getActivity().finish();
		}else{
			e = GarnoVanApplication.getInstance().getCurrentEser();
			if(e != null){
				//componi la pagina
				TextViewCF nomeE = (TextViewCF) view.findViewById(R.id.nome_eser);
				TextViewCF descrzE = (TextViewCF) view.findViewById(R.id.descrz_eser);
				TextViewCF indirE = (TextViewCF) view.findViewById(R.id.indir_eser);
				TextViewCF telE = (TextViewCF) view.findViewById(R.id.tel_eser);
				TextViewCF mailE = (TextViewCF) view.findViewById(R.id.mail_eser);
				ImageView iconE = (ImageView) view.findViewById(R.id.logo_categoria);
				
				nomeE.setText(e.getName());
				
				// The getDescrizioneL text wins. getDescrizione is the fallback, and the field
				// hides only when both are empty.
				if(e.getDescrizioneL().length() == 0){
					if(e.getDescrizione().length() == 0){
						descrzE.setVisibility(View.GONE);
					}else{
						descrzE.setText(e.getDescrizione());
					}
				}else{
					descrzE.setText(e.getDescrizioneL());
				}
				
                if(e.getIndirizzo().length() == 0){
                	indirE.setVisibility(View.GONE);
				}else{
					// Only an empty street hides the line. An empty CAP or locality still shows
					// the dash and spaces.
					indirE.setText(e.getIndirizzo()+" - "+e.getCap()+" "+e.getLocalita());
				}
				
				if(e.getCellulare().length() == 0 && e.getTelefono().length() == 0){
					telE.setVisibility(View.GONE);
				}else{
					// Shown when at least one number exists, so an empty cell number still gives
					// "Cell:  - Tel: " followed by the landline.
					telE.setText("Cell: "+e.getCellulare()+" - Tel: "+e.getTelefono());
				}
				
				if(e.getEmail().length() == 0){
					mailE.setVisibility(View.GONE);
				}else{
					mailE.setText(e.getEmail());
				}
				
				//mi prendo l'immagine categoria per inserirla
				Categoria c = GarnoVanApplication.getInstance().getCategoriaNgzByID(e.getIdCategoria());
				// The logo string is decoded with Utils.StringToBitMap. An unknown category or a
				// failed decode leaves the layout's own image in place.
				if(c != null){
					Bitmap bm = Utils.StringToBitMap(c.getLogo());
					if(bm != null){
						iconE.setImageBitmap(bm);
					}
				}
				
				if(e.getFoto() != null && e.getFoto().size() > 0){
					fotoPager = (ViewPagerCustomDuration) view.findViewById(R.id.foto_pager);
					fotoPager.setScrollDurationFactor(ANIM_VIEWPAGER_DURATION);
					
					SlideshowAdapter ssAdp = new SlideshowAdapter(getChildFragmentManager(), e.getFoto());
					fotoPager.setAdapter(ssAdp);
					
					// One photo needs no neighbour page kept alive; with two or more, one page on
					// each side is kept so the slideshow can move without rebuilding.
					if(e.getFoto().size() > 1){
						fotoPager.setOffscreenPageLimit(1);
					}else{
						fotoPager.setOffscreenPageLimit(0);
					}
				}else{
					//nascondi la sezione
					LinearLayout boxFoto = (LinearLayout) view.findViewById(R.id.box_foto);
					boxFoto.setVisibility(LinearLayout.GONE);
					View divF = view.findViewById(R.id.div_box_foto);
					divF.setVisibility(View.GONE);
				}
				
				// Same handling as the photo pager. When there are no promotions, the section and
				// its divider hide and Utils.info reports that there are none.
				if(e.getPromozioni().size() > 0){
					promoPager = (ResizableViewPagerViewPagerCustomDuration) view.findViewById(R.id.promo_pager);
					promoPager.setScrollDurationFactor(ANIM_VIEWPAGER_DURATION);
					
					PromoshowAdapter psAdp = new PromoshowAdapter(getChildFragmentManager(), e.getPromozioni());
					promoPager.setAdapter(psAdp);
					
					if(e.getPromozioni().size() > 1){
						promoPager.setOffscreenPageLimit(1);
					}else{
						promoPager.setOffscreenPageLimit(0);
					}
				}else{
					//nascondi la sezione
					LinearLayout boxPromo = (LinearLayout) view.findViewById(R.id.box_promo);
					boxPromo.setVisibility(LinearLayout.GONE);
					View divP = view.findViewById(R.id.div_box_promo);
					divP.setVisibility(View.GONE);
					Utils.info("Nessuna promozione per questo esercente", getActivity(), false);
				}
				
					directionsBtn = (LinearLayout) view.findViewById(R.id.btn_directions);
					directionsBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						    // The checks run in order: GPS off gives dialog type 1, Maps not
						    // installed gives dialog type 2, and only after both pass does
						    // navigation start.
						    final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
		
						    if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
						        showGPSDialog(1);
						        return;
						    }else if (!GarnoVanApplication.getInstance().isGoogleMapsInstalled()) {
						        showGPSDialog(2);
						    }else{
						    	// Coordinates are read from the application's current Esercente at
						    	// click time, not from the field e, and are sent as the driving
						    	// destination.
						    	String url = "http://maps.google.com/maps?daddr="+
			                        GarnoVanApplication.getInstance().getCurrentEser().getLatitudine()+","+
			                        GarnoVanApplication.getInstance().getCurrentEser().getLongitudine()+
			                        "&mode=driving";
			
						        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
			                        Uri.parse(url));
						        // The explicit class name sends the intent straight to the Google
						        // Maps activity rather than to any handler of the URL.
						        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						        startActivity(intent);
						    }
						}
					});
		
					//scrollview tutto con block per il touch
					mainScrollView = (ScrollView) view.findViewById(R.id.main_scrollview);
			             
			        ImageView transparentImageView = (ImageView) view.findViewById(R.id.transparent_image);
			 
			        // The overlay decides, through the action type, whether the outer ScrollView
			        // may steal the gesture.
			        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
			 
			            @Override
			            public boolean onTouch(View v, MotionEvent event) {
			 
			                int action = event.getAction();
			 
			                switch (action) {
			                // On press, the ScrollView stops intercepting. Returning false leaves
			                // the event unconsumed so it can reach the views beneath.
			                case MotionEvent.ACTION_DOWN:
			                    // Disallow ScrollView to intercept touch events.
			                    mainScrollView.requestDisallowInterceptTouchEvent(true);
			                    // Disable touch on transparent view
			                    return false;
			 
			                // Lifting the finger gives scrolling back to the ScrollView.
			                case MotionEvent.ACTION_UP:
			                    // Allow ScrollView to intercept touch events.
			                    mainScrollView.requestDisallowInterceptTouchEvent(false);
			                    return true;
			 
			                // The block is repeated on every move, so the drag stays with the
			                // views beneath and does not scroll the page.
			                case MotionEvent.ACTION_MOVE:
			                    mainScrollView.requestDisallowInterceptTouchEvent(true);
			                    return false;
			 
			                // Other actions are consumed without changing the interception flag.
			                default: 
			                    return true;
			                }   
			            }
			        });
			}
		}
		
		return view;
	}
	
	protected void showGPSDialog(int type) {
	    FragmentManager fm = getActivity().getSupportFragmentManager();
	    AskForGPSDlg gpsDlg = new AskForGPSDlg(type);
	    // The tag carries the type, so type 1 and type 2 dialogs get different tags.
	    gpsDlg.show(fm, "gps_dlg_frg_"+type);
	}

	private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (!e.isNoGeoLoc() && map == null) {
            // Try to obtain the map from the SupportMapFragment.
            map = fragment.getMap();
            // Check if we were successful in obtaining the map.
            if (map != null) {
            	// The marker icon is looked up in getMarkersE by category id and then decoded; if
            	// there is no entry or decoding fails, the map's default marker is used.
            	storeLoc = new LatLng(e.getLatitudine(), e.getLongitudine());
            	Bitmap bm = Utils.StringToBitMap(GarnoVanApplication.getInstance().getMarkersE().get(e.getIdCategoria()));
            	if(bm != null){
            		map.addMarker(new MarkerOptions().position(storeLoc)
                        .title(e.getName())
                        .snippet(e.getDescrizione())
                        .icon(BitmapDescriptorFactory.fromBitmap(bm)));
				}else{
					map.addMarker(new MarkerOptions().position(storeLoc)
                        .title(e.getName())
                        .snippet(e.getDescrizione()));
				}
                // The camera jumps to zoom 14 on the Esercente, then animates to zoom 15 over 2000
                // ms.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLoc, 14));
                map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
            }
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // The child manager may still hold the map fragment after recreation; reusing it avoids
        // adding a second one.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no Esercente there is no map marker or slideshow to start.
        if(e == null){
        	return;
        }
        setUpMapIfNeeded();
        // A slideshow runs only with two or more pages. The first change comes after 8000 ms and
        // each later one every 5000 ms.
        if(e.getFoto() != null && e.getFoto().size() > 1){
	        runnableF(e.getFoto().size());
	        handlerF.postDelayed(animateViewPagerF, ANIM_VIEWPAGER_DELAY_USER_VIEW);
        }
        if(e.getPromozioni().size() > 1){
	        runnableP(e.getPromozioni().size());
	        handlerP.postDelayed(animateViewPagerP, ANIM_VIEWPAGER_DELAY_USER_VIEW);
        }
    }

    @Override
    public void onPause() {
    	// Both handlers can be null when the pagers never had enough pages to animate.
    	if(handlerF != null){
    		handlerF.removeCallbacks(animateViewPagerF);
    	}
    	if(handlerP != null){
    		handlerP.removeCallbacks(animateViewPagerP);
    	}
        super.onPause();
    }
    
    /**
     * Builds the photo slideshow step. For size 3, pages 0 and 1 advance with the slow animation;
     * on page 2 it snaps back to 0 at factor 1 and restores factor 5. Each run schedules the next
     * one.
     */
    public void runnableF(final int size) {
    	handlerF = new Handler();
	    animateViewPagerF = new Runnable() {
	        public void run() {
	            if (fotoPager.getCurrentItem() == size-1) {
	            	// back to the first page with a short scroll, then restore the slow duration
	            	fotoPager.setScrollDurationFactor(1);
	            	fotoPager.setCurrentItem(0);
	            	fotoPager.setScrollDurationFactor(ANIM_VIEWPAGER_DURATION);
	            } else {
	            	fotoPager.setCurrentItem(fotoPager.getCurrentItem()+1, true);
	            }
	            handlerF.postDelayed(animateViewPagerF, ANIM_VIEWPAGER_DELAY);
	        }
	    }; 
    }
    
    /**
     * Same cycle as runnableF, applied to the promotion pager and its own handler.
     */
    public void runnableP(final int size) {
	    handlerP = new Handler();
	    animateViewPagerP = new Runnable() {
	        public void run() {
	            if (promoPager.getCurrentItem() == size-1) {
	            	// back to the first page with a short scroll, then restore the slow duration
	            	promoPager.setScrollDurationFactor(1);
	                promoPager.setCurrentItem(0);
	                promoPager.setScrollDurationFactor(ANIM_VIEWPAGER_DURATION);
	            } else {
	            	promoPager.setCurrentItem(promoPager.getCurrentItem()+1, true);
	            }
	            handlerP.postDelayed(animateViewPagerP, ANIM_VIEWPAGER_DELAY);
	        }
	    };
    }
	    
}
