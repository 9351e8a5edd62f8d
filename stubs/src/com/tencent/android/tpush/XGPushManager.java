package com.tencent.android.tpush;

import android.app.Activity;

/**
 * Stand-in for the Tencent XG push SDK: no push service runs here, so no notification tap is ever waiting.
 */
public class XGPushManager {

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
