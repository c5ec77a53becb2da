package com.garnovan.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnovan.adapters.MenuElementAdapter;
import com.garnovan.oggetti.MenuFunction;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;

/**
 * Navigation menu. The host activity must implement OnMenufragListener and receives every
 * selection except the header row.
 */
public class MenuFrg extends Fragment {

	private SharedPreferences preferences;
	private ListView list;
	private MenuElementAdapter adapter;
	private ArrayList<String> values;
	private OnMenufragListener menufragListener;
	private int c, index;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_menu, container, false);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		list = (ListView)view.findViewById(R.id.menu_list);
		updateAdapterList();

		// now that the content view is set up, we add a listener for when the user selects a nav item
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// ive creato per non fare generare null pointer ai listener
				if(position < 0 || position > values.size()) {
					return;
				}
				
				final String action = values.get(position);
				// The action is recovered from the stored text, so getMF must map back every
				// toString added in updateAdapterList.
				final MenuFunction mf = MenuFunction.getMF(action);
				
				// The header row sits at position 0 and does not navigate.
				if (mf != MenuFunction.headerAR){
					changeBody(mf);
				}
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try {
			// Keep the listener so we can send events to the host
			menufragListener = (OnMenufragListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnMenufragListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}

	private void changeBody(MenuFunction mf){
		// The menu always asks the host not to reset navigation.
		menufragListener.onMenufrag(mf, false);
	}

	/**
	 * Interface that must be implemented by the host Activity for this fragment to pass events
	 * back for processing.
	 */
	public interface OnMenufragListener {
		void onMenufrag(MenuFunction mf, Boolean resetNavigation);
	}

	/**
	 * aggiorno il modo dell'adapter di menu
	 */
	public void updateAdapterList(){

		//resettamo la presenza dell'adapter
		list.setAdapter(null);
		adapter = null;
		
		//riprendiamo e impostiamo quelli nuovi
		
		// add header
		values = new ArrayList<String>();
		// Rows appear in the order added here, and the header is always first.
		values.add(MenuFunction.headerAR.toString());
		
		// add items
        if(GarnoVanApplication.getInstance().isLogged()){
            values.add(MenuFunction.card.toString());
            values.add(MenuFunction.conto.toString());
            values.add(MenuFunction.buoni.toString());
            values.add(MenuFunction.profilo.toString());
            values.add(MenuFunction.logout.toString());
        }else{
            values.add(MenuFunction.registraCard.toString());
            values.add(MenuFunction.accedi.toString());
        }

        values.add(MenuFunction.home.toString());
        
        values.add(MenuFunction.menuNegozi.toString());
        
        values.add(MenuFunction.menuPromo.toString());
        
        values.add(MenuFunction.menuEventi.toString());
        
        values.add(MenuFunction.menuServizi.toString());
        
        values.add(MenuFunction.circuito.toString());
        
        values.add(MenuFunction.richiediCard.toString());
        
        values.add(MenuFunction.punti.toString());
        
        values.add(MenuFunction.sconto.toString());
        
        values.add(MenuFunction.assistenza.toString());
        
        values.add(MenuFunction.citta.toString());
        
        values.add(MenuFunction.chisiamo.toString());
        
        values.add(MenuFunction.noteleg.toString());
        
        // icon resources (none)
        ArrayList<Integer> labels = new ArrayList<Integer>();
		
		adapter = new MenuElementAdapter(getActivity(), R.layout.menu_item, values, labels);
		list.setAdapter(adapter);
	}
}
