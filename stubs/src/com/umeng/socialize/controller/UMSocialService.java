package com.umeng.socialize.controller;

import android.app.Activity;

/**
 * Stand-in for the Umeng social SDK's share controller, which cannot be had here: it shares nothing,
 * but keeps what was last handed to it and whether its share board counts as open, for tests to read.
 */
public class UMSocialService {

	/**
	 * Told when the share board closes.
	 */
	public interface OnShareBoardDismissListener {
		void onDismiss();
	}

	private String title;
	private String content;
	private String targetUrl;
	private String imageUrl;
	private boolean shareBoardOpen;
	private OnShareBoardDismissListener dismissListener;

	public void setShareContent(String title, String content, String targetUrl, String imageUrl) {
		this.title = title;
		this.content = content;
		this.targetUrl = targetUrl;
		this.imageUrl = imageUrl;
	}

	/**
	 * Marks the share board open over the activity; nothing is drawn.
	 */
	public void openShare(Activity activity, OnShareBoardDismissListener listener) {
		this.dismissListener = listener;
		this.shareBoardOpen = true;
	}

	/**
	 * Closes the board and tells the listener given to openShare.
	 */
	public void dismissShareBoard() {
		shareBoardOpen = false;
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isShareBoardOpen() {
		return shareBoardOpen;
	}
}
