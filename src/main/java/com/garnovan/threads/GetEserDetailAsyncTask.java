/*
 * Downloads one merchant's details by id while a cancelable spinner is shown. It builds an
 * Esercente with its coordinates, image list and promotions, and stores it as the current merchant
 * in the GarnoVanApplication singleton. doInBackground returns "success", a server message or an
 * error text. On "success" inside MainActivity, onPostExecute opens the store fragment; any other
 * result appears in an ErrDialog.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.MainActivity;
import com.garnovan.oggetti.Esercente;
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
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEserDetailAsyncTask extends AsyncTask<String, Void, String> {

	public ProgressDialogCustom progDailog;
	/**
	 * Set from the dialog's cancel listener. It stops doInBackground at the next check and makes
	 * onPostExecute do nothing.
	 */
	boolean bCancelled;
	private Context mContext;
	String TAG="GEDAT";


	public GetEserDetailAsyncTask(Context context) {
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
		String url = serverAdrs + "?action=store_details";
		String response,typeErr="";
		
		// execute needs at least one argument; params[0] is appended to the query as the merchant
		// id without any change.
		url +="&id="+params[0];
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
				typeErr="";
				JSONObject json = new JSONObject(response);
				if(bCancelled)
					return "cancel";
				JSONObject obj = json.optJSONObject("success");
				if (obj != null) {
					if(obj.optJSONObject("merchant") != null){
						JSONObject eserJ = obj.getJSONObject("merchant");
						// Every field here is read with getString, so a missing key throws
						// JSONException and the result becomes the non-standard-response message.
						// Name and both descriptions go through the Latin-1 helper, while the
						// other fields use checkJsonString.
						Esercente e = new Esercente(Utils.checkJsonString(eserJ.getString("id")), Utils.checkJsonLatin1String(eserJ.getString("name")),
								Utils.checkJsonLatin1String(eserJ.getString("descrizione")),Utils.checkJsonLatin1String(eserJ.getString("descrizione_lunga")),
								Utils.checkJsonString(eserJ.getString("indirizzo")),Utils.checkJsonString(eserJ.getString("cap")),
								Utils.checkJsonString(eserJ.getString("localita")),Utils.checkJsonString(eserJ.getString("provincia")),
								Utils.checkJsonString(eserJ.getString("email")),Utils.checkJsonString(eserJ.getString("cellulare")),
								Utils.checkJsonString(eserJ.getString("telefono")));

						// If either coordinate is null, the merchant is flagged as having no
						// location and neither coordinate is set.
						if( eserJ.isNull("latitudine") ||  eserJ.isNull("longitudine")){
							e.setNoGeoLoc(true);
						} else{
							e.setLatitudine(eserJ.getDouble("latitudine"));
							e.setLongitudine(eserJ.getDouble("longitudine"));
						}
						e.setIdCategoria(Utils.checkJsonString(eserJ.getString("category_id")));
						ArrayList<String> tempImgs = new ArrayList<String>();
						// vetrofania is required (getString), while the later image keys use
						// optString and default to an empty string.
						String tempO = eserJ.getString("vetrofania");
						// Images are added in a fixed order and empty ones are skipped. For
						// example, an empty vetrofania, OBJ "a.jpg" and store_img "b.jpg" give the
						// list [a.jpg, b.jpg].
						if(tempO.length()>0){
							tempImgs.add(tempO);
						}
						tempO=eserJ.optString("OBJ");
						if(tempO.length()>0){
							tempImgs.add(tempO);
						}
						tempO=eserJ.optString("OBJ_1");
						if(tempO.length()>0){
							tempImgs.add(tempO);
						}
						tempO=eserJ.optString("OBJ_2");
						if(tempO.length()>0){
							tempImgs.add(tempO);
						}
						tempO=eserJ.optString("OBJ_DEF");
						if(tempO.length()>0){
							tempImgs.add(tempO);
						}
						tempO=eserJ.optString("store_img");
						if(tempO.length()>0){
							tempImgs.add(tempO);
						}
						e.setFoto(tempImgs);
						
						// promozioni is optional; when it is absent, setPromozioni is never
						// called.
						JSONObject promoJ = eserJ.optJSONObject("promozioni");
						if(promoJ!=null){
							ArrayList<Promozione> tempPromo = new ArrayList<Promozione>();
							Promozione p;
							JSONObject prJ;
							Iterator<?> iter = promoJ.keys();
							String key = "";
							// Promotions are added in the order keys() returns them, with no
							// sorting.
							while (iter.hasNext()) {
								if(bCancelled)
									return "cancel";
								key = (String) iter.next();
								prJ = (JSONObject)promoJ.get(key);
								p= new Promozione(Utils.checkJsonString(prJ.getString("id")),Utils.checkJsonString(prJ.getString("name")),
										Utils.checkJsonString(prJ.getString("description")),Utils.checkJsonString(prJ.getString("dt_inizio")),
										Utils.checkJsonString(prJ.getString("dt_fine")));
								// Each promotion copies the merchant name and category id, so it
								// carries them even when handled apart from its merchant.
								p.setEsercente(Utils.checkJsonString(e.getName()));
								p.setIdCategoria(e.getIdCategoria());
								tempPromo.add(p);
							}
							e.setPromozioni(tempPromo);
						}
						// The merchant is stored in the singleton before "success" is returned, so
						// it is already set when onPostExecute opens the store fragment.
						GarnoVanApplication.getInstance().setCurrentEser(e);
						return "success";
						
					}
					// Without a merchant object, msg_utente becomes the result when non-empty;
					// otherwise the result stays empty and goes to the error dialog.
					if((obj.optString("msg_utente")).length()>0){typeErr =  obj.getString("msg_utente");}
				}else{
					return mContext.getResources().getString(R.string.json_response_non_standard);
				}

			}catch (JSONException e) {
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
			// The store fragment opens only when the context is MainActivity. From any other
			// context, success only dismisses the spinner.
			if(ris.matches("success")){
				if(mContext instanceof MainActivity){
					MainActivity main = (MainActivity)mContext;
					main.onMenufrag(MenuFunction.negozio, true);
				}
			}
			else{
				final ErrDialog d = new ErrDialog(mContext);
				d.getMessage().setText(ris);
				// OK only closes the dialog, and no navigation follows.
				d.getOk().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dismiss();

					}
				});
				d.show();}}
	}

}
