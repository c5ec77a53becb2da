/*
 * Logs a one-line memory snapshot through Logger, so it appears only in debug builds.
 */
package com.garnovan.utils;

import android.app.ActivityManager;
import android.content.Context;

public class LibMem {

	/**
	 * Scrive nel log la memoria usata dall'app e quella libera sul dispositivo.
	 */
	public static void logMem(String tag, Context context) {
		Runtime rt = Runtime.getRuntime();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		// Used heap is total minus free. Every figure is divided by 1024 in integer arithmetic, so
		// 1536000 bytes prints as 1500 KB.
		Logger.log(tag, "heap usato " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB di " + rt.maxMemory() / 1024
				+ " KB, memoria libera " + mi.availMem / 1024 + " KB" + (mi.lowMemory ? " (poca)" : ""));
	}
}
