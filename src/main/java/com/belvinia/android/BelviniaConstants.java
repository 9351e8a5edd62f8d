/*
 * Holds SDK constants, such as the version string Utils reports, the meta-data key Utils.getAppkey
 * reads and the fallback timezone of 8 hours, plus mutable static flags and fields; StatisActivity
 * sets BelviniaStatisEnable to gate its lifecycle calls.
 */
package com.belvinia.android;

public class BelviniaConstants {
	 public static final String SDK_VERSION = "1.0.1";
	 public static final int DEFAULT_TIMEZONE=8;
	
	public static final String GOZAPAPPKEY="BELVINIA_APPKEY";
	public static final String GOZAPCHANNEL ="Belvinia_CHANNEL";
	public static final String OS ="Android";
	public static final String SDK_TYPE ="Android";

	
	
	 public static boolean BelviniaStatisEnable = true;
	
	 public static boolean ACTIVITY_DURATION_OPEN=true;
	 
	 
	 
	 public static String channel = null;
	 public static String device_id = null;
	 public static String appkey = null;
	 public static String packageName = null;
	 public static boolean isGetGps=false;
}
