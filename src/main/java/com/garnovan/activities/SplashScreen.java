/*
 * Startup screen that checks for Google Play Services and stores a GoogleCloudMessaging instance
 * in the application. It then either registers the device in the background, when no registration
 * id is stored, or after a two-second delay starts loading merchant categories in the "startup"
 * mode. Without usable Play Services, nothing is started beyond the error dialog or the finish.
 */
package com.garnovan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.GetCategoryEsrListAsyncTask;
import com.garnovan.threads.RegisterInBackground;
import com.garnovan.utils.Logger;
import com.garnetec.garnovan_cernusco.R;

public class SplashScreen extends Activity {

	// Splash screen timer
	private static int SPLASH_TIME_OUT = 2000;
	
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCM Registration";
    
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

        if(checkPlayServices()) {
        	GarnoVanApplication.getInstance().setGcm(GoogleCloudMessaging.getInstance(this));
        	
            String regId = GarnoVanApplication.getInstance().getRegistrationId(getApplicationContext());

            // An empty id means no stored registration, so RegisterInBackground runs at once in
            // place of the delayed category load.
            if (regId.isEmpty()) {
            	RegisterInBackground ribat = new RegisterInBackground(this);
            	ribat.execute();
            }else{
            	new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GetCategoryEsrListAsyncTask gclat = new GetCategoryEsrListAsyncTask(SplashScreen.this);
						gclat.execute("startup");
					}		
        		}, SPLASH_TIME_OUT);
            }            
        } else {
            Logger.log(TAG, "No valid Google Play Services APK found.");
        }		
	}

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Both failure branches return false: a recoverable error shows a dialog that cannot be
        // cancelled and whose dismissal finishes the activity, while any other error is logged and
        // the activity finishes at once.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.show();
            } else {
                Logger.log(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }  

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
