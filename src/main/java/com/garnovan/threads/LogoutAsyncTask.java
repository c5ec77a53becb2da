/*
 * Ends the server session for the stored session id on a background thread, behind a cancellable
 * spinner. doInBackground returns "success" whenever the reply has a success object and keeps any
 * msg_utente note in msg. Otherwise it returns error.user_message or a local resource message. On
 * success onPostExecute clears the logged flag and calls MainActivity with MenuFunction.logout,
 * first showing the note when it is anything but "ok". On failure it only shows an error dialog,
 * so the user stays logged in. A cancel, tracked through bCancelled, skips all of this.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.MainActivity;
import com.garnovan.oggetti.MenuFunction;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.utils.Constants;
import com.garnovan.utils.Logger;
import com.garnovan.utils.NetworkManager;
import com.garnovan.views.ErrDialog;
import com.garnovan.views.ProgressDialogCustom;
import com.garnetec.garnovan_cernusco.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutAsyncTask extends AsyncTask<String, Void, String>{

	public ProgressDialogCustom progDailog;
	private Context mContext;
	String TAG="LAT";
	boolean bCancelled;
	/**
	 * Note from msg_utente. The value "ok" is treated the same as no note.
	 */
	String msg;




	public LogoutAsyncTask(Context m){
		mContext=m;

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
				bCancelled=true;
				Logger.log(TAG, "cancel");
			}
		});
		bCancelled=false;
		if(progDailog!=null)
			progDailog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String url=Constants.API_BASE_URL_REST_PROD;
		url+="?action=logout";
		url+="&SID="+GarnoVanApplication.getInstance().getSID();
		// the session id is kept out of the log
		Logger.log(TAG, url.split("&SID")[0]);
		// Cancel is checked before going online, after the download and after parsing.
		if(bCancelled)
			return "cancel";
		if(!NetworkManager.isOnline(mContext)){	
			return mContext.getResources().getString(R.string.no_internet_connection);
		}else{
			String response=NetworkManager.getJSON(url);
			if(bCancelled)
				return "cancel";	
			if(response!= null)	{
				Logger.log(TAG, response);
				try {
					JSONObject json = new JSONObject(response);
					if(bCancelled)
						return "cancel";	
					JSONObject obj=json.optJSONObject("success");
					if(obj==null){
						obj=json.optJSONObject("error");
						if(obj==null){
							return mContext.getResources().getString(R.string.json_response_non_standard);
						}
						return obj.getString("user_message");
					}else{
						if(obj.optString("msg_utente").length()>0){
							String typeErr=obj.getString("msg_utente");
							msg=typeErr;
						}
						// Any success object counts as a logout, whatever else it holds.
						return "success";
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
		}
	}

	@Override
	protected void onPostExecute(String ris) {
		if(!bCancelled){
			progDailog.dismiss();
			if(ris.matches("success")){
				// For example, a msg of "ok" or an empty msg goes straight to the logout step. Any
				// other text is shown first, and the step waits for OK.
				if(msg!=null&&msg.length()>0&&!msg.equals("ok")){
					final ErrDialog d=new ErrDialog(mContext);
					d.getMessage().setText(msg);
					d.getOk().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							d.dismiss();
							// The flag is cleared before the callback. The cast requires that this
							// task was started from MainActivity.
							GarnoVanApplication.getInstance().setLogged(false);
							((MainActivity) mContext).callback(MenuFunction.logout);
						}
					});
					d.show();
				}else{
					GarnoVanApplication.getInstance().setLogged(false);
					((MainActivity) mContext).callback(MenuFunction.logout);
				}
			}else{
				// A failed logout leaves the logged flag unchanged.
				final ErrDialog d=new ErrDialog(mContext);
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
