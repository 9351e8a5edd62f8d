/*
 * Shows the user's messages in a pull-to-refresh list fed by a paged server query. onCreate loads
 * the first page with a progress indicator and separately asks whether unread messages exist. That
 * answer sets the static LeftMenuFragment.hasNotReadMessage flag, which decides whether the
 * mark-all-read button shows. Refresh and load-more send the first or last loaded message's
 * createTime and id as a cursor with direction "up" or "down". Before each request they set isFoot
 * so initMessageData knows where the page goes. Marking all read issues a PUT and, on a 200 code,
 * sets every loaded message to HASREAD locally and clears the flag.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.adapter.MessageAdapter;
import com.mivivel.android.bean.MessageInfo;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.listview.MyListView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity implements MyListView.MyListViewListener {
	private TitleView titleView;
	/**
	 * Message status values; HASREAD is applied to each loaded item locally after a successful
	 * mark-all-read.
	 */
	public static String UNREAD = "0";
	public static String HASREAD = "1";
	private MyListView message_list;
	private MessageAdapter adapter;
	private List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
	/**
	 * Set by onRefresh/onLoadMore before the request so initMessageData knows whether to append or
	 * prepend the page.
	 */
	private boolean isFoot;
	private TextView no_message;
	private Button all_read_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_activity);
		initLayout();
		// First load shows progress and sends no status, direction or cursor parameters; the
		// unread check runs alongside it.
		getMessageTask(true, null, null, null, null);
		hasNotReadMessageUrl();
	}

	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.MY_MESSAGE));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.right_icon.setImageDrawable(getResources().getDrawable(R.drawable.setting));
		titleView.right_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyMessageActivity.this, MessageSettingActivity.class);
				startActivity(intent);
			}
		});

		all_read_btn = (Button) findViewById(R.id.all_read_btn);
		all_read_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing loaded the button sends no request.
				if (messageInfos != null && messageInfos.size() > 0) {
					setAllRead();
				}
			}
		});
		no_message = (TextView) findViewById(R.id.no_message);

		message_list = (MyListView) findViewById(R.id.message_list);
		message_list.setDivider(null);
		message_list.setMyListViewListener(this);
		message_list.setPullLoadEnable(true);
		adapter = new MessageAdapter(this);
		message_list.setAdapter(adapter);
	}

	// Load-more appends older messages; refresh puts the newer ones in front
	private void initMessageData(List<MessageInfo> list) {
		if (list != null) {
			if (isFoot) {
				message_list.stopLoadMore();
				// Example: with [C, D] loaded, a load-more page [E] gives [C, D, E], while a
				// refresh page [A, B] gives [A, B, C, D].
				for (int i = 0; i < list.size(); i++) {
					messageInfos.add(list.get(i));
				}
			} else {
				message_list.stopRefresh();
				// The prepend path adds the old items onto the parsed page list and then adopts
				// that list as the backing list, so the adapter must be handed it again.
				for (int i = 0; i < messageInfos.size(); i++) {
					list.add(messageInfos.get(i));
				}
				messageInfos = list;
			}
			// A null page leaves the list untouched; the request's onFinish ends the refresh or load.
			adapter.setMessageInfos(messageInfos);
			adapter.notifyDataSetChanged();
			setNoMessageIsVisible(messageInfos);
		}
	}

	public void freshAllReadButtonVisible() {
		// Reads the static flag written by hasNotReadMessageUrl and setAllRead here, and by
		// MyMessageDetailActivity's unread check.
		if (LeftMenuFragment.hasNotReadMessage) {
			all_read_btn.setVisibility(View.VISIBLE);
		} else {
			all_read_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * The parameter shadows the field of the same name; the empty-state text shows for a null or
	 * empty list.
	 */
	public void setNoMessageIsVisible(List<MessageInfo> messageInfos) {
		if (messageInfos == null || messageInfos.size() == 0) {
			no_message.setVisibility(View.VISIBLE);
		} else {
			no_message.setVisibility(View.GONE);
		}
	}

	public void setAllRead() {
		// The access token from the "access_token" preference travels as a query parameter.
		String url = BuildConfig.setAllReadUrl() + "?accessToken=" + PreferenceSetting.getStringData("access_token");
		client.put(url, new AsyncHttpResponseHandler() {
			// Outcome codes handed to finishToast in onFinish: -1 for an empty body, 1 for
			// success, 3 with the server's message, and 400002 passed through as is.
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						resultCode = 1;
						LeftMenuFragment.hasNotReadMessage = false;
						freshAllReadButtonVisible();
						if (messageInfos != null) {
							for (int i = 0; i < messageInfos.size(); i++) {
								messageInfos.get(i).setStatus(HASREAD);
							}
							adapter.notifyDataSetChanged();
						}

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
	 * A cursor needs both parts: "id" is added only together with "timestamp", and only when
	 * createTime is non-empty; a null status or direction is left out.
	 */
	public void getMessageTask(final boolean isShow, String status, String direct, String createTime, String id) {
		String url = "https://api.shop.example/api/user/messages";
		RequestParams params = new RequestParams();
		if (StringUtils.isNotNullOrEmpty(status)) {
			params.put("status", status);
		}
		if (StringUtils.isNotNullOrEmpty(direct)) {
			params.put("direct", direct);
		}
		if (StringUtils.isNotNullOrEmpty(createTime)) {
			params.put("timestamp", createTime);
			params.put("id", id);
		}
		client.get(url, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				if (isShow) {
					showProgress();
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						resultCode = 1;
						JSONObject jsonObject;
						try {
							// The response's data string is a JSON object whose "data" field holds
							// the message array, parsed through a TypeToken because the target is
							// a generic List; a JSONException sets code 2 and leaves the list as
							// it was.
							jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String jsonString = jsonObject.getString("data");
							Gson gson = new Gson();
							Type lt = new TypeToken<List<MessageInfo>>() {
							}.getType();
							List<MessageInfo> list = gson.fromJson(jsonString, lt);
							initMessageData(list);
							resultCode = 1;
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}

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
				// A failed or refused request ends the refresh or load as well.
				message_list.stopRefresh();
				message_list.stopLoadMore();
				finishToast(resultCode, msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				// Transport failures show only the network-failure prompt; onFinish handles the
				// list's loading indicators.
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}

	@Override
	public void onRefresh() {
		isFoot = false;
		// With an empty list there is no cursor, so no request is made and the refresh ends.
		if (messageInfos != null && messageInfos.size() > 0) {
			// The refresh cursor is the first loaded message, matching the front insertion in
			// initMessageData.
			getMessageTask(false, null, "up", messageInfos.get(0).getCreateTime(), messageInfos.get(0).getId());
		} else {
			message_list.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		isFoot = true;
		if (messageInfos != null && messageInfos.size() > 0) {
			// The load-more cursor is the last loaded message, matching the append in
			// initMessageData.
			getMessageTask(false, null, "down", messageInfos.get(messageInfos.size() - 1).getCreateTime(), messageInfos.get(messageInfos.size() - 1).getId());
		} else {
			message_list.stopLoadMore();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading the flag on resume picks up changes made by the detail screen, whose unread
		// check updates the flag without touching this button.
		freshAllReadButtonVisible();
	}

	/**
	 * Sets the unread flag from the boolean "data" field and refreshes the button. Non-200 codes,
	 * JSON errors and transport failures are ignored, so the flag keeps its previous value.
	 */
	public void hasNotReadMessageUrl() {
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
							freshAllReadButtonVisible();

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
