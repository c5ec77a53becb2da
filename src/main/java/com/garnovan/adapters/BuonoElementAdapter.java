/*
 * Supplies a list view with one row per Buono, showing its points, date and merchant after fixed
 * labels. getView inflates the transaction row layout only when the list offers no recycled view.
 * It then finds the three text views once, keeps them in a holder set as the view's tag, and on
 * reuse reads the holder back from the tag before filling it from getItem.
 */
package com.garnovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnovan.oggetti.Buono;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;
import java.util.List;

public class BuonoElementAdapter extends BaseAdapter {
	List<Buono> buoniList = new ArrayList<Buono>();
	/**
	 * Must be an Activity, since getView casts it to get the layout inflater.
	 */
	Context context;
	/**
	 * Reassigned on every getView call, so it only ever refers to the row being filled at that
	 * moment.
	 */
	BuonoHolder holder;

	public BuonoElementAdapter(Context context, List<Buono> buoniList) {
		this.context = context;
		this.buoniList = buoniList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_lista_transazioni, null);

			// well set up the ViewHolder
			holder = new BuonoHolder();
			holder.punti = (TextViewCF) convertView.findViewById(R.id.transz_punti);
			holder.data = (TextViewCF) convertView.findViewById(R.id.transz_data);
			holder.eser = (TextViewCF) convertView.findViewById(R.id.transz_eserc);
			// store the holder with the view.
			convertView.setTag(holder);
		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			holder = (BuonoHolder) convertView.getTag();
		}
		// object item based on the position
		Buono b = (Buono) getItem(position);
		holder.punti.setText("Punti: " + b.getPunti());
		holder.data.setText("Data: " + b.getData());
		holder.eser.setText("Esercente: " + b.getEsercente());
		return convertView;
	}

	static class BuonoHolder {
		TextViewCF punti;
		TextViewCF data;
		TextViewCF eser;
	}

	@Override
	public int getCount() {
		return buoniList.size();
	}

	@Override
	public Object getItem(int position) {
		return buoniList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses indexOf, so equal Buono entries all get the index of the first one; with distinct
		// entries the id equals the position.
		return buoniList.indexOf(getItem(position));
	}
}
