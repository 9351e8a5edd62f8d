package com.mivivel.android.util;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

/**
 * Opens the Umeng share board for a title, text, link and image.
 */
public class ShareUtil {

	/**
	 * True while the share board is open; screens close it on BACK.
	 */
	public static boolean isShow = false;

	/**
	 * One shared service, so each call replaces the content the board shows.
	 */
	public static UMSocialService mController = new UMSocialService();

	public static void shareUMeng(Activity activity, String title, String content, String url, String imageUrl) {
		mController.setShareContent(title, content, url, imageUrl);
		// Set before opening; only the dismiss listener clears it.
		isShow = true;
		mController.openShare(activity, new UMSocialService.OnShareBoardDismissListener() {
			@Override
			public void onDismiss() {
				isShow = false;
			}
		});
	}
}
