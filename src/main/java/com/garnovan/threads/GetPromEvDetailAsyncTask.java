/*
 * Fetches one event or promotion through the show_event action and copies its fields into the
 * application's current Evento or Promozione. The caller passes the item id and a type letter;
 * doInBackground keeps the letter in tipo so that onPostExecute can open schedaPromo or
 * schedaEvento. The cancelable spinner sets bCancelled, which is checked around the network call
 * and the parse, and a cancelled run ends in onPostExecute without any UI change.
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
import com.garnovan.oggetti.Promozione;
import com.garnovan.utils.Constants;
import com.garnovan.utils.Logger;
import com.garnovan.utils.NetworkManager;
import com.garnovan.utils.Utils;
import com.garnovan.views.ErrDialog;
import com.garnovan.views.ProgressDialogCustom;
import com.garnetec.garnovan_cernusco.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPromEvDetailAsyncTask extends AsyncTask<String, Void, String>{

String TAG = "GPEDAT";
public ProgressDialogCustom progDailog;
//__to cancel async task
boolean bCancelled;
/**
 * Set in doInBackground from the first character of params[1] and read in onPostExecute; only 'P'
 * and 'E' lead to any action.
 */
Character tipo;
	
private Context mContext;

public GetPromEvDetailAsyncTask( Context context){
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
 * getting the server's JSON response into the current event or promotion
 */
@Override
protected String doInBackground(String... params) {
	String ris = "";
	// params[0] is the item id, params[1] the item type ('E' event, 'P' promotion).
	String url = Constants.API_BASE_URL_REST_PROD+"?action=show_event";
	url += "&item="+params[0];
	tipo = params[1].charAt(0);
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
			JSONObject obj = json.optJSONObject("success");
			if (obj == null){
				ris = mContext.getResources().getString(R.string.json_response_non_standard);
			}else{
				// A success object without an entry under "item" returns the server's msg_utente, or
				// an empty string when there is none.
				if (obj.optJSONObject("item") != null && obj.getJSONObject("item").length() > 0){
					JSONObject itemsJ = obj.getJSONObject("item");
					Iterator<String> iter = itemsJ.keys();
					// Only the first key under item is used; the length check above ensures next()
					// has a key to return, and any further entries are ignored.
					String key = iter.next();
					JSONObject itemJ = (JSONObject) itemsJ.get(key);
					// Any other type letter updates nothing but still returns "success", and
					// onPostExecute then opens no screen.
					switch (tipo){
		 				case 'P':
							// The current promotion is edited in place, so a JSONException after
							// some setters leaves it holding a mix of new and old fields.
							Promozione p = GarnoVanApplication.getInstance().getCurrentPromo();
							p.setId(Utils.checkJsonString(itemJ.getString("id")));
							p.setName(Utils.checkJsonLatin1String(itemJ.getString("name")));
							p.setDescrizione(Utils.checkJsonLatin1String(itemJ.getString("description")));
							p.setIdEsercente(Utils.checkJsonString(itemJ.getString("esercente")));
							// An empty OBJ leaves the photo already on the object unchanged
							// instead of clearing it.
							String tempF = itemJ.getString("OBJ");
							if (tempF.length() > 0)
								p.setFoto(tempF);
		 					break;
		 				case 'E':
		 					// The same in-place update as the promotion case, applied to the
		 					// current event, with the same partial-update risk on a parse error.
		 					Evento e = GarnoVanApplication.getInstance().getCurrentEvento();
		 					e.setId(Utils.checkJsonString(itemJ.getString("id")));
		 					e.setName(Utils.checkJsonLatin1String(itemJ.getString("name")));
		 					e.setDescrizione(Utils.checkJsonLatin1String(itemJ.getString("description")));
		 					e.setIdEsercente(Utils.checkJsonString(itemJ.getString("esercente")));
		 					String tempEF = itemJ.getString("OBJ");
		 					if (tempEF.length() > 0)
		 						e.setFoto(tempEF);
		 					break;
		 			}
					
					return "success";
				}
				else {
					if (obj.optString("msg_utente").length() > 0)
						ris = obj.getString("msg_utente");
				}
				
			}
		} catch (JSONException e) {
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
	// Only the exact string "success" reaches the screen switch; server messages and error texts
	// go to the ErrDialog.
	if (ris.matches("success")){
		if (mContext instanceof MainActivity) {
            MainActivity main = (MainActivity) mContext;
            // tipo is the letter stored by doInBackground, which runs before this method, so the
            // screen opened matches the object that was filled.
            switch (tipo){
 				case 'P':
 					main.onMenufrag(MenuFunction.schedaPromo, true);
 					break;
 				case 'E':
 					main.onMenufrag(MenuFunction.schedaEvento, true);
 					break;
 			}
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
