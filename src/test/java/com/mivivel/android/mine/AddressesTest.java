/*
 * Drives the delivery-address screens under Robolectric against the test server: addresses are
 * seeded with a direct POST, and the list activity is built and polled until its row container
 * holds the expected count. AddressInfoActivity is built from the intent the list recorded as
 * started, then waited on until its region wheels are filled. Robolectric passes no results
 * between activities, so a saved address is handed back to the list through receiveResult. Each
 * test ends by reading the server's stored copy with getList, which checks the ids and fields the
 * app actually sent, not just what the screen shows.
 */
package com.mivivel.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Address;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.AddressInfoActivity;
import com.mivivel.android.ui.ReceiveAddressActivity;
import com.mivivel.android.ui.widget.AddressItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.selectcity.ProvinceWheelAdapter;
import com.mivivel.android.ui.widget.selectcity.WheelView;

/** Delivery addresses: the list, choosing one, adding one with the region wheels, editing and deleting. */
public class AddressesTest extends MineTest {

	/** Adds an address as another client would; the answer is its id. */
	private static String addAddress(String consignee, String province, String city, String county) throws Exception {
		// Posts the form straight to the server, outside the app: the token, the consignee and the
		// street are URL-encoded, while the region ids and the phone go in raw and email is sent
		// empty.
		JSONObject o = http("POST", "http://api.shop.example/api/user/deliveryAddress", "accessToken=" + encode(token())
				+ "&consignee=" + encode(consignee) + "&phone=13900001111&email=&provinceId=" + province + "&cityId=" + city
				+ "&countyId=" + county + "&address=" + encode("8 Park Road"));
		// The new id sits in data.data of the response, the same envelope that MineTest.get
		// unwraps.
		return o.getJSONObject("data").getString("data");
	}

	/**
	 * setup runs create, start and resume; the rows arrive from the server later, so the method
	 * polls the address container until it holds exactly the given number of children.
	 */
	private static ReceiveAddressActivity openList(final int rows) throws Exception {
		final ReceiveAddressActivity list = Robolectric.buildActivity(ReceiveAddressActivity.class).setup().get();
		waitUntil(() -> ((LinearLayout) list.findViewById(R.id.address_layout)).getChildCount() == rows);
		return list;
	}

	/**
	 * Row i is cast to AddressItem, so the container must hold nothing but AddressItem children or
	 * the cast throws.
	 */
	private static AddressItem row(Activity list, int i) {
		return (AddressItem) ((LinearLayout) list.findViewById(R.id.address_layout)).getChildAt(i);
	}

	/** Opens the address screen the list started, once its region wheels are filled. */
	private static AddressInfoActivity openInfo(Intent intent) throws Exception {
		// The region adapters are filled after setup returns, so the private countyAdapter field
		// is read by reflection and its being set is taken as the sign that the wheels have their
		// data.
		final AddressInfoActivity info = Robolectric.buildActivity(AddressInfoActivity.class, intent).setup().get();
		final Field wheels = AddressInfoActivity.class.getDeclaredField("countyAdapter");
		wheels.setAccessible(true);
		waitUntil(() -> wheels.get(info) != null);
		// the screen focuses its form in onCreate (Robolectric keeps the current focus by itself)
		shadowOf(info).setCurrentFocus(info.findViewById(R.id.layout));
		return info;
	}

	/**
	 * Text is set directly, with no key events; the views' text listeners still see the change.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The toast record is cleared first, so the wait ends on the toast this save raises rather
	 * than on an older one; its text is returned.
	 */
	private static String saveAndToast(AddressInfoActivity info) throws Exception {
		ShadowToast.reset();
		info.findViewById(R.id.save).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Starts from an empty list, opens the add screen from the intent the add button started,
	 * confirms the picker untouched, fills the form, saves, then passes the result back to the
	 * list.
	 */
	@Test
	public void addressAddedWithTheRegionWheelsShowsSelectedInTheList() throws Exception {
		signInNewUser();
		ReceiveAddressActivity list = openList(0);
		list.findViewById(R.id.add_address_layout).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		AddressInfoActivity info = openInfo(add);

		// Tapping the region field shows the bottom picker panel; confirming without turning takes
		// the entries the wheels start on.
		info.findViewById(R.id.select_city).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.bottom_layout).getVisibility());
		info.findViewById(R.id.sure).performClick();
		// The region text is the province, city and county names run together with no separator.
		assertEquals("BeijingBeijingDongcheng", ((TextView) info.findViewById(R.id.province_city)).getText().toString());
		type(info, R.id.street_address_edit, "1 Main Street");
		type(info, R.id.name_edit, "Han Meimei");
		type(info, R.id.phone_edit, "13900002222");
		assertEquals(info.getString(R.string.add_address_success), saveAndToast(info));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// The saved address comes back serialized under "address", with a detail address of the
		// region text followed by the street.
		Address added = (Address) shadowOf(info).getResultIntent().getSerializableExtra("address");
		assertEquals("BeijingBeijingDongcheng1 Main Street", added.getDetailAddress());

		// The server's copy shows the ids the app sent and that an empty email is stored as an
		// empty string.
		JSONObject saved = getList("api/user/deliveryAddresses").getJSONObject(0);
		assertEquals(added.getId(), saved.getString("id"));
		assertEquals("110101", saved.getString("countyId"));
		assertEquals("", saved.getString("email"));

		// The list is handed the info screen's result by hand; it then reloads, and its one row
		// carries the selection mark.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		waitUntil(() -> ((LinearLayout) list.findViewById(R.id.address_layout)).getChildCount() == 1);
		assertTrue(row(list, 0).getSelect_iconVisible());
	}

	/**
	 * Two addresses are seeded, and the stored choice points at an id that is neither of them.
	 */
	@Test
	public void choosingAnAddressStoresAndReturnsIt() throws Exception {
		signInNewUser();
		addAddress("Li Lei", "310000", "310100", "310104");
		String second = addAddress("Han Meimei", "440000", "440100", "440106");
		// the address chosen last time has gone (deleted elsewhere): the first row stands in, with its mark
		PreferenceSetting.saveStringData(PreferenceSetting.getAddressIdString(), "999");
		ReceiveAddressActivity list = openList(2);
		assertTrue(row(list, 0).getSelect_iconVisible());
		assertEquals(false, row(list, 1).getSelect_iconVisible());

		// In choosing mode, tapping a row finishes the list with that address as the result and
		// stores its id as the new choice.
		row(list, 1).performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(second, ((Address) shadowOf(list).getResultIntent().getSerializableExtra("address")).getId());
		assertEquals(second, PreferenceSetting.getStringData(PreferenceSetting.getAddressIdString()));
	}

	/**
	 * Edits the chosen address's name and email, checks the server copy, then deletes the address
	 * from a fresh edit screen.
	 */
	@Test
	public void addressEditedThenDeleted() throws Exception {
		signInNewUser();
		String id = addAddress("Li Lei", "310000", "310100", "310104");
		PreferenceSetting.saveStringData(PreferenceSetting.getAddressIdString(), id);
		ReceiveAddressActivity list = openList(1);
		// The row's detail icon, not the row itself, opens the edit screen.
		row(list, 0).detail_icon.performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertTrue(edit.getBooleanExtra("isSelect", false));

		AddressInfoActivity info = openInfo(edit);
		assertEquals("Li Lei", ((TextView) info.findViewById(R.id.name_edit)).getText().toString());
		type(info, R.id.name_edit, "Li Lei Jr");
		type(info, R.id.email_optional_edit, "li@example.com");
		assertEquals(info.getString(R.string.update_address_success), saveAndToast(info));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		JSONObject saved = getList("api/user/deliveryAddresses").getJSONObject(0);
		assertEquals("Li Lei Jr", saved.getString("consignee"));
		assertEquals("li@example.com", saved.getString("email"));
		// The region was not touched, so the county id sent is the seeded one.
		assertEquals("310104", saved.getString("countyId"));

		// A second info screen is built from the same edit intent; the title bar's right button
		// deletes the address.
		info = openInfo(edit);
		ShadowToast.reset();
		((TitleView) info.findViewById(R.id.title_view)).right_layout.performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(info.getString(R.string.delete_address_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, getList("api/user/deliveryAddresses").length());
		// Deleting the chosen address clears the stored choice to an empty string.
		assertEquals("", PreferenceSetting.getStringData(PreferenceSetting.getAddressIdString()));
		// the list, the change and the delete (the token in their query) go over https
		assertTrue(requests("GET api.shop.example/api/user/deliveryAddresses?accessToken=" + token()).get(0).startsWith("https "));
		assertTrue(requests("PUT api.shopapp.example/api/user/deliveryAddress/" + id).get(0).startsWith("https "));
		assertTrue(requests("DELETE api.shopapp.example/api/user/deliveryAddress/" + id).get(0).startsWith("https "));
	}

	/**
	 * When the picker opens on an existing address, the wheels turn to its saved region, and
	 * confirming without a change keeps the three region ids.
	 */
	@Test
	public void editingKeepsTheRegionWhenThePickerIsConfirmedUntouched() throws Exception {
		signInNewUser();
		addAddress("Li Lei", "440000", "440300", "440305");
		ReceiveAddressActivity list = openList(1);
		row(list, 0).detail_icon.performClick();
		final AddressInfoActivity info = openInfo(shadowOf(list).getNextStartedActivity());

		info.findViewById(R.id.select_city).performClick();
		// the wheels turn to the address's own region
		waitUntil(() -> ((WheelView) info.findViewById(R.id.province)).getCurrentItem() == 2
				&& ((WheelView) info.findViewById(R.id.city)).getCurrentItem() == 1
				&& ((WheelView) info.findViewById(R.id.county)).getCurrentItem() == 1);
		// Confirming with the wheels untouched takes the address's own region.
		info.findViewById(R.id.sure).performClick();
		assertEquals("GuangdongShenzhenNanshan", ((TextView) info.findViewById(R.id.province_city)).getText().toString());
		type(info, R.id.phone_edit, "13900003333");
		assertEquals(info.getString(R.string.update_address_success), saveAndToast(info));

		// Only the phone changed; all three region ids must match the seeded ones.
		JSONObject saved = getList("api/user/deliveryAddresses").getJSONObject(0);
		assertEquals("13900003333", saved.getString("phone"));
		assertEquals("440000", saved.getString("provinceId"));
		assertEquals("440300", saved.getString("cityId"));
		assertEquals("440305", saved.getString("countyId"));
	}

	/**
	 * The picker is used before the region lists have loaded: the panel must close and the
	 * address's own region text must stay.
	 */
	@Test
	public void regionPickerUsedBeforeTheRegionsArriveKeepsTheRegion() throws Exception {
		signInNewUser();
		addAddress("Li Lei", "440000", "440300", "440305");
		ReceiveAddressActivity list = openList(1);
		row(list, 0).detail_icon.performClick();
		// the picker is opened and confirmed at once, before the screen has its region lists
		final AddressInfoActivity info = Robolectric.buildActivity(AddressInfoActivity.class,
				shadowOf(list).getNextStartedActivity()).create().get();
		// create() alone stops before start and resume, so the focus that openInfo sets is set
		// here by hand too.
		shadowOf(info).setCurrentFocus(info.findViewById(R.id.layout));
		info.findViewById(R.id.select_city).performClick();
		info.findViewById(R.id.sure).performClick();
		// With no region lists the panel still closes, and the region text is left as the address
		// had it.
		assertEquals(View.GONE, info.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals("GuangdongShenzhenNanshan", ((TextView) info.findViewById(R.id.province_city)).getText().toString());

		// Once the lists arrive, the text must still be the original region and not the wheels'
		// first entries.
		final Field wheels = AddressInfoActivity.class.getDeclaredField("countyAdapter");
		wheels.setAccessible(true);
		waitUntil(() -> wheels.get(info) != null);
		assertEquals("GuangdongShenzhenNanshan", ((TextView) info.findViewById(R.id.province_city)).getText().toString());
	}

	/** Drags a wheel by whole items (toward the later ones when positive) and lets go, as a finger does. */
	private static void turn(WheelView wheel, int items) {
		// The drag length is items times 40 dp in pixels, and it ends above the start for a
		// positive count; for 2 items at density 1, the finger goes from y 500 to 420.
		int y = 500 - items * (int) (40 * wheel.getResources().getDisplayMetrics().density);
		// All four events share one down time; the second move repeats the first point later, so
		// the finger rests before it lifts.
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, y, 0));
		// No frames are drawn here, so computeScroll is called by hand to advance whatever scroll
		// remains after the release.
		for (int i = 0; i < 3; i++) {
			wheel.computeScroll();
		}
	}

	/** The first name on a region wheel, as the screen's adapter for it has it. */
	private static String first(AddressInfoActivity info, String adapter) throws Exception {
		// The adapter field is private, so it is read by name through reflection; its item 0 is
		// the first name on that wheel.
		Field field = AddressInfoActivity.class.getDeclaredField(adapter);
		field.setAccessible(true);
		return ((ProvinceWheelAdapter) field.get(info)).getItemText(0);
	}

	/**
	 * An empty intent opens the add screen; turning the province must refill the city and county
	 * wheels, and the confirmed region must be the one shown.
	 */
	@Test
	public void regionConfirmedAfterTurningTheWheelsIsTheShownOne() throws Exception {
		signInNewUser();
		final AddressInfoActivity info = openInfo(new Intent());
		info.findViewById(R.id.select_city).performClick();
		WheelView province = (WheelView) info.findViewById(R.id.province);
		// Turning the province replaces the city and county adapters, so the wait checks the new
		// first entries on both.
		turn(province, 2);
		waitUntil(() -> "Guangzhou".equals(first(info, "cityAdapter")) && "Yuexiu".equals(first(info, "countyAdapter")));
		turn((WheelView) info.findViewById(R.id.city), 1);
		waitUntil(() -> "Futian".equals(first(info, "countyAdapter")));
		// another province: its first city and county show, and they are what is taken
		turn(province, -1);
		waitUntil(() -> "Shanghai".equals(first(info, "cityAdapter")) && "Huangpu".equals(first(info, "countyAdapter")));
		info.findViewById(R.id.sure).performClick();
		assertEquals("ShanghaiShanghaiHuangpu", ((TextView) info.findViewById(R.id.province_city)).getText().toString());
	}

	/**
	 * Each save with one field empty raises that field's prompt as a toast, and nothing reaches
	 * the server.
	 */
	@Test
	public void addressWithAFieldMissingIsNotSaved() throws Exception {
		signInNewUser();
		AddressInfoActivity info = openInfo(new Intent());

		type(info, R.id.name_edit, "Han Meimei");
		type(info, R.id.phone_edit, "13900002222");
		info.findViewById(R.id.select_city).performClick();
		info.findViewById(R.id.sure).performClick();
		// The street is still empty here, so its prompt is the one shown.
		assertEquals(info.getString(R.string.please_input_receive_address), saveAndToast(info));

		type(info, R.id.street_address_edit, "1 Main Street");
		type(info, R.id.name_edit, "");
		// With the street filled and the name cleared, the name prompt is shown.
		assertEquals(info.getString(R.string.please_input_name), saveAndToast(info));

		type(info, R.id.name_edit, "Han Meimei");
		type(info, R.id.phone_edit, "");
		// With the name restored and the phone cleared, the phone prompt is shown.
		assertEquals(info.getString(R.string.please_input_receive_phone), saveAndToast(info));

		// A refused save leaves the screen open, and the server holds no address.
		assertEquals(false, info.isFinishing());
		JSONArray saved = getList("api/user/deliveryAddresses");
		assertEquals(0, saved.length());
	}
}
