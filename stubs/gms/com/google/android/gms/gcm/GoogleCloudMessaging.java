// Stand-in for the Google Play services class GoogleCloudMessaging, used so the app runs under Robolectric.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private final Context appContext;

	private GoogleCloudMessaging(Context appContext) {
		this.appContext = appContext;
	}

	/** One instance per application; a new application (as in a new test) gets a new instance. */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		if (instance == null || instance.appContext != app) {
			instance = new GoogleCloudMessaging(app);
		}
		return instance;
	}

	/** Returns a fresh made-up registration token; meant to be called off the main thread. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("No sender id given");
		}
		// No server is reached, unlike GCM, so this fails only when sender ids are missing and
		// never for lack of a connection.
		return appContext.getPackageName() + ":" + UUID.randomUUID();
	}
}
