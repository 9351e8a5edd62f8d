package com.mivivel.android.util;

import android.util.Log;

import com.mivivel.android.config.ENV;

/**
 * App log under one tag; silent unless ENV.isLog.
 */
public class LogUtil {

	private static final String TAG = "Ezhe";

	public static void d(String msg) {
		// The caller builds the message even when logging is off.
		if (ENV.isLog) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (ENV.isLog) {
			Log.e(TAG, msg);
		}
	}
}
