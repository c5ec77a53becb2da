/*
 * Loads the logged-in user's bonus vouchers and points balance from the REST API in the
 * background, behind a cancellable spinner dialog. The request needs the card code and SID that
 * the login task stored in the application singleton. doInBackground parses the reply into a
 * ListaBuoni with its list of Buono transactions, stores it in the application, and returns
 * "success", "cancel" or a message. onPostExecute then calls back MainActivity for the vouchers
 * screen or shows the message in an ErrDialog.
 */
package com.garnovan.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.garnovan.activities.MainActivity;
import com.garnovan.oggetti.Buono;
import com.garnovan.oggetti.ListaBuoni;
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

public class GetBuoniAsyncTask extends AsyncTask<String, Void, String>
{
	private Context mContext;
	public ProgressDialogCustom progDailog;
	/**
	 * Written by the cancel listener on the UI thread; once set, doInBackground stops at its next
	 * check and onPostExecute does nothing.
	 */
	boolean bCancelled;
	
	String TAG = "GBAT";
	/**
	 * Optional msg_utente from the reply, shown before the vouchers screen opens.
	 */
	String msg;
	
	public GetBuoniAsyncTask(Context context) 
	{
		mContext = context;
	}

	@Override
	protected void onPreExecute()
	{
	    super.onPreExecute();
	    progDailog = new ProgressDialogCustom(mContext);
	    progDailog.setMessage(mContext.getResources().getString(R.string.standard_loading_msg));
	    progDailog.setIndeterminate(false);
	    progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progDailog.setCancelable(true);
	    progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				bCancelled = true;
				Logger.log(TAG, "cancel");
			}
		});
	    // Cleared before show(), since the listener can fire only once the dialog is visible.
	    bCancelled = false;
	    if(progDailog!=null)
	    	progDailog.show();
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		String ris;

		String uri = Constants.API_BASE_URL_REST_PROD;
		uri += "?action=getBonusListUser";
			
		// Both values come from the application, so this task expects the login task to have
		// succeeded first; they are appended without URL encoding.
		uri += "&card="+GarnoVanApplication.getInstance().getCodCard();
		uri += "&SID="+GarnoVanApplication.getInstance().getSID();
		
		Logger.log(TAG, uri);
			
		//Controllo sullo stato della variabile di annullamento
		if(bCancelled)
		{
			ris = "cancel";
			return ris;
		}

		// Verifica dello stato della connessione
		if(!NetworkManager.isOnline(mContext))
		{
			ris = mContext.getResources().getString(R.string.no_internet_connection);
			return ris;
		}
		
		// recupero la pagina
		String risposta = NetworkManager.getJSON(uri);
	
		//Controllo sullo stato della variabile di annullamento
		if(bCancelled)
		{
			// The flag is only polled, so the HTTP call itself runs to the end even after a
			// cancel.
			ris = "cancel";
			return ris;
		}
	
		if(risposta!=null)
		{
			Logger.log(TAG, risposta);
	        JSONObject json,obj=null,scontiO;

			try
			{
				json = new JSONObject(risposta);
					
				//Controllo sullo stato della variabile di annullamento
				if(bCancelled)
				{
					ris = "cancel";
					return ris;
				}

				// Same reply shape as the login: a "success" object, or an "error" object carrying
				// user_message.
				obj = json.optJSONObject("success");
		
				if(obj==null)
				{
					obj = json.optJSONObject("error");
					if(obj==null)
						ris = mContext.getResources().getString(R.string.json_response_non_standard);
					else
						ris = obj.getString("user_message");
				}
				else
				{
			        // Inside "success" the data is keyed by the card code itself; for a card code
			        // 123 the object sits under the key "123". A missing key throws and yields the
			        // non-standard-response message.
			        scontiO = obj.getJSONObject(GarnoVanApplication.getInstance().getCodCard());
			  
			        String buoni = scontiO.getString("buoni_sconto_disponibili");
			        // Points and their date are nested inside saldo_punti; all values are kept as
			        // strings.
			        String punti = scontiO.getJSONObject("saldo_punti").getString("punti");
			        String data = scontiO.getJSONObject("saldo_punti").getString("data");
			        
			        ListaBuoni lb = new ListaBuoni(buoni, punti, data);
			        
			        ArrayList<Buono> temp = new ArrayList<Buono>();
			        
			        JSONArray buoniJ = scontiO.getJSONArray("transactions");
			        // Each transaction needs NU_PUNTI, NU_PUNTI_EXTRA, DT_INS and DS_CAUSALE.
			        // DS_MERCHANT may be absent and then becomes an empty string through
			        // optString. One bad entry aborts the whole parse.
			        for(int i=0;i<buoniJ.length();i++)
			        {
			        	JSONObject buonoJ = buoniJ.getJSONObject(i);
			        	
			        	String p = buonoJ.getString("NU_PUNTI");
			        	String e = buonoJ.getString("NU_PUNTI_EXTRA");
			        	String d = buonoJ.getString("DT_INS");
			        	String c = buonoJ.getString("DS_CAUSALE");
			        	String m = buonoJ.optString("DS_MERCHANT");
			        	Buono b = new Buono(p, e, d, c, m);
			        	
			        	temp.add(b);
			        }
			        
			        // The list is stored only after every entry has parsed, so a failed parse
			        // leaves the previously stored ListaBuoni in place.
			        lb.setTransazioni(temp);
			        GarnoVanApplication.getInstance().setLb(lb);
			        
					if(obj.optString("msg_utente").length()>0)
					{
						msg = obj.getString("msg_utente");
					}
						
					ris = "success";
				}
		    }
			catch (JSONException e)
			{
				e.printStackTrace();
				Logger.log(TAG, e.toString());
				ris = mContext.getResources().getString(R.string.json_response_non_standard);
			}
		}
		else
		{
			Logger.log(TAG, "response null - Session TimeOut");
			ris =  mContext.getResources().getString(R.string.errore_connessione);
		}
		
		return ris;
	}
    
    @Override
    protected void onPostExecute(final String ris)
    {
    	if(!bCancelled)
    	{
	    	progDailog.dismiss();
	    	
	    	// Only the exact text "success" matches; any other text, including an empty one, goes
	    	// to the error dialog.
	    	if(ris.matches("success"))
			{
	    		final ErrDialog d;   		

	    		//faccio il login nell'applicazione
				if(msg!=null && msg.length()>0)
				{
					d = new ErrDialog(mContext);
					d.getMessage().setText(msg);
					d.getOk().setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							d.dismiss();
							GarnoVanApplication.getInstance().setLogged(true);
							((MainActivity)mContext).callback(MenuFunction.buoni);
						}
					});
					d.show();
				}
				else
				{
					GarnoVanApplication.getInstance().setLogged(true);
					((MainActivity)mContext).callback(MenuFunction.buoni);
				}
			}
			else
			{
				final ErrDialog d;
				
				d = new ErrDialog(mContext);
				d.getMessage().setText(ris);
				d.getOk().setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						d.dismiss();
					}
				});
				d.show();
			}
    	}
    }
	
}
