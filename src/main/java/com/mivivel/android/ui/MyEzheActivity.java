/*
 * Shows the account summary screen, filling each row from values saved in PreferenceSetting and
 * sending row taps to other activities through the shared onClick. The real-name row has two
 * states. If unverified, a tap opens RealNameLegalActivity directly. If already verified, the user
 * first passes verifyPassword. Either way a RESULT_OK reply for LEGAL_REALNAME marks the user
 * verified in preferences. Logout goes through a confirmation dialog, which calls the inherited
 * logout(), raises MainActivity.isLoginChange and closes the screen.
 */
package com.mivivel.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.widget.MyEzheItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.VerifyPasswordDialog;
import com.mivivel.android.util.StringUtils;

public class MyEzheActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	private MyEzheItem account_amount;
	private MyEzheItem coupon;
	private MyEzheItem account_safety;
	private MyEzheItem realname_legal;
	private MyEzheItem my_receive_address;
	/**
	 * Request code used by both launch paths of RealNameLegalActivity, so onActivityResult can
	 * recognise the reply whichever path started it.
	 */
	private int LEGAL_REALNAME = 1;
	private Button logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ezhe_activity);
		initLayout();
	}

	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.MY_EZHE));
		titleView.left_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		account_amount = (MyEzheItem) findViewById(R.id.account_amount);
		account_amount.setTitle(getString(R.string.account_amount));
		// Balance comes from the "user_amount" preference; a null or empty value shows as the
		// currency prefix plus "0", while a stored "12.5" shows as the prefix plus "12.5".
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("user_amount"))) {
			account_amount.setContent(getString(R.string.RMB) + PreferenceSetting.getStringData("user_amount"));
		} else {
			account_amount.setContent(getString(R.string.RMB) + "0");
		}
		account_amount.setIcon(getResources().getDrawable(R.drawable.yu_e));
		account_amount.setOnClickListener(this);

		coupon = (MyEzheItem) findViewById(R.id.coupon);
		coupon.setTitle(getString(R.string.coupon));
		coupon.setIcon(getResources().getDrawable(R.drawable.quan));
		coupon.setOnClickListener(this);
		// The coupon count is shown only when a non-empty value is stored; otherwise the row's
		// content is never set here.
		String count = PreferenceSetting.getStringData("couponCount");
		if (StringUtils.isNotNullOrEmpty(count)) {
			coupon.setContent(count);
		}
		account_safety = (MyEzheItem) findViewById(R.id.account_safety);
		account_safety.setTitle(getString(R.string.account_setting));
		account_safety.setContent(getString(R.string.account_setting_content));
		account_safety.setIcon(getResources().getDrawable(R.drawable.account_safety));
		account_safety.setOnClickListener(this);

		realname_legal = (MyEzheItem) findViewById(R.id.realname_legal);
		realname_legal.setTitle(getString(R.string.realname_legal));
		realname_legal.setIcon(getResources().getDrawable(R.drawable.realname));
		realname_legal.setOnClickListener(this);
		// Only the exact string "true" counts as verified; null or any other stored value shows
		// the unverified text.
		if ("true".equals(PreferenceSetting.getStringData("realNameVerified"))) {
			realname_legal.setContent(getString(R.string.hasLegal));
		} else {
			realname_legal.setContent(getString(R.string.unLegal));
		}

		my_receive_address = (MyEzheItem) findViewById(R.id.my_receive_address);
		my_receive_address.setTitle(getString(R.string.manage_address));
		my_receive_address.setIcon(getResources().getDrawable(R.drawable.my_address));
		my_receive_address.setOnClickListener(this);

		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initDialog();

			}
		});
	}

	/**
	 * Builds the logout confirmation from a shared dialog layout; cancel only dismisses, leaving
	 * the session untouched.
	 */
	private void initDialog() {
		final Dialog dialog = new Dialog(MyEzheActivity.this, R.style.MyDialog);
		View view = LayoutInflater.from(MyEzheActivity.this).inflate(R.layout.clear_cache_dialog, null);

		TextView content = (TextView) view.findViewById(R.id.content);
		content.setText(getString(R.string.islogout));

		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dismiss comes before finish() so the dialog is closed before its host activity
				// goes away; the static flag is set before finishing.
				dialog.dismiss();
				Toast.makeText(MyEzheActivity.this, getString(R.string.LOGOUT_SUCCESS), Toast.LENGTH_LONG).show();
				logout();
				MainActivity.isLoginChange = true;
				finish();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every branch; taps on views with other ids fall to default and start
		// nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.account_amount:
			intent.setClass(this, AccountAmountActivity.class);
			startActivity(intent);
			break;
		case R.id.coupon:
			intent.setClass(this, MyCouponActivity.class);
			startActivity(intent);
			break;
		case R.id.account_safety:
			intent.setClass(this, AccountSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.my_receive_address:
			intent.setClass(this, ReceiveAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.realname_legal:
			// Already verified users must confirm their password before editing
			if ("true".equals(PreferenceSetting.getStringData("realNameVerified"))) {
				verifyPassword();
			} else {
				intent.setClass(this, RealNameLegalActivity.class);
				startActivityForResult(intent, LEGAL_REALNAME);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Shows VerifyPasswordDialog's view inside a styled Dialog; both outcomes dismiss it, and only
	 * success launches RealNameLegalActivity with LEGAL_REALNAME.
	 */
	private void verifyPassword() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		VerifyPasswordDialog view = new VerifyPasswordDialog(this);
		view.setOnFinishListener(new VerifyPasswordDialog.OnFinishListener() {

			@Override
			public void success() {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(MyEzheActivity.this, RealNameLegalActivity.class);
				startActivityForResult(intent, LEGAL_REALNAME);
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results change nothing; only RESULT_OK for LEGAL_REALNAME updates the
		// row text and persists "true" so the verified state survives the screen.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == LEGAL_REALNAME) {
				realname_legal.setContent(getString(R.string.hasLegal));
				PreferenceSetting.saveStringData("realNameVerified", "true");
			}
			break;
		default:
			break;
		}
	}
}
