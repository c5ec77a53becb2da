/*
 * Fetches the service category list from the REST API while a cancelable spinner is shown. It
 * parses the "services" entries into a list sorted by nu_ordinamento and an id-to-icon map, and
 * stores both in the GarnoVanApplication singleton. doInBackground returns "success", a server
 * message or an error text. On "success" inside MainActivity, onPostExecute opens the service
 * search fragment; any other result appears in an ErrDialog.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.MainActivity;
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

public class GetCategorySrvListAsyncTask extends AsyncTask<String, Void, String> {

	public ProgressDialogCustom progDailog;
	/**
	 * Written by the dialog's cancel listener and polled in doInBackground. When it is true,
	 * onPostExecute does nothing.
	 */
	boolean bCancelled;
	private Context mContext;
	String TAG="GCSLAT";


	public GetCategorySrvListAsyncTask(Context context) {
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
		bCancelled=false;
		if(progDailog!=null)
			progDailog.show();



	}



	@Override
	protected String doInBackground(String... params) {
		String serverAdrs = Constants.API_BASE_URL_REST_PROD;
		// No execute arguments are used, so the request is always the same.
		String url = serverAdrs + "?action=service_category";
		String response,typeErr="";
		
		Logger.log(TAG, url);
		if(bCancelled)
			return "cancel";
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
					
					if(obj.optJSONObject("services") != null){
					JSONObject categorieJ = obj.getJSONObject("services");
					ArrayList<Categoria> tempCat = new ArrayList<Categoria>();
					HashMap<String,String> tempMark  = new HashMap<String,String>();
					Categoria c;
					JSONObject catJ;
					Iterator<?> iter = categorieJ.keys();
					String key = "";
					while (iter.hasNext()) {
						if(bCancelled)
							return "cancel";
						key = (String) iter.next();
						// Every value under services must be a JSON object with id, name,
						// ds_servizio, icona and nu_ordinamento.
						catJ = (JSONObject)categorieJ.get(key);
						c = new Categoria(Utils.checkJsonString(catJ.getString("id")),
								Utils.checkJsonString(catJ.getString("name")), Utils.checkJsonString(catJ.getString("ds_servizio")));
						c.setLogo(catJ.getString("icona"));
						// The marker for each id is always the category's icon.
						tempMark.put(c.getId(), 
								c.getLogo());
						// A non-numeric value throws NumberFormatException, which is caught below,
						// and nothing is stored.
						c.setNu_ordinamento(Integer.parseInt(catJ.getString("nu_ordinamento")));
						tempCat.add(c);
					}
					//QUI RIORDINO LE CAT
					Collections.sort(tempCat, new Comparator<Categoria>() {
						public int compare(Categoria  c1, Categoria  c2) {
							return c1.getNu_ordinamento() - c2.getNu_ordinamento();
						}
					});
					// Both collections are replaced only after every entry has parsed.
					GarnoVanApplication.getInstance().setCategorieS(tempCat);
					GarnoVanApplication.getInstance().setMarkersS(tempMark);
					
					// Returns right away, so msg_utente is not read when services are present.
					return "success";
					}
					// Without services, a non-empty msg_utente becomes the result. Otherwise
					// typeErr stays empty, which onPostExecute treats as a failure and shows in
					// the dialog.
					if((obj.optString("msg_utente")).length()>0){typeErr =  obj.getString("msg_utente");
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
			Logger.log(TAG, "response null - Session TimeOut");
			typeErr= mContext.getResources().getString(R.string.errore_connessione);
		}
		return typeErr;
	}

	@Override
	protected void onPostExecute(String ris){
		if(!bCancelled){
			progDailog.dismiss();
			if(ris.matches("success")){
				// On success outside MainActivity, only the spinner is dismissed.
				if(mContext instanceof MainActivity){
					MainActivity main = (MainActivity)mContext;
					main.onMenufrag(MenuFunction.ricercaServizi, true);
						
				}}else{
					final ErrDialog d = new ErrDialog(mContext);
					d.getMessage().setText(ris);
					// OK only closes the dialog, and the user stays on the current screen.
					d.getOk().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							d.dismiss();
							
						}
					});
					d.show();}}
	}

}
