package com.mivivel.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.util.StringUtils;

/**
 * Login password check shown inside a Dialog: the entered password is checked with the server
 * and the listener hears success() or fail().
 */
public class VerifyPasswordDialog extends LinearLayout {

	/**
	 * Kept for building the progress dialog and the toasts.
	 */
	private Context context;
	private EditText login_password;
	private Button sure;
	private Button cancle;
	private Dialog dialog;
	private OnFinishListener onFinishListener;

	public VerifyPasswordDialog(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.verify_password_dialog, this, true);
		initLayout();
	}

	private void initLayout() {
		login_password = (EditText) findViewById(R.id.login_password);
		sure = (Button) findViewById(R.id.sure);
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// An empty password is not sent; the dialog stays open.
				if (StringUtils.isNotNullOrEmpty(login_password.getText().toString())) {
					// A new progress dialog is made on every send, and the field holds only the
					// latest.
					initDialog();
					checkPassword();
				}
			}
		});
		cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// setOnFinishListener must be called before any button is used or a reply arrives,
				// as the listener is called without a null check.
				onFinishListener.fail();
			}
		});
	}

	/**
	 * Progress dialog shown while the check runs and dismissed when the request finishes.
	 */
	private void initDialog() {
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void setOnFinishListener(OnFinishListener l) {
		this.onFinishListener = l;
	}

	/**
	 * Posts the login password to checkLoginPasswd; code 200 means it is right. Any other code
	 * shows the server's message and fails.
	 */
	private void checkPassword() {
		String url = BuildConfig.checkPasswordUrl();
		RequestParams params = new RequestParams();
		// The typed text is sent as the "password" parameter, unchanged.
		params.put("password", login_password.getText().toString());
		BaseActivity.client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				// The progress dialog is dismissed only here.
				if (dialog != null)
					dialog.dismiss();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// An empty body counts as failure, and no message is shown.
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					// The code is compared as the string "200", not as a number.
					if (result.getCode().equals("200")) {
						onFinishListener.success();
					} else {
						Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
						onFinishListener.fail();
					}
				} else {
					onFinishListener.fail();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The listener hears fail before the network-error toast appears.
				onFinishListener.fail();
				Toast.makeText(context, context.getString(R.string.web_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public interface OnFinishListener {
		public void success();

		public void fail();
	}
}
