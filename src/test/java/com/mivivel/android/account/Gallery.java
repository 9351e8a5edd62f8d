package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mivivel.android.R;

/** The system gallery's part in the tests: answers the app's pick request with a picture, as the gallery app would. */
class Gallery {

	/**
	 * Gives each pick its own URI, so the size hint of one pick never applies to another.
	 */
	private static int count;

	/**
	 * Taps the view that opens the photo dialog, chooses the gallery there, and hands back the content URI of a picture
	 * of the given size through onActivityResult.
	 */
	static void pick(Activity activity, View opener, int width, int height) {
		opener.performClick();
		// The dialog's "ablum" button picks the gallery.
		ShadowDialog.getLatestDialog().findViewById(R.id.ablum).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/" + (++count));
		// Robolectric decodes no real image. The hint makes anything decoded from this URI report
		// the given size.
		ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}
}
