/*
 * Asks the server to recover a member's PIN. onPreExecute shows a spinner on the UI thread.
 * doInBackground sends one GET request with the member code from params[0] and reduces the JSON
 * reply to either the marker "success" or a message to display, which onPostExecute shows in an
 * ErrDialog. Cancelling the spinner sets bCancelled; the background thread checks it between
 * steps, and a cancelled task shows nothing.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.utils.Constants;
import com.garnovan.utils.Logger;
import com.garnovan.utils.NetworkManager;
import com.garnovan.views.ErrDialog;
import com.garnovan.views.ProgressDialogCustom;
import com.garnetec.garnovan_cernusco.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RecuperoPINAsyncTask extends AsyncTask<String, Void, String> {

	String TAG="RPAT";

	String msg;

	public ProgressDialogCustom progDailog;
    /**
     * Set by the dialog's cancel listener on the UI thread and read by doInBackground and
     * onPostExecute; it only skips the steps that follow and does not interrupt a request already
     * in progress.
     */
    boolean bCancelled;
    private Context mContext;


    //Constructor
    public RecuperoPINAsyncTask(Context c) {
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

        // Reset before show(), so the flag is false from the moment the dialog can be cancelled.
        bCancelled = false;
        if(progDailog!=null) {progDailog.show();}
    }

	@Override
	protected String doInBackground(String... params) {
		String ret=null;

		String serverAdrs = Constants.API_BASE_URL_REST_PROD;
		String url=serverAdrs+"?action=profile_edit";
		// The member code is the first execute() argument and must be present, or params[0]
		// throws.
		url+="&type=pin&CD_MEMBER="+AccediAsyncTask.encodeParam(params[0]);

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

				// The reply must hold a top-level "success" or "error" object; with neither, the
				// non-standard-response text is returned, and an "error" object without
				// user_message throws and reaches the same text through the catch.
				JSONObject obj = json.optJSONObject("success");
				if(obj==null){
					obj = json.optJSONObject("error");
					if(obj==null){
						return mContext.getResources().getString(R.string.json_response_non_standard);
					}
					ret = obj.getString("user_message");
				}else{
                    // optString yields an empty string when msg_utente is absent, so msg stays
                    // null and no dialog follows a success.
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
            // matches() tests the whole string against a pattern with no special characters, so
            // only the exact marker "success" counts and every other value is shown as a message;
            // on success a dialog appears only for a message other than "ok".
            if (ris.matches("success")) {
                if (msg != null) {
                    if (msg.length() > 0 && !msg.equals("ok")) {
                        final ErrDialog d = new ErrDialog(mContext);
                        d.getMessage().setText(msg);
                        d.getOk().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                d.dismiss();
                            }
                        });
                        d.show();
                    }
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
