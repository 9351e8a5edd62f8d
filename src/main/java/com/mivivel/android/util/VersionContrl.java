package com.mivivel.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.bean.Version;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the latest app version and offers the update.
 */
public class VersionContrl {

	/**
	 * Gets the check's type back, whether the server's version is newer than the installed one,
	 * and the version (null when the reply held none).
	 */
	public interface OnCheckVersionListener {
		void result(int type, boolean isNewVersion, Version versionBean);
	}

	private Activity activity;
	private OnCheckVersionListener listener;

	public VersionContrl(Activity activity, OnCheckVersionListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * GETs the latest version. type is handed back to the listener (1 a tap, 2 a quiet check);
	 * showProgress shows the progress dialog and a toast when the network fails.
	 */
	public void check(final int type, final boolean showProgress) {
		RequestParams params = new RequestParams();
		// The request carries no parameters. onStart and onFinish bracket it, so the progress
		// dialog shown here is also dismissed after a failure.
		BaseActivity.client.get(BuildConfig.LAST_VERSION, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Only a BaseActivity has a progress dialog; any other activity runs the check
				// without one.
				if (showProgress && activity instanceof BaseActivity) {
					((BaseActivity) activity).showProgress();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (showProgress && activity instanceof BaseActivity) {
					((BaseActivity) activity).dismissProgress();
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("version : " + content);
				Version version = null;
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					// The reply is read only when its code equals Result.SUESS. Any other code
					// leaves version null, and the listener gets isNewVersion false.
					if (result.getCode().equals(Result.SUESS)) {
						try {
							// The version is nested twice: the result's data is JSON whose "data"
							// field holds the Version as a JSON string. A malformed reply is
							// logged and treated as no version.
							JSONObject jsonObject = new JSONObject(result.getData());
							version = new Gson().fromJson(jsonObject.getString("data"), Version.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// False both when the server has nothing newer and when there was no version at
				// all. Only the null version tells these two apart.
				boolean isNewVersion = false;
				if (version != null) {
					isNewVersion = Version.compareTokenNumber(version.getMajorVersion(), Utils.getVersionInfo());
				}
				// Reached on every successful HTTP reply, including an empty one or one with a
				// failing code.
				listener.result(type, isNewVersion, version);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A network failure never reaches the listener, so a quiet check (showProgress
				// false) ends with no sign at all.
				if (showProgress) {
					Toast.makeText(activity, R.string.web_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The update dialog: the version's summary, "update now" (hands the version's url to the system)
	 * and "later". Below the server's minVersion the update is forced: the title says the version is
	 * too old and there is no "later".
	 */
	public void initVersionDialog(final Activity activity, final Version version) {
		// Forced only when the server gives a minVersion and also sets the force flag. The flag
		// alone gives the ordinary dialog.
		boolean isForce = StringUtils.isNotNullOrEmpty(version.getMinVersion()) && version.isForceUpdata();
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.version_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(isForce ? R.string.too_old_version : R.string.has_latest_version);
		TextView summary = (TextView) view.findViewById(R.id.summary);
		summary.setText(version.getSummary());
		TextView update_now = (TextView) view.findViewById(R.id.update_now);
		update_now.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed before leaving the app. A forced dialog is gone too, even when no app can
				// open the url and the start is only logged.
				dialog.dismiss();
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		if (isForce) {
			cancle.setVisibility(View.GONE);
			// With "later" hidden and back disabled, "update now" is the only way out of a forced
			// dialog.
			dialog.setCancelable(false);
		} else {
			cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.setContentView(view);
		dialog.show();
	}
}
