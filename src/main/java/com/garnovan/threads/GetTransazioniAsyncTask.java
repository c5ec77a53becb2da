/*
 * Requests the transaction list for the stored card code and session id on a background thread,
 * behind a cancellable spinner. The balance fields and each transaction are parsed into a
 * ListaTransazioni, which is saved in GarnoVanApplication. A cancel sets bCancelled, which is
 * checked between the steps. A msg_utente note from the server is kept in msg and shown before the
 * follow-up step runs. Failures return a message that onPostExecute shows in an error dialog.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.EstrContoFrg;
import com.garnovan.activities.MainActivity;
import com.garnovan.oggetti.Conto;
import com.garnovan.oggetti.ListaTransazioni;
import com.garnovan.oggetti.MenuFunction;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.utils.Constants;
import com.garnovan.utils.Logger;
import com.garnovan.utils.NetworkManager;
import com.garnovan.views.ErrDialog;
import com.garnovan.views.ProgressDialogCustom;
import com.garnetec.garnovan_cernusco.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the card balance and transaction list into GarnoVanApplication. With no fragment it marks the
 * user logged in and opens the account view through MainActivity. Otherwise it refreshes the
 * fragment's list.
 */
public class GetTransazioniAsyncTask extends AsyncTask<String, Void, String>{

	public ProgressDialogCustom progDailog;
	String TAG="GTAT";
	private Context mContext;
	/**
	 * Null when the task is started without a fragment, and null selects the login path in
	 * onPostExecute.
	 */
	private EstrContoFrg frg;
	boolean bCancelled;
	/**
	 * Optional server note from msg_utente. It is set in doInBackground and shown in onPostExecute
	 * before the follow-up step.
	 */
	String msg;




	public GetTransazioniAsyncTask(Context m, EstrContoFrg f){
		mContext=m;
		if(f!=null)
			frg=f;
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
		url+="?action=getTransactionListUser";
		url+="&card="+GarnoVanApplication.getInstance().getCodCard();
		// type is sent only when exactly one argument is given. With none or with several, the
		// request has no type parameter.
		if(params.length==1){
			url+="&type="+params[0];
		}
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
					if(obj!=null){
						// The account data is keyed by the card code itself, the same value sent
						// in the URL. A missing key throws JSONException and ends in the catch.
						JSONObject contoO=obj.getJSONObject(GarnoVanApplication.getInstance().getCodCard());
						String buoniD=contoO.getString("buoni_sconto_disponibili");
						String buoniU=contoO.getString("buoni_utilizzati");
						String punti=contoO.getJSONObject("saldo_punti").getString("punti");
						String data=contoO.getJSONObject("saldo_punti").getString("data");
						ListaTransazioni lt=new ListaTransazioni(buoniD, buoniU, punti,data);
						ArrayList<Conto> temp=new ArrayList<Conto>();
						JSONArray contiJ=contoO.getJSONArray("transactions");
						// Each array entry becomes one Conto, in array order. DS_MERCHANT is
						// optional and becomes an empty string through optString, while the other
						// three fields are required.
						for(int i=0; i<contiJ.length();i++){
							JSONObject contoJ=contiJ.getJSONObject(i);
							String p=contoJ.getString("NU_PUNTI");
							String e=contoJ.getString("NU_PUNTI_EXTRA");
							String d=contoJ.getString("DT_INS");
							String m=contoJ.optString("DS_MERCHANT");
							Conto c=new Conto(p,e,d,m);
							temp.add(c);
						}
						lt.setTransazioni(temp);
						// The list is stored before the note is checked, so the new data is
						// already in place when the note's OK button runs the follow-up.
						GarnoVanApplication.getInstance().setLt(lt);
						if(obj.optString("msg_utente").length()>0){
							String typeErr=obj.getString("msg_utente");
							msg=typeErr;
						}
						return "success";
					}else{
						// Without a success object, error.user_message is returned for display.
						// With neither object the reply counts as malformed.
						obj=json.optJSONObject("error");
						if(obj==null){
							return mContext.getResources().getString(R.string.json_response_non_standard);
						}
						return obj.getString("user_message");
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
		// After a cancel nothing else happens: no dialog and no navigation.
		if(!bCancelled){
			progDailog.dismiss();
			if(ris.matches("success")){
				// A server note delays the follow-up until OK is pressed. Without a note the same
				// step runs at once.
				if(msg!=null&&msg.length()>0){
					final ErrDialog d=new ErrDialog(mContext);
					d.getMessage().setText(msg);
					d.getOk().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							d.dismiss();
							if(frg==null){
								// On the login path the logged flag is set first, then
								// MainActivity opens the account view. The cast requires a
								// MainActivity context.
								GarnoVanApplication.getInstance().setLogged(true);
								((MainActivity) mContext).callback(MenuFunction.conto);
							}else{
								frg.updateList();
							}
						}
					});
					d.show();
				}else{
					if(frg==null){
						GarnoVanApplication.getInstance().setLogged(true);
						((MainActivity) mContext).callback(MenuFunction.conto);
					}else
						frg.updateList();
				}
			}else{
				// On failure only the message is shown. Nothing new is stored and no navigation
				// happens.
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
