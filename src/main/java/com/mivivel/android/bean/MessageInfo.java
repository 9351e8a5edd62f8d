package com.mivivel.android.bean;

import java.io.Serializable;

/**
 * One message of the user's inbox; Serializable because it is passed in Intents.
 */
public class MessageInfo implements Serializable {
	private String id;//消息id
	private String title;//标题
	private String summary;//摘要
	/**
	 * This is HTML, so it must be rendered as markup, not set as plain text.
	 */
	private String contentClient;//内容（HTML）
	/**
	 * Epoch milliseconds as text; callers parse it with Long.parseLong.
	 */
	private String createTime;
	/**
	 * "1" read (MyMessageActivity.HASREAD), anything else unread.
	 */
	private String status;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getSummary() {
		return summary;
	}
	public String getContentClient() {
		return contentClient;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * The only setter, so a message can be marked read in place by storing "1".
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
