/*
 * Builds the settings screen: a list of rows for agreement, help, feedback, cache clearing, update
 * checking, store rating, sharing, about and contact, plus a toggle saved in preferences. At
 * creation a silent version check fills the update row's text, and tapping that row runs the same
 * check loudly, so one callback serves both paths by its type argument. The cache row shows the
 * cache folder size, refreshed on every resume and after clearing. Taps are routed through a
 * single onClick that switches on the view id, mostly to start other activities.
 */
package com.mivivel.android.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Version;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.config.EzheApp;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.widget.MyEzheItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.DataCleanManager;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.mivivel.android.util.VersionContrl;
import com.mivivel.android.util.VersionContrl.OnCheckVersionListener;

/**
 * 功能：设置
 */
public class MoreActivity extends BaseActivity implements OnClickListener{

	private TitleView titleView;
	private MyEzheItem service_agreement;
	private MyEzheItem help;
	private MyEzheItem feed_back;
	private MyEzheItem clear_Cache;
	private MyEzheItem check_Update;
	private MyEzheItem support;
	private MyEzheItem share;
	private MyEzheItem about_us;
	private MyEzheItem contact_us;
	private CheckBox open_smooth_version;
	private VersionContrl versionContrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		versionContrl = new VersionContrl(this, new OnCheckVersionListener() {
			@Override
			public void result(int type, boolean isNewVersion, Version versionBean) {
				if( versionBean == null || versionBean.getMajorVersion().equals(Utils.getVersionInfo())) {
					if(type == 1){
						Toast.makeText(MoreActivity.this, getString(R.string.unneed_up), Toast.LENGTH_LONG).show();
					} else {
						check_Update.setContent(getString(R.string.THE_NEWEST));
					}
				} else {
					if(type == 1){
						versionContrl.initVersionDialog(MoreActivity.this, versionBean);
					} else {
						check_Update.setContent(getString(R.string.has_new_version));
					}
				}
			}
		});
		
		// Layout is set up before the first check so check_Update already exists if the callback
		// runs at once.
		initLayout();
		versionContrl.check(2, false);
	}
	
	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.more));
		titleView.left_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		service_agreement = (MyEzheItem) findViewById(R.id.service_agreement);
		service_agreement.setTitle(getString(R.string.service_agreement_text));
		service_agreement.setIconVisible(false);
		service_agreement.setOnClickListener(this);
		
		help = (MyEzheItem) findViewById(R.id.help);
		help.setTitle(getString(R.string.help));
		help.setIconVisible(false);
		help.setOnClickListener(this);
		
		feed_back = (MyEzheItem) findViewById(R.id.feed_back);
		feed_back.setTitle(getString(R.string.feed_back));
		feed_back.setContent(getString(R.string.can_apply_return));
		feed_back.setIconVisible(false);
		feed_back.setOnClickListener(this);
		
		open_smooth_version = (CheckBox) findViewById(R.id.open_smooth_version);
		// The toggle is on when the stored value is missing or empty, and off for any non-empty
		// value.
		String user_stringData = PreferenceSetting.getStringData("smooth_version");
		if(!StringUtils.isNotNullOrEmpty(user_stringData)) {
			open_smooth_version.setChecked(true);
		} else {
			open_smooth_version.setChecked(false);
		}
		// The listener is attached after the initial setChecked, so restoring the state does not
		// write the preference back. Checking stores an empty string, unchecking stores "false",
		// matching the read rule above.
		open_smooth_version.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(isChecked) {
					PreferenceSetting.saveStringData("smooth_version", "");
				}else {
					PreferenceSetting.saveStringData("smooth_version", "false");
				}
			}
		});
		
		clear_Cache = (MyEzheItem) findViewById(R.id.Clear_Cache);
		clear_Cache.setTitle(getString(R.string.Clear_Cache));
		clear_Cache.setIconVisible(false);
		clear_Cache.setOnClickListener(this);
		
		check_Update = (MyEzheItem) findViewById(R.id.Check_Update);
		check_Update.setTitle(getString(R.string.Check_Update));
		check_Update.setIconVisible(false);
		check_Update.setContent(getString(R.string.THE_NEWEST));
		check_Update.setOnClickListener(this);
		
		support = (MyEzheItem) findViewById(R.id.SUPPORT);
		support.setTitle(getString(R.string.SUPPORT));
		support.setIconVisible(false);
		support.setOnClickListener(this);
		
		share = (MyEzheItem) findViewById(R.id.SHARE);
		share.setTitle(getString(R.string.SHARE));
		share.setContent(getString(R.string.get_five_coupon));
		share.setContentColor(getResources().getColor(R.color.detail_orange_color));
		share.setIconVisible(false);
		share.setOnClickListener(this);
		
		about_us = (MyEzheItem) findViewById(R.id.ABOUT_US);
		about_us.setTitle(getString(R.string.ABOUT_US));
		about_us.setIconVisible(false);
		about_us.setOnClickListener(this);
		
		contact_us = (MyEzheItem) findViewById(R.id.Contact_Us);
		contact_us.setTitle(getString(R.string.Contact_Us));
		contact_us.setIconVisible(false);
		contact_us.setOnClickListener(this);
	}
	
	//清除缓存
	public void clearCache() {
		// The dialog is final so the two button listeners can dismiss it.
		final Dialog  dialog=new Dialog(this,R.style.MyDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.clear_cache_dialog, null);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the application cache directory, then re-reads its size so the row shows
				// the new value before the toast.
				DataCleanManager.deleteFolderFile(EzheApp.applicationContext.getCacheDir().getPath(),false);
				refreshLocalTempSize();
				Toast.makeText(MoreActivity.this, R.string.clear_cache_success, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * 
	 * 刷新缓存大小
	 */
	private void refreshLocalTempSize() {
		try {
			// The size is measured in bytes and formatted for display. A negative result leaves
			// the previous row text in place, and any exception is only printed, so the row may
			// keep a stale size.
			long cacheSize = DataCleanManager.getFolderSize(EzheApp.applicationContext.getCacheDir());
			String size = DataCleanManager.getFormatSize(cacheSize);
			if (cacheSize >= 0) {
				clear_Cache.setContent(size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so the size is also refreshed after returning from other screens.
		refreshLocalTempSize();
		super.onResume();
	}
		
	/**
	 * 
	 * 支持
	 */
	private void support() {
		try {
			// Opens this app's page through the market scheme. With no app able to handle it,
			// ActivityNotFoundException is thrown. That case and any other failure show the same
			// toast instead of crashing.
			Uri uri = Uri.parse("market://details?id=com.mivivel.android");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(MoreActivity.this, R.string.nofindmarket, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(MoreActivity.this, R.string.nofindmarket, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// One Intent is filled per tap. Web pages go to WebViewActivity with "url" and "title"
		// extras, while the other screens need no extras.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.service_agreement:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", "https://m.company.example/Service-Agreement.html");
			intent.putExtra("title", getString(R.string.service_agreement_text));
			startActivity(intent);
			break;
		case R.id.help:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url",BuildConfig.getHelpUrl());
			intent.putExtra("title", getString(R.string.help));
			startActivity(intent);
			break;
		case R.id.feed_back:
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.Clear_Cache:
			clearCache();
			break;
		case R.id.Check_Update:
			// Passes type 1, so the callback answers with a toast or the update dialog instead of
			// just changing the row text.
			versionContrl.check(1, true);
			break;
		case R.id.SUPPORT:
			support();
			break;
		case R.id.SHARE:
			intent.setClass(this, RecommendedFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.ABOUT_US:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", "https://m.company.example/About.html");
			intent.putExtra("title", getResources().getString(R.string.ABOUT_US));
			startActivity(intent);
			break;
		case R.id.Contact_Us:
			intent.setClass(this, ContactUsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
