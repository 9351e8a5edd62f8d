package com.mivivel.android.http;

import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.util.StringUtils;

/**
 * Request parameters that carry the signed-in user's access token, as every call of the app expects.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	public RequestParams() {
		super();
		String accessToken = PreferenceSetting.getStringData(PreferenceSetting.ACCESS_TOKEN);
		// Without a stored token the parameter is left out, so the call goes unsigned.
		if (StringUtils.isNotNullOrEmpty(accessToken)) {
			put("accessToken", accessToken);
		}
	}
}
