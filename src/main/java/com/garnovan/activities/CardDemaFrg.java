/*
 * Shows the card code and up to three card images, all taken from the application singleton. The
 * code gets the card prefix and a hyphen in front when a prefix exists. Each image is looked up by
 * the tag at the same position in getImgByteArrayTagOrder, decoded with Utils.StringToBitMap, and
 * hidden if decoding gives null. It uses the same splash-restart guard as the other screens.
 */
package com.garnovan.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.utils.Utils;
import com.garnovan.views.TextViewCF;
import com.garnetec.garnovan_cernusco.R;

public class CardDemaFrg extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_card_dema, container, false);
        if (!GarnoVanApplication.getInstance().isMainActAvviataCorr()) {
            // Riavvio Splash Screen
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        }
        else {
            TextViewCF cardCode = (TextViewCF) view.findViewById(R.id.cod_card);
            // For example, prefix "AB" and code "123" give "CARD: AB-123"; an empty prefix gives
            // "CARD: 123".
            cardCode.setText("CARD: " + ((GarnoVanApplication.getInstance().getCardPrefix().length() > 0) ? GarnoVanApplication.getInstance().getCardPrefix() + "-" : "") + GarnoVanApplication.getInstance().getCodCard());
            Integer[] cardIds = {R.id.card_img_1, R.id.card_img_2, R.id.card_img_3};
            // The loop reads positions 0 to 2 of the tag-order list, so that list must hold at
            // least three tags; the i-th tag fills the i-th image view.
            for (int i = 0; i < 3; i++) {
                ImageView img = (ImageView) view.findViewById(cardIds[i]);
                String tag = GarnoVanApplication.getInstance().getImgByteArrayTagOrder().get(i);
                Bitmap bm = Utils.StringToBitMap(GarnoVanApplication.getInstance().getImgByte(tag));
                // A null bitmap hides the view with GONE, so the layout closes the gap instead of
                // leaving an empty slot.
                if (bm != null)
                    img.setImageBitmap(bm);
                else
                    img.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
