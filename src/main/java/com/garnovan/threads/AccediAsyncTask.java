/*
 * Logs a user in against the REST API on a background thread while a cancellable spinner dialog is
 * shown. onPreExecute shows the dialog and clears the cancel flag. doInBackground builds the
 * login_user request from the two parameters, parses the JSON reply, stores SID and card code in
 * the application singleton, and returns "success", "cancel" or a message to show. onPostExecute
 * ignores the result once the dialog was cancelled; otherwise it saves the credentials and calls
 * back MainActivity, or shows the text in an ErrDialog.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccediAsyncTask extends AsyncTask<String, Void, String>
{
	private Context mContext;
	public ProgressDialogCustom progDailog;
	/**
	 * Set by the dialog's cancel listener on the UI thread and read by doInBackground and
	 * onPostExecute; once true, the task's result is discarded.
	 */
	boolean bCancelled;
	
	String TAG = "AAT";
	/**
	 * usr and pwd are captured in doInBackground so onPostExecute can store them; msg holds the
	 * server's optional msg_utente text.
	 */
	String pwd,usr,msg;
	
	public AccediAsyncTask(Context context) 
	{
		mContext = context;
	}

	/** A query value URL-encoded as UTF-8; the other tasks of this package use it too. */
	static String encodeParam(String value)
	{
		try
		{
			// String.valueOf turns a null into the text "null" rather than failing; for example "a
			// b&c" is encoded as "a+b%26c".
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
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
	    bCancelled = false;
	    if(progDailog!=null)
	    	progDailog.show();
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		String ris;

		String uri = Constants.API_BASE_URL_REST_PROD;
		uri += "?action=login_user";

		// Exactly two parameters are expected, username then password. Any other count skips the
		// request and returns an empty string, which onPostExecute shows in an error dialog with
		// no text.
		if(params.length==2)
		{
			usr = params[0];
			pwd = params[1];
			
			uri += "&username="+encodeParam(usr);
			// la password non viene scritta nel log
			String logUri = uri + "&password=***";
			uri += "&password="+encodeParam(pwd);
			
			Logger.log(TAG, logUri);
			
			//Controllo sullo stato della variabile di annullamento
			if(bCancelled)
			{
				// Cancelling the dialog does not interrupt the work; the flag is only polled at
				// these points, so a cancel during getJSON takes effect once that call returns.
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
				ris = "cancel";
				return ris;
			}
	
			// A null reply from getJSON is reported as a connection error.
			if(risposta!=null)
			{
				Logger.log(TAG, risposta);
	        	JSONObject json,obj=null;
	
				try
				{
					json = new JSONObject(risposta);
					
					//Controllo sullo stato della variabile di annullamento
					if(bCancelled)
					{
						ris = "cancel";
						return ris;
					}

					// The reply is expected to hold either a "success" object or an "error" object
					// whose user_message is shown to the user; with neither, the generic
					// non-standard-response text is returned.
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
						// SID and CD_CARTA are required: if either is missing, getString throws
						// and the catch below turns it into the non-standard-response message.
						// Later requests read these two values from the application.
						GarnoVanApplication.getInstance().setSID(obj.getString("SID"));
						GarnoVanApplication.getInstance().setCodCard(obj.getString("CD_CARTA"));
						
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
		}
		else
			ris = "";
		
		return ris;
	}
    
    @Override
    protected void onPostExecute(final String ris)
    {
    	if(!bCancelled)
    	{
	    	progDailog.dismiss();
	    	
	    	// A pattern with no regex metacharacters matches only the exact string "success", so
	    	// "cancel" and every message take the other branch.
	    	if(ris.matches("success"))
			{
	    		final ErrDialog d;
	    		// The username is always stored on success; the password only when the user chose
	    		// to save it.
	    		GarnoVanApplication.getInstance().storeUser(usr);
	    		
	    		if(GarnoVanApplication.getInstance().isSavePwd())
	    			GarnoVanApplication.getInstance().storePwd(pwd);
	    		
	    		//faccio il login nell'applicazione
				if(msg!=null && msg.length()>0)
				{
					// When the server sent a message, the logged-in flag and the MainActivity
					// callback wait until the user taps OK. mContext must be a MainActivity or the
					// cast throws.
					d = new ErrDialog(mContext);
					d.getMessage().setText(msg);
					d.getOk().setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							d.dismiss();
							GarnoVanApplication.getInstance().setLogged(true);
							((MainActivity)mContext).callback(MenuFunction.accedi);
						}
					});
					d.show();
				}
				else
				{
					GarnoVanApplication.getInstance().setLogged(true);
					((MainActivity)mContext).callback(MenuFunction.accedi);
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
