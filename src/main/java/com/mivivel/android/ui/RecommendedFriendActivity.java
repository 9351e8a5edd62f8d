/*
 * Shows an invite screen whose button shares an invitation link through ShareUtil. Sharing needs a
 * stored access token; without one, LoginActivity is started for a result and share() is retried
 * on RESULT_OK. The link, text and image are fetched by getInviteUrl on first use and kept in
 * fields, so later shares reuse them without another request. Back closes the share board while
 * ShareUtil reports it showing.
 */
package com.mivivel.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.ShareUtil;
import com.mivivel.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedFriendActivity extends BaseActivity {

	private TitleView titleView;
	private Button recommended_btn;
	/**
	 * Cached share data: all three of these fields must be non-empty for share() to skip the
	 * network request.
	 */
	private String shareUrl;
	private String shareContent;
	private String image;
	private Button cancle;
	/**
	 * Request code that marks the login result in onActivityResult.
	 */
	private int LOGIN = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommended_friend_activity);
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
		titleView.setTitle(getString(R.string.SHARE));
		recommended_btn = (Button) findViewById(R.id.recommended_btn);
		recommended_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Being logged in is judged only by whether an access token string is stored.
				if(StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))){
					share();
				}else{
					Intent intent = new Intent();
					intent.setClass(RecommendedFriendActivity.this, LoginActivity.class);
					startActivityForResult(intent, LOGIN);
				}
			}
		});
	}
	
	public void share() {
		// With cached data the share board opens at once; otherwise getInviteUrl fetches the data
		// and shares when the request succeeds.
		if(StringUtils.isNotNullOrEmpty(shareContent) && StringUtils.isNotNullOrEmpty(shareUrl) && StringUtils.isNotNullOrEmpty(image)){
			ShareUtil.shareUMeng(RecommendedFriendActivity.this,getString(R.string.share_title), shareContent, shareUrl, image);
		}else{
			getInviteUrl();
		}
	}
	
	/**
	 * Slides the view up from one of its own heights below into place over 500 ms.
	 */
	public TranslateAnimation showAnim2() {
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, 
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mShowAction.setDuration(500);
		return mShowAction;
	}
	/**
	 * Reverse of showAnim2: slides from its place down by one of its own heights over 500 ms.
	 */
	public TranslateAnimation hiddenAnim2() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, 
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				1f);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with the LOGIN request code triggers sharing; a cancelled login does
		// nothing.
		switch(resultCode){
			case Activity.RESULT_OK:
				if(requestCode == LOGIN){
					share();
				}
				break;
			default:break;
		}
	}
	
	/**
	 * GET without parameters; the data field holds a JSON string parsed again for url, msg and
	 * image.
	 */
	private void getInviteUrl() {
		String url = BuildConfig.getInviteUrl();
		final RequestParams params = new RequestParams();
		client.get(url, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				finishToast(resultCode, msg);
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if(! TextUtils.isEmpty(content)){
					Result result = Result.parseResult(content);
					if(result.getCode().equals("200")){
						try {
							resultCode = 1;
							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String jsonString = jsonObject.getString("data");
							JSONObject dataJson = new JSONObject(jsonString);
							shareUrl = dataJson.getString("url");
							shareContent = dataJson.getString("msg");
							image = dataJson.getString("image");
							ShareUtil.shareUMeng(RecommendedFriendActivity.this,getString(R.string.share_title), shareContent, shareUrl, image);
						} catch (JSONException e) {
							// A missing key or malformed data gives resultCode 2, the same as a
							// json_error code; fields assigned before the exception keep their
							// values, but share() still needs all three.
							resultCode = 2;
							e.printStackTrace();
						}
					}else if(result.getCode().equals("400002")){
						resultCode = 400002;
					}else if(result.getCode().equals("json_error")){
						resultCode = 2;
					}else{
						msg = result.getMsg();
						resultCode = 3;
					}
				}else{
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While the share board is shown, back only dismisses it and consumes the event.
		if(ShareUtil.isShow && keyCode == KeyEvent.KEYCODE_BACK){
			ShareUtil.mController.dismissShareBoard();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
