/*
 * Drives MyCouponActivity and CouponDetailActivity against the test server. Tests find a coupon by
 * its exact shown text and climb from that text to its CouponItemView row. The redeem helper opens
 * the code entry, focuses and fills the field, and taps exchange. Tests switch between the unused,
 * used and expired tabs, waiting for text to appear or settling a fixed time where a text must
 * stay absent. A new user starts with no coupons, while signInTester's account already has coupons
 * in each state.
 */
package com.mivivel.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Coupon;
import com.mivivel.android.ui.CouponDetailActivity;
import com.mivivel.android.ui.MyCouponActivity;
import com.mivivel.android.ui.widget.CouponItemView;

/** My coupons: the three pages, redeeming a code, and a coupon's detail. */
public class CouponsTest extends MineTest {

	/**
	 * The code entry must be opened before the field exists to be focused and filled, and exchange
	 * sends whatever the field holds.
	 */
	private static void redeem(MyCouponActivity activity, String code) {
		activity.findViewById(R.id.inputCouponCodeBtn).performClick();
		EditText edit = (EditText) activity.findViewById(R.id.code_edit);
		// the field typed in has the focus (Robolectric keeps the current focus by itself)
		shadowOf(activity).setCurrentFocus(edit);
		edit.setText(code);
		activity.findViewById(R.id.exchange).performClick();
	}

	/**
	 * A new user sees the empty-state text first, then the coupon redeemed by code, which opens
	 * its detail.
	 */
	@Test
	public void redeemedCodeShowsAmongUnusedAndOpensItsDetail() throws Exception {
		signInNewUser();
		final MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		waitUntil(() -> findText(activity.getWindow().getDecorView(), "You have no unused coupons") != null);

		redeem(activity, "welcome10");
		waitUntil(() -> findText(activity.getWindow().getDecorView(), "New member 10 yuan") != null);
		// A successful redeem clears the code field.
		assertEquals("", ((EditText) activity.findViewById(R.id.code_edit)).getText().toString());

		// rowOf climbs from the matched text to the coupon row that holds it, which is the view
		// that takes the tap.
		rowOf(findText(activity.getWindow().getDecorView(), "New member 10 yuan"), CouponItemView.class).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), next.getComponent().getClassName());
		// The coupon travels to the detail screen serialized under "coupon", with status "1".
		assertEquals("1", ((Coupon) next.getSerializableExtra("coupon")).getStatus());
		final CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, next).setup().get();
		// The detail text is loaded after setup, so the test waits for it to be filled before
		// comparing it.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.info)).getText().length() > 0);
		assertEquals("10 yuan off any order. One per account.", ((TextView) detail.findViewById(R.id.info)).getText().toString());
	}

	/**
	 * Uses the tester's account, which has unused, used and expired coupons.
	 */
	@Test
	public void usedAndExpiredPagesShowTheirCoupons() throws Exception {
		signInTester();
		final MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		final View root = activity.getWindow().getDecorView();
		waitUntil(() -> findText(root, "New member 10 yuan") != null);

		activity.findViewById(R.id.has_use).performClick();
		waitUntil(() -> findText(root, "20 yuan off 199") != null);
		// The code entry button is hidden on the used tab.
		assertEquals(View.GONE, activity.findViewById(R.id.inputCouponCodeBtn).getVisibility());

		activity.findViewById(R.id.expired).performClick();
		waitUntil(() -> findText(root, "5 yuan gift") != null);
		CouponItemView expired = rowOf(findText(root, "5 yuan gift"), CouponItemView.class);
		// A coupon on the expired tab shows its expired mark.
		assertEquals(View.VISIBLE, expired.findViewById(R.id.expired_icon).getVisibility());
		// the expired coupon is not among the unused ones
		activity.findViewById(R.id.un_use).performClick();
		// The absence of a text cannot be waited for, so the test settles a fixed time before
		// asserting it.
		settle(300);
		assertNull(findText(root, "5 yuan gift"));
	}

	/**
	 * Switches to the used tab and straight back, so the used coupons' answer may arrive while the
	 * unused tab is showing; they must not appear on it.
	 */
	@Test
	public void usedCouponsComingBackAfterTheUnusedPageIsShownAgainStayOffIt() throws Exception {
		signInTester();
		final MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		final View root = activity.getWindow().getDecorView();
		waitUntil(() -> findText(root, "New member 10 yuan") != null);
		activity.findViewById(R.id.has_use).performClick();
		activity.findViewById(R.id.un_use).performClick();
		// The wait is long enough for the used tab's request to answer.
		settle(1000);
		assertNull(findText(root, "20 yuan off 199"));
		assertNotNull(findText(root, "New member 10 yuan"));
		// the used page shows them when it is chosen
		activity.findViewById(R.id.has_use).performClick();
		waitUntil(() -> findText(root, "20 yuan off 199") != null);
	}

	/**
	 * An empty code raises no toast; an unknown code raises the server's message, keeps the typed
	 * code and adds no coupon.
	 */
	@Test
	public void emptyOrUnknownCodeRedeemsNothing() throws Exception {
		signInNewUser();
		final MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		waitUntil(() -> findText(activity.getWindow().getDecorView(), "You have no unused coupons") != null);

		redeem(activity, "");
		// Nothing is expected to happen, so there is no event to wait for; a fixed settle stands
		// in.
		settle(500);
		assertNull(ShadowToast.getTextOfLatestToast());

		redeem(activity, "NOSUCHCODE");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("This coupon code does not exist", ShadowToast.getTextOfLatestToast());
		assertEquals("NOSUCHCODE", ((EditText) activity.findViewById(R.id.code_edit)).getText().toString());
		// The server holds no coupon for the user, and the empty-state text is still shown.
		assertEquals(0, getList("api/user/coupons/1").length());
		assertNotNull(findText(activity.getWindow().getDecorView(), "You have no unused coupons"));
	}
}
