/*
 * Downloads the promotion list from the REST backend off the UI thread, optionally narrowed by a
 * search term, and hands it to the screen. onPreExecute shows a cancellable spinner whose cancel
 * listener sets bCancelled. doInBackground polls that flag between steps, and onPostExecute checks
 * it before touching any UI. doInBackground returns "success" after storing the sorted list in the
 * GarnoVanApplication singleton, or "cancel", or text meant for the user, which onPostExecute
 * shows in an ErrDialog.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.MainActivity;
import com.garnovan.activities.PromoFrg;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPromoListAsyncTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	public ProgressDialogCustom progDailog;
	/**
	 * Set on the UI thread by the dialog's cancel listener; read by doInBackground between steps
	 * and by onPostExecute.
	 */
	boolean bCancelled;
	boolean filter = false;
	PromoFrg frg;
	String TAG = "GPLAT";

	/**
	 * A non-null fragment makes a successful result refresh that fragment instead of opening the
	 * promotions screen; a null one leaves filter false.
	 */
	public GetPromoListAsyncTask(Context context, PromoFrg f){
		mContext = context;
		if(f!=null){
			frg = f;
			filter = true;
		}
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
		// Cleared after the listener is attached so the run starts uncancelled; the listener can
		// only fire once the dialog below is shown.
		bCancelled = false;
		if(progDailog!=null)progDailog.show();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String serverAdrs = Constants.API_BASE_URL_REST_PROD;
		String url = serverAdrs+"?action=list_promo";
		// The optional first argument turns the request into a search and is appended to the URL
		// encoded as UTF-8.
		if(params.length > 0)url+="&type=search&filter="+AccediAsyncTask.encodeParam(params[0]);
		Logger.log(TAG,url);
		// Stays empty when "success" has neither "promozioni" nor a non-empty "msg_utente", so an
		// empty string can be returned.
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
									if(obj.optJSONObject("promozioni") != null){
										JSONObject promozioniJ = obj.getJSONObject("promozioni");
			
										ArrayList<Promozione> tempPromo = new ArrayList<Promozione>();
										Promozione p;
										Iterator<String> iter = promozioniJ.keys();
										while (iter.hasNext()) {
											// Checked once per entry, so a cancel during a long
											// parse returns before the stored list is replaced.
											if(bCancelled)return "cancel";
										    String key = iter.next();
										    JSONObject prJ = (JSONObject) promozioniJ.get(key);
										    
										    p =new Promozione(Utils.checkJsonString(prJ.getString("id")),
						    						Utils.checkJsonLatin1String(prJ.getString("name")),
						    						Utils.checkJsonLatin1String(prJ.getString("description")),
						    						Utils.checkJsonString(prJ.getString("dt_inizio")),
						    						Utils.checkJsonString(prJ.getString("dt_fine")));
										    p.setEsercente(Utils.checkJsonLatin1String(prJ.getString("merchant_name")));
										    p.setIdCategoria(Utils.checkJsonString(prJ.getString("category_id")));
										    // The ordering value arrives as a string; a
										    // non-numeric one raises NumberFormatException, which
										    // the catch below reports as a non-standard response.
										    p.setNu_ordinamento(Integer.parseInt(prJ.getString("nu_ordinamento")));
										    p.setNuova(prJ.getBoolean("fl_new"));
										    tempPromo.add(p);
										}
			
										Collections.sort(tempPromo,
													new Comparator<Promozione>(){
												    	@Override
												    	public int compare(Promozione p1, Promozione p2) {
															// Ascending order: values 3 and 1 give 3 - 1 = 2, so
															// the entry with 3 goes after the one with 1.
															// Collections.sort is stable, so equal values keep
															// the key iteration order.
															return p1.getNu_ordinamento()-p2.getNu_ordinamento();
														}	
											});
										// The singleton's list is replaced only on this path;
										// every failure leaves the previous promotions in place.
										GarnoVanApplication.getInstance().setPromozioni(tempPromo);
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
		// After a cancel the dialog has already closed itself and no result is shown. "cancel" is
		// only returned when this flag is set, so it never reaches the error dialog.
		if(!bCancelled){
			progDailog.dismiss(); 
			if (ris.matches("success")) {
				if(mContext instanceof MainActivity){
					MainActivity main = (MainActivity) mContext;
					// Without a fragment the promotions menu screen is opened; with one, that
					// fragment's updateList is called.
					if(filter == false)main.onMenufrag(MenuFunction.promozioni,true);
					else{
						frg.updateList();
					}
				}
			}else{
				// The text is either a localized error string or the server's "msg_utente".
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
