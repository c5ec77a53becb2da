/*
 * Loads the logged-in user's profile through the get_profile action using the stored session id.
 * It turns the anagrafica and privacy_list entries into AttrProfilo objects in one map keyed by
 * field name, turns the province list into a key-to-name map, and stores both in the application
 * singleton. onPreExecute shows a cancelable spinner whose cancel sets bCancelled, which
 * doInBackground polls. On "success", onPostExecute marks the user as logged in and calls
 * MainActivity.callback for the profile; otherwise it shows the returned message in an ErrDialog.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.MainActivity;
import com.garnovan.oggetti.AttrProfilo;
import com.garnovan.oggetti.MenuFunction;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.utils.Constants;
import com.garnovan.utils.Logger;
import com.garnovan.utils.NetworkManager;
import com.garnovan.views.ErrDialog;
import com.garnovan.views.ProgressDialogCustom;
import com.garnetec.garnovan_cernusco.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfiloAsyncTask extends AsyncTask<String, Void, String>{

String TAG = "GPAT";
public ProgressDialogCustom progDailog;
//__to cancel async task
boolean bCancelled;

private Context mContext;

public GetProfiloAsyncTask(Context context){
	mContext = context;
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
    	//__to cancel async task
    	@Override
    	public void onCancel(DialogInterface dialog) {
    		bCancelled = true;
    		Logger.log(TAG, "cancel");
    	}
    });
    
  //__to cancel async task
    bCancelled = false;
    if (progDailog!=null)
    	progDailog.show();
}

/**
 * getting the server's JSON response into the user profile and the province list
 */
@Override
protected String doInBackground(String... params) {
	String ris = "";
	String url = Constants.API_BASE_URL_REST_PROD+"?action=get_profile";
	// The SID is appended last, so the masked log line below can cut the URL at "&SID=", which is
	// always present at this point.
	url += "&SID="+GarnoVanApplication.getInstance().getSID();
	// the session id is kept out of the log
	Logger.log(TAG, url.substring(0, url.indexOf("&SID=")) + "&SID=***");
	//__to cancel async task
	if (bCancelled)
		return "cancel";
	//__check if Internet Connection available
    if (!NetworkManager.isOnline(mContext))   
    	return mContext.getResources().getString(R.string.no_internet_connection);
	String response = NetworkManager.getJSON(url);
	//__to cancel async task
    if (bCancelled)
		return "cancel";

	if (response != null){
		Logger.log(TAG, response);
		try { 
			JSONObject json = new JSONObject(response);
			//__to cancel async task
		    if (bCancelled)
				return "cancel";
			JSONObject obj = json.optJSONObject("success");
			if (obj != null)
			{
				JSONObject userO = obj.getJSONObject("user");
				JSONObject anagraficaO = userO.getJSONObject("anagrafica");
				// Shared by both loops below, so a privacy_list key equal to an anagrafica key
				// replaces that entry.
				HashMap<String,AttrProfilo> tempAnagr = new HashMap<String,AttrProfilo>();
				Iterator<String> iter = anagraficaO.keys();
				while (iter.hasNext()){
					//__to cancel async task
				    if (bCancelled)
						return "cancel";
					String key = iter.next();
					JSONObject apJ = (JSONObject) anagraficaO.get(key);	
					// label, obbligatorio, readonly, post_name and value are required and throw
					// JSONException when missing; text falls back to an empty string through
					// optString.
					AttrProfilo ap = new AttrProfilo(
							apJ.getString("label"),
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
				while (iter.hasNext()){
					//__to cancel async task
				    if (bCancelled)
						return "cancel";
					String key = iter.next();
					JSONObject apJ = (JSONObject) privacyO.get(key);	
					AttrProfilo ap = new AttrProfilo(
							apJ.getString("label"),
							apJ.getBoolean("obbligatorio"),
							apJ.getBoolean("readonly"),
							apJ.getString("post_name"),
							apJ.getString("value"),
							apJ.optString("text")
							);
					// Privacy entries also need an options object holding both "Accetto" and "Non
					// Accetto"; if either is missing, the whole parse fails and is reported as
					// non-standard.
					ap.setyVal(apJ.getJSONObject("options").getString("Accetto"));
					ap.setnVal(apJ.getJSONObject("options").getString("Non Accetto"));
					tempAnagr.put(key, ap);
				}
				// Stored before the provinces are parsed, so a failure or cancel in the province
				// loop leaves the new profile stored while the provinces keep their previous
				// value.
				GarnoVanApplication.getInstance().setmAP(tempAnagr);
				
				JSONObject provinceO = obj.getJSONObject("province").getJSONObject("list");
				HashMap<String,String> tempPrv = new HashMap<String,String>();
				iter = provinceO.keys();
				while (iter.hasNext()){
					//__to cancel async task
				    if (bCancelled)
						return "cancel";
					String key = iter.next();
					String value = (String) provinceO.get(key);
					tempPrv.put(key, value);
				}
				GarnoVanApplication.getInstance().setProvince(tempPrv);
				ris = "success";
			} else {
					// Failures are read from error.user_message here, not from success.msg_utente;
					// an error object without user_message throws and is reported as non-standard.
					obj = json.optJSONObject("error");
					if ( obj == null)
						ris = mContext.getResources().getString(R.string.json_response_non_standard);
					else
						ris = obj.getString("user_message");
				}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.log(TAG, e.toString());
			// Only JSONException is caught; any missing required key, in either the user or the
			// province objects, ends up as this generic message.
			ris = mContext.getResources().getString(R.string.json_response_non_standard);
		}
	}
	else{
		Logger.log(TAG, "response null - Session TimeOut");
		ris = mContext.getResources().getString(R.string.errore_connessione);
	}
	return ris;
}

protected void onPostExecute(String ris) {
		
	// if cancelled, immediate exit
	//__to cancel async task
	if (bCancelled)
		return;
	
	progDailog.dismiss();
	if (ris.matches("success")){
		// A successful profile fetch sets the logged-in flag before MainActivity is asked to show
		// the profile.
		GarnoVanApplication.getInstance().setLogged(true);
		// This branch requires the context to be a MainActivity, because it is cast without a
		// check.
		MainActivity main = (MainActivity) mContext;
        main.callback(MenuFunction.profilo);
	}
	else 
	{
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
