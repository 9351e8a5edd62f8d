package com.mivivel.android.config;

/**
 * 编译环境配置
 * 
 */
public class ENV {

	/**
	 * 是否是release版本
	 */
	public static final boolean isRelease = true;

	/**
	 * 是否打印日志
	 */
	public static final boolean isLog = isRelease ? false : true;

	/**
	 * 版本
	 */
	public static final String version = "1.1.0";
	
	/**
	 * 版本号
	 */
	public static final String buildno = isRelease ? "1" : "1";
	
	/**
	 * 渠道号
	 */
	public static final String CHANNEL_NO = isRelease ? "wandoujia" : "wandoujia";
}
