package com.belvinia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On each broadcast, starts an automatic session send only while BelviniaAnalytics reports auto mode
 * on.
 */
public class AutoSendEnableReceiver extends BroadcastReceiver {
	private final String TAG = "AutoSendEnableReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BelviniaAnalytics.isAuto()) {
			LogUtils.showLog(TAG, "调用自动发送");

			// Sends on the receiver's own thread, not through BelviniaThread.
			BelviniaAnalytics.getInstance().sendAutoSession(context);
		}else{
			LogUtils.showLog(TAG, "停止自动发送");
		}
	}
}
