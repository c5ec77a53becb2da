/*
 * Saves the edited profile and reloads it from the server's answer. doInBackground serialises
 * every attribute in the application's current profile map into one profile_edit GET request,
 * together with the session ID and card code. It then rebuilds the whole map from the returned
 * user object: anagrafica entries become plain attributes, and privacy_list entries also get their
 * accept and reject option values. The new map replaces the old one only after both sections
 * parse, so a cancel or a malformed reply leaves the stored profile unchanged. onPostExecute shows
 * the server message and calls the fragment's updateContent when it is dismissed.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.ProfiloFrg;
import com.garnovan.oggetti.AttrProfilo;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.utils.Constants;
import com.garnovan.utils.Logger;
import com.garnovan.utils.NetworkManager;
import com.garnovan.views.ErrDialog;
import com.garnovan.views.ProgressDialogCustom;
import com.garnetec.garnovan_cernusco.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveProfiloAsyncTask extends AsyncTask<String, Void, String> {

	String TAG="SPAT";

	String msg;
	/**
	 * Fragment to refresh after a successful save; it must be non-null, as it is used without a
	 * check.
	 */
	private ProfiloFrg frg;

	public ProgressDialogCustom progDailog;
    boolean bCancelled;
    private Context mContext;


    //Constructor
    public SaveProfiloAsyncTask(Context c, ProfiloFrg f) {
        mContext = c;
		frg = f;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progDailog = new ProgressDialogCustom(mContext);
        progDailog.setMessage(mContext.getResources().getString(R.string.standard_loading_msg));
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(true);
        progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                bCancelled = true;
                Logger.log(TAG, "cancel");
            }
        });

        bCancelled = false;
        if(progDailog!=null) {progDailog.show();}
    }

	@Override
	protected String doInBackground(String... params) {
		String ret=null;

		String serverAdrs = Constants.API_BASE_URL_REST_PROD;
		String url=serverAdrs+"?action=profile_edit";
        url+="&type=edit";
        // SID and card code are appended as they are, while the attribute values below are
        // URL-encoded as UTF-8.
        url+="&SID="+GarnoVanApplication.getInstance().getSID();
        url+="&CD_MEMBER="+GarnoVanApplication.getInstance().getCodCard();
        for (Map.Entry<String, AttrProfilo> pairs : GarnoVanApplication.getInstance().getmAP().entrySet()) {
            AttrProfilo ap = pairs.getValue();
            try {
                // A null or empty value is still sent, as a parameter with nothing after the
                // equals sign; post names themselves are not encoded.
                url+= "&"+ap.getPostName()+"="+(ap.getValue() != null && ap.getValue().length()>0? URLEncoder.encode(ap.getValue(),"utf-8"):"");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Logger.log(TAG, url);


        if(bCancelled){return "cancel";}
        if(!NetworkManager.isOnline(mContext)){return mContext.getResources().getString(R.string.no_internet_connection);}

		String response = NetworkManager.getJSON(url);

		if(bCancelled){return "cancel";}

		if(response!=null) {
			Logger.log(TAG, response);
			try {
				// Convert String to json object
				JSONObject json = new JSONObject(response);
				if(bCancelled){return "cancel";}

				JSONObject obj = json.optJSONObject("success");
				if(obj==null){
					obj = json.optJSONObject("error");
					if(obj==null){
						return mContext.getResources().getString(R.string.json_response_non_standard);
					}
					ret = obj.getString("user_message");
				}else{
                    JSONObject userO = obj.getJSONObject("user");
                    JSONObject anagraficaO = userO.getJSONObject("anagrafica");
                    HashMap<String, AttrProfilo> tempAnagr = new HashMap<String,AttrProfilo>();
                    // JSON keys become the map keys, so a privacy entry with the same key as an
                    // anagrafica entry overwrites it.
                    Iterator<String> iter = anagraficaO.keys();
                    while (iter.hasNext()) {
                        // Checked once per entry, so a cancel during a long list stops before the
                        // new map is published.
                        if(bCancelled){return "cancel";}

                        String key = iter.next();
                        JSONObject apJ = (JSONObject) anagraficaO.get(key);
                        // label, obbligatorio, readonly, post_name and value are required and
                        // throw JSONException when absent, which ends the task with the
                        // non-standard-response text; text defaults to an empty string.
                        AttrProfilo ap = new AttrProfilo(apJ.getString("label"),
                                apJ.getBoolean("obbligatorio"),
                                apJ.getBoolean("readonly"),
                                apJ.getString("post_name"),
								apJ.getString("value"),
                                apJ.optString("text")
                        );
                        tempAnagr.put(key, ap);
                    }

                    JSONObject privacyO = userO.getJSONObject("privacy_list");
                    iter = privacyO.keys();
                    while (iter.hasNext()) {
                        if(bCancelled){return "cancel";}

                        String key = iter.next();
                        JSONObject apJ = (JSONObject) privacyO.get(key);
						AttrProfilo ap = new AttrProfilo(apJ.getString("label"),
                                apJ.getBoolean("obbligatorio"),
                                apJ.getBoolean("readonly"),
                                apJ.getString("post_name"),
								apJ.getString("value"),
								apJ.optString("text")
                        );
                        // Privacy entries also need an options object holding both "Accetto" and
                        // "Non Accetto", which become the attribute's yes and no values.
                        ap.setyVal(apJ.getJSONObject("options").getString("Accetto"));
                        ap.setnVal(apJ.getJSONObject("options").getString("Non Accetto"));
                        tempAnagr.put(key,ap);
                    }

                    GarnoVanApplication.getInstance().setmAP(tempAnagr);

                    // The profile is already stored, so a reply without msg_utente still succeeds,
                    // with an empty message.
                    msg = obj.optString("msg_utente");
					ret = "success";
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Logger.log(TAG, e.toString());
				return mContext.getResources().getString(R.string.json_response_non_standard);
			}
		}else{
			Logger.log(TAG, "response null - Session TimeOut");
			return mContext.getResources().getString(R.string.errore_connessione);
		}
		

		return ret;
	}

    @Override
    protected void onPostExecute(final String ris) {
        if(!bCancelled) {
            progDailog.dismiss();
            if (ris.matches("success")) {
                //Dati salvati con successo
                final ErrDialog d = new ErrDialog(mContext);
                // On success msg is the server's msg_utente, empty when it sends none.
                d.getMessage().setText(msg);
                d.getOk().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d.dismiss();
						// Runs only after the user closes the success dialog, so the fragment
						// redraws from the map that doInBackground just replaced.
						frg.updateContent();
                    }
                });
                d.show();
            }else{
                final ErrDialog d = new ErrDialog(mContext);
                d.getMessage().setText(ris);
                d.getOk().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
                d.show();
            }
        }
    }

}
