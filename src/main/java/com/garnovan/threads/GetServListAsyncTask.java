/*
 * Loads the services for the id passed to execute, orders them and opens the service list screen.
 * A cancellable spinner from onPreExecute sets bCancelled. doInBackground polls that flag before
 * and after the network call, after parsing the reply and once per entry. onPostExecute checks it
 * before any UI work. A successful run replaces the service list in the GarnoVanApplication
 * singleton and returns "success"; other results are "cancel" or text shown in an ErrDialog.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServListAsyncTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	public ProgressDialogCustom progDailog;
	boolean bCancelled;
	String TAG = "GSLAT";

	public GetServListAsyncTask(Context context){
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
		// Starts the run uncancelled; the listener can only fire after the dialog is shown on the
		// next line.
		bCancelled = false;
		if(progDailog!=null)progDailog.show();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String serverAdrs = Constants.API_BASE_URL_REST_PROD;
		String url = serverAdrs+"?action=service_list";
		// execute must get at least one argument, because params[0] is read without a length
		// check; the value is appended to the query as given.
		url+="&id="+params[0];
		Logger.log(TAG,url);
		// Returned empty when "success" has neither "service" nor a non-empty "msg_utente".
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
									if(obj.optJSONObject("service") != null){
										JSONObject serviziJ = obj.getJSONObject("service");
			
										ArrayList<Servizio> tempServ = new ArrayList<Servizio>();
										Servizio s;
										// Only the values under "service" are kept; the key names
										// are dropped, and their iteration order survives only
										// among entries with equal ordering values.
										Iterator<String> iter = serviziJ.keys();
										while (iter.hasNext()) {
											// Cancelling during parsing returns before the shared
											// list is touched.
											if(bCancelled)return "cancel";
										    String key = iter.next();
										    JSONObject servJ = (JSONObject) serviziJ.get(key);
										    
										    s =new Servizio(Utils.checkJsonString(servJ.getString("id")),
						    						Utils.checkJsonLatin1String(servJ.getString("name")),
						    						Utils.checkJsonLatin1String(servJ.getString("descrizione")),
						    						Utils.checkJsonString(servJ.getString("indirizzo")),
						    						Utils.checkJsonString(servJ.getString("cap")),
						    						Utils.checkJsonString(servJ.getString("localita")),
						    						Utils.checkJsonString(servJ.getString("provincia")));
										    s.setIdCategoria(Utils.checkJsonString(servJ.getString("service_type_id")));
										    // A non-numeric "nu_ordinamento" raises
										    // NumberFormatException, which the catch below turns
										    // into the non-standard-response message.
										    s.setNu_ordinamento(Integer.parseInt(servJ.getString("nu_ordinamento")));
			
										    tempServ.add(s);
										}
			
										Collections.sort(tempServ,
													new Comparator<Servizio>(){
												    	@Override
												    	public int compare(Servizio s1, Servizio s2) {
															// Ascending order: for values 5 and 2 the result is
															// 3, which is positive, so the entry with 5 follows
															// the one with 2.
															return s1.getNu_ordinamento()-s2.getNu_ordinamento();
														}
													});
										// Only this path replaces the stored services; failures
										// keep the previous list.
										GarnoVanApplication.getInstance().setServizi(tempServ);
										return "success";
									}else{
										if(obj.optString("msg_utente").length() > 0){
											typeErr = obj.getString("msg_utente");
										}
									}
								}
							}
						} catch (JSONException | NumberFormatException e) {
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
				// The list screen opens only from a MainActivity; with any other context the list
				// is stored, but nothing is shown.
				if(mContext instanceof MainActivity){
					MainActivity main = (MainActivity) mContext;
					main.onMenufrag(MenuFunction.servizi,true);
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
