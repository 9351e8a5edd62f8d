/*
 * Holds two mutable static settings: the log switch LogUtils checks and SERVICE_URL.
 */
package com.belvinia.android;

/**配置选项，发布后打印日志设置关闭*/
public class BuildConfigure {
	public static boolean isLog = false; //不打印日志
	public static  String SERVICE_URL="http://stats.example/uploadAppLogs";//必须要设
}
