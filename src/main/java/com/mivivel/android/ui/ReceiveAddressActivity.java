/*
 * Lets the user pick a delivery address from a list fetched from the server and returns the pick
 * to the calling screen. getReceiveAddress loads the list into addresses, and initAddressLayout
 * rebuilds one row per address, marking the one whose id is stored in preferences, or the first
 * row. Tapping another row stores its id, returns that address and finishes. The detail icon and
 * the add row open AddressInfoActivity, and a RESULT_OK from it triggers a full reload. Going back
 * returns the selected address, or an isEmpty flag when the list is empty.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.mivivel.android.R;
import com.mivivel.android.bean.Address;
import com.mivivel.android.bean.Result;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.AddressItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddressActivity extends BaseActivity {
	private TitleView titleView;
	private LinearLayout address_layout,add_address_layout;
	private List<Address> addresses;
	/**
	 * The row whose mark is shown; after a non-empty list is built it is never null.
	 */
	private AddressItem selected_item;
	/**
	 * Request codes for adding and for editing an address; both lead to a reload on RESULT_OK.
	 */
	private int ADD_ADDRESS=1;
	private int UPDATE_ADDRESS=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_address_activity);
		initLayout();
		getReceiveAddress();
	}
	
	private void initLayout() {
		titleView=(TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.receive_address));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no addresses the caller is told the list is empty instead of getting an
				// address.
				if(addresses==null || addresses.size()==0){
					Intent mIntent=new Intent();
					mIntent.putExtra("isEmpty", true);
					setResult(RESULT_OK, mIntent);
					finish();
				}else{
					// With a list but no selected row, the tap does nothing and the screen stays
					// open.
					if(null!=selected_item){
						Intent mIntent=new Intent();
						mIntent.putExtra("address", selected_item.getAddr());
						setResult(RESULT_OK, mIntent);
						finish();
					}
				}
			}
		});
		
		address_layout=(LinearLayout) findViewById(R.id.address_layout);		
		
		add_address_layout=(LinearLayout) findViewById(R.id.add_address_layout);		
		add_address_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ReceiveAddressActivity.this, AddressInfoActivity.class);
				startActivityForResult(intent, ADD_ADDRESS);
			}
		});
	}
	
	private void initAddressLayout(){
		if(addresses!=null){
			// Clearing first keeps rows from piling up when the list is reloaded after an add or
			// edit.
			address_layout.removeAllViews();
			final String address_id=PreferenceSetting.getStringData(PreferenceSetting.getAddressIdString());
			for (int i = 0; i < addresses.size(); i++) {
				final AddressItem addressItem = new AddressItem(this);
				final Address address=addresses.get(i);
				addressItem.setAddr(address);
				addressItem.setName(address.getConsignee());
				addressItem.setPhone(address.getPhone());
				addressItem.setAddress(address.getDetailAddress());
				if(StringUtils.isNotNullOrEmpty(address_id)){
					// Row 0 is taken as selected first, then replaced by any row whose id matches
					// the stored one; a non-matching row 0 has its mark hidden.
					if(i==0){
						addressItem.setSelect_iconVisible(true);
						selected_item=addressItem;
					}
					// For stored id "7" and rows with ids "3", "7", "9", row 0 is marked and then
					// hidden, and row 1 ends up selected.
					if(address_id.equals(address.getId())){
						addressItem.setSelect_iconVisible(true);
						selected_item=addressItem;
					}
					else {
						addressItem.setSelect_iconVisible(false);
					}
				}else {
					if(i==0){
						addressItem.setSelect_iconVisible(true);
						selected_item=addressItem;
					}else{
						addressItem.setSelect_iconVisible(false);
					}
				}
				
				addressItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the row that is already selected does nothing.
						if(addressItem!=selected_item){
							addressItem.setSelect_iconVisible(true);
							if(null!=selected_item){
								selected_item.setSelect_iconVisible(false);
							}
							selected_item=addressItem;
							
							// The tapped address becomes the stored default, so the next build of
							// this list marks it.
							PreferenceSetting.saveStringData(PreferenceSetting.getAddressIdString(), address.getId());
							Intent mIntent=new Intent();
							mIntent.putExtra("address", address);
							setResult(RESULT_OK, mIntent);
							finish();
						}
					}
				});
				
				addressItem.detail_icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent mIntent=new Intent();
						mIntent.putExtra("address", address);
						// The editor is told whether this row is the selected one.
						mIntent.putExtra("isSelect", addressItem.getSelect_iconVisible());
						mIntent.setClass(ReceiveAddressActivity.this, AddressInfoActivity.class);
						startActivityForResult(mIntent, UPDATE_ADDRESS);
					}
				});
				
				address_layout.addView(addressItem);
			}
			// The stored id may not be in the list: the first row is then the selected one, and it shows its mark.
			if(null!=selected_item){
				selected_item.setSelect_iconVisible(true);
			}
		}
	}
	
	/**
	 * 获取收件人地址信息
	 */
	private void getReceiveAddress() {
		String baseURL = "https://api.shop.example/api/user/deliveryAddresses";
		RequestParams params = new RequestParams();
		// Plain GET with empty params; the request carries no user data.
		client.get(baseURL, params, new AsyncHttpResponseHandler() {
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
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);

					if (result.getCode().equals("200")) {
						try {

							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : "+jsonObject.toString());
							// As in the other screens, the list is a JSON string nested under
							// "data" inside the result's data.
							String jsonString = jsonObject.getString("data");
							
							Gson gson=new Gson();
							// The anonymous TypeToken keeps the generic type, so Gson builds
							// Address objects rather than maps.
							Type lt=new TypeToken<List<Address>>(){}.getType();
							// If the nested value is JSON null, Gson returns null and
							// initAddressLayout builds nothing.
							addresses=gson.fromJson(jsonString, lt);
							
							// The rows are built before resultCode is set, within the same success
							// call.
							initAddressLayout();
							
							resultCode = 1;

						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
					} else if (result.getCode().equals("400002")) {
						resultCode = 400002;
					} else if (result.getCode().equals("json_error")) {
						resultCode = 2;
					} else {
						msg= result.getMsg();
						resultCode = 3;
					}
				} else {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Both request codes lead to a full reload; a non-OK result changes nothing.
			if (requestCode==ADD_ADDRESS) {
				getReceiveAddress();
			}else if (requestCode==UPDATE_ADDRESS) {
				getReceiveAddress();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(addresses==null || addresses.size()==0){
			Intent mIntent=new Intent();
			mIntent.putExtra("isEmpty", true);
			setResult(RESULT_OK, mIntent);
			finish();
		}else{
			Intent mIntent=new Intent();
			// A non-empty list always has a selected row after initAddressLayout, so selected_item
			// is set here.
			mIntent.putExtra("address", selected_item.getAddr());
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}
	
}
