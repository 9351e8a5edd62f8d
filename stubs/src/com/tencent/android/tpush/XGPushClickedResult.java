package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's record of a tapped notification.
 */
public class XGPushClickedResult {

	private final String customContent;

	public XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
