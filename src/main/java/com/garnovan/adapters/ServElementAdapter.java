/*
 * Fills a list view with Servizio entries, each row showing name, description, an address line and
 * a category icon. Recycled row views are reused through a holder kept as the view's tag, and the
 * holder is built only when a row is newly inflated. Unlike the merchant, event and promotion
 * adapters, this one looks the category up among service categories. An empty address leaves the
 * address line blank.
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
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.oggetti.Servizio;
import com.garnovan.utils.Utils;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;
import java.util.List;

public class ServElementAdapter extends BaseAdapter {
	List<Servizio> servList = new ArrayList<Servizio>();
	/**
	 * Must be an Activity, since getView casts it for its layout inflater.
	 */
	Context context;

	public ServElementAdapter(Context context, List<Servizio> servList) {
		this.context = context;
		this.servList = servList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This EserHolder is the nested class below, with four views, not the merchant adapter's
		// class.
		EserHolder holder;
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_lista_servizi, null);

			// well set up the ViewHolder
			holder = new EserHolder();
			holder.nome = (TextViewCF) convertView.findViewById(R.id.nome_serv);
			holder.descr = (TextViewCF) convertView.findViewById(R.id.descrz_serv);
			holder.indir = (TextViewCF) convertView.findViewById(R.id.indir_serv);
			holder.icon = (ImageView) convertView.findViewById(R.id.logo_categoria);
			// store the holder with the view.
			convertView.setTag(holder);
		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			holder = (EserHolder) convertView.getTag();
		}
		// object item based on the position
		Servizio s = (Servizio) getItem(position);
		holder.nome.setText(s.getName());
		holder.descr.setText(s.getDescrizione());
		// getIndirizzo must be non-null because length() is called on it. An empty address clears
		// the line, so a recycled row shows none of its previous text.
		if (s.getIndirizzo().length() == 0) {
			holder.indir.setText("");
		} else {
			holder.indir.setText(s.getIndirizzo() + " - " + s.getCap() + " " + s.getLocalita());
		}
		// Service categories come from getCategoriaSrvByID. A missing category or undecodable logo
		// leaves the row without an icon.
		holder.icon.setImageDrawable(null);
		Categoria c = GarnoVanApplication.getInstance().getCategoriaSrvByID(s.getIdCategoria());
		if (c != null) {
			Bitmap bm = Utils.StringToBitMap(c.getLogo());
			if (bm != null) {
				holder.icon.setImageBitmap(bm);
			}
		}
		return convertView;
	}

	/**
	 * Holds only the four views the service row uses.
	 */
	static class EserHolder {
		TextViewCF nome;
		TextViewCF descr;
		TextViewCF indir;
		ImageView icon;
	}

	@Override
	public int getCount() {
		return servList.size();
	}

	@Override
	public Object getItem(int position) {
		return servList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf gives the index of the first equal service; for distinct entries this equals the
		// position.
		return servList.indexOf(getItem(position));
	}
}
