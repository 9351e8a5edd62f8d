package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's callback of an operation such as registration: on success
 * data is the device token.
 */
public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
