/*
 * Collects feedback text plus a contact (the qq_edit field or a phone number) and posts it to the
 * feedback URL from BuildConfig. When a registered phone is stored in preferences, the phone field
 * shows it masked while thisPhone keeps the full value. The focus listener and text watcher
 * together decide when that prefilled value is replaced by what the user types. The commit button
 * checks the fields before feedBack sends the request, whose outcome goes through the base class's
 * progress and toast helpers.
 */
package com.mivivel.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.StringUtils;

public class FeedBackActivity extends BaseActivity {

	private TitleView titleView;
	private EditText qq_edit;
	private EditText content_edit;
	private EditText phone_edit;
	
	private Button commit;
	
	/**
	 * Set on focus while the field shows the masked registered number; the first later edit to the
	 * phone field then clears it.
	 */
	boolean isFouces = false;
	
	private ImageView qq_service;
	
	/**
	 * Phone value actually sent as "contact". It holds the full registered number while the masked
	 * text is displayed, and the field's current text once the user edits it.
	 */
	private String thisPhone;
	
	boolean isChangeSelf = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feed_back_activity);
		
		initLayout();
	}
	
	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.feed_back));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		content_edit = (EditText) findViewById(R.id.content_edit);
		qq_edit = (EditText) findViewById(R.id.qq_edit);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		
		// The prefill runs before the TextWatcher below is attached, so setting the masked text
		// does not overwrite thisPhone with the masked string.
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("register_phone"))) {
			thisPhone = PreferenceSetting.getStringData("register_phone");
			// Masks characters 3 to 6, so "13812345678" shows as "138****5678". Needs at least 7
			// characters or substring throws.
			phone_edit.setText(thisPhone.substring(0, 3) + "****" + thisPhone.substring(7));
		}
		
		phone_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Recomputed on every focus gain and true only while the field still contains
					// the "****" mask, so focusing an already edited number does not arm the
					// clearing.
					isFouces = phone_edit.getText().toString().contains("****");
				}
			}
		});
		
		phone_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit copies the visible text into thisPhone, so after the first change the
				// masked prefill is no longer what gets sent.
				thisPhone = s.toString();
				if (isChangeSelf) {
					isChangeSelf = false;
				} else {
					// the first edit after gaining focus clears the prefilled masked number, if shown
					if (isFouces) {
						// Cleared before setText, so the re-entrant afterTextChanged call caused
						// by setText("") takes the no-op path, sets thisPhone to "" again and
						// stops. Typing "9" into "138****5678" thus leaves the field empty, and
						// that keystroke is gone as well.
						isFouces = false;
						thisPhone = "";
						phone_edit.setText("");
						
					}
					
				}
			}
		});
		
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Content is required, plus at least one contact: qq_edit or the visible phone
				// text. The check reads phone_edit while feedBack sends thisPhone; the two match
				// except while the masked prefill is untouched.
				if (StringUtils.isNotNullOrEmpty(content_edit.getText().toString()) 
						&& (StringUtils.isNotNullOrEmpty(qq_edit.getText().toString()) ||
								StringUtils.isNotNullOrEmpty(phone_edit.getText().toString()))) {
					feedBack();
				} else {
					// Content is reported first, so with content and both contacts empty only the
					// content prompt appears.
					if (!StringUtils.isNotNullOrEmpty(content_edit.getText().toString())) {
						Toast.makeText(FeedBackActivity.this, R.string.please_input_feedback_content, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FeedBackActivity.this, R.string.please_input_feedback_contact, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		qq_service = (ImageView) findViewById(R.id.qq_service);
		qq_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a chat through an ACTION_VIEW intent on a custom-scheme URI. If no
				// installed app handles that scheme, startActivity throws
				// ActivityNotFoundException, which is caught, so the tap does nothing.
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("mqq://im/chat?chat_type=wpa&uin=100000000&version=1&src_type=web");
					intent.setData(uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					
				}
			}
		});
	}
	
	private void feedBack() {
		String url = BuildConfig.getFeedBackUrl();
		RequestParams params = new RequestParams();
		// contactQQ and contact are each added only when non-empty; content is always sent.
		if (StringUtils.isNotNullOrEmpty(qq_edit.getText().toString())) {
			params.put("contactQQ", qq_edit.getText().toString());
		}
		if (StringUtils.isNotNullOrEmpty(thisPhone)) {
			params.put("contact", thisPhone);
		}
		params.put("content", content_edit.getText().toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			// Both fields are filled in onSuccess and read in onFinish, so they rely on onFinish
			// running after the success or failure callback.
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
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					// Maps the reply code for finishToast: "200" gives 1 and closes the screen,
					// "400002" passes through unchanged, "json_error" gives 2, and any other code
					// gives 3 with the server message kept in msg.
					if (result.getCode().equals("200")) {
						resultCode = 1;
						Toast.makeText(FeedBackActivity.this, R.string.send_success, Toast.LENGTH_SHORT).show();
						finish();
					} else if (result.getCode().equals("400002")) {
						resultCode = 400002;
					} else if (result.getCode().equals("json_error")) {
						resultCode = 2;
					} else {
						msg = result.getMsg();
						resultCode = 3;
					}
				} else {
					resultCode = -1;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// Failure hides the progress directly and shows the generic network prompt;
				// resultCode is still -1 here, which is what onFinish hands to finishToast.
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}
}
