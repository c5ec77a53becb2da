/*
 * Fills a list view with Esercente entries, one row per merchant. Each row shows name,
 * description, an address line, a phone line, email, a category icon and a marker for new entries.
 * Rows are inflated only when no recycled view is supplied, and the seven child views are found
 * once and kept in a holder stored as the view's tag. The icon comes from the category that the
 * application singleton returns for the merchant's category id. Every child view is set on each
 * call, so a recycled row keeps nothing from its previous item.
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
import com.garnovan.oggetti.Esercente;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.utils.Utils;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;
import java.util.List;

public class EserElementAdapter extends BaseAdapter {
	List<Esercente> eserList = new ArrayList<Esercente>();
	/**
	 * Must be an Activity: getView casts it for getLayoutInflater.
	 */
	Context context;

	public EserElementAdapter(Context context, List<Esercente> eserList) {
		this.context = context;
		this.eserList = eserList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EserHolder holder;
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_lista_esercenti, null);

			// well set up the ViewHolder
			holder = new EserHolder();
			holder.nome = (TextViewCF) convertView.findViewById(R.id.nome_eser);
			holder.descr = (TextViewCF) convertView.findViewById(R.id.descrz_eser);
			holder.indir = (TextViewCF) convertView.findViewById(R.id.indir_eser);
			holder.tel = (TextViewCF) convertView.findViewById(R.id.tel_eser);
			holder.mail = (TextViewCF) convertView.findViewById(R.id.mail_eser);
			holder.icon = (ImageView) convertView.findViewById(R.id.logo_categoria);
			holder.nuovo = (ImageView) convertView.findViewById(R.id.list_new);
			// store the holder with the view.
			convertView.setTag(holder);
		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			holder = (EserHolder) convertView.getTag();
		}
		// object item based on the position
		Esercente e = (Esercente) getItem(position);
		holder.nome.setText(e.getName());
		holder.descr.setText(e.getDescrizione());
		// Joins address, postal code and locality on one line, e.g. "Via Roma 1 - 12345 Milano".
		holder.indir.setText(e.getIndirizzo() + " - " + e.getCap() + " " + e.getLocalita());
		// Mobile and landline numbers share one line, each after its own label.
		holder.tel.setText("Cell: " + e.getCellulare() + " - Tel: " + e.getTelefono());
		holder.mail.setText(e.getEmail());
		// The icon comes from the category looked up by id. With no match or an undecodable logo,
		// the row shows no icon.
		holder.icon.setImageDrawable(null);
		Categoria c = GarnoVanApplication.getInstance().getCategoriaNgzByID(e.getIdCategoria());
		if (c != null) {
			Bitmap bm = Utils.StringToBitMap(c.getLogo());
			if (bm != null) {
				holder.icon.setImageBitmap(bm);
			}
		}
		// Both branches are needed because a recycled row may still carry the previous merchant's
		// visibility.
		if (e.isNuovo()) {
			holder.nuovo.setVisibility(View.VISIBLE);
		} else {
			holder.nuovo.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class EserHolder {
		TextViewCF nome;
		TextViewCF descr;
		TextViewCF indir;
		TextViewCF tel;
		TextViewCF mail;
		ImageView icon;
		ImageView nuovo;
	}

	@Override
	public int getCount() {
		return eserList.size();
	}

	@Override
	public Object getItem(int position) {
		return eserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf gives the index of the first equal merchant, which equals the position when
		// entries are distinct.
		return eserList.indexOf(getItem(position));
	}
}
