/*
 * Checks the help centre and contact-us screens. Help rows are matched by index to two parallel
 * string arrays, so row i must carry the name and page at position i. Contact rows are checked
 * through the intents they start.
 */
package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.LinearLayout;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.ui.ContactUsActivity;
import com.mivivel.android.ui.HelpCenterActivity;
import com.mivivel.android.ui.WebViewActivity;

/** The help centre's rows open their pages; the contact rows show the shop's contacts and open weibo and mail. */
public class HelpContactTest extends AppTest {

	@Test
	public void helpRowsOpenTheirPages() throws Exception {
		HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		String[] names = activity.getResources().getStringArray(R.array.helpCenterName);
		String[] pages = activity.getResources().getStringArray(R.array.helpCenterValue);
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.fatherLayout);
		// There is one row per name; a count mismatch would make the index pairing below
		// meaningless.
		assertEquals(names.length, rows.getChildCount());
		for (int i = 0; i < names.length; i++) {
			rows.getChildAt(i).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop pass sees only
			// the intent from its own click.
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			// The page URL is a fixed mobile-site base followed by the array entry at the same
			// index.
			assertEquals("https://m.shop.example/" + pages[i], page.getStringExtra("url"));
			assertEquals(names[i], page.getStringExtra("title"));
		}
	}

	@Test
	public void contactRowsOpenWeiboAndMail() throws Exception {
		ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		assertEquals(activity.getString(R.string.HOT_LINE_PHONE), MyEzheTest.content(activity, R.id.hot_telephone));
		activity.findViewById(R.id.weibo).performClick();
		Intent weibo = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertEquals("http://weibo.com/storeofficial", weibo.getDataString());
		activity.findViewById(R.id.email).performClick();
		// Mail goes through a chooser, so the actual send intent is wrapped in its EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The service address string is expected as the first recipient.
		assertEquals(activity.getString(R.string.service_email_content), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
