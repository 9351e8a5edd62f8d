/*
 * Holds CHECK_AUTO, a static action string for intents.
 */
package com.belvinia.android;

public class ActionIntent {
	
	public static final String CHECK_AUTO = "com.belvinia.gozapanalytics.action.checkAuto";

}
