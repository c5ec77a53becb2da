/*
 * Submits a new member registration. doInBackground POSTs every attribute of the application's
 * registration map to the profile_edit action with type=registration, and on a "success" reply
 * stores the returned session ID and card code on the application object. onPostExecute then marks
 * the user logged in and asks MainActivity to run the accedi menu function, after a message dialog
 * if the server sent msg_utente. An error reply is only shown. The spinner is cancellable, and a
 * cancelled task stops quietly.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrazioneAsyncTask extends AsyncTask<String, Void, String> {

	String TAG="RAT";

	/**
	 * Optional server message set in doInBackground and read in onPostExecute; null when the reply
	 * had no non-empty msg_utente.
	 */
	String msg;

	public ProgressDialogCustom progDailog;
    boolean bCancelled;
    private Context mContext;


    //Constructor
    public RegistrazioneAsyncTask(Context c) {
        mContext = c;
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

        // Form fields are keyed by each attribute's post name; the type entry goes in first, so an
        // attribute whose post name is also "type" replaces it, and attributes sharing a post name
        // leave only the one iterated last.
        HashMap<String, String> valuesToPost = new HashMap<String,String>();
        valuesToPost.put("type", "registration");
        for (Map.Entry<String, AttrProfilo> pairs : GarnoVanApplication.getInstance().getRegAP().entrySet()) {
            AttrProfilo ap = pairs.getValue();
            valuesToPost.put(ap.getPostName(), ap.getValue());
        }


        Logger.log(TAG, url);


        if(bCancelled){return "cancel";}
        if(!NetworkManager.isOnline(mContext)){return mContext.getResources().getString(R.string.no_internet_connection);}

		// Values travel in the request body, so the URL carries only the action.
		String response = NetworkManager.post(url, valuesToPost);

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
					// SID and CD_CARTA are required in a success reply; if either is missing,
					// getString throws and the task reports a non-standard response, with nothing
					// stored, or with only the SID stored when CD_CARTA alone is missing.
					GarnoVanApplication.getInstance().setSID(obj.getString("SID"));
					GarnoVanApplication.getInstance().setCodCard(obj.getString("CD_CARTA"));
					if(obj.optString("msg_utente").length()>0) {
						msg = obj.getString("msg_utente");
					}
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
            // Both branches below log the user in the same way; the message dialog only delays
            // that until OK is pressed. The cast requires mContext to be a MainActivity.
            if (ris.matches("success")) {
                //Dati salvati con successo
                if (msg != null && msg.length() > 0) {
                    final ErrDialog d = new ErrDialog(mContext);
                    d.getMessage().setText(msg);
                    d.getOk().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                            GarnoVanApplication.getInstance().setLogged(true);
                            ((MainActivity) mContext).callback(MenuFunction.accedi);
                        }
                    });
                    d.show();
                }else{
                    GarnoVanApplication.getInstance().setLogged(true);
                    ((MainActivity) mContext).callback(MenuFunction.accedi);
                }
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
