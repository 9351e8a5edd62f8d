/*
 * Covers the two picture screens. The gallery pages through pictures, saves one from a long-press
 * dialog and closes on a tap. The viewer opens at the given index, zooms on a double tap and
 * closes on a single tap. Both get the Large image URLs of product 1001 read from the server, and
 * touch builds centred touch events for the viewer's gesture handling. The last test checks that a
 * fling with velocity on one axis only still reports motion.
 */
package com.mivivel.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mivivel.android.R;
import com.mivivel.android.gestureimage.FlingAnimation;
import com.mivivel.android.gestureimage.GestureImageView;
import com.mivivel.android.ui.PhotoShowActivity;
import com.mivivel.android.ui.PhotoViewActivity;
import com.mivivel.android.ui.widget.PhotoViewItem;

/** The two picture screens: the gallery that saves a picture, and the zoomable viewer. */
public class PhotoTest extends CatalogTest {

	private static ArrayList<String> pictures() throws Exception {
		// Reads the Large image list of product 1001 into the URL list the intents carry.
		JSONArray large = new JSONObject(get("http://api.shop.example/api/product/1001")).getJSONObject("images").getJSONArray("Large");
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < large.length(); i++) {
			urls.add(large.getString(i));
		}
		return urls;
	}

	private static void touch(View view, int action, long downTime, long time) {
		// The event sits at the view's centre with no meta state. It is recycled after dispatch
		// because obtain takes it from a shared pool.
		MotionEvent event = MotionEvent.obtain(downTime, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void theGalleryPagesAndSavesThePictureShown() throws Exception {
		ArrayList<String> urls = pictures();
		// Index 1 opens on the second picture, and one indicator per picture is expected in the
		// bottom layout.
		Intent intent = new Intent().putStringArrayListExtra("viewListURL", urls).putExtra("index", 1);
		PhotoShowActivity activity = Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(urls.size(), pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(urls.size(), ((LinearLayout) activity.findViewById(R.id.bottom_layout)).getChildCount());
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());

		View picture = pager.getChildAt(0);
		assertTrue(picture.performLongClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.save_photo).performClick();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		picture.performClick();
		assertTrue("a tap closes the gallery", activity.isFinishing());
	}

	@Test
	public void theViewerZoomsOnADoubleTapAndClosesOnATap() throws Exception {
		ArrayList<String> urls = pictures();
		// putExtra takes the ArrayList here as a Serializable extra.
		Intent intent = new Intent().putExtra("viewListURL", urls).putExtra("index", 2);
		PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.cloudPhotoView);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(urls.size(), ((LinearLayout) activity.findViewById(R.id.photo_index)).getChildCount());
		// Gives the image time to load and be laid out before its scale is read.
		settle(500);

		PhotoViewItem item = (PhotoViewItem) pager.getChildAt(0);
		// Each item stacks two image views and shows one of them; the visible one is the view
		// under test.
		GestureImageView picture = (GestureImageView) (item.getBottomImage().getVisibility() == View.VISIBLE
				? item.getBottomImage() : item.getTopImage());
		assertTrue(picture.getWidth() > 0 && picture.getDrawable() != null);
		float fitted = picture.getScale();
		// Two taps 150 ms apart, each 50 ms long, share one time base, so the gesture detector
		// sees them as a pair within its double-tap window.
		long t = SystemClock.uptimeMillis();
		touch(picture, MotionEvent.ACTION_DOWN, t, t);
		touch(picture, MotionEvent.ACTION_UP, t, t + 50);
		touch(picture, MotionEvent.ACTION_DOWN, t + 150, t + 150);
		touch(picture, MotionEvent.ACTION_UP, t + 150, t + 200);
		// Advancing the main looper by 600 ms lets the zoom animation run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The scale must pass 1.5 times the fitted scale; for example, a fitted 1.0 must end above
		// 1.5.
		assertTrue("zoomed in: " + picture.getScale() + " > " + fitted, picture.getScale() > fitted * 1.5f);

		picture.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFlingAlongOneAxisKeepsMoving() {
		FlingAnimation fling = new FlingAnimation();
		// Only X velocity is set and Y stays at zero. An update with no view and a 16 ms frame
		// must still return true, meaning the fling goes on.
		fling.setVelocityX(2000);
		assertTrue(fling.update(null, 16));
	}
}
