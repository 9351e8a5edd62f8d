/*
 * Shows one message passed in the intent extra "message", with its title, formatted time and HTML
 * content. Opening it sends a PUT marking the message read. On a 200 code it asks the server again
 * whether unread messages remain, storing the answer in LeftMenuFragment.hasNotReadMessage. If the
 * extra is missing, the views stay empty and no request is made.
 */
package com.mivivel.android.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.MessageInfo;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageDetailActivity extends BaseActivity {
	private TitleView title_view;
	private TextView title;
	private TextView time;
	private TextView content;
	private MessageInfo message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_detail_activity);
		// The extra must be a Serializable MessageInfo; when it is absent, message stays null and
		// everything below is skipped.
		message = (MessageInfo) getIntent().getSerializableExtra("message");
		title_view = (TitleView) findViewById(R.id.title_view);
		title_view.setTitle(getString(R.string.message_detail));
		title_view.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		title_view.left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
		if (message != null) {
			// The read request is asynchronous, so the fields are filled while it is still in
			// flight.
			setRead();
			title.setText(message.getTitle());
			// createTime must be a numeric string, because Long.parseLong throws
			// NumberFormatException on anything else.
			time.setText(Utils.convertTime(Long.parseLong(message.getCreateTime())));
			content.setText(Html.fromHtml(message.getContentClient()));
		}
	}

	private void setRead() {

		// The message id goes into the path through BuildConfig.setReadUrl, and the access token
		// is added as a query parameter.
		String url = BuildConfig.setReadUrl(message.getId()) + "?accessToken=" + PreferenceSetting.getStringData("access_token");
		client.put(url, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						resultCode = 1;
						// Only a confirmed read triggers the unread re-check; MyMessageActivity
						// applies the new flag to its button in onResume.
						hasNotReadMessageUrl();
					} else if (result.getCode().equals("400002")) {
						resultCode = 400002;
					} else {
						msg = result.getMsg();
						resultCode = 3;
					}
				} else {
					resultCode = -1;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				finishToast(resultCode, msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}

	/**
	 * Static and without a button refresh, because this screen has no mark-all-read button. It
	 * only updates the shared flag, and non-200 codes, JSON errors and failures leave that flag
	 * unchanged.
	 */
	public static void hasNotReadMessageUrl() {
		String baseURL = "https://api.shop.example/api/user/hasNotReadMessage";
		RequestParams params = new RequestParams();
		client.get(baseURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.e("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							LeftMenuFragment.hasNotReadMessage = jsonObject.getBoolean("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

			}
		});
	}
}
