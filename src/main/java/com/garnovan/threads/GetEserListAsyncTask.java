/*
 * Fetches the merchant list from the store_finder REST action in the background, turns each entry
 * into an Esercente, sorts them by nu_ordinamento and stores the list in the application
 * singleton. onPreExecute shows a cancelable spinner whose cancel listener sets bCancelled.
 * doInBackground checks that flag between steps and returns either "success" or a message for the
 * user. onPostExecute opens the map or merchant fragment on "success", or shows the message in an
 * ErrDialog. The map flag, written in doInBackground, tells onPostExecute which fragment to open.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.MainActivity;
import com.garnovan.oggetti.Esercente;
import com.garnovan.oggetti.MenuFunction;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.utils.Constants;
import com.garnovan.utils.Logger;
import com.garnovan.utils.NetworkManager;
import com.garnovan.utils.Utils;
import com.garnovan.views.ErrDialog;
import com.garnovan.views.ProgressDialogCustom;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEserListAsyncTask extends AsyncTask<String, Void, String>{

String TAG = "GELAT";
public ProgressDialogCustom progDailog;
//__to cancel async task
boolean bCancelled;
/**
 * Starts true and is cleared only in doInBackground when params[0] is not "map"; onPostExecute
 * reads it to choose between the map and the merchant list.
 */
boolean map = true;
	
private Context mContext;

public GetEserListAsyncTask( Context context){
    mContext = context;
}

@Override
protected void onPreExecute( ) {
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
    		// Runs on the UI thread when the user backs out of the spinner. The background work is
    		// not interrupted: it stops at its next flag check, and onPostExecute then drops the
    		// result.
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
 * getting the server's JSON response into the list of merchants
 */
@Override
protected String doInBackground(String... params) {
	// Holds the message shown by onPostExecute. It stays empty when the server sends a success
	// object with neither merchants nor msg_utente, so the ErrDialog then has no text.
	String ris = "";
	// params[0] is the merchant type (or "map"), params[1] an optional filter.
	String url = Constants.API_BASE_URL_REST_PROD+"?action=store_finder";
	// With "map", no type or filter is sent and params[1] is never read. A null or empty filter is
	// left out of the URL; any other is URL-encoded as UTF-8.
	if (!params[0].equals("map")){
		map = false;
		url += "&type="+params[0];
		if (params[1] != null && params[1].length() > 0)
			url += "&filter="+AccediAsyncTask.encodeParam(params[1]);
	}
	Logger.log(TAG, url);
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
			ris="";
			JSONObject json = new JSONObject(response);
			//__to cancel async task
		    if (bCancelled)
				return "cancel";
			JSONObject obj = json.optJSONObject("success");
			if (obj == null){
				ris = mContext.getResources().getString(R.string.json_response_non_standard);
			}else{
				if (obj.optJSONObject("merchants") != null){
					JSONObject esercentiJ = obj.getJSONObject("merchants");
					// Entries are collected in a local list, which is stored only after every
					// entry has parsed and been sorted, so a parse error or a cancel leaves the
					// previously stored list in place.
					ArrayList<Esercente> tempEser = new ArrayList<Esercente>();
					Iterator<String> iter = esercentiJ.keys();
					while (iter.hasNext()){
						//__to cancel async task
					    if (bCancelled)
							return "cancel";
						String key = iter.next();
						JSONObject eserJ = (JSONObject) esercentiJ.get(key);
						// Every one of these fields must be present; a missing one throws
						// JSONException, and the whole response is then reported as non-standard.
						Esercente e = new Esercente(	Utils.checkJsonString(eserJ.getString("id")),
														Utils.checkJsonLatin1String(eserJ.getString("name")),
														Utils.checkJsonLatin1String(eserJ.getString("descrizione")),
														Utils.checkJsonLatin1String(eserJ.getString("descrizione_lunga")),
														
														Utils.checkJsonString(eserJ.getString("indirizzo")),
														Utils.checkJsonString(eserJ.getString("cap")),
														Utils.checkJsonString(eserJ.getString("localita")),
														Utils.checkJsonString(eserJ.getString("provincia")),
														
														Utils.checkJsonString(eserJ.getString("email")),
														Utils.checkJsonString(eserJ.getString("cellulare")),
														Utils.checkJsonString(eserJ.getString("telefono"))
													);
						// If either coordinate is null, the merchant is flagged as having no
						// location and neither coordinate is set.
						if ( 	eserJ.isNull("latitudine") || eserJ.isNull("longitudine")){ 
							e.setNoGeoLoc(true);
						}
						else {
							e.setLatitudine(eserJ.getDouble("latitudine"));
							e.setLongitudine(eserJ.getDouble("longitudine"));
						}
						e.setIdCategoria(Utils.checkJsonString(eserJ.getString("category_id")));
						// nu_ordinamento arrives as a string; a non-numeric value such as "x"
						// throws NumberFormatException, which is caught below along with the JSON
						// errors.
						e.setNu_ordinamento(Integer.parseInt(eserJ.getString("nu_ordinamento")));
						e.setNuovo(eserJ.getBoolean("fl_new"));
						tempEser.add(e);
					}
					Collections.sort(tempEser, new Comparator<Esercente>(){
						public int compare(Esercente e1, Esercente e2) {
							// Sorts ascending by nu_ordinamento: e1=3 and e2=5 give -2, so e1
							// comes first. Collections.sort is stable, so equal values keep the
							// order in which the keys were read.
							return e1.getNu_ordinamento() - e2.getNu_ordinamento();
						}
					});
					GarnoVanApplication.getInstance().setEsercenti(tempEser);
					return "success";
				}
				else {
					if (obj.optString("msg_utente").length() > 0)
						ris = obj.getString("msg_utente");
				}
				
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			Logger.log(TAG, e.toString());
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
	// matches() takes "success" as a regex with no special characters, so only that exact string
	// passes; any other result, including server text, is shown as an error.
	if (ris.matches("success")){
		// When the context is not a MainActivity, a successful load only updates the stored list
		// and opens nothing.
		if (mContext instanceof MainActivity) {
            MainActivity main = (MainActivity) mContext;
            if (map)
            	main.onMenufrag(MenuFunction.mappa, true);
            else
                main.onMenufrag(MenuFunction.esercenti, true);
        }
	}
	else {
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
