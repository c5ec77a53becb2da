/*
 * Fetches the definition of the card registration form from the REST backend on a background
 * thread and stores it for the registration screen. A cancellable spinner shown in onPreExecute
 * sets bCancelled. doInBackground checks that flag between network and parsing steps, and
 * onPostExecute checks it before any UI work. A successful parse puts one AttrProfilo per field
 * into a map in the GarnoVanApplication singleton and returns "success"; any other result is text
 * for an ErrDialog.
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

public class GetRegistrationFieldsAsyncTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	public ProgressDialogCustom progDailog;
	boolean bCancelled;
	String TAG = "GRFAT";

	public GetRegistrationFieldsAsyncTask(Context context){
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
	        @Override
	        public void onCancel(DialogInterface dialog) {
	        	bCancelled = true;
	        	Logger.log(TAG, "cancel");
	        }
		});
		// Starts the run uncancelled; the cancel listener can only fire once the dialog is shown
		// on the next line.
		bCancelled = false;
		if(progDailog!=null)progDailog.show();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String serverAdrs = Constants.API_BASE_URL_REST_PROD;
		String url = serverAdrs+"?action=register";
		Logger.log(TAG,url);
		String typeErr = "";
		if(bCancelled){
			typeErr = "cancel";
		}else{
			if(!NetworkManager.isOnline(mContext)){
				typeErr = mContext.getResources().getString(R.string.no_internet_connection);
			}else{
				String response = NetworkManager.getJSON(url);
				if(bCancelled){
					typeErr = "cancel";
				}else{
					if(response == null){
						Logger.log(TAG, "response null - Session TimeOut");
						typeErr = mContext.getResources().getString(R.string.errore_connessione);
					}else{
						Logger.log(TAG, response);
						JSONObject json;
						try {
							json = new JSONObject(response);
							if(bCancelled){
								typeErr = "cancel";
							}else{
								// Without a "success" object, the reply's "error.user_message" is
								// shown. If neither object exists, the reply counts as
								// non-standard. A missing "user_message" throws JSONException and
								// leads to the same non-standard message.
								JSONObject obj = json.optJSONObject("success");
								if(obj == null){
									obj = json.optJSONObject("error");
									if(obj == null)typeErr = mContext.getResources().getString(R.string.json_response_non_standard);
									else typeErr = obj.getString("user_message");
								}else{
									HashMap<String, AttrProfilo> tempAnagr = new HashMap<String, AttrProfilo>();
									// "user", "cd_carta" and each field's "label", "obbligatorio"
									// and "post_name" are required, and a missing one lands in the
									// catch below. "readonly" defaults to false, and "value" and
									// "text" default to an empty string.
									JSONObject userO = obj.getJSONObject("user");
									JSONObject apJ = userO.getJSONObject("cd_carta");
									AttrProfilo ap = new AttrProfilo(
											apJ.getString("label"),
											apJ.getBoolean("obbligatorio"),
											apJ.optBoolean("readonly"),
											apJ.getString("post_name"),
											apJ.optString("value"),
											apJ.optString("text"));
									// The card number entry goes in first under "cd_carta"; an
									// anagrafica field with that same key would replace it in the
									// map.
									tempAnagr.put("cd_carta", ap);
									
									JSONObject anagraficaO = userO.getJSONObject("anagrafica");
									
									Iterator<String> iter = anagraficaO.keys();
									while (iter.hasNext()) {
										// Returning here leaves the singleton's previous field map
										// untouched.
										if(bCancelled)return "cancel";
									    String key = iter.next();
									    JSONObject campoJ = (JSONObject) anagraficaO.get(key);
									    ap = new AttrProfilo(
									    		campoJ.getString("label"),
												campoJ.getBoolean("obbligatorio"),
												campoJ.optBoolean("readonly"),
												campoJ.getString("post_name"),
												campoJ.optString("value"),
												campoJ.optString("text"));
									    tempAnagr.put(key, ap);
									}
									
									// A HashMap keeps no insertion order, so the server's field
									// order is not carried by this map.
									GarnoVanApplication.getInstance().setRegAP(tempAnagr);

									return "success";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Logger.log(TAG, e.toString());
							typeErr = mContext.getResources().getString(R.string.json_response_non_standard);
						}
					}
				}
			}
		}
		return typeErr;
	}
	
	@Override
    protected void onPostExecute(final String ris) {
		if(!bCancelled){
			progDailog.dismiss(); 
			// The context must be a MainActivity here because it is cast without a check; any
			// other context throws ClassCastException.
			if (ris.matches("success")) {			
				((MainActivity) mContext).callback(MenuFunction.registraCard);
			}else{
				// Shows either the server's "user_message" or a localized error string.
				ErrDialog d = new ErrDialog(mContext);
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
