/*
 * Thin wrapper over Log.d that drops every message unless BuildConfig.DEBUG is true.
 */
package com.garnovan.utils;

import android.util.Log;

import com.garnetec.garnovan_cernusco.BuildConfig;

/**
 * Log dell'applicazione: scrive solo nelle build di debug.
 */
public class Logger {

	public static void log(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
