/*
 * Drives MyMessageActivity and MyMessageDetailActivity against the test server through MineTest's
 * list helpers. The list is read through its adapter items, offset past the headers, to check
 * titles and read status, while the server is checked with get. A redeemed coupon stands as a new
 * message arriving from elsewhere, and a pull brings it in. All-read clears LeftMenuFragment's
 * static unread flag, which other screens share.
 */
package com.mivivel.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.mivivel.android.R;
import com.mivivel.android.bean.MessageInfo;
import com.mivivel.android.ui.LeftMenuFragment;
import com.mivivel.android.ui.MessageSettingActivity;
import com.mivivel.android.ui.MyMessageActivity;
import com.mivivel.android.ui.MyMessageDetailActivity;
import com.mivivel.android.ui.widget.TitleView;

/** My messages: the list with load more and refresh, all read, a message's detail, and push settings. */
public class MessagesTest extends MineTest {

	/**
	 * The adapter's item for own row i, offset past the headers, cast to MessageInfo.
	 */
	private static MessageInfo item(ListView list, int i) {
		return (MessageInfo) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	@Test
	public void listLoadsMoreRefreshesAndMarksAllRead() throws Exception {
		signInNewUser();
		// The flag is static and so outlives a single screen; it is set to a known value before
		// the list loads.
		LeftMenuFragment.hasNotReadMessage = false;
		final MyMessageActivity activity = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.message_list);
		// The first page holds 10 rows, and the all-read button shows once the unread messages are
		// known.
		waitUntil(() -> rows(list) == 10 && activity.findViewById(R.id.all_read_btn).getVisibility() == View.VISIBLE);

		loadMore(list);
		// The second page adds 2, and the last row is the oldest message.
		waitUntil(() -> rows(list) == 12);
		assertEquals("Welcome to Mivivel", item(list, 11).getTitle());

		// a coupon redeemed elsewhere brings a new message, which a pull puts on top
		http("POST", "http://api.shop.example/api/user/coupon/WELCOME10", "accessToken=" + encode(token()));
		// A pull reloads from the top, so the new message lands at row 0 and the count rises to
		// 13.
		pullDown(list);
		waitUntil(() -> rows(list) == 13);
		assertEquals("Coupon received", item(list, 0).getTitle());

		activity.findViewById(R.id.all_read_btn).performClick();
		// All-read clears the static flag and the server's unread state, hides the button and
		// marks each of the 13 items read.
		waitUntil(() -> !LeftMenuFragment.hasNotReadMessage);
		assertEquals(false, get("api/user/hasNotReadMessage"));
		assertEquals(View.GONE, activity.findViewById(R.id.all_read_btn).getVisibility());
		for (int i = 0; i < 13; i++) {
			assertEquals("1", item(list, i).getStatus());
		}

		((TitleView) activity.findViewById(R.id.title_view)).right_icon.performClick();
		assertEquals(MessageSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openedMessageShowsAndIsMarkedRead() throws Exception {
		signInNewUser();
		final MyMessageActivity activity = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.message_list);
		waitUntil(() -> rows(list) == 10);
		// The id is read before the tap, so the server can be checked for this message later.
		final String id = item(list, 1).getId();

		row(list, 1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyMessageDetailActivity.class.getName(), next.getComponent().getClassName());
		// The row is marked read in the list at once, before the server is updated.
		assertEquals("1", item(list, 1).getStatus());
		MyMessageDetailActivity detail = Robolectric.buildActivity(MyMessageDetailActivity.class, next).setup().get();
		assertEquals("Spring sale: up to 30% off", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("The spring sale is on: up to 30% off skincare and baby goods from Japan, while stocks last.",
				((TextView) detail.findViewById(R.id.content)).getText().toString().trim());
		assertFalse(((TextView) detail.findViewById(R.id.time)).getText().toString().isEmpty());
		// The server's copy turns read only after its request completes, so the test waits for it.
		waitUntil(() -> "1".equals(((org.json.JSONObject) get("api/user/message/" + id)).getString("status")));
		// the others are still unread
		assertTrue((Boolean) get("api/user/hasNotReadMessage"));
	}

	@Test
	public void refusedLoadMoreAndRefreshStopTheirSpinners() throws Exception {
		signInNewUser();
		final MyMessageActivity activity = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.message_list);
		waitUntil(() -> rows(list) == 10);
		// Ten rows make a full first page, so a load more is offered and can be refused.
		refusedPagesEndTheirSpinners(list);
	}
}
