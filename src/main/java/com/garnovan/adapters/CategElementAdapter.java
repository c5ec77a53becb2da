/*
 * Supplies a list view with one row per Categoria, showing its name and a logo decoded from the
 * category's stored string. Row views are inflated once, and their text and image views are kept
 * in a holder set as the view's tag. Recycled rows skip the lookups and are just refilled from
 * getItem.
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
import com.garnovan.utils.Utils;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;
import java.util.List;

public class CategElementAdapter extends BaseAdapter {
	List<Categoria> catList = new ArrayList<Categoria>();
	/**
	 * Must be an Activity; getView casts it to obtain the inflater.
	 */
	Context context;

	public CategElementAdapter(Context context, List<Categoria> catList) {
		this.context = context;
		this.catList = catList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatHolder holder;
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_filtro_categoria, null);

			// well set up the ViewHolder
			holder = new CatHolder();
			holder.nome = (TextViewCF) convertView.findViewById(R.id.nome_categoria);
			holder.icon = (ImageView) convertView.findViewById(R.id.logo_categoria);
			// store the holder with the view.
			convertView.setTag(holder);
		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			holder = (CatHolder) convertView.getTag();
		}
		// object item based on the position
		Categoria c = (Categoria) getItem(position);
		holder.nome.setText(c.getName());
		// Utils.StringToBitMap turns the logo string into a bitmap. Only a non-null result is set,
		// so when decoding yields null the ImageView keeps whatever image it already holds.
		Bitmap bm = Utils.StringToBitMap(c.getLogo());
		if (bm != null) {
			holder.icon.setImageBitmap(bm);
		}
		return convertView;
	}

	static class CatHolder {
		TextViewCF nome;
		ImageView icon;
	}

	@Override
	public int getCount() {
		return catList.size();
	}

	@Override
	public Object getItem(int position) {
		return catList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element, so duplicate categories share one id; for
		// distinct entries the id equals the position.
		return catList.indexOf(getItem(position));
	}
}
