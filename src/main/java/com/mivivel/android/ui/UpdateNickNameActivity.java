/*
 * Edits the user's nickname and returns it to the caller. The field starts with the name passed
 * in, a text listener keeps the length counter and clear icon in step, and commit validates before
 * sending. Only a successful update saves the name to preferences, sets the result and closes; an
 * unchanged name closes without a request.
 */
package com.mivivel.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.StringUtils;

public class UpdateNickNameActivity extends BaseActivity {
	
	private TitleView titleView;
	private EditText nike_name_edit;
	private Button commit;
	private TextView text_length;
	private ImageView search_delete;
	/**
	 * Name passed in under the "nike_name" extra; it must not be null, since its length is read
	 * while the views are set up.
	 */
	private String nike_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_nike_activity);
		this.nike_name = getIntent().getStringExtra("nike_name");
		initLayout();
	}
	
	private void initLayout(){
		this.titleView = (TitleView)this.findViewById(R.id.title_view);
		this.titleView.setTitle(this.getString(R.string.NIKE_NAME));
		this.titleView.left_icon.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.back));
		this.titleView.left_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		this.nike_name_edit = (EditText)this.findViewById(R.id.nike_name_edit);
		this.nike_name_edit.setText(nike_name);
		// Places the cursor after the last character of the current name.
		this.nike_name_edit.setSelection(nike_name.length());

		// The listener is added after the initial setText, so that fill does not fire it while
		// text_length and search_delete are still unassigned.
		this.nike_name_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (StringUtils.isNotNullOrEmpty(s.toString())) {
					search_delete.setVisibility(View.VISIBLE);
					// The counter only shows the length, such as "5/20" for five characters; this
					// listener blocks no longer input.
					text_length.setText(s.toString().length()+"/20");
				}else {
					search_delete.setVisibility(View.GONE);
					text_length.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		this.text_length = (TextView)this.findViewById(R.id.text_length);
		// Sets the counter by hand because the listener missed the initial text.
		this.text_length.setText(nike_name.length()+"/20");
		this.search_delete = (ImageView) this.findViewById(R.id.search_delete);
		this.search_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nike_name_edit.setText("");
			}
		});
		this.commit = (Button) this.findViewById(R.id.commit);
		this.commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (StringUtils.isNotNullOrEmpty(nike_name_edit.getText().toString())){
					if (StringUtils.isLegalString(nike_name_edit.getText().toString())) {
						// Sending an unchanged name would only repeat it, so the screen just
						// closes.
						if (nike_name.equals(nike_name_edit.getText().toString())) {
							finish();
						}else {
							updateNickName();
						}
					}else {
						Toast.makeText(UpdateNickNameActivity.this, R.string.unlegal_nikename, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(UpdateNickNameActivity.this, R.string.input_login_username, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void updateNickName(){
		String url = "https://api.shopapp.example/api/user/update";
		RequestParams requestParams = new RequestParams();
		// The new name is read from the field again here, at the time the request is built.
		requestParams.put("nickName", this.nike_name_edit.getText().toString());
		client.post(url, requestParams, new AsyncHttpResponseHandler(){
			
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
					if (result.getCode().equals("200")) {
						resultCode = 1;
						// The saved name and the returned extra are both read from the field, so
						// the caller and preferences get the same text.
						PreferenceSetting.saveStringData("nike_name", nike_name_edit.getText().toString());
						Intent in = new Intent();
						in.putExtra("nike_name", nike_name_edit.getText().toString());
						setResult(Activity.RESULT_OK, in);
						// finish() runs inside onSuccess; finishToast still gets resultCode 1 in
						// onFinish.
						finish();
					}else if (result.getCode().equals("400002")) {
						resultCode = 400002;
					}else if (result.getCode().equals("json_error")) {
						resultCode = 2;
					}else {
						msg = result.getMsg();
						resultCode = 3;
					}
				}else {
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
	
}
