/*
 * Fetches one menu text from the REST service on a background thread while a cancellable spinner
 * is shown. params[0] becomes a MenuFunction, which picks both the text key added to the URL and
 * the GarnoVanApplication setter that keeps the parsed text. The dialog's cancel listener sets
 * bCancelled, which doInBackground checks between steps. onPostExecute reads the same flag before
 * choosing among the MainActivity callback, an error dialog and a return to MainActivity. mf is
 * written in doInBackground and read in onPostExecute, so the callback gets the same function
 * whose text was loaded.
 */
package com.garnovan.threads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.MainActivity;
import com.garnovan.oggetti.MenuFunction;
import com.garnovan.oggetti.GarnoVanApplication;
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

/**
 * Loads one menu text chosen by params[0], stores it in GarnoVanApplication and hands the
 * MenuFunction to MainActivity.callback. It returns "success", "cancel" or a message to show the
 * user.
 */
public class GetTestiAsyncTask extends AsyncTask<String, Void, String>{
	
	public ProgressDialogCustom progDailog;
	private Context mContext;
	/**
	 * Set by the dialog's cancel listener on the UI thread and read by doInBackground and
	 * onPostExecute. It is set back to false in onPreExecute before the dialog is shown.
	 */
	boolean bCancelled;
	String TAG="GTAT";
	/**
	 * Set from params[0] in doInBackground and passed to MainActivity.callback in onPostExecute.
	 */
	MenuFunction mf;



	public GetTestiAsyncTask(Context m){
		mContext=m;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progDailog = new ProgressDialogCustom(mContext);
		progDailog.setMessage(mContext.getResources().getString(R.string.standard_loading_msg));
		progDailog.setIndeterminate(false);
		progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable so that a back press reaches the listener below. A cancel only sets the flag:
		// a network call already under way keeps running until the next flag check.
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
		url+="?action=text_menu";
		mf=MenuFunction.getMF(params[0]);
		// Each case appends the server's text key; for example punti gives
		// ...?action=text_menu&text=PUNTI. Any other function leaves the URL without a text
		// parameter.
		switch (mf) {
		case circuito:
			url+="&text=VALORE_IN_COMUNE";
			break;
		case richiediCard:
			url+="&text=RICHIEDI_CARD";
			break;
		case punti:
			url+="&text=PUNTI";
			break;
		case sconto:
			url+="&text=BUONI_SCONTO";
			break;
		case assistenza:
			url+="&text=ASSISTENZA";
			break;
		case chisiamo:
			url+="&text=CHI_SIAMO";
			break;
		case noteleg:
			url+="&text=NOTE_LEGALI";
			break;
		default:
			break;
		}
		Logger.log(TAG, url);
		// This is the first of three cancel checks: before going online, after the download and
		// after parsing. A cancel stops the work at the next check, before anything is stored.
		if(bCancelled)
			return "cancel";
		// The offline and null-response cases return localized messages, which onPostExecute shows
		// in the error dialog.
		if(!NetworkManager.isOnline(mContext)){	
			return mContext.getResources().getString(R.string.no_internet_connection);
		}else{
			String response=NetworkManager.getJSON(url);
			if(bCancelled)
				return "cancel";	
			if(response!= null)	{
				Logger.log(TAG, response);
				try {
					String typeErr="";
					JSONObject json = new JSONObject(response);
					if(bCancelled)
						return "cancel";	
					JSONObject obj=json.optJSONObject("success");
					if(obj!=null){
						JSONObject testiJ=obj.optJSONObject("testi");
						// Only the first key the iterator yields is read, so when testi has
						// several entries the rest are ignored.
						if(testiJ!=null && testiJ.length()>0){
							Iterator<String> iter=testiJ.keys();
							String key=iter.next();
							// getString throws JSONException when ds_testo is missing, and the
							// catch below turns that into the non-standard-response message.
							String testo =Utils.checkJsonString(((JSONObject) testiJ.get(key)).getString("ds_testo"));
							// This switches on mf a second time so the text goes to the same
							// function whose key was requested in the URL.
							switch (mf) {
							case circuito:
								GarnoVanApplication.getInstance().setTestoInfo(testo);
								break;
							case richiediCard:
								GarnoVanApplication.getInstance().setTestoCard(testo);
								break;
							case punti:
								GarnoVanApplication.getInstance().setTestoPunti(testo);
								break;
							case sconto:
								GarnoVanApplication.getInstance().setTestoSconto(testo);
								break;
							case assistenza:
								GarnoVanApplication.getInstance().setTestoAssistenza(testo);
								break;
							case chisiamo:
								GarnoVanApplication.getInstance().setTestoChiSiamo(testo);
								break;
							case noteleg:
								GarnoVanApplication.getInstance().setTestoNoteLeg(testo);
								break;
							default:
								break;
							}
							return "success";
						}else{
							// Without texts under "testi" the result is msg_utente, or an empty
							// string. Either one is not "success", so an error dialog opens, blank
							// in the empty case.
							if(obj.optString("msg_utente").length()>0)
								typeErr=obj.getString("msg_utente");
							return typeErr;
						}
					}else{
						// A reply without a success object is treated as malformed, and any error
						// object in it is not read.
						return mContext.getResources().getString(R.string.json_response_non_standard);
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
		// A cancel already closes the dialog, so dismiss is called only on the other path.
		if(!bCancelled){
			progDailog.dismiss();
			// matches takes a regex, but "success" has no special characters, so this works as an
			// exact whole-string comparison.
			if(ris.matches("success")){
				// The callback is made only when the task was started from MainActivity. From any
				// other context a success closes the spinner and does nothing more.
				if(mContext instanceof MainActivity){
					MainActivity main=(MainActivity)mContext;
					main.callback(mf);
				}
			}else{
				final ErrDialog d=new ErrDialog(mContext);
				d.getMessage().setText(ris);
				d.getOk().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						d.dismiss();
						// From another activity, OK returns to MainActivity with CLEAR_TOP, which
						// clears the activities above it, and finishes the current one. For the
						// cast, the context must be an Activity.
						if(!(mContext instanceof MainActivity)){
							Intent intent  = new Intent(mContext, MainActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
							((Activity) mContext).finish();
						}
					}
				});
				d.show();
			}
		}else{
			// A cancel outside MainActivity takes the same return path as dismissing an error.
			// Inside MainActivity a cancel does nothing further.
			if(!(mContext instanceof MainActivity)){
				Intent intent  = new Intent(mContext, MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			}
		}
	}



}
