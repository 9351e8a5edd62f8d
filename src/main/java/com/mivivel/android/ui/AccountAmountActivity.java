/*
 * Shows the stored account balance and lets the user pick a recharge amount from six preset
 * options or type one. It then opens RechargeCommitActivity with that amount and finishes. The
 * fields select_recharge and recharge_amount hold the current choice. onClick moves the highlight
 * from the old option to the tapped one and updates the amount, and the recharge button reads both
 * fields. Typed text takes precedence over the preset when the button is pressed.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.StringUtils;

public class AccountAmountActivity extends BaseActivity implements View.OnClickListener{

	private TitleView titleView;
	private TextView account_amount_text;
	private TextView recharge_50;
	private TextView recharge_100;
	private TextView recharge_300;
	private TextView recharge_500;
	private TextView recharge_800;
	private TextView recharge_1000;
	private Button recharge_btn;
	private EditText amount_edit;
	private TextView select_recharge;
	private String recharge_amount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_amount_activity);
		initLayout();
	}
	
	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.account_amount));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountAmountActivity.this.finish();
			}
		});
		account_amount_text = (TextView) findViewById(R.id.account_amount_text);
		// The balance is read by its literal key, which matches PreferenceSetting.USER_AMOUNT; an
		// absent value reads as an empty string, so "0" is shown.
		if(StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("user_amount"))){
			account_amount_text.setText(PreferenceSetting.getStringData("user_amount"));
		}else{
			account_amount_text.setText("0");
		}
		recharge_50 = (TextView) findViewById(R.id.recharge_50);
		recharge_50.setOnClickListener(this);
		recharge_100 = (TextView) findViewById(R.id.recharge_100);
		recharge_100.setOnClickListener(this);
		recharge_300 = (TextView) findViewById(R.id.recharge_300);
		recharge_300.setOnClickListener(this);
		recharge_500 = (TextView) findViewById(R.id.recharge_500);
		recharge_500.setOnClickListener(this);
		recharge_800 = (TextView) findViewById(R.id.recharge_800);
		recharge_800.setOnClickListener(this);
		recharge_1000 = (TextView) findViewById(R.id.recharge_1000);
		recharge_1000.setOnClickListener(this);
		// The 1000 option starts as the choice in state only; setTextViewSelected is not called
		// for it here.
		select_recharge = recharge_1000;
		recharge_amount = "1000";
		amount_edit = (EditText) findViewById(R.id.amount_edit);
		recharge_btn = (Button) findViewById(R.id.recharge_btn);
		recharge_btn.setOnClickListener(this);
	}
	
	public void setTextViewSelected(TextView textView){
		textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_orange));
		textView.setTextColor(getResources().getColor(R.color.white));
	}
	/**
	 * Restyles the view held in select_recharge, so it has to run before that field is reassigned
	 * to the tapped option.
	 */
	public void setSelect_rechargeUnSelected(){
		select_recharge.setBackgroundDrawable(getResources().getDrawable(R.drawable.edge_deep_grey));
		select_recharge.setTextColor(getResources().getColor(R.color.deep_grey));
	}
	@Override
	public void onClick(View v) {
		// The option already selected stays as it is.
		if (v == select_recharge) {
			return;
		}
		switch (v.getId()) {
		case R.id.recharge_50:
			// The early return above makes sure the tapped view differs from the old selection, so
			// unselecting the old one cannot undo this highlight.
			setTextViewSelected(recharge_50);
			setSelect_rechargeUnSelected();
			select_recharge = recharge_50;
			recharge_amount = "50";
			break;
		case R.id.recharge_100:
			setTextViewSelected(recharge_100);
			setSelect_rechargeUnSelected();
			select_recharge = recharge_100;
			recharge_amount = "100";
			break;
		case R.id.recharge_300:
			setTextViewSelected(recharge_300);
			setSelect_rechargeUnSelected();
			select_recharge = recharge_300;
			recharge_amount = "300";
			break;
		case R.id.recharge_500:
			setTextViewSelected(recharge_500);
			setSelect_rechargeUnSelected();
			select_recharge = recharge_500;
			recharge_amount = "500";
			break;
		case R.id.recharge_800:
			setTextViewSelected(recharge_800);
			setSelect_rechargeUnSelected();
			select_recharge = recharge_800;
			recharge_amount = "800";
			break;
		case R.id.recharge_1000:
			setTextViewSelected(recharge_1000);
			setSelect_rechargeUnSelected();
			select_recharge = recharge_1000;
			recharge_amount = "1000";
			break;
		case R.id.recharge_btn:
			// Any non-empty typed text replaces the preset unchanged, e.g. typing "75" while 1000
			// is selected sends "75"; empty text keeps the preset.
			if(StringUtils.isNotNullOrEmpty(amount_edit.getText().toString())){
				recharge_amount = amount_edit.getText().toString();
			}
			Intent intent = new Intent();
			intent.setClass(AccountAmountActivity.this, RechargeCommitActivity.class);
			intent.putExtra("amount", recharge_amount);
			// The amount travels as a string extra under "amount", alongside the boolean
			// "recharge" set to true.
			intent.putExtra("recharge", true);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so leaving the commit screen does
			// not return here.
			AccountAmountActivity.this.finish();
			break;
		default:
			break;
		}
	}

}
