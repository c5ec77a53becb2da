/*
 * Registers the device for Google Cloud Messaging and reports the registration ID to the server
 * together with the application's device ID, then starts the category download. onPreExecute shows
 * a spinner. doInBackground obtains the ID, sends the set_device_id request and stores the ID
 * locally only after a "success" reply. onPostExecute starts GetCategoryEsrListAsyncTask with
 * "startup", either directly or after the user dismisses an error dialog. mContext must be an
 * Activity, since a cancelled task finishes it.
 */
package com.garnovan.threads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.utils.Constants;
import com.garnovan.utils.Logger;
import com.garnovan.utils.NetworkManager;
import com.garnovan.views.ErrDialog;
import com.garnovan.views.ProgressDialogCustom;
import com.garnetec.garnovan_cernusco.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInBackground extends AsyncTask<Void, Void, String> {

	String TAG="RIBAT";

	public ProgressDialogCustom progDailog;
    boolean bCancelled;
    private Context mContext;


    //Constructor
    public RegisterInBackground(Context c) {
        mContext = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progDailog = new ProgressDialogCustom(mContext);
        progDailog.setMessage(mContext.getResources().getString(R.string.standard_loading_msg));
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user cannot cancel this spinner, so bCancelled becomes true only if the dialog is
        // cancelled from code.
        progDailog.setCancelable(false);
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
	protected String doInBackground(Void... params) {
		String ret=null;

		String serverAdrs = Constants.API_BASE_URL_REST_PROD;
		String url=serverAdrs+"?action=set_device_id";

		

        if(bCancelled){return "cancel";}
        if(!NetworkManager.isOnline(mContext)){return mContext.getResources().getString(R.string.no_internet_connection);}

        String regid;
        try {
            // The GoogleCloudMessaging instance is created once and kept on the application
            // object, so later runs reuse it.
            if (GarnoVanApplication.getInstance().getGcm()== null) {
                GarnoVanApplication.getInstance().setGcm(GoogleCloudMessaging.getInstance(mContext));
            }
            // register() blocks on the network and throws IOException on failure; that case is
            // caught below and turned into an "Errore :" message, which onPostExecute shows before
            // startup continues.
            regid = GarnoVanApplication.getInstance().getGcm().register("YOUR_GCM_SENDER_ID");
            Logger.log(TAG, "Device registered, registration ID=" + regid);

            Logger.log(TAG, url);//add device id ?did=XXX&token=XXXXXX&type=ANDROID


            // Checked again because registration can take long enough for the state to change
            // meanwhile.
            if (bCancelled) {
                return "cancel";
            }
            if (!NetworkManager.isOnline(mContext)) {
                return mContext.getResources().getString(R.string.no_internet_connection);
            }

            url += "&did="+(GarnoVanApplication.getInstance().getDeviceID());
            url += "&token="+(regid);

            // The query gains did, token and type=ANDROID; neither value is URL-encoded here.
            String response = NetworkManager.getJSON(url+ "&type=ANDROID");

            Logger.log("response", "" + response);

            if (bCancelled) {
                return "cancel";
            }

            if (response != null) {
                // Convert String to json object
                JSONObject json = new JSONObject(response);
                if (bCancelled) {
                    return "cancel";
                }

                JSONObject obj = json.optJSONObject("success");

                // The registration ID is stored only on a confirmed success, so nothing is stored
                // when the server reports an error or the reply cannot be parsed.
                if (obj != null) {
                    //Dati salvati con successo
                    ret = "success";
                    GarnoVanApplication.getInstance().storeRegistrationId(mContext,regid);
                }else {
                    obj = json.optJSONObject("error");
                    if (obj != null) {
                        ret = obj.getString("user_message");
                    } else {
                        return mContext.getResources().getString(R.string.json_response_non_standard);

                    }
                }
            } else {
                Logger.log(TAG, "response null - Session TimoOut");
                return mContext.getResources().getString(R.string.errore_connessione);
            }
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.log(TAG, e.toString());
			return mContext.getResources().getString(R.string.json_response_non_standard);

		}catch (IOException ex) {
            ret = "Errore :" + ex.getMessage();
        }
		

		return ret;
	}

    @Override
    protected void onPostExecute(String ris) {
        if(!bCancelled) {
            progDailog.dismiss();
            // Startup continues with the category fetch whether registration succeeded or not; on
            // failure it waits until the user acknowledges the error.
            if (ris.matches("success")) {
                GetCategoryEsrListAsyncTask gclat = new GetCategoryEsrListAsyncTask(mContext);
                gclat.execute("startup");
            }else {
                final ErrDialog d = new ErrDialog(mContext);
                d.getMessage().setText(ris);
                d.getOk().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        GetCategoryEsrListAsyncTask gclat = new GetCategoryEsrListAsyncTask(mContext);
                        gclat.execute("startup");
                    }
                });
                d.show();
            }
        }else{
            ((Activity)mContext).finish();
        }
    }
}
