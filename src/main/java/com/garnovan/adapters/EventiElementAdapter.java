/*
 * Fills a list view with Evento entries. Each row shows name, description, merchant, a from/to
 * date line, a category icon and a marker for new events. The holder is built only for a freshly
 * inflated row and attached as its tag; recycled rows fetch it back and are refilled from getItem.
 * The icon is decoded from the logo of the category that the application singleton finds for the
 * event's category id.
 */
package com.garnovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnovan.oggetti.Categoria;
import com.garnovan.oggetti.Evento;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.utils.Utils;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;
import java.util.List;

public class EventiElementAdapter extends BaseAdapter {
	List<Evento> eventList = new ArrayList<Evento>();
	/**
	 * Cast to Activity in getView to reach the layout inflater, so it must be one.
	 */
	Context context;
	/**
	 * Overwritten at each getView call with the holder of the row being filled.
	 */
	EventHolder holder;

	public EventiElementAdapter(Context context, List<Evento> eventList) {
		this.context = context;
		this.eventList = eventList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_lista_eventi, null);

			// well set up the ViewHolder
			holder = new EventHolder();
			holder.nome = (TextViewCF) convertView.findViewById(R.id.nome_ev);
			holder.descr = (TextViewCF) convertView.findViewById(R.id.descrz_ev);
			holder.eser = (TextViewCF) convertView.findViewById(R.id.eser_ev);
			holder.durata = (TextViewCF) convertView.findViewById(R.id.durata_ev);
			holder.icon = (ImageView) convertView.findViewById(R.id.logo_categoria);
			holder.nuovo = (ImageView) convertView.findViewById(R.id.list_new);
			// store the holder with the view.
			convertView.setTag(holder);
		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			holder = (EventHolder) convertView.getTag();
		}
		// object item based on the position
		Evento e = (Evento) getItem(position);
		holder.nome.setText(e.getName());
		holder.descr.setText(e.getDescrizione());
		holder.eser.setText(e.getEsercente());
		// Start and end dates are joined as "Dal: <start> Al: <end>", e.g. "Dal: 01/05 Al: 10/05"
		// when the getters return those strings.
		holder.durata.setText("Dal: " + e.getDataI() + " Al: " + e.getDataF());
		// This is the same lookup as for merchants: with no category or no decodable logo, the
		// row shows no icon.
		holder.icon.setImageDrawable(null);
		Categoria c = GarnoVanApplication.getInstance().getCategoriaNgzByID(e.getIdCategoria());
		if (c != null) {
			Bitmap bm = Utils.StringToBitMap(c.getLogo());
			if (bm != null) {
				holder.icon.setImageBitmap(bm);
			}
		}
		// Visibility is set in both cases because a reused row still carries the previous event's
		// setting.
		if (e.isNuovo()) {
			holder.nuovo.setVisibility(View.VISIBLE);
		} else {
			holder.nuovo.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class EventHolder {
		TextViewCF nome;
		TextViewCF descr;
		TextViewCF eser;
		TextViewCF durata;
		ImageView icon;
		ImageView nuovo;
	}

	@Override
	public int getCount() {
		return eventList.size();
	}

	@Override
	public Object getItem(int position) {
		return eventList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the first index of an equal event, so equal entries share an id.
		return eventList.indexOf(getItem(position));
	}
}
