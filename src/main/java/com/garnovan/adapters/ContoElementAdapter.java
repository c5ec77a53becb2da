/*
 * Fills a list view with Conto entries using the transaction row layout, each row showing points,
 * date and merchant with fixed labels. A row view is inflated only when none is offered for reuse.
 * Its three text views are found once, kept in a ContoHolder attached as the tag, and refilled
 * from getItem on every call.
 */
package com.garnovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnovan.oggetti.Conto;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;
import java.util.List;

public class ContoElementAdapter extends BaseAdapter {
	List<Conto> contiList = new ArrayList<Conto>();
	/**
	 * Expected to be an Activity, since getView casts it to get a LayoutInflater; any other
	 * Context throws ClassCastException.
	 */
	Context context;
	ContoHolder holder;

	public ContoElementAdapter(Context context, List<Conto> contiList) {
		this.context = context;
		this.contiList = contiList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_lista_transazioni, null);

			// well set up the ViewHolder
			holder = new ContoHolder();
			holder.punti = (TextViewCF) convertView.findViewById(R.id.transz_punti);
			holder.data = (TextViewCF) convertView.findViewById(R.id.transz_data);
			holder.eser = (TextViewCF) convertView.findViewById(R.id.transz_eserc);
			// store the holder with the view.
			convertView.setTag(holder);
		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			holder = (ContoHolder) convertView.getTag();
		}
		// object item based on the position
		Conto c = (Conto) getItem(position);
		// Each label is concatenated with the getter's value, so a Conto with 20 points shows
		// "Punti: 20".
		holder.punti.setText("Punti: " + c.getPunti());
		holder.data.setText("Data: " + c.getData());
		holder.eser.setText("Esercente: " + c.getEsercente());
		return convertView;
	}

	static class ContoHolder {
		TextViewCF punti;
		TextViewCF data;
		TextViewCF eser;
	}

	@Override
	public int getCount() {
		return contiList.size();
	}

	@Override
	public Object getItem(int position) {
		return contiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the index of the first equal element found by indexOf, which matches the
		// position unless the list holds equal entries.
		return contiList.indexOf(getItem(position));
	}
}
