package com.mivivel.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.android.ui.MainActivity;
import com.mivivel.android.ui.StartActivity;

/**
 * The start command (README, "Start"): opens the app as a user does, from the launcher icon, against
 * the stand-in server; lets the splash finish; prints the screen it lands on (its activity and the
 * texts on screen) and saves a screenshot under target/. firstStart is the very first opening (it
 * lands on the guide), laterStart an opening after that one (it lands on the home feed).
 * Not part of the normal test run (its name matches no test pattern): run it with
 * {@code mvn -B test -Dtest=StartApp} (or {@code -Dtest=StartApp#laterStart}).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void firstStart() throws Exception {
		show(open(), "start-first");
	}

	@Test
	public void laterStart() throws Exception {
		// the first opening (it shows the guide and remembers that it has) ...
		open().finish();
		// ... and the next one
		Activity screen = open();
		// Only the home feed is waited on: until the product list holds at least one row besides
		// headers and footers.
		if (screen instanceof MainActivity) {
			final ListView list = (ListView) screen.findViewById(R.id.pager).findViewById(R.id.product_list);
			waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		}
		show(screen, "start-later");
	}

	/** Taps the launcher icon, lets the splash run its 2 s and opens the screen it goes on to. */
	private static Activity open() throws Exception {
		// The same intent the launcher sends, so StartActivity sees the MAIN/LAUNCHER start.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		// The looper clock stands still unless moved, so 2.5 s is given to cover the splash's 2 s
		// delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(start).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("the splash went nowhere");
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Prints the activity and the texts one can see, and saves what the screen shows as target/NAME.png. */
	private static void show(Activity screen, String name) throws Exception {
		// lets the pictures arrive and fade in (the clock moves only when told to)
		for (int i = 0; i < 30; i++) {
			// 30 passes of 100 ms: idleFor moves the clock for animations, and the sleep gives
			// image loads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View decor = screen.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		visibleTexts(decor, texts);
		// Needs a laid-out decor view; a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/" + name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder report = new StringBuilder();
		report.append("\n==== ").append(name).append(": the app shows ").append(screen.getClass().getName()).append('\n');
		for (String text : texts) {
			report.append("  ").append(text).append('\n');
		}
		report.append("  (screenshot: ").append(file.getAbsolutePath()).append(")\n");
		System.out.println(report);
	}

	/** Texts of the views on screen, top to bottom, leaving out those an opaque later sibling covers. */
	private static void visibleTexts(View view, List<String> texts) {
		Rect rect = new Rect();
		// A view that is not shown, or has nothing on screen, is skipped with its whole subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(rect)) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children later in order draw on top of earlier ones, so only later siblings can
				// cover a child.
				if (!covered(group, i)) {
					visibleTexts(group.getChildAt(i), texts);
				}
			}
		}
	}

	private static boolean covered(ViewGroup group, int index) {
		Rect under = bounds(group.getChildAt(index));
		for (int i = index + 1; i < group.getChildCount(); i++) {
			View over = group.getChildAt(i);
			// Covering needs a visible sibling with an opaque background that contains the child
			// completely; partial overlap leaves the child in.
			if (over.getVisibility() == View.VISIBLE && over.getBackground() != null
					&& over.getBackground().getOpacity() == PixelFormat.OPAQUE && bounds(over).contains(under)) {
				return true;
			}
		}
		return false;
	}

	private static Rect bounds(View v) {
		// Translation moves a view without changing left/top: left 0 with translationX 360 gives
		// 360..720, e.g. a page slid aside.
		int x = (int) v.getTranslationX();
		int y = (int) v.getTranslationY();
		return new Rect(v.getLeft() + x, v.getTop() + y, v.getRight() + x, v.getBottom() + y);
	}
}
