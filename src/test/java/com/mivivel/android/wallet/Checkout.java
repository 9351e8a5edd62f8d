package com.mivivel.android.wallet;


import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.ConfirmOrderActivity;

/** The shop's side of the wallet tests: an address, the confirm screen of one product, the pay dialogs' views. */
abstract class Checkout extends AppTest {

	static final String API = "http://api.shop.example/api/user/";

	/** data.data of a call of the signed-in user, as text. */
	static String call(String method, String path, String form) throws Exception {
		String auth = "accessToken=" + encode(PreferenceSetting.getStringData("access_token"));
		// Without a form the token goes into the query string; with one it is appended to the
		// body, so an empty form still makes a POST-style body.
		JSONObject reply = form == null ? http(method, API + path + "?" + auth, null) : http(method, API + path, form + "&" + auth);
		// Replies nest the payload twice, as data.data, and it is returned still as text for the
		// caller to parse.
		return reply.getJSONObject("data").getString("data");
	}

	static String balance() throws Exception {
		return new JSONObject(call("GET", "userAmount", null)).getString("amount");
	}

	static String orderStatus(String orderNo) throws Exception {
		return new JSONObject(call("GET", "productOrder/" + orderNo, null)).getString("status");
	}

	/** The confirm screen for one of a product, as the product screen opens it, with an address to send to. */
	static ConfirmOrderActivity buy(String productId, String standardId) throws Exception {
		// An address is posted first because the confirm screen only shows its address block when
		// one exists, which the wait below relies on.
		call("POST", "deliveryAddress", "consignee=Li+Lei&phone=13900000001&provinceId=310000&cityId=310100"
				+ "&countyId=310104&address=1+Tianping+Road");
		Product p = new Gson().fromJson(http("GET", "http://api.shop.example/api/product/" + productId, null)
				.getJSONObject("data").getString("data"), Product.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("cartSize", 1)
				.putExtra("product", p).putExtra("count", 1).putExtra("standard", "").putExtra("standardId", standardId);
		ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
		waitUntil(() -> a.findViewById(R.id.receive_address_info_layout).getVisibility() == View.VISIBLE);
		return a;
	}


	/**
	 * Looks the view up in the open dialog, so a dialog must be showing before the call.
	 */
	static void type(int id, String text) {
		((EditText) dialogView(id)).setText(text);
	}
}
