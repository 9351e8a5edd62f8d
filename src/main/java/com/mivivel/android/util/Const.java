package com.mivivel.android.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens of the buying flow that are closed together once an order is placed.
 */
public class Const {

	/**
	 * Activities add themselves in onCreate and remove themselves in onDestroy.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Finishes every listed activity and empties the list.
	 */
	public static void exit() {
		// Iterates a copy so that an activity leaving the list while being finished cannot break
		// the loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
