/*
 * Shows a fixed contact screen of five rows (hotline, Weibo, WeChat, email and address), each
 * filled from string resources. Only the Weibo and email rows respond to taps: Weibo opens its
 * page in a viewer chosen by the system and email opens a mail composer; the other three rows only
 * display their text.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.mivivel.android.R;
import com.mivivel.android.ui.widget.ContactUsItem;
import com.mivivel.android.ui.widget.TitleView;

public class ContactUsActivity extends BaseActivity {

	private TitleView titleView;
	private ContactUsItem hot_telephone;
	private ContactUsItem weibo;
	private ContactUsItem weixin;
	private ContactUsItem email;
	private ContactUsItem address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_activity);
		initLayout();
		
	}

	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.Contact_Us));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.back));
		titleView.left_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hot_telephone = (ContactUsItem) findViewById(R.id.hot_telephone);
		hot_telephone.setTitle(getString(R.string.HOT_LINE));
		hot_telephone.setContent(getString(R.string.HOT_LINE_PHONE));
		// The detail marker is shown only on the two rows that have a click action.
		hot_telephone.setDetailVisible(false);
		weibo = (ContactUsItem) findViewById(R.id.weibo);
		weibo.setTitle(getString(R.string.office_weibo));
		weibo.setContent(getString(R.string.office_weibo_content));
		weibo.setDetailVisible(true);
		weibo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// ACTION_VIEW with this web address lets the system pick a browser or an app that
				// handles the link.
				intent.setData(Uri.parse("http://weibo.com/storeofficial"));
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		});
		weixin = (ContactUsItem) findViewById(R.id.weixin);
		weixin.setTitle(getString(R.string.office_weixin));
		weixin.setContent(getString(R.string.office_weixin_content));
		weixin.setDetailVisible(false);
		email = (ContactUsItem) findViewById(R.id.email);
		email.setTitle(getString(R.string.service_email));
		email.setContent(getString(R.string.service_email_content));
		email.setDetailVisible(true);
		email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_SEND with the service address as EXTRA_EMAIL opens a composer with the
				// recipient filled in; the chooser lets the user pick which mail app to use.
				Intent data = new Intent(Intent.ACTION_SEND);
				data.setType("plain/text");
				String[] emailReciver = new String[] {getString(R.string.service_email_content)};
				data.putExtra(Intent.EXTRA_EMAIL, emailReciver);
				startActivity(Intent.createChooser(data, "请选择邮件发送软件"));
			}
		});
		address = (ContactUsItem) findViewById(R.id.address);
		address.setTitle(getString(R.string.address));
		address.setContent(getString(R.string.address_content));
		address.setDetailVisible(false);
		
	}
}
