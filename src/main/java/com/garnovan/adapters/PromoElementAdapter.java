/*
 * Fills a list view with Promozione entries. Each row shows name, description, merchant, validity
 * dates, a category icon and a marker for new promotions. A row view is inflated, and its holder
 * built, only when none is offered for reuse; the holder then rides on the view's tag. The icon is
 * the decoded logo of the category that the application singleton returns for the promotion's
 * category id.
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
import com.garnovan.oggetti.Promozione;
import com.garnovan.utils.Utils;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;
import java.util.List;

public class PromoElementAdapter extends BaseAdapter {
	List<Promozione> promoList = new ArrayList<Promozione>();
	/**
	 * Cast to Activity for the inflater, so callers must pass one.
	 */
	Context context;
	/**
	 * Holds the holder of the row currently being filled; each getView call replaces it.
	 */
	PromoHolder holder;

	public PromoElementAdapter(Context context, List<Promozione> promoList) {
		this.context = context;
		this.promoList = promoList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_lista_promo, null);
			holder = new PromoHolder();
			// well set up the ViewHolder
			holder.nome = (TextViewCF) convertView.findViewById(R.id.nome_promo);
			holder.descr = (TextViewCF) convertView.findViewById(R.id.descrz_promo);
			holder.eser = (TextViewCF) convertView.findViewById(R.id.eser_promo);
			holder.durata = (TextViewCF) convertView.findViewById(R.id.durata_promo);
			holder.icon = (ImageView) convertView.findViewById(R.id.logo_categoria);
			holder.nuovo = (ImageView) convertView.findViewById(R.id.list_new);
			// store the holder with the view.
			convertView.setTag(holder);
		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			holder = (PromoHolder) convertView.getTag();
		}
		// object item based on the position
		Promozione p = (Promozione) getItem(position);
		holder.nome.setText(p.getName());
		holder.descr.setText(p.getDescrizione());
		holder.eser.setText(p.getEsercente());
		// The validity period reads "Dal: <start> Al: <end>", built from getDataI and getDataF.
		holder.durata.setText("Dal: " + p.getDataI() + " Al: " + p.getDataF());
		// The logo is set only when the category exists and decodes; otherwise the row shows no
		// icon.
		holder.icon.setImageDrawable(null);
		Categoria c = GarnoVanApplication.getInstance().getCategoriaNgzByID(p.getIdCategoria());
		if (c != null) {
			Bitmap bm = Utils.StringToBitMap(c.getLogo());
			if (bm != null) {
				holder.icon.setImageBitmap(bm);
			}
		}
		// Promotions use isNuova. Both branches set the visibility, since recycled rows keep their
		// old state.
		if (p.isNuova()) {
			holder.nuovo.setVisibility(View.VISIBLE);
		} else {
			holder.nuovo.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class PromoHolder {
		TextViewCF nome;
		TextViewCF descr;
		TextViewCF eser;
		TextViewCF durata;
		ImageView icon;
		ImageView nuovo;
	}

	@Override
	public int getCount() {
		return promoList.size();
	}

	@Override
	public Object getItem(int position) {
		return promoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the index of the first equal promotion, which matches the position only
		// for distinct entries.
		return promoList.indexOf(getItem(position));
	}
}
