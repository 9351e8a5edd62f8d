package com.mivivel.android.config;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the code that has none, then starts the analytics.
 */
public class EzheApp extends Application {

	public static Context applicationContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before Tracker.init runs; it stays null until this onCreate has run.
		applicationContext = getApplicationContext();
		Tracker.init();
	}
}
