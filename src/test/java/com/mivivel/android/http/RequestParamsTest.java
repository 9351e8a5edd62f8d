/*
 * Sends requests through the app's shared HTTP client and compares the code each reply returns.
 * The stored token is what changes the answer for the user path.
 */
package com.mivivel.android.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.mivivel.android.AppTest;
import com.mivivel.android.bean.Result;
import com.mivivel.android.ui.BaseActivity;

/** The app's requests reach the stand-in server through the hosts setting, and carry the stored token. */
public class RequestParamsTest extends AppTest {

	private String answer;

	private String codeOf(String url) throws Exception {
		// Cleared before each request, so the wait below only ends on this request's answer.
		answer = null;
		BaseActivity.client.get(url, new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				answer = Result.parseResult(content).getCode();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failure is also recorded, so the wait ends with a readable value instead of
				// hanging.
				answer = "failed: " + error;
			}
		});
		waitUntil(() -> answer != null);
		return answer;
	}

	@Test
	public void requestsCarryTheStoredTokenOverHttpAndHttps() throws Exception {
		assertEquals("200", codeOf("http://api.store.example/api/categorys"));
		// Without a token, the user path answers 400002. The same code returns after logout, with
		// 200 only while signed in.
		assertEquals("400002", codeOf("https://api.store.example/api/user/shoppingCarts/total"));
		signInNewUser();
		assertEquals("200", codeOf("https://api.store.example/api/user/shoppingCarts/total"));
		BaseActivity.logout();
		assertEquals("400002", codeOf("https://api.store.example/api/user/shoppingCarts/total"));
	}
}
