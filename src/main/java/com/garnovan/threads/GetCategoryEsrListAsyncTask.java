/*
 * Loads the merchant category list from the REST API in the background while a cancelable spinner
 * is shown, and stores the result in the GarnoVanApplication singleton. On a startup run it also
 * stores the banner, store, promo, event and service images. doInBackground builds the request,
 * parses the "success" object into a list sorted by nu_ordinamento plus an id-to-marker map, and
 * returns "success", a server message or an error text. onPostExecute uses that string and the
 * startup flag to pick a MainActivity fragment, or to launch MainActivity from another activity,
 * or to show an ErrDialog.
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
import com.garnovan.activities.SplashScreen;
import com.garnovan.oggetti.Categoria;
import com.garnovan.oggetti.MenuFunction;
import com.garnovan.oggetti.GarnoVanApplication;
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
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoryEsrListAsyncTask extends AsyncTask<String, Void, String> {

	public ProgressDialogCustom progDailog;
	/**
	 * Set by the dialog's cancel listener on the UI thread and polled between steps of
	 * doInBackground. Once it is true every later check returns "cancel", and onPostExecute skips
	 * both navigation and the error dialog.
	 */
	boolean bCancelled;
	/**
	 * Set in doInBackground and read again in onPostExecute, so it carries the startup decision
	 * from the background step to the UI step.
	 */
	boolean startup=false;
	private Context mContext;
	String TAG="GCELAT";


	public GetCategoryEsrListAsyncTask(Context context) {
		this.mContext = context;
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
			public void onCancel(DialogInterface dialog) {
				bCancelled=true;
				Logger.log(TAG, "cancel");
			}
		});
		// Reset after the listener is attached and before show(), so a cancel can only come from
		// this run's dialog.
		bCancelled=false;
		if(progDailog!=null)
			progDailog.show();



	}



	@Override
	protected String doInBackground(String... params) {
		String serverAdrs = Constants.API_BASE_URL_REST_PROD;
		String url = serverAdrs + "?action=category_list";
		String response,typeErr="";
		// Only whether an argument is passed matters, never its value. execute() with no arguments
		// requests the plain category list with no images; execute("x") from SplashScreen appends
		// &startup=on.
		if(params.length>0){
			startup=true;
		if(mContext instanceof SplashScreen){
				url +="&startup=on";
			}
		else {
			url +="&reload=true";
			}
		}
		Logger.log(TAG, url);
		// The cancel check is repeated after each slow step (network, parsing, each loop pass) so
		// a cancelled task stops early.
		if(bCancelled)
			return "cancel";
		// The offline text is returned as the result, so onPostExecute shows it in the error
		// dialog.
		if(!NetworkManager.isOnline(mContext))
			return mContext.getResources().getString(R.string.no_internet_connection);
		response = NetworkManager.getJSON(url);
		if(bCancelled)
			return "cancel";
		if (response != null) {
			Logger.log(TAG, response);
			try {
				JSONObject json = new JSONObject(response);
				if(bCancelled)
					return "cancel";
				JSONObject obj = json.optJSONObject("success");
				if (obj != null) {
					// Each of the five image sections is handled on its own. A missing section or
					// an empty img is only logged, and the remaining sections are still processed.
					if(startup){
						if(bCancelled)
							return "cancel";
						if(obj.optJSONObject("banner")==null){
							Logger.log(TAG, "no Banner");
						}else{
							// The banner is stored only when both img and link are non-empty. With
							// an img but an empty link, nothing is stored.
							if(obj.getJSONObject("banner").optString("img")==null||obj.getJSONObject("banner").optString("img").length()==0){
								Logger.log(TAG, "no Banner Img" );
							}else if(obj.getJSONObject("banner").optString("link")==null||obj.getJSONObject("banner").optString("link").length()==0){
								Logger.log(TAG,  "no Banner Link");
							}else{
								GarnoVanApplication.getInstance().storeBanner(obj.getJSONObject("banner").getString("img"));
								GarnoVanApplication.getInstance().setBannerURL(obj.getJSONObject("banner").getString("link"));
							}
						}if(bCancelled)
							return "cancel";
						if(obj.optJSONObject("store")==null){
							Logger.log(TAG,"no store" );
						}else{
							if(obj.getJSONObject("store").optString("img")==null||obj.getJSONObject("store").optString("img").length()==0){
								Logger.log(TAG,"no store Img" );
							}else{
								GarnoVanApplication.getInstance().storeEserImg(obj.getJSONObject("store").getString("img"));
							}
						}if(obj.optJSONObject("promo")==null){
							Logger.log(TAG,"no promo" );
						}else{
							if(obj.getJSONObject("promo").optString("img")==null||obj.getJSONObject("promo").optString("img").length()==0){
								Logger.log(TAG,"no promo Img" );
							}else{
								GarnoVanApplication.getInstance().storePromoImg(obj.getJSONObject("promo").getString("img"));
							}
						}if(obj.optJSONObject("event")==null){
							Logger.log(TAG,"no event" );
						}else{
							if(obj.getJSONObject("event").optString("img")==null||obj.getJSONObject("event").optString("img").length()==0){
								Logger.log(TAG,"no event Img" );
							}else{
								GarnoVanApplication.getInstance().storeEventImg(obj.getJSONObject("event").getString("img"));
							}
						}if(obj.optJSONObject("servizi")==null){
							Logger.log(TAG,"no servizi" );
						}else{
							if(obj.getJSONObject("servizi").optString("img")==null||obj.getJSONObject("servizi").optString("img").length()==0){
								Logger.log(TAG,"no servizi Img" );
							}else{
								GarnoVanApplication.getInstance().storeServImg(obj.getJSONObject("servizi").getString("img"));
							}
						}


					}
					// When categories are absent, the previously stored lists stay untouched and
					// the result is still "success" unless msg_utente is set.
					if(obj.optJSONObject("categories")!=null){
						JSONObject categorieJ = obj.getJSONObject("categories");
					ArrayList<Categoria> tempCat = new ArrayList<Categoria>();
					HashMap<String,String> tempMark  = new HashMap<String,String>();
					Categoria c;
					JSONObject catJ;
					// The loop fills the list and the marker map together. The map is keyed by
					// category id, so a repeated id overwrites the earlier marker.
					Iterator<?> iter = categorieJ.keys();
					String key = "";
					while (iter.hasNext()) {
						if(bCancelled)
							return "cancel";
						key = (String) iter.next();
						// Every value under categories must be a JSON object with id, name,
						// extended_name, logo, marker and nu_ordinamento.
						catJ = (JSONObject)categorieJ.get(key);
						c = new Categoria(Utils.checkJsonString(catJ.getString("id")),
								Utils.checkJsonString(catJ.getString("name")), Utils.checkJsonString(catJ.getString("extended_name")));
						c.setLogo(catJ.getString("logo"));
						// An empty marker falls back to the category logo, so every id gets an
						// image.
						tempMark.put(c.getId(), 
								(catJ.getString("marker").length()>0)?catJ.getString("marker"):c.getLogo());
						// A non-numeric nu_ordinamento throws NumberFormatException, which is
						// caught below, and no categories are stored.
						c.setNu_ordinamento(Integer.parseInt(catJ.getString("nu_ordinamento")));
						tempCat.add(c);
					}
					//QUI RIORDINO LE CAT
					Collections.sort(tempCat, new Comparator<Categoria>() {
						public int compare(Categoria  c1, Categoria  c2) {
							return c1.getNu_ordinamento() - c2.getNu_ordinamento();
						}
					});
					// The singleton is updated only after the whole loop succeeds, so a parse
					// failure leaves the earlier lists in place.
					GarnoVanApplication.getInstance().setCategorieE(tempCat);
					GarnoVanApplication.getInstance().setMarkersE(tempMark);
					}
					// A non-empty msg_utente becomes the result, so onPostExecute shows it in the
					// error dialog even though the data was already stored.
					if((obj.optString("msg_utente")).length()>0){typeErr =  obj.getString("msg_utente");
					}else{
						typeErr="success";
					}
				}else{
					return mContext.getResources().getString(R.string.json_response_non_standard);
				}

			}catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				Logger.log(TAG, e.toString());
				typeErr=  mContext.getResources().getString(R.string.json_response_non_standard);
			}
		}else {
			// A null response is reported as a connection error.
			Logger.log(TAG, "response null - Session TimeOut");
			typeErr= mContext.getResources().getString(R.string.errore_connessione);
		}
		return typeErr;
	}

	@Override
	protected void onPostExecute(String ris){
		if(!bCancelled){
			progDailog.dismiss();
			// matches() needs the whole string to equal the pattern, so only an exact "success"
			// counts.
			if(ris.matches("success")){
				if(mContext instanceof MainActivity){
					MainActivity main = (MainActivity)mContext;
					// A startup run goes to home. A reload goes to the merchant search fragment.
					if(startup)
						main.callback(MenuFunction.home);
					else
						main.onMenufrag(MenuFunction.ricercaEsercenti, true);
				}else{
					// Outside MainActivity (for example the splash screen), the code marks
					// MainActivity as started, launches it on top of a cleared task and finishes
					// the current activity.
					GarnoVanApplication.getInstance().setMainActAvviataCorr(true);
					Intent intent = new Intent(mContext, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
			}
			else{
				final ErrDialog d = new ErrDialog(mContext);
				d.getMessage().setText(ris);
				d.getOk().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dismiss();
						// Even after an error, pressing OK outside MainActivity still moves on to
						// MainActivity instead of leaving the user on the current screen.
						if(!(mContext instanceof MainActivity)){
							GarnoVanApplication.getInstance().setMainActAvviataCorr(true);
							Intent intent = new Intent(mContext, MainActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
							((Activity)mContext).finish();
						}

					}
				});
				d.show();}}else{
					// After a cancel outside MainActivity, the activity simply finishes and
					// MainActivity is not launched.
					if(!(mContext instanceof MainActivity)){
						((Activity)mContext).finish();
					}

				}
	}

}
