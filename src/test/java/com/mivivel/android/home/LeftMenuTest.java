/*
 * Tests the home screen's left menu: its header before and after sign-in, and items that require
 * login. Items open at once when signed in. Otherwise they open the login screen for a result and
 * continue only when that result is OK. Results are handed back by hand, because Robolectric does
 * not deliver them.
 */
package com.mivivel.android.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.MainActivity;
import com.mivivel.android.ui.MyCollectActivity;
import com.mivivel.android.ui.productorder.MyOrderActivity;
import org.robolectric.shadows.ShadowActivity;

/** The left menu: its header logged out and in, and its items asking for login first. */
public class LeftMenuTest extends HomeTest {

	@Test
	public void headerShowsTheSignedInNameAndBalance() throws Exception {
		String phone = signInNewUser();
		// The header's balance comes from this stored value, so 88.50 shows without asking the
		// server.
		PreferenceSetting.saveStringData("user_amount", "88.50");
		MainActivity main = openHome();
		assertEquals(View.GONE, main.findViewById(R.id.login_or_register).getVisibility());
		// The user name is "u" followed by the phone from its sixth digit on; for example,
		// 13912345678 gives u345678.
		assertEquals("u" + phone.substring(5), ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals("Balance: ¥88.50", ((TextView) main.findViewById(R.id.amount)).getText().toString());
		// signed in, an item opens at once
		main.findViewById(R.id.myOrder_item).performClick();
		assertEquals(MyOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The login screen the menu opened for its result. */
	private static ShadowActivity.IntentForResult loginAsked(MainActivity main) {
		// The start is read from both the for-result queue and the plain queue, so neither keeps
		// this login intent for a later null check.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return login;
	}

	@Test
	public void itemsAskForLoginAndGoOnAfterIt() throws Exception {
		MainActivity main = openHome();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_or_register).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_name).getVisibility());

		main.findViewById(R.id.myCollect_item).performClick();
		ShadowActivity.IntentForResult login = loginAsked(main);
		// given up: nothing opens
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.myCollect_item).performClick();
		login = loginAsked(main);
		// Signing in before the result arrives makes the stored token valid when the menu
		// continues.
		String phone = signInNewUser();
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		assertEquals(MyCollectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// logging in from the header shows who is in
		main.findViewById(R.id.login_or_register).performClick();
		login = loginAsked(main);
		// An OK result from the header's own login refreshes the header to show the user.
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		assertEquals("u" + phone.substring(5), ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.login_or_register).getVisibility());
	}
}
