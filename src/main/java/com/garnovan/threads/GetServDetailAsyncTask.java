/*
 * Loads the details of one service, identified by the id passed to execute, from the REST backend
 * and opens its detail screen. onPreExecute shows a cancellable spinner whose cancel listener sets
 * bCancelled. doInBackground polls that flag after each slow step, and onPostExecute checks it
 * before touching the UI. On success a single Servizio, with coordinates when present, becomes the
 * current service in the GarnoVanApplication singleton; otherwise the returned text is shown in an
 * ErrDialog.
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
import com.garnovan.oggetti.Servizio;
import com.garnovan.utils.Constants;
import com.garnovan.utils.Logger;
import com.garnovan.utils.NetworkManager;
import com.garnovan.utils.Utils;
import com.garnovan.views.ErrDialog;
import com.garnovan.views.ProgressDialogCustom;
import com.garnetec.garnovan_cernusco.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServDetailAsyncTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	public ProgressDialogCustom progDailog;
	boolean bCancelled;
	String TAG = "GSDAT";

	public GetServDetailAsyncTask(Context context){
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
		// Starts the run uncancelled; the listener can only fire after the dialog is shown below.
		bCancelled = false;
		if(progDailog!=null)progDailog.show();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String serverAdrs = Constants.API_BASE_URL_REST_PROD;
		String url = serverAdrs+"?action=service_detail";
		// execute must get at least one argument, because params[0] is read without a length
		// check; the value is appended to the query as given.
		url+="&id="+params[0];
		Logger.log(TAG,url);
		// Ends up empty when "success" has neither "servizio" nor a non-empty "msg_utente".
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
								JSONObject obj = json.optJSONObject("success");
								if(obj == null){
									typeErr = mContext.getResources().getString(R.string.json_response_non_standard);
								}else{
									// Every field read with getString is required; a missing one
									// throws JSONException and yields the non-standard-response
									// message.
									if(obj.optJSONObject("servizio") != null){
										JSONObject servJ = obj.getJSONObject("servizio");
			
										Servizio s = new Servizio(Utils.checkJsonString(servJ.getString("id")),
					    						Utils.checkJsonLatin1String(servJ.getString("name")),
					    						Utils.checkJsonLatin1String(servJ.getString("descrizione")),
					    						Utils.checkJsonString(servJ.getString("indirizzo")),
					    						Utils.checkJsonString(servJ.getString("cap")),
					    						Utils.checkJsonString(servJ.getString("localita")),
					    						Utils.checkJsonString(servJ.getString("provincia")));
										s.setTariffe(Utils.checkJsonString(servJ.getString("info_tariffe")));
									    s.setAperture(Utils.checkJsonString(servJ.getString("info_aperture")));
									    s.setExtra(Utils.checkJsonString(servJ.getString("info_extra")));
									    s.setEmail(Utils.checkJsonString(servJ.getString("email")));
									    s.setCellulare(Utils.checkJsonString(servJ.getString("cellulare")));
									    s.setTelefono(Utils.checkJsonString(servJ.getString("telefono")));
									    // isNull is true both for a missing key and for JSON null,
									    // so coordinates are set only when both are present.
									    // getDouble also accepts numeric strings such as "45.5".
									    // Otherwise the service is flagged as having no location.
									    if(!servJ.isNull("latitudine") && !servJ.isNull("longitudine")){
									    	s.setLatitudine(servJ.getDouble("latitudine"));
									    	s.setLongitudine(servJ.getDouble("longitudine"));
									    }else{
									    	s.setNoGeoLoc(true);
									    }
									    s.setIdCategoria(Utils.checkJsonString(servJ.getString("service_type_id")));
										// The current service is replaced only on success; every
										// failure keeps the previous one.
										GarnoVanApplication.getInstance().setCurrentServ(s);
										return "success";
									}else{
										if(obj.optString("msg_utente").length() > 0){
											typeErr = obj.getString("msg_utente");
										}
									}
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
		// After a cancel nothing is shown, because the dialog has already closed itself.
		if(!bCancelled){
			progDailog.dismiss(); 
			if (ris.matches("success")) {			
				// Navigation happens only from a MainActivity; with any other context a successful
				// load is stored, but no screen opens.
				if(mContext instanceof MainActivity){
					MainActivity main = (MainActivity) mContext;
					main.onMenufrag(MenuFunction.servizio,true);
				}
			}else{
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
