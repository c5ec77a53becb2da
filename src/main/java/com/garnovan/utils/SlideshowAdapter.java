/*
 * Pages through a merchant's Base64 photos. The adapter creates one FotoFrg per string, and each
 * page decodes its string into a centre-cropped ImageView when its view is built.
 */
package com.garnovan.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pagine delle foto di un esercente: una pagina per immagine (Base64).
 */
public class SlideshowAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> foto;

	public SlideshowAdapter(FragmentManager fm, ArrayList<String> foto) {
		super(fm);
		this.foto = foto;
	}

	@Override
	public Fragment getItem(int position) {
		return FotoFrg.newInstance(foto.get(position));
	}

	@Override
	public int getCount() {
		return foto.size();
	}

	public static class FotoFrg extends Fragment {

		/**
		 * The image string goes in the arguments bundle, so the state adapter can recreate the
		 * page after it has been destroyed.
		 */
		static FotoFrg newInstance(String img) {
			FotoFrg f = new FotoFrg();
			Bundle args = new Bundle();
			args.putString("img", img);
			f.setArguments(args);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView iv = new ImageView(getActivity());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A string that is empty or fails to decode gives a null bitmap from StringToBitMap,
			// which leaves the page blank.
			iv.setImageBitmap(Utils.StringToBitMap(getArguments().getString("img")));
			return iv;
		}
	}
}
