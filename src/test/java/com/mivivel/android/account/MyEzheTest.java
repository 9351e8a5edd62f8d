/*
 * Checks the account hub for a signed-in user and the logout flow behind its confirm dialog. It
 * also holds the content helper that the other account tests use to read a row's right-hand text
 * through the row id and its inner content view.
 */
package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.widget.TextView;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.AccountSettingActivity;
import com.mivivel.android.ui.MainActivity;
import com.mivivel.android.ui.MyEzheActivity;
import com.mivivel.android.ui.ReceiveAddressActivity;

/** The account hub: the signed-in user's rows, and logging out after the confirm dialog. */
public class MyEzheTest extends AppTest {

	/** The right-hand text of a MyEzheItem or ContactUsItem row. */
	static String content(android.app.Activity activity, int item) {
		// Throws if the row has no content child, or a cast error if that child is not a TextView.
		return ((TextView) activity.findViewById(item).findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void showsAccountAndLogsOutAfterConfirming() throws Exception {
		signInNewUser();
		// The flag is cleared first, so seeing it true after logout proves that logout set it.
		MainActivity.isLoginChange = false;
		MyEzheActivity activity = Robolectric.buildActivity(MyEzheActivity.class).setup().get();
		// The amount row puts the currency string in front of the stored amount.
		assertEquals(activity.getString(R.string.RMB) + PreferenceSetting.getStringData("user_amount"),
				content(activity, R.id.account_amount));
		assertEquals(PreferenceSetting.getStringData("couponCount"), content(activity, R.id.coupon));
		assertEquals(activity.getString(R.string.unLegal), content(activity, R.id.realname_legal));
		activity.findViewById(R.id.account_safety).performClick();
		assertEquals(AccountSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.my_receive_address).performClick();
		assertEquals(ReceiveAddressActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.islogout), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// Cancel closes the dialog and leaves the token, so nothing is cleared until sure is
		// pressed.
		dialog.findViewById(R.id.cancle).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(PreferenceSetting.getStringData("access_token").length() > 0);

		activity.findViewById(R.id.logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertEquals(activity.getString(R.string.LOGOUT_SUCCESS), ShadowToast.getTextOfLatestToast());
		// After confirming, the token and the registered phone are both empty strings, and the hub
		// closes.
		assertEquals("", PreferenceSetting.getStringData("access_token"));
		assertEquals("", PreferenceSetting.getStringData("register_phone"));
		assertTrue(MainActivity.isLoginChange);
		assertTrue(activity.isFinishing());
	}
}
