/*
 * Builds the side navigation menu. It inflates the layout, gives each row a title and icon, and
 * sends a tap either to its target screen or, when no "access_token" preference is stored, to
 * LoginActivity with a request code for that row. The user header (avatar, nickname, balance) is
 * filled from stored preferences when the fragment is created and again on each resume. A country
 * dialog keeps a pending choice in select_country and compares it on confirm with
 * old_select_country; on a change it saves the choice, clears products in MainActivity and
 * schedules a reload. Several handlers cast getActivity() to MainActivity, so the host must be
 * that activity.
 */
package com.mivivel.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.productorder.MyOrderActivity;
import com.mivivel.android.ui.widget.CircleImageView;
import com.mivivel.android.ui.widget.LeftMenuItemView;
import com.mivivel.android.util.ImageTools;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;

public class LeftMenuFragment extends Fragment{
	private RelativeLayout my_ezhe;
	private CircleImageView user_head;
	private TextView user_name;
	private TextView amount;
	private TextView login_or_register;
	/**
	 * Request codes passed with the login launch. Because the launch goes through
	 * getActivity().startActivityForResult, the host activity receives the result, not this
	 * fragment.
	 */
	public int LOGIN_MYACCOUNT = 0;
	public int LOGIN_MYORDER = 1;
	public int LOGIN_MYCOLLECT = 2;
	public int LOGIN_MYMESSAGE = 3;
	public int LOGIN_MYEZHE = 4;
	private LeftMenuItemView myEzhe_item;
	private LeftMenuItemView myOrder_item;
	private LeftMenuItemView myCollect_item;
	private LeftMenuItemView myMessage_item;
	private LeftMenuItemView country_item;
	private LeftMenuItemView more_item;
	private Dialog select_country_dialog;
	private TextView all_country;
	private TextView Japen;
	private TextView USA;
	/**
	 * Static, so the unread flag outlives this fragment instance; onResume reapplies it to the
	 * message row and getMyMessage forwards it.
	 */
	public static boolean hasNotReadMessage = false;
	/**
	 * Country codes: "1" means USA, "2" means Japan, anything else means all countries.
	 * select_country is the dialog's pending pick; old_select_country is the last confirmed one.
	 */
	private String select_country;
	private String old_select_country;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are only looked up and cached here; listeners are attached in onActivityCreated,
		// where getActivity() is available.
		View v = inflater.inflate(R.layout.left_menu, null);
		my_ezhe = (RelativeLayout) v.findViewById(R.id.my_ezhe);
		user_head = (CircleImageView) v.findViewById(R.id.user_head);
		user_name = (TextView) v.findViewById(R.id.user_name);
		amount = (TextView) v.findViewById(R.id.amount);
		login_or_register = (TextView) v.findViewById(R.id.login_or_register);
		myEzhe_item = (LeftMenuItemView) v.findViewById(R.id.myEzhe_item);
		myCollect_item = (LeftMenuItemView) v.findViewById(R.id.myCollect_item);
		myOrder_item = (LeftMenuItemView) v.findViewById(R.id.myOrder_item);
		myMessage_item = (LeftMenuItemView) v.findViewById(R.id.myMessage_item);
		country_item = (LeftMenuItemView) v.findViewById(R.id.country_item);
		more_item = (LeftMenuItemView) v.findViewById(R.id.more_item);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		my_ezhe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-out users get no reaction here; they reach login through
				// login_or_register instead.
				if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
					Intent information = new Intent();
					/**
					 * 跳转到我的账户信息设置页面
					 */
					information.setClass(getActivity(),AccountSettingActivity.class);
					startActivity(information);
				}
			}
		});
		// Runs before the rows are configured, so the header already shows stored user data when
		// the menu first appears.
		getMyAccount();
		
		login_or_register.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				// Both the request code and the result stay with the host activity.
				getActivity().startActivityForResult(intent, LOGIN_MYACCOUNT);
			}
		});
		
		myEzhe_item.setMenu_title(getString(R.string.MY_EZHE));
		myEzhe_item.setIcon(getResources().getDrawable(R.drawable.admin));
		myEzhe_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Storing any non-empty value hides the dot on later creations (see the check
				// below). The main-screen dot is cleared before the login check, so it goes away
				// even if the user then has to log in.
				PreferenceSetting.saveStringData("point_visible","false");
				myEzhe_item.setPointVisible(false);
				((MainActivity)getActivity()).setMainPoint(false);
				if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
					getMyEzhe();
				}else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivityForResult(intent, LOGIN_MYEZHE);
				}
				
			}
		});
		// Any non-empty stored value, including "false", hides the dot. Only a missing or empty
		// key shows it, so the dot appears until the row has been tapped once.
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("point_visible"))) {
			myEzhe_item.setPointVisible(false);
		}else {
			myEzhe_item.setPointVisible(true);
		}
		
		myOrder_item.setMenu_title(getString(R.string.MY_ORDER));
		myOrder_item.setIcon(getResources().getDrawable(R.drawable.my_order));
		myOrder_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
					getMyOrder();
				}else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivityForResult(intent, LOGIN_MYORDER);
				}
			}
		});
		
		myCollect_item.setMenu_title(getString(R.string.MY_COLLECT));
		myCollect_item.setIcon(getResources().getDrawable(R.drawable.my_collect));
		myCollect_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
					getMyCollet();
				}else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivityForResult(intent, LOGIN_MYCOLLECT);
				}
				
			}
		});
		
		myMessage_item.setMenu_title(getString(R.string.MY_MESSAGE));
		myMessage_item.setIcon(getResources().getDrawable(R.drawable.my_message));
		myMessage_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
					getMyMessage();
				}else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivityForResult(intent, LOGIN_MYMESSAGE);
				}
			}
		});
		
		// Both start from the saved value, so confirming without changing anything triggers no
		// reload.
		select_country = PreferenceSetting.getStringData("country");
		old_select_country = select_country;
		country_item.setMenu_title(getString(R.string.HAITAO_COUNTRY));
		country_item.setDetail(getCountryName());
		// The row is fully configured and clickable but starts hidden.
		country_item.setVisibility(View.GONE);
		country_item.setIcon(getResources().getDrawable(R.drawable.haitaoguojia));
		country_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectCountryDialog();
			}
		});
		
		more_item.setMenu_title(getString(R.string.more));
		more_item.setIcon(getResources().getDrawable(R.drawable.more));
		more_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MoreActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The flag also goes into the static field so onResume can restore the dot after the view is
	 * rebuilt.
	 */
	public void setMyMessagePoint(boolean visible){
		hasNotReadMessage = visible;
		myMessage_item.setPointVisible(visible);
	}
	
	/**
	 * 根据关键词获取国家名称
	 */
	public String getCountryName() {
		String countryName = "";
		// Worked example: "1" gives the USA string, "2" gives the Japan string, and "" or any
		// other value gives the all-countries string.
		if ("1".equals(select_country)) {
			countryName = getString(R.string.USA);
		}else if ("2".equals(select_country)) {
			countryName = getString(R.string.Japen);
		}else {
			countryName = getString(R.string.ALL_COUNTRY);
		}
		return countryName;
	}

	/**
	 * Gives exactly one option main_color and the other two deep_grey. The three TextViews are
	 * assigned only in selectCountryDialog, so this must run after that method has inflated the
	 * dialog.
	 */
	public void setSelect_country_TextColor() {
		if ("1".equals(select_country)) {
			all_country.setTextColor(getResources().getColor(R.color.deep_grey));
			Japen.setTextColor(getResources().getColor(R.color.deep_grey));
			USA.setTextColor(getResources().getColor(R.color.main_color));
		}else if ("2".equals(select_country)) {
			all_country.setTextColor(getResources().getColor(R.color.deep_grey));
			Japen.setTextColor(getResources().getColor(R.color.main_color));
			USA.setTextColor(getResources().getColor(R.color.deep_grey));
		}else {
			all_country.setTextColor(getResources().getColor(R.color.main_color));
			Japen.setTextColor(getResources().getColor(R.color.deep_grey));
			USA.setTextColor(getResources().getColor(R.color.deep_grey));
		}
	}
	
	public void selectCountryDialog() {
		// Each call inflates a new view and a new Dialog and replaces the cached option views and
		// dialog field. Option taps only change select_country; nothing is saved until "sure".
		View select_country_view = LayoutInflater.from(getActivity()).inflate(R.layout.select_country, null);
		ImageView close = (ImageView) select_country_view.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (select_country_dialog != null) {
					select_country_dialog.dismiss();
				}
			}
		});
		all_country = (TextView) select_country_view.findViewById(R.id.all_country);
		all_country.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty string stands for all countries, matching the else branches in
				// getCountryName and the colour method.
				select_country = "";
				setSelect_country_TextColor();
			}
		});
		Japen = (TextView) select_country_view.findViewById(R.id.Japen);
		Japen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				select_country = "2";
				setSelect_country_TextColor();
			}
		});
		USA = (TextView) select_country_view.findViewById(R.id.USA);
		USA.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				select_country = "1";
				setSelect_country_TextColor();
			}
		});
		Button sure = (Button) select_country_view.findViewById(R.id.sure);
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (select_country_dialog != null) {
					select_country_dialog.dismiss();
				}
				// Example: the saved value is "1" and the user taps Japan, then sure. "2" differs
				// from "1", so the choice is saved and the products reload. If the user taps
				// Japan, then USA, then sure, the values are equal again and nothing happens.
				if (!select_country.equals(old_select_country)) {
				PreferenceSetting.saveStringData("country", select_country);
				country_item.setDetail(getCountryName());
				// Flag read by MainActivity; it is raised before the delayed reload so it is set
				// by the time getProduct's Runnable runs.
				MainActivity.changeCategory = true;
				// Updated at once, so pressing sure again with the same choice does not reload a
				// second time.
				old_select_country = select_country;
				((MainActivity)getActivity()).clearProducts();
				((MainActivity)getActivity()).showLeft();
				getProduct();
				}
			}
		});
		
		// Colours are applied before show so the current pick is highlighted as soon as the dialog
		// opens.
		setSelect_country_TextColor();
		
		select_country_dialog = new Dialog(getActivity(), R.style.MyDialog);
		select_country_dialog.setContentView(select_country_view);
		select_country_dialog.show();
	
	}
	
	public void getProduct() {
		// The Handler binds to the calling thread's looper (the UI thread when called from the
		// click). The fetch runs 500 ms later, after clearProducts and showLeft, and reads
		// MainActivity.categoryId when it runs, not when it is posted.
		Handler mHanlder = new Handler();
		mHanlder.postDelayed(new Runnable() {
			@Override
			public void run() {
				((MainActivity) getActivity()).getProductsTask(true, null,
						null, false, MainActivity.categoryId);
			}
		}, 500);
	}
	
	public void getMyAccount() {
		
		// Avatar source, in order of preference: the bitmap held in BaseActivity, then the URL
		// saved under "photo", then the bundled default drawable.
		if (getActivity()!=null&&BaseActivity.head_bitmap!=null) {
			user_head.setImageBitmap(BaseActivity.head_bitmap);
		}else {
			String head_url = PreferenceSetting.getStringData("photo");
			if (StringUtils.isNotNullOrEmpty(head_url)){
				Utils.setWebImageUser(getActivity(), user_head, head_url);
			}else {
				user_head.setImageBitmap(ImageTools.drawableToBitmap(getResources().getDrawable(R.drawable.user_head)));
			}
		}
		String nickname = PreferenceSetting.getStringData("nike_name");
		
		// The header chooses its logged-in layout from the saved nickname, not from access_token.
		if (StringUtils.isNotNullOrEmpty(nickname)){
			user_name.setText(nickname);
			login_or_register.setVisibility(View.GONE);
			user_name.setVisibility(View.VISIBLE);
			amount.setVisibility(View.VISIBLE);
			initAmount();
		}else{
			login_or_register.setVisibility(View.VISIBLE);
			user_name.setVisibility(View.GONE);
			amount.setVisibility(View.GONE);
		}
	
	}
	
	public void initAmount() {
		String amount_tmp = PreferenceSetting.getStringData("user_amount");
		StringBuffer sb_amount = new StringBuffer();
		if (StringUtils.isNotNullOrEmpty(amount_tmp)) {
			// The stored string is put into the R.string.Amount format as is; a missing or empty
			// value shows "0".
			sb_amount.append(String.format(getString(R.string.Amount), amount_tmp));
		}else {
			sb_amount.append(String.format(getString(R.string.Amount), "0"));
		}
		amount.setText(sb_amount.toString());
	}
	
	public void getMyEzhe() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyEzheActivity.class);
		startActivity(intent);
	}
	
	public void getMyOrder() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyOrderActivity.class);
		startActivity(intent);
	}
	
	public void getMyCollet() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyCollectActivity.class);
		startActivity(intent);
	}
	
	public void getMyMessage() {
		Intent intent = new Intent();
		// Passes the unread flag to the message screen along with the launch.
		intent.putExtra("hasNotReadMessage", hasNotReadMessage);
		intent.setClass(getActivity(), MyMessageActivity.class);
		startActivity(intent);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on resume picks up changes made elsewhere, such as a login done in
		// LoginActivity, and restores the message dot from the static flag.
		getMyAccount();
		setMyMessagePoint(hasNotReadMessage);
	}
	
	
}
