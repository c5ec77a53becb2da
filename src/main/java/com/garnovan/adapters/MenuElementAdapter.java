/*
 * Builds the rows of a menu list from a list of strings and chooses the layout by the string
 * itself. The entry equal to MenuFunction.headerAR's text gets a header layout, whose icon shows
 * the logged-in state read from the application singleton. Every other entry gets an item layout
 * with one of two separators. Each call inflates a fresh row and ignores convertView, so holders
 * stay local and are never stored as tags.
 */
package com.garnovan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.garnovan.oggetti.MenuFunction;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;
import java.util.List;

public class MenuElementAdapter extends ArrayAdapter<String> {
	private List<String> lista;
	private Context adapContext;
	private List<Integer> res;

	/**
	 * listaMenu goes to ArrayAdapter, which supplies the count, and getView also reads it
	 * directly.
	 */
	public MenuElementAdapter(Context context, int textViewResourceId, List<String> listaMenu, ArrayList<Integer> resources) {
		super(context, textViewResourceId, listaMenu);
		lista = listaMenu;
		adapContext = context;
		res = resources;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		// Entries are matched by text, so any label equal to the header's text is drawn as the
		// header.
		if (!lista.get(position).equals(MenuFunction.headerAR.toString())) {
			row = View.inflate(adapContext, R.layout.menu_item, null);
			MenuElementHolder holder = new MenuElementHolder();
			holder.element = (TextViewCF) row.findViewById(R.id.element);
			holder.icon = (ImageView) row.findViewById(R.id.icon);
			holder.sep = row.findViewById(R.id.separator);
			holder.sepSec = row.findViewById(R.id.separator_section);
			// in base agli element cambio la visualizzazione
			holder.element.setText(lista.get(position));
			// The city, login and logout entries show the section separator instead of the plain
			// one.
			if (lista.get(position).equals(MenuFunction.citta.toString()) || lista.get(position).equals(MenuFunction.accedi.toString()) || lista.get(position).equals(MenuFunction.logout.toString())) {
				holder.sep.setVisibility(View.GONE);
				holder.sepSec.setVisibility(View.VISIBLE);
			} else {
				holder.sep.setVisibility(View.VISIBLE);
				holder.sepSec.setVisibility(View.GONE);
			}
		} else {
			row = View.inflate(adapContext, R.layout.menu_header_item, null);
			MenuElementHeaderHolder holder = new MenuElementHeaderHolder();
			holder.element = (TextViewCF) row.findViewById(R.id.element);
			holder.icon = (ImageView) row.findViewById(R.id.icon);
			holder.element.setText(lista.get(position));
			// Login state is read at draw time, so the header icon changes only when the list
			// redraws.
			if (GarnoVanApplication.getInstance().isLogged()) {
				holder.icon.setImageDrawable(adapContext.getResources().getDrawable(R.drawable.ic_action_secure_l));
			} else {
				holder.icon.setImageDrawable(adapContext.getResources().getDrawable(R.drawable.ic_action_not_secure_l));
			}
		}
		return row;
	}

	static class MenuElementHolder {
		public TextViewCF element;
		public ImageView icon;
		public View sep;
		public View sepSec;
	}

	static class MenuElementHeaderHolder {
		public TextViewCF element;
		public ImageView icon;
	}
}
