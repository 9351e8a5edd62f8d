/*
 * Changes the account password from three fields: old, new and new again. The button checks that
 * all three are filled and the two new ones match before calling updatePassword, which posts only
 * the old and first new value. On success it sets RESULT_OK with an empty intent, closes and shows
 * a confirmation, while other codes go to finishToast like the other screens.
 */
package com.mivivel.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.StringUtils;

public class UpdatePasswordActivity extends BaseActivity{
	
	private TitleView title_view;
	private EditText old_password;
	private EditText new_password;
	private EditText new_password_again;
	private Button sure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_activity);
		initLayout();
	}
	
	private void initLayout(){
		this.title_view = (TitleView)this.findViewById(R.id.title_view);
		this.title_view.setTitle(this.getString(R.string.UPDATE_PASSWORD));
		this.title_view.left_icon.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.back));
		this.title_view.left_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		this.old_password = (EditText)this.findViewById(R.id.old_password);
		this.new_password = (EditText)this.findViewById(R.id.new_password);
		this.new_password_again = (EditText)this.findViewById(R.id.new_password_again);
		this.sure = (Button) this.findViewById(R.id.sure);
		this.sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All three must be non-empty before the match is checked; otherwise the else-if
				// chain names the first empty field, in the order old, new, again.
				if (StringUtils.isNotNullOrEmpty(old_password.getText().toString()) && StringUtils.isNotNullOrEmpty(new_password.getText().toString()) && StringUtils.isNotNullOrEmpty(new_password_again.getText().toString())){
					// The repeat field is only compared here and is never sent; a mismatch blocks
					// the request.
					if (new_password.getText().toString().equals(new_password_again.getText().toString())){
						updatePassword();
					}else{
						Toast.makeText(UpdatePasswordActivity.this, R.string.input_new_password_wrong, Toast.LENGTH_SHORT).show();
					}
				}else if (!StringUtils.isNotNullOrEmpty(old_password.getText().toString())){
					Toast.makeText(UpdatePasswordActivity.this, R.string.input_old_password, Toast.LENGTH_SHORT).show();
				}else if (!StringUtils.isNotNullOrEmpty(new_password.getText().toString())){
					Toast.makeText(UpdatePasswordActivity.this, R.string.input_new_password, Toast.LENGTH_SHORT).show();
				}else if (!StringUtils.isNotNullOrEmpty(new_password_again.getText().toString())) {
					Toast.makeText(UpdatePasswordActivity.this, R.string.input_new_password_again, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void updatePassword(){
		String url = "https://api.shopapp.example/api/user/updatePasswd";
		RequestParams requestParams = new RequestParams();
		requestParams.put("oldPasswd", old_password.getText().toString());
		// The server gets "oldPasswd" and "passwd"; any check of the old password is left to its
		// reply.
		requestParams.put("passwd", new_password.getText().toString());
		client.post(url, requestParams, new AsyncHttpResponseHandler(){
			
			// Same status scheme as the other screens: 1 success, 2 bad JSON, 3 server message,
			// 400002 passed through, -1 empty reply or no success callback.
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
						Intent in = new Intent();
						// The result intent carries no extras; callers learn only that the change
						// succeeded.
						setResult(Activity.RESULT_OK, in);
						finish();
						// The toast is shown with this activity's context after finish(), so the
						// confirmation still appears as the screen closes.
						Toast.makeText(UpdatePasswordActivity.this, R.string.new_password_reset, Toast.LENGTH_SHORT).show();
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
