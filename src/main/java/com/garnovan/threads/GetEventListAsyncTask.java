/*
 * Downloads the event list from the list_eventi REST action, builds an Evento for each entry,
 * sorts them by nu_ordinamento, stores them in the application singleton and then opens the events
 * fragment. The cancelable spinner from onPreExecute sets bCancelled when the user dismisses it.
 * doInBackground checks the flag before and after the network call and on every entry.
 * onPostExecute returns early when the flag is set, so a cancelled load shows neither a screen nor
 * an error.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.MainActivity;
import com.garnovan.oggetti.Evento;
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

public class GetEventListAsyncTask extends AsyncTask<String, Void, String>{

String TAG = "GELAT";
public ProgressDialogCustom progDailog;
//__to cancel async task
boolean bCancelled;
	
private Context mContext;

public GetEventListAsyncTask( Context context){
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
    		// Only raises the flag; the running request carries on until doInBackground reaches
    		// its next check.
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
 * getting the server's JSON response into the list of events
 */
@Override
protected String doInBackground(String... params) {
	// Becomes the message for the ErrDialog; it stays empty when a success object has neither
	// eventi nor msg_utente.
	String ris = "";
	String url = Constants.API_BASE_URL_REST_PROD+"?action=list_eventi";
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
			ris = "";
			JSONObject json = new JSONObject(response);
			//__to cancel async task
		    if (bCancelled)
				return "cancel";
			// A body without a success object is reported as non-standard, and the server's own
			// message is read only from success.msg_utente.
			JSONObject obj = json.optJSONObject("success");
			if (obj == null){
				ris = mContext.getResources().getString(R.string.json_response_non_standard);
			}else{
				if (obj.optJSONObject("eventi") != null){
					JSONObject eventiJ = obj.getJSONObject("eventi");
					// Built locally and stored only after the loop and the sort finish, so a
					// failed or cancelled parse keeps the events stored earlier.
					ArrayList<Evento> tempEve = new ArrayList<Evento>();
					Iterator<String> iter = eventiJ.keys();
					while (iter.hasNext()){
						//__to cancel async task
					    if (bCancelled)
							return "cancel";
						String key = iter.next();
						JSONObject evJ = (JSONObject) eventiJ.get(key);
						Evento e = new Evento(	Utils.checkJsonString(evJ.getString("id")),
                                        		Utils.checkJsonLatin1String(evJ.getString("name")),
												Utils.checkJsonString(evJ.getString("dt_inizio")),
												Utils.checkJsonString(evJ.getString("dt_fine"))
						);
						// description is trimmed before checkJsonLatin1String, so leading and
						// trailing whitespace from the server is dropped; no other field is
						// trimmed.
						e.setDescrizione(Utils.checkJsonLatin1String(evJ.getString("description").trim()));
						e.setIdCategoria(Utils.checkJsonString(evJ.getString("category_id")));
						e.setEsercente(Utils.checkJsonLatin1String(evJ.getString("merchant_name")));
						// A non-numeric nu_ordinamento throws NumberFormatException, which
						// discards the whole response through the catch below.
						e.setNu_ordinamento(Integer.parseInt(evJ.getString("nu_ordinamento")));
						e.setNuovo(evJ.getBoolean("fl_new"));
						tempEve.add(e);
					}
					Collections.sort(tempEve, new Comparator<Evento>(){
						public int compare(Evento e1, Evento e2) {
							// Ascending order: nu_ordinamento values 7 and 2 give 5, so the second
							// event comes first.
							return e1.getNu_ordinamento() - e2.getNu_ordinamento();
						}
					});
					GarnoVanApplication.getInstance().setEventi(tempEve);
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
	// Dismissed only on a run that was not cancelled; on a cancel, the user's action has already
	// closed the dialog.
	progDailog.dismiss();
	// Only the exact string "success" opens the events screen; anything else is shown to the user
	// as an error text.
	if (ris.matches("success")){
		if (mContext instanceof MainActivity) {
            MainActivity main = (MainActivity) mContext;
            main.onMenufrag(MenuFunction.eventi, true);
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
