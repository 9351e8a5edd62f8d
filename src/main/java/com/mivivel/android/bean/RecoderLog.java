package com.mivivel.android.bean;

/**
 * One logistics tracking entry: what happened and when.
 */
public class RecoderLog {
	private String info;//物流信息
	/**
	 * The time stays text as sent; its format is not checked here.
	 */
	private String timestamp;//时间

	public String getInfo() {
		return info;
	}
	public String getTimestamp() {
		return timestamp;
	}
}
