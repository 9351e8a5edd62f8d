/*
 * Lets the user create, edit or delete a delivery address made of contact fields plus a province,
 * city and county picked on three cascading wheels. On start it fetches the provinces, then the
 * first province's cities, then the first city's counties, and it builds the wheels only when that
 * last list arrives. After that, a finished scroll on the province or city wheel refetches the
 * lists below it and resets the lower wheels. The chosen region is held in province_item,
 * city_item and county_item: initData seeds them from an address passed in the intent, and the
 * confirm button replaces them from the wheels. Save either posts a new address or sends an
 * update, and a successful add, update or delete returns RESULT_OK and closes the screen.
 */
package com.mivivel.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Address;
import com.mivivel.android.bean.City;
import com.mivivel.android.bean.Result;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.selectcity.OnWheelScrollListener;
import com.mivivel.android.ui.widget.selectcity.ProvinceWheelAdapter;
import com.mivivel.android.ui.widget.selectcity.WheelView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the region row, the picker's confirm and cancel buttons, and save; the
 * title-bar icons use their own anonymous listeners.
 */
public class AddressInfoActivity extends BaseActivity implements OnClickListener {

	private TitleView titleView;
	private RelativeLayout bottom_layout;
	private LinearLayout layout;
	private LinearLayout select_city;
	private TextView province_city, cancle, sure;
	private EditText street_address_edit, name_edit, phone_edit,
			email_optional_edit;
	private Button save;
	private WheelView province, city, county;

	private ProvinceWheelAdapter provinceAdapter;
	private ProvinceWheelAdapter cityAdapter;
	private ProvinceWheelAdapter countyAdapter;

	/**
	 * Wheel positions, set by the scroll listeners and read again from the wheels on confirm.
	 */
	private int provinceCurrentItem = 0;
	private int cityCurrentItem = 0;
	private int countyCurrentItem = 0;

	/**
	 * Latest lists from the server; each successful fetch replaces its field, but an adapter sees
	 * a new list only when it is pushed into it.
	 */
	private List<City> provinces, cities, counties;
	/**
	 * True until the first county list arrives; that response builds the wheels once, and later
	 * responses refresh or reposition them instead.
	 */
	private boolean isCreate = true;
	/**
	 * Taken from the intent; when true, a successful delete also clears the stored address id.
	 */
	private boolean isSelect;
	
	/**
	 * Markers for select; because select starts at 0, it equals PROVINCE until the city wheel is
	 * scrolled.
	 */
	private int PROVINCE = 0;
	private int CITY = 1;
	/**
	 * Records which wheel last finished scrolling, so refreshWheelView knows whether to reset both
	 * lower wheels or only the county wheel.
	 */
	private int select;
	
	/**
	 * One-shot flags: they tell the next city or county response to move its wheel to the saved
	 * selection instead of cascading to the first entry.
	 */
	private boolean setIndexCity;
	private boolean setIndexCounty;
	
	/**
	 * Currently chosen region; save requires all three to be set and sends their ids.
	 */
	private City province_item;
	private City city_item;
	private City county_item;
	
	/**
	 * Non-null means edit mode: the delete action appears and save sends an update instead of an
	 * add.
	 */
	private Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_info_activity);
		// Must be read before initLayout, which checks it to decide whether to add the delete
		// action.
		address = (Address)getIntent().getSerializableExtra("address");
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		initLayout();
		// Starts the asynchronous province, city and county chain; initData does not wait for it,
		// since it only fills the text views and the region items.
		getProvince();
		if(address != null){
			initData();
		}
	}

	private void initLayout() {
		titleView = (TitleView)findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.receive_address_info));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only an existing address can be deleted.
		if(address != null){
			titleView.setRightText(getString(R.string.delete));
			titleView.right_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delete_receive_address();
				}
			});
		}
		// Gives focus to the container so that no EditText takes focus and opens the keyboard when
		// the screen appears.
		layout = (LinearLayout) findViewById(R.id.layout);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.requestFocus();
		select_city = (LinearLayout) findViewById(R.id.select_city);
		select_city.setOnClickListener(this);
		province_city = (TextView) findViewById(R.id.province_city);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		cancle = (TextView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		province = (WheelView) findViewById(R.id.province);
		city = (WheelView) findViewById(R.id.city);
		county = (WheelView) findViewById(R.id.county);
		street_address_edit = (EditText) findViewById(R.id.street_address_edit);
		name_edit = (EditText) findViewById(R.id.name_edit);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		email_optional_edit = (EditText) findViewById(R.id.email_optional_edit);
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
	}
	
	public void initData(){
		// Builds City objects from the address's ids so that opening the picker can find the same
		// entries in the wheels by id; the label joins the three names with no separator.
		province_item = new City();
		province_item.setId(address.getProvinceId());
		province_item.setName(address.getProvince());
		
		city_item = new City();
		city_item.setId(address.getCityId());
		city_item.setName(address.getCity());
		
		county_item = new City();
		county_item.setId(address.getCountyId());
		county_item.setName(address.getCounty());
		province_city
				.setText(address.getProvince()+address.getCity()+address.getCounty());
		province_city.setTextColor(getResources().getColor(
				R.color.black));
		street_address_edit.setText(address.getAddress());
		name_edit.setText(address.getConsignee());
		phone_edit.setText(address.getPhone());
		if(StringUtils.isNotNullOrEmpty(address.getEmail())){
			email_optional_edit.setText(address.getEmail());
		}
	}
	
	/**
	 * Linear search by id; on a match it moves the wheel and raises setIndexCity so that getCity's
	 * response positions the city wheel instead of jumping to the first city. With no match
	 * nothing is fetched and the wheels stay as they are.
	 */
	private void setProvinceCurrentItem(String pid){
		for (int i = 0; i < provinces.size(); i++) {
			City item = provinces.get(i);
			if (item.getId().equals(pid)) {
				province.setCurrentItem(i);
				province.invalidateWheel(true);
				setIndexCity=true;
				getCity(pid);
				break;	
			}
		}
	}
	
	/**
	 * Runs from getCity's response. On the entry matching city_item it pushes the fresh list into
	 * the adapter, moves the wheel and raises setIndexCounty for the county response; for example,
	 * city ids [a, b, c] with city_item b put the wheel at 1. With no match the adapter is left
	 * unchanged.
	 */
	private void setCityCurrentItem(){
		for (int i = 0; i < cities.size(); i++) {
			City item = cities.get(i);
			if (item.getId().equals(city_item.getId())) {
				if (cityAdapter != null) {
					cityAdapter.setCities(cities);
					city.setCurrentItem(i);
					city.invalidateWheel(true);
					setIndexCounty=true;
					getCounty(city_item.getId());
				}
				break;
			}
		}
	}
	
	/**
	 * Last step of the restore chain; it works the same way as the city step but triggers no
	 * further fetch.
	 */
	private void setCountyCurrentItem(){
		for (int i = 0; i < counties.size(); i++) {
			City item = counties.get(i);
			if (item.getId().equals(county_item.getId())) {
				if (countyAdapter != null) {
					countyAdapter.setCities(counties);
					county.setCurrentItem(i);
					county.invalidateWheel(true);
				}
				break;
			}
		}
	}

	/**
	 * Runs once, from the first county response, when all three lists belong to the first province
	 * and its first city, so every wheel starts at 0. The province and city listeners look up the
	 * entry under the wheel and fetch its children; the county listener only records its position.
	 */
	private void initWheelView() {
		provinceAdapter = new ProvinceWheelAdapter(this, provinces);
		province.setViewAdapter(provinceAdapter);
		province.setCurrentItem(0);

		cityAdapter = new ProvinceWheelAdapter(this, cities);
		city.setViewAdapter(cityAdapter);
		city.setCurrentItem(0);

		countyAdapter = new ProvinceWheelAdapter(this, counties);
		county.setViewAdapter(countyAdapter);
		county.setCurrentItem(0);

		province.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				provinceCurrentItem = province.getCurrentItem();
				// Reads from the adapter's list, so the index matches the entries the wheel is
				// actually showing.
				City item = provinceAdapter.getCities().get(
						provinceCurrentItem);
				if (item != null) {
					// Marks the province as the origin so that, after its counties arrive,
					// refreshWheelView resets both lower wheels.
					select = PROVINCE;
					getCity(item.getId());
				}
			}
		});

		city.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				cityCurrentItem = city.getCurrentItem();
				// The adapter list can differ from the cities field while a fetch is still in
				// flight, which is why the adapter is used here.
				City item = cityAdapter.getCities().get(
						cityCurrentItem);
				if (item != null) {
					select = CITY;
					getCounty(item.getId());
				}
			}
		});
		
		county.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				countyCurrentItem = county.getCurrentItem();
			}
		});
	}

	/**
	 * Called once the counties for a new selection arrive. For PROVINCE the cities field holds the
	 * new province's cities and counties holds the counties of its first city, so both lower
	 * wheels return to 0. For CITY only the county wheel changes.
	 */
	private void refreshWheelView() {
		if (select == PROVINCE) {
			cityAdapter.setCities(cities);
			city.setCurrentItem(0);
			city.invalidateWheel(true);
			countyAdapter.setCities(counties);
			county.setCurrentItem(0);
			county.invalidateWheel(true);
		} else if (select == CITY) {
			countyAdapter.setCities(counties);
			county.setCurrentItem(0);
			county.invalidateWheel(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			bottom_layout.setVisibility(View.GONE);
			// The wheels are also moved by setCurrentItem (editing, or a new province or city), which tells no scroll listener.
			provinceCurrentItem = province.getCurrentItem();
			cityCurrentItem = city.getCurrentItem();
			countyCurrentItem = county.getCurrentItem();
			// The three adapters are created together in initWheelView, so checking the province
			// adapter covers the other two.
			if (provinceAdapter != null && provinceAdapter.getCities() != null) {
				if (provinceCurrentItem < provinceAdapter.getCities().size()) {
					province_item = provinceAdapter.getCities().get(
							provinceCurrentItem);
				}

				// Each index is checked against its own list. For example, with the city wheel at
				// 2 and five cities, city_item becomes entry 2; with only two cities it keeps its
				// previous value.
				if (cityCurrentItem < cityAdapter.getCities().size()) {
					city_item = cityAdapter.getCities()
							.get(cityCurrentItem);

				}
				if (countyCurrentItem < countyAdapter.getCities().size()) {
					county_item = countyAdapter.getCities().get(
							countyCurrentItem);

				}
				// The label changes only when all three levels are known.
				if (province_item != null && city_item != null
						&& county_item != null) {
					province_city
							.setText(province_item.getName()
									+ city_item.getName()
									+ county_item.getName());
					province_city.setTextColor(getResources().getColor(
							R.color.black));
				}
			}
			break;
		case R.id.select_city:
			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
			layout.requestFocus();
			// After requestFocus, getCurrentFocus returns the container, whose window token closes
			// any open keyboard.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			// Runs only when the wheels exist and a region was chosen before, by initData or an
			// earlier confirm; the wheels are then repositioned asynchronously while the panel is
			// already showing.
			if (provinceAdapter != null && province_item != null && city_item != null
					&& county_item != null) {
				setProvinceCurrentItem(province_item.getId());
			}
			bottom_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.save:
			// Email is the only optional field.
			if (province_item!=null&&city_item!=null&&county_item!=null&&StringUtils.isNotNullOrEmpty(name_edit.getText().toString())
					&&StringUtils.isNotNullOrEmpty(street_address_edit.getText().toString())
					&&StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())) {
				if(address != null){
					update_receive_address();
				}else{
					add_receive_address();
				}
			} else {
				// Shows one prompt, checking in order: region or street, then name, then phone.
				if(province_item==null||!StringUtils.isNotNullOrEmpty(street_address_edit.getText().toString())){
					Toast.makeText(this, R.string.please_input_receive_address,
							Toast.LENGTH_SHORT).show();
				} else if(!StringUtils.isNotNullOrEmpty(name_edit.getText().toString())){
					Toast.makeText(this, R.string.please_input_name,
							Toast.LENGTH_SHORT).show();
				} else if(!StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())){
					Toast.makeText(this, R.string.please_input_receive_phone,
							Toast.LENGTH_SHORT).show();
				} 
			}
			break;
		case R.id.cancle:
			bottom_layout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Each response is parsed through Result: code "200" means getData is a JSON object whose
	 * "data" field holds the array. A TypeToken is needed because Gson cannot see a generic list's
	 * element type at runtime. resultCode reaches finishToast in onFinish: 1 success, 2 JSON
	 * problem, 3 server message kept in msg, -1 empty body.
	 */
	public void getProvince() {
		String url = "https://api.shopapp.example/api/city";
		RequestParams params = new RequestParams();
		client.get(url, params, new AsyncHttpResponseHandler() {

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
							resultCode = 1;
							JSONObject jsonObject = new JSONObject(result
									.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String jsonString = jsonObject.getString("data");
							Gson gson = new Gson();
							Type _type = new TypeToken<List<City>>() {
							}.getType();
							List<City> list = gson
									.fromJson(jsonString, _type);
							if (list != null) {
								provinces = list;
								// The first province seeds the chain: its cities, then the
								// counties of its first city.
								getCity(provinces.get(0).getId());
							}
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
					} else {
						if (result.getCode().equals("json_error")) {
							resultCode = 2;
						} else {
							msg = result.getMsg();
							resultCode = 3;
						}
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


	public void getCity(String pid) {
		// Cities and counties come from the same endpoint, which returns the children of the given
		// parent id.
		String url = "https://api.shopapp.example/api/city/" + pid;
		RequestParams params = new RequestParams();
		client.get(url, params, new AsyncHttpResponseHandler() {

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
							resultCode = 1;
							JSONObject jsonObject = new JSONObject(result
									.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String jsonString = jsonObject.getString("data");
							Gson gson = new Gson();
							Type _type = new TypeToken<List<City>>() {
							}.getType();
							List<City> list = gson
									.fromJson(jsonString, _type);
							if (list != null) {
								cities = list;
								// During a restore the saved city is located; otherwise the chain
								// continues with the first city's counties.
								if (setIndexCity) {
									setIndexCity = false;
									setCityCurrentItem();
								} else {
									getCounty(cities.get(0).getId());
								}
							}
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
					} else {
						if (result.getCode().equals("json_error")) {
							resultCode = 2;
						} else {
							msg = result.getMsg();
							resultCode = 3;
						}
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

	public void getCounty(String pid) {
		String url = "https://api.shopapp.example/api/city/" + pid;
		RequestParams params = new RequestParams();
		client.get(url, params, new AsyncHttpResponseHandler() {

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
							resultCode = 1;
							JSONObject jsonObject = new JSONObject(result
									.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String jsonString = jsonObject.getString("data");
							Gson gson = new Gson();
							Type _type = new TypeToken<List<City>>() {
							}.getType();
							List<City> list = gson
									.fromJson(jsonString, _type);
							if (list != null) {
								counties = list;
								// isCreate is checked first, so the first county list always
								// builds the wheels before any restore or refresh can run.
								if (isCreate) {
									isCreate = false;
									initWheelView();
								} else if (setIndexCounty) {
									setIndexCounty = false;
									setCountyCurrentItem();
								} else {
									refreshWheelView();
								}

							}
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
					} else {
						if (result.getCode().equals("json_error")) {
							resultCode = 2;
						} else {
							msg = result.getMsg();
							resultCode = 3;
						}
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
	
	/**
	 * Sends the form fields as POST parameters; the region is sent by id only.
	 */
	public void add_receive_address(){
		String url = "https://api.shopapp.example/api/user/deliveryAddress";
		RequestParams requestParams = new RequestParams();
		requestParams.put("consignee", name_edit.getText().toString());
		requestParams.put("email", email_optional_edit.getText().toString());
		requestParams.put("phone", phone_edit.getText().toString());
		requestParams.put("provinceId", province_item.getId());
		requestParams.put("cityId", city_item.getId());
		requestParams.put("countyId", county_item.getId());
		requestParams.put("address",street_address_edit.getText().toString());
		client.post(url, requestParams, new AsyncHttpResponseHandler(){
			
			private int resultCode=-1;
			private String msg="";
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
				LogUtil.d("content : "+content);
				if(!TextUtils.isEmpty(content)){
					Result result = Result.parseResult(content);
					if(result.getCode().equals("200")){
						try {
							resultCode=1;
							JSONObject jsonObject = new JSONObject(result.getData());
							// The "data" string is stored in preferences under the address-id key
							// and becomes the id of the Address returned to the caller.
							String jsonString = jsonObject.getString("data");
							LogUtil.e("data"+jsonString);
							PreferenceSetting.saveStringData(
									PreferenceSetting.getAddressIdString(),
									jsonString);
							Toast.makeText(AddressInfoActivity.this, R.string.add_address_success, Toast.LENGTH_SHORT).show();
							Intent intent=new Intent();
							intent.putExtra("address", initAddressData(jsonString));
		                    setResult(RESULT_OK, intent);
		                    finish();
		                } catch (JSONException e) {
		                    resultCode=2;
							e.printStackTrace();
		                }
					}else{	
						// Code 400002 is passed on as its own resultCode instead of the generic
						// server-message case.
						if(result.getCode().equals("400002")){
							resultCode = 400002;
						}else if(result.getCode().equals("json_error")){
							resultCode=2;
						}else{
							msg=result.getMsg();
							resultCode=3;
						}
					}
				}else{
					resultCode=-1;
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
	
	/**
	 * Fills only the id, consignee, phone and detail address; the detail joins the region label
	 * and the street, for example "XYZ" and "12 Road" give "XYZ12 Road".
	 */
	public Address initAddressData(String id){
		Address address=new Address();
		address.setId(id);
		address.setConsignee(name_edit.getText().toString());
		address.setPhone(phone_edit.getText().toString());
		address.setDetailAddress(province_city.getText().toString()+street_address_edit.getText().toString());
		return address;
	}
	
	public void update_receive_address(){
		try {
			// Every value travels in the query string and the body is empty; the access token
			// comes from preferences.
			String url = "https://api.shopapp.example/api/user/deliveryAddress/" + address.getId()+ "?accessToken="+ PreferenceSetting.getStringData("access_token");
			// Text fields are URL-encoded as UTF-8 (a space becomes "+"), while the region ids are
			// appended as they are.
			url +="&consignee="+URLEncoder.encode(name_edit.getText().toString(), "utf-8");
			url +="&email=" + URLEncoder.encode(email_optional_edit.getText().toString(), "utf-8");
			url +="&phone=" + URLEncoder.encode(phone_edit.getText().toString(), "utf-8");
			url +="&provinceId=" + province_item.getId();
			url +="&cityId=" + city_item.getId();
			url +="&countyId=" + county_item.getId();
			url +="&address="+ URLEncoder.encode(street_address_edit.getText().toString(), "utf-8");
			RequestParams requestParams = new RequestParams();
			client.put(AddressInfoActivity.this, url, requestParams,new AsyncHttpResponseHandler() {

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
							resultCode = 1;
							Toast.makeText(AddressInfoActivity.this, R.string.update_address_success, Toast.LENGTH_SHORT).show();
							// Unlike an add, no address is returned; the caller only gets
							// RESULT_OK.
							Intent intent=new Intent();
		                    setResult(RESULT_OK, intent);
		                    finish();
						} else {
							if(result.getCode().equals("400002")){
								resultCode = 400002;
							}else if(result.getCode().equals("json_error")){
								resultCode=2;
							}else{
								msg=result.getMsg();
								resultCode=3;
							}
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
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void delete_receive_address(){
		// Identifies the address by its id in the path and the user by the access token from
		// preferences.
		String url = "https://api.shopapp.example/api/user/deliveryAddress/" + address.getId()+ "?accessToken="+ PreferenceSetting.getStringData("access_token");
		client.delete(AddressInfoActivity.this,url, new AsyncHttpResponseHandler() {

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
						resultCode = 1;
						// Clears the stored address id, using an empty string, when the screen was
						// opened with isSelect.
						if(isSelect){
							PreferenceSetting.saveStringData(PreferenceSetting.getAddressIdString(),"");
						}
						Toast.makeText(AddressInfoActivity.this, R.string.delete_address_success, Toast.LENGTH_SHORT).show();
						Intent intent=new Intent();
	                    setResult(RESULT_OK, intent);
	                    finish();
					} else {
						if(result.getCode().equals("400002")){
							resultCode = 400002;
						}else if(result.getCode().equals("json_error")){
							resultCode=2;
						}else{
							msg=result.getMsg();
							resultCode=3;
						}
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
}
