/*
 * Writes info-level log lines only while BuildConfigure.isLog is true.
 */
package com.belvinia.android;

import android.util.Log;

class LogUtils {

	
	static void showLog(String TAG,String string) {
		if (BuildConfigure.isLog) {
			Log.i(TAG, string);
		}
	}
}
