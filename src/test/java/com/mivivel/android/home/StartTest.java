/*
 * Tests app launch. The splash screen sends a first run to the guide and later runs to the home
 * screen. The guide opens the home screen only from its last page. Deep links pass through the
 * home screen, which routes them on to a product or category screen. The splash helper drives
 * StartActivity and returns the screen it started, which later tests then build or feed to a
 * running home screen.
 */
package com.mivivel.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.CategroyActivity;
import com.mivivel.android.ui.FirstStartPhotoShowActivity;
import com.mivivel.android.ui.MainActivity;
import com.mivivel.android.ui.ProductDetailsActivity;
import com.mivivel.android.ui.StartActivity;

/** Opening the app: the splash's two ways, the first-run guide, and deep links routed to their screens. */
public class StartTest extends HomeTest {

	/** Opens StartActivity with the intent, lets its 2 s animation end (Robolectric's frames may have run it already), and gives the screen it starts. */
	private static Intent splash(Intent intent) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		// Idling past the 2 s animation lets its end start the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// The splash finishes itself as it hands over.
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsTheGuideLaterStartsTheHome() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The first launch of a fresh install goes to the guide.
		assertEquals(FirstStartPhotoShowActivity.class.getName(), splash(launch).getComponent().getClassName());
		// The first launch records that it has happened, so the same launch intent now reaches the
		// home screen.
		assertEquals("false", PreferenceSetting.getStringData("first_start"));
		assertEquals(MainActivity.class.getName(), splash(launch).getComponent().getClassName());
	}

	@Test
	public void guideOpensTheHomeOnATapOfItsLastPage() throws Exception {
		FirstStartPhotoShowActivity guide = Robolectric.buildActivity(FirstStartPhotoShowActivity.class).setup().get();
		View root = guide.findViewById(R.id.RelativeLayout);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
		// The guide has three pages.
		assertEquals(3, pages.getAdapter().getCount());
		// A tap on an earlier page opens nothing, and the bottom layout stays visible.
		root.performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.bottom_layout).getVisibility());

		// Moving to the last page, index 2, hides the bottom layout.
		pages.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, guide.findViewById(R.id.bottom_layout).getVisibility());
		View last = null;
		// The page that has a click listener is the one to tap.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).hasOnClickListeners()) {
				last = pages.getChildAt(i);
			}
		}
		last.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void deepLinksReachTheirScreensThroughTheHome() throws Exception {
		// Skips the guide, so links reach the home screen directly.
		PreferenceSetting.saveStringData("first_start", "false");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ezhe://com.belvinia.ezhe/product?productId=1002"));
		Intent home = splash(link);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The splash passes the link's kind as the type extra.
		assertEquals(MainActivity.PRODUCT_TYPE, home.getIntExtra("type", 0));
		// The controller is kept so that a later link can reach this same home screen as a new
		// intent.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
		MainActivity main = controller.get();
		Intent product = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("1002", product.getStringExtra("productId"));

		// a link while the home is open reaches it as a new intent
		Intent category = splash(new Intent(Intent.ACTION_VIEW, Uri.parse("ezhe://com.belvinia.ezhe/category?categoryId=3&title=Food")));
		// newIntent delivers the category link to the running home screen instead of building a
		// new one.
		controller.newIntent(category);
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(CategroyActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("3", list.getStringExtra("categoryId"));
		assertEquals("Food", list.getStringExtra("title"));

		// a search word with a stray percent sign opens the home
		Intent stray = splash(new Intent(Intent.ACTION_VIEW, Uri.parse("ezhe://com.belvinia.ezhe/product/search?name=100%")));
		assertEquals(MainActivity.class.getName(), stray.getComponent().getClassName());
		assertEquals(0, stray.getIntExtra("type", 0));
	}
}
