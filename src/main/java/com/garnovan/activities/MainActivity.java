/*
 * Hosts a navigation drawer holding a menu fragment next to one content frame, and swaps the
 * screen in that frame with fragment transactions keyed by MenuFunction values. A menu choice
 * reaches onMenufrag, which either replaces the frame at once or starts an async task that is
 * handed the activity. callback(mf), the CallBackListener entry point, places the screen for many
 * of those same functions. currentMF records the screen on show and drives the action-bar title,
 * the map item and the drawer indicator, and onBackPressed rebuilds it from the name of the
 * back-stack entry left on top. It also sets up the banner and hides the keyboard on taps outside
 * a text field.
 */
package com.garnovan.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.garnovan.oggetti.MenuFunction;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.GetBuoniAsyncTask;
import com.garnovan.threads.GetCardDemaAsyncTask;
import com.garnovan.threads.GetCategoryEsrListAsyncTask;
import com.garnovan.threads.GetCategorySrvListAsyncTask;
import com.garnovan.threads.GetEserListAsyncTask;
import com.garnovan.threads.GetEventListAsyncTask;
import com.garnovan.threads.GetProfiloAsyncTask;
import com.garnovan.threads.GetPromoListAsyncTask;
import com.garnovan.threads.GetRegistrationFieldsAsyncTask;
import com.garnovan.threads.GetTestiAsyncTask;
import com.garnovan.threads.GetTransazioniAsyncTask;
import com.garnovan.threads.LogoutAsyncTask;
import com.garnovan.utils.CallBackListener;
import com.garnovan.utils.Constants;
import com.garnovan.utils.LibMem;
import com.garnovan.utils.Logger;
import com.garnovan.utils.TypefaceSpan;
import com.garnovan.utils.Utils;
import com.garnovan.views.AlertDialog;
import com.garnovan.views.CheckBoxCF;
import com.garnovan.views.ToggleButtonCF;
import com.garnetec.garnovan_cernusco.R;

public class MainActivity extends ActionBarActivity implements MenuFrg.OnMenufragListener, CallBackListener {
	
	/**
	 * The fragment most recently created for the content frame; each navigation overwrites it.
	 */
	private Fragment bodyFragment;
	/**
	 * Set in onCreate before showHome runs, because every transaction targets it.
	 */
	private int fragmentContainerID;
	private MenuFrg menuFrg;
	private Boolean addToBackStack;
	/**
	 * The function on show, null until showHome or the first navigation sets it; enum values
	 * compare by reference in onMenufrag.
	 */
	private MenuFunction currentMF;
	private DrawerLayout mDrawer;
	/**
	 * Kept from onCreateOptionsMenu so that updateDrawerIco can find the map item.
	 */
	private Menu menu;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Setup runs on every creation; only the home screen waits for the first one, since on a
		// restore the fragment manager brings back the screens that were shown.
		{
			
			// Set up the action bar.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(
					getResources().getDrawable(R.drawable.ic_menu_icon));
			// Looked up by the platform home id; where the action bar exposes no such view the
			// lookup returns null and the padding step is skipped.
			ImageView homeImageView = (ImageView) findViewById(android.R.id.home);
			if (homeImageView != null) {
				
				homeImageView.setPadding(10, 0, 0, 0);
			}

			SpannableString s = new SpannableString(getResources().getString(R.string.action_bar_title));
			// The span covers the whole title, from 0 to its length; EXCLUSIVE_EXCLUSIVE leaves
			// text added at either edge unstyled.
			s.setSpan(new TypefaceSpan(this), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getSupportActionBar().setTitle(s);

			mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			// Zero is passed for both the open and the close content-description resources.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer,
					R.drawable.ic_drawer, 0, 0);
			// As the drawer listener, the toggle keeps its indicator in step while the drawer
			// slides.
			mDrawer.setDrawerListener(mDrawerToggle);

			fragmentContainerID = R.id.content_frame;
			if (menuFrg == null) {
				menuFrg = (MenuFrg) getSupportFragmentManager().findFragmentById(R.id.menuFragment);
			}
			

			ImageView ad = (ImageView) findViewById(R.id.adView);
			// The banner bytes become the ad view's background; a click handler is added only when
			// the URL is non-null and non-empty, and it reads the URL again when tapped.
			Utils.setBgAPICompatible(GarnoVanApplication.getInstance().getBannerByte(), ad, getResources());
			if (GarnoVanApplication.getInstance().getBannerURL() != null && GarnoVanApplication.getInstance().getBannerURL().length() > 0){
				ad.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GarnoVanApplication.getInstance().getBannerURL()));
						startActivity(browserIntent);	
					}
				});
			}

			// showHome depends on fragmentContainerID, which is assigned above, so this call has
			// to come last.
			if (savedInstanceState == null) {
				showHome();
			}
		}

	}

	/**
	 * Both runnables are posted on a new Handler with a 200 ms delay after a transaction is
	 * committed, so the drawer closes after the swap begins.
	 */
	private Runnable openDrawerRunnable() {
		return new Runnable() {

			public void run() {
				mDrawer.openDrawer(GravityCompat.START);
			}
		};
	}

	private Runnable closeDrawerRunnable() {
		return new Runnable() {
			public void run() {
				mDrawer.closeDrawer(GravityCompat.START);
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu  = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		// While the drawer indicator is enabled, the toggle consumes home taps and opens or closes
		// the drawer. Once updateDrawerIco disables it, home falls through to onBackPressed, which
		// gives detail screens a back arrow.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			b = true;
		} else {
			switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.action_map:
				GetEserListAsyncTask gelat = new GetEserListAsyncTask(this);
				// The map item starts a merchant-list fetch with the "map" argument; the returned
				// value comes from super in either case.
				gelat.execute("map");
				break;
			}
			b = super.onOptionsItemSelected(item);
		}

		return b;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onCreate always creates mDrawerToggle.
		if(mDrawerToggle != null){
		mDrawerToggle.syncState();
	}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle has to reload its resources on configuration changes too.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onMenufrag(MenuFunction mf, Boolean addToBackStack) {

		this.addToBackStack = addToBackStack;
		boolean empty = false;
		
		if(mf != currentMF){
		
		currentMF = mf;
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Both this method and callback apply the same slide animations, gated by the same
		// constant.
		if(Constants.SHOW_FRG_ANIMATIONS)
			ft.setCustomAnimations(R.anim.frag_slide_in, R.anim.frag_slide_out);
		
		switch(mf){
		case home:
			GetCategoryEsrListAsyncTask gclat = new GetCategoryEsrListAsyncTask(this);
			// Home starts the category fetch with "startup", while menuNegozi runs the same task
			// with no argument.
			gclat.execute("startup");
			break;
		case accedi:
			bodyFragment = new AccediFrg();
			// The null back-stack name matters: when back leaves this entry on top, onBackPressed
			// finds no name and pops again, so the screen is skipped.
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(null).commitAllowingStateLoss();
			break;
		case richiediCard:
		case circuito:
		case punti:
		case sconto:
		case assistenza:
		case chisiamo:
		case noteleg:
			empty = true;
			GetTestiAsyncTask gtatI = new GetTestiAsyncTask(this);
			gtatI.execute(mf.toString());
			break;
		// Promo
		case menuPromo:
			empty = true;
			GetPromoListAsyncTask gplat = new GetPromoListAsyncTask(this, null);
			gplat.execute();
			break;
		case promozioni:
			// Clearing first makes this entry the only one left; backing out of it empties the
			// stack and onBackPressed sets currentMF to home. The queued pop runs before the
			// commit that follows.
			clearBackStack();
			bodyFragment = new PromoFrg();
			// Entries are named with the function's toString so that MenuFunction.getMF can map
			// the name back when the user goes back.
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.promozioni.toString()).commitAllowingStateLoss();			
			break;
		case schedaPromo:
			bodyFragment = new SchedaPromoFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.schedaPromo.toString()).commitAllowingStateLoss();			
			break;
		case citta:
			bodyFragment = new CittaFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.citta.toString()).commitAllowingStateLoss();			
			break;
		case menuEventi:
			empty = true;
			GetEventListAsyncTask gelat = new GetEventListAsyncTask(this);
			gelat.execute();
			break;
		// Negozi
		case menuNegozi:
			empty = true;
			GetCategoryEsrListAsyncTask gcatlat = new GetCategoryEsrListAsyncTask(this);
			gcatlat.execute();
			break;
		case ricercaEsercenti:
			bodyFragment = new RicercaEsercentiFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.ricercaEsercenti.toString()).commitAllowingStateLoss();
			break;
		case esercenti:
			bodyFragment = new EsercentiFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.esercenti.toString()).commitAllowingStateLoss();
			break;
		case mappa:
			bodyFragment = new MappaFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.mappa.toString()).commitAllowingStateLoss();
			break;
		case negozio:
			bodyFragment = new NegozioFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.negozio.toString()).commitAllowingStateLoss();
			break;
		case schedaEvento:
			bodyFragment = new SchedaEventoFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.schedaEvento.toString()).commitAllowingStateLoss();
			break;
		// Servizi
		case menuServizi:
			empty = true;
			GetCategorySrvListAsyncTask gslat = new GetCategorySrvListAsyncTask(this);
			gslat.execute();
			break;
		case ricercaServizi:
			bodyFragment = new RicercaServiziFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.ricercaServizi.toString()).commitAllowingStateLoss();
			break;
		case servizi:
			bodyFragment = new ServiziFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.servizi.toString()).commitAllowingStateLoss();
			break;
		case servizio:
			bodyFragment = new ServizioFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.servizio.toString()).commitAllowingStateLoss();
			break;
		// Eventi
		case eventi:
			clearBackStack();
			bodyFragment = new EventiFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.eventi.toString()).commitAllowingStateLoss();
			break;
		// Private
		case registraCard:
			empty = true;
			GetRegistrationFieldsAsyncTask grfat = new GetRegistrationFieldsAsyncTask(this);
			grfat.execute();
			break;
		case card:
			empty = true;
			GetCardDemaAsyncTask gcdat = new GetCardDemaAsyncTask(this);
			gcdat.execute();
			break;
		case conto:
			empty = true;
			GetTransazioniAsyncTask gtat = new GetTransazioniAsyncTask(this, null);
			gtat.execute();
			break;
		case buoni:
			empty = true;
			GetBuoniAsyncTask gbat = new GetBuoniAsyncTask(this);
			gbat.execute();
			break;
		case profilo:
			empty = true;
			GetProfiloAsyncTask gpat = new GetProfiloAsyncTask(this);
			gpat.execute();
			break;
		case logout:
			empty = true;
			LogoutAsyncTask lat = new LogoutAsyncTask(this);
			lat.execute();
			break;
		default:
			empty = true;
			break;
		}
		
		
		// Fetch cases leave empty true, so the title, drawer and memory log wait until callback
		// places the screen.
		if(!empty){
			updateActionBarTitle();
		}
		
		}
		if(!empty){
	    if (mDrawer.isDrawerOpen(GravityCompat.START)) {
	        new Handler().postDelayed(closeDrawerRunnable(), 200);
	    }
		LibMem.logMem("change Fragment", this);
		}
		
	}
	
	/**
	 * A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the home fragment survives
	 * because showHome commits it without a back-stack entry.
	 */
	private void clearBackStack(){
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The focused view is read before dispatch, so only a touch made while a field had focus
        // counts. It is measured against the view focused after dispatch, or against that field
        // if the touch cleared focus.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus() != null ? getCurrentFocus() : v;
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns raw screen coordinates into the view's parent coordinates. Example: for a
            // field at screen x 100 with left 20, a tap at raw x 50 gives 50 + 20 - 100 = -30,
            // which is below 20, so it lies outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only ACTION_UP is tested, so the keyboard hides once per tap and not on down or move
            // events.
            if (event.getAction() == MotionEvent.ACTION_UP 
                && (x < w.getLeft() || x >= w.getRight() 
                || y < w.getTop() || y > w.getBottom()) ) { 
            	Utils.hideSoftKeyboard(this);
            }
        }
        return ret;
    }
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed pops at once, so the count read right after it already reflects the
		// pop.
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		if (backStackCount > 0) {
			super.onBackPressed();
			Logger.log("BACKSTACK", "backStackCount " + backStackCount);
			if(getSupportFragmentManager().getBackStackEntryCount() > 0){
				// The name of the new top entry tells which screen is now on show. Example: with
				// [esercenti, accedi(null), negozio], back pops negozio, finds the null name,
				// recurses, pops accedi and sets currentMF to esercenti.
				String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount()-1).getName();
				if(tag != null){
					Logger.log("BACKSTACK", tag);
					currentMF = MenuFunction.getMF(tag);
					Logger.log("BACKSTACK", currentMF.toString());
				}else{
					onBackPressed();
					return;
				}
			}else{
				// An empty stack leaves only the home fragment, which was committed without an
				// entry.
				currentMF = MenuFunction.home;
			}
			updateActionBarTitle();
			if (mDrawer.isDrawerOpen(GravityCompat.START)) {
		        new Handler().postDelayed(closeDrawerRunnable(), 200);
		    }
			return;
		}else{
		// With nothing to pop, a confirmation dialog is shown; ok finishes the activity and ko
		// only dismisses it.
		final AlertDialog d = new AlertDialog(this);
		d.getMessage().setText("Vuoi uscire dall'applicazione?");
		d.getOk().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
				finish();
			}
			});
		d.getKo().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}
	}
	
	@Override
	public void callback(MenuFunction mf) {
		boolean empty = false;
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(Constants.SHOW_FRG_ANIMATIONS)
			ft.setCustomAnimations(R.anim.frag_slide_in, R.anim.frag_slide_out);
		
		switch(mf){
		case home:
			showHome();
			break;
		case circuito:
		case richiediCard:
		case punti:
		case sconto:
		case assistenza:
		case chisiamo:
		case noteleg:
			// A single fragment class serves all seven text functions; it is given mf, and the
			// entry is named after it.
			bodyFragment = new CircuitoVicFrg(mf);
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(mf.toString()).commitAllowingStateLoss();
			break;
		case accedi:
			// After a login the menu list is refreshed and the same transactions fetch as the
			// conto entry starts; empty stays true, so nothing changes until the conto case calls
			// showConto.
			if(menuFrg != null){
				menuFrg.updateAdapterList();
				empty = true;
				GetTransazioniAsyncTask gtat = new GetTransazioniAsyncTask(this, null);
				gtat.execute();
			}
			break;
		case registraCard:
			bodyFragment = new RegistrazioneFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(null).commitAllowingStateLoss();
			break;
		case card:      
			bodyFragment = new CardDemaFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.card.toString()).commitAllowingStateLoss();
			break;
		case conto:
			showConto();
			break;
		case buoni:
			bodyFragment = new BuoniScontoFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.buoni.toString()).commitAllowingStateLoss();			
			break;
		case profilo:
			bodyFragment = new ProfiloFrg();
			ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.profilo.toString()).commitAllowingStateLoss();			
			break;
		case logout:
			// The logged flag is cleared before the menu list refreshes, so the list reflects the
			// logged-out state; home then replaces the whole stack.
			GarnoVanApplication.getInstance().setLogged(false);
			menuFrg.updateAdapterList();
			showHome();
			break;
		default:
			empty = true;
			break;
		}
		
		if(!empty){
			updateActionBarTitle();
		    if (mDrawer.isDrawerOpen(GravityCompat.START) && !empty) {
		        new Handler().postDelayed(closeDrawerRunnable(), 200);
		    }
			LibMem.logMem("change Fragment", this);
		}
	}
	
	/**
	 * Sets currentMF itself because it is reached from the accedi path, where currentMF still
	 * names accedi.
	 */
	private void showConto(){
		bodyFragment = new EstrContoFrg();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(Constants.SHOW_FRG_ANIMATIONS)
			ft.setCustomAnimations(R.anim.frag_slide_in, R.anim.frag_slide_out);
		ft.replace(fragmentContainerID, bodyFragment).addToBackStack(MenuFunction.conto.toString()).commitAllowingStateLoss();			
		currentMF = MenuFunction.conto;
	}
	
	/**
	 * Home becomes the stack's base screen. The title is not updated here; callers that need it
	 * call updateActionBarTitle.
	 */
	private void showHome(){
		clearBackStack();
				bodyFragment = new HomeFrg();
		getSupportFragmentManager().beginTransaction().replace(fragmentContainerID, bodyFragment).commitAllowingStateLoss();
		currentMF = MenuFunction.home;
	}
	
	/**
	 * Appends a section suffix to the app title according to the group currentMF belongs to, with
	 * no suffix by default, then updates the map item. It needs currentMF set and the menu from
	 * onCreateOptionsMenu.
	 */
	public void updateActionBarTitle(){
		SpannableString s = null;
		switch(currentMF){
		case promozioni:
		case schedaPromo:
			s = new SpannableString(getResources().getString(R.string.action_bar_title) + " - Promozioni");
			break;
		case ricercaEsercenti:
		case esercenti:
		case mappa:
		case negozio:
			s = new SpannableString(getResources().getString(R.string.action_bar_title) + " - Negozi");
			break;
		case eventi:
		case schedaEvento:
			s = new SpannableString(getResources().getString(R.string.action_bar_title) + " - Eventi");
			break;
		case ricercaServizi:
		case servizi:
		case servizio:
			s = new SpannableString(getResources().getString(R.string.action_bar_title) + " - Servizi");
			break;
		case registraCard:
			s = new SpannableString(getResources().getString(R.string.action_bar_title) + " - Registrazione");
			break;
		case card:
			s = new SpannableString(getResources().getString(R.string.action_bar_title) + " - Card");
			break;
		case conto:
			s = new SpannableString(getResources().getString(R.string.action_bar_title) + " - Conto");
			break;
		case buoni:
			s = new SpannableString(getResources().getString(R.string.action_bar_title) + " - Buoni");
			break;
		case profilo:
			s = new SpannableString(getResources().getString(R.string.action_bar_title) + " - Profilo");
			break;
		default:
			s = new SpannableString(getResources().getString(R.string.action_bar_title));
		}
		s.setSpan(new TypefaceSpan(this), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		updateDrawerIco();
	}
	
	/**
	 * home, the two search screens and conto show the map item with the drawer indicator. mappa
	 * hides the item and shows the back arrow. Every other screen keeps the item but shows the
	 * back arrow. Each state is checked before it is set.
	 */
	private void updateDrawerIco(){
		MenuItem item = menu.findItem(R.id.action_map);
		switch(currentMF){
		case home:
		case ricercaEsercenti:
		case ricercaServizi:
		case conto:
			if(!item.isVisible()){
				item.setVisible(true);
			}
			if(!mDrawerToggle.isDrawerIndicatorEnabled())
				mDrawerToggle.setDrawerIndicatorEnabled(true);
			break;
		case mappa:
			if(item.isVisible()){
				item.setVisible(false);
			}
			if(mDrawerToggle.isDrawerIndicatorEnabled())
				mDrawerToggle.setDrawerIndicatorEnabled(false);
			break;
		default:
			if(!item.isVisible()){
				item.setVisible(true);
			}
			if(mDrawerToggle.isDrawerIndicatorEnabled())
				mDrawerToggle.setDrawerIndicatorEnabled(false);
			break;
		}
			
	}
	
	/**
	 * Keeps one button checked in a RadioGroup. A tap on a button other than the checked one
	 * checks it through the group; a tap on the checked one, which the widget would untoggle, sets
	 * it back to checked. The view's parent must be a RadioGroup, or the cast fails.
	 */
	public void onToggle(View view){
		if(((RadioGroup)view.getParent()).getCheckedRadioButtonId() != view.getId()){
			((RadioGroup)view.getParent()).check(view.getId());
		}else{
			if(view instanceof ToggleButtonCF){
				((ToggleButtonCF)view).setChecked(true);
			}else if(view instanceof CheckBoxCF){
				((CheckBoxCF)view).setChecked(true);
			}
			Logger.log("onToggle", "Già checkato!!");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super so that the custom toast tied to this activity is released when the
		// activity is destroyed.
		Utils.destroyCustomToast(this);
	}
}
