package com.tencent.android.tpush;

import java.security.MessageDigest;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the Tencent XG push SDK: no push service runs here, so no notification tap is ever
 * waiting; registration hands out this device's token at once.
 */
public class XGPushManager {

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	public static void onActivityStoped(Activity activity) {
	}

	/**
	 * Registers this app on this device for push: the token (40 hex digits) is the SHA-1 of the
	 * device's ANDROID_ID and the package name, so it stays the same for the same app on the same
	 * device.
	 */
	public static void registerPush(Context context, XGIOperateCallback callback) {
		// Calls back at once with a token made on the device, unlike the real SDK, which gets it
		// from the XG servers.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((androidId + "/" + context.getPackageName()).getBytes("UTF-8"));
			StringBuilder token = new StringBuilder();
			for (byte b : digest) {
				token.append(String.format("%02x", b & 0xff));
			}
			callback.onSuccess(token.toString(), 0);
		} catch (Exception e) {
			callback.onFail(null, -1, e.toString());
		}
	}
}
