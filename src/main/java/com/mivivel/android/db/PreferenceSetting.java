/*
 * Wraps one private SharedPreferences file in static helpers that save and read string and int
 * values by key. Every helper reaches the file through EzheApp.applicationContext. The preferences
 * object and its editor are each created once and cached in static fields, so all callers share
 * them. Writes call commit, which stores the value before returning, and reading an absent key
 * gives an empty string or zero.
 */
package com.mivivel.android.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.android.config.EzheApp;

/**
 * 首选项保存数据工具类
 */
public class PreferenceSetting {
	
	/**
	 * Name of the single preferences file that holds every key below.
	 */
	public static final String SHARED_PREFS_NAME_USER = "shared_prefs_name_user";
	
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String NIKE_NAME = "nike_name";
	public static final String REGISTER_PHONE = "register_phone";
	public static final String PHOTO = "photo";
	public static final String IDCARDIMAGE1 = "idCardImage1";
	public static final String IDCARDIMAGE2 = "idCardImage2";
	public static final String IDCARDNO = "idCardNo";
	public static final String REALNAME = "realName";
	public static final String REALNAMEVERIFIRD = "realNameVerified";
	public static final String TRADE_PASSWORD = "tradePasswd";
	public static final String FIRST_START = "first_start";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String USER_AMOUNT = "user_amount";
	public static final String COUPONCOUNT = "couponCount";
	public static final String SEARCH_HISTORY = "search_history";
	public static final String GUANSHUI_TIPS = "guansui_tips";
	public static final String COUNTRY = "country";
	public static final String SMOOTH_VERSION = "smooth_version";
	public static final String ALL_CATEGROYLIST = "all_categroy_list";
	public static final String ALL_PRODUCTSLIST = "all_products_list";
	public static final String POINT_VISIBLE = "point_visible";
	
	public static final String DEVICE_TOKEN = "device_token";
	
	/**
	 * Cached on first use by getSharePrefs, and stays null while no context is available.
	 */
	private static SharedPreferences sharePrefs = null;
	/**
	 * One editor shared by every save call, created from the cached preferences.
	 */
	private static SharedPreferences.Editor shareEditor = null;
	
	/**
	 * Derives a per-user key by appending a suffix to the stored user id, e.g. id "42" gives
	 * "42address_id"; with no user id stored the key is just "address_id".
	 */
	public static String getAddressIdString(){
		return getStringData(USER_ID)+"address_id";
	}
	
	public static void saveStringData(String key, String value) {
		SharedPreferences.Editor shareEditor = getShareEditor(EzheApp.applicationContext);
		shareEditor.putString(key, value).commit();
	}
	
	public static String getStringData(String key) {
		SharedPreferences sharePrefs = getSharePrefs(EzheApp.applicationContext);
		return sharePrefs.getString(key, "");
	}
	
	public static void saveIntData(String key, int value) {
		SharedPreferences.Editor shareEditor = getShareEditor(EzheApp.applicationContext);
		shareEditor.putInt(key, value).commit();
	}
	
	public static int getIntData(String key) {
		SharedPreferences sharePrefs = getSharePrefs(EzheApp.applicationContext);
		return sharePrefs.getInt(key, 0);
	}

	/**
	 * Returns the cached editor; the first call builds it from getSharePrefs.
	 */
	private static SharedPreferences.Editor getShareEditor(Context context) {
		if (shareEditor != null) {
			return shareEditor;
		}
		shareEditor = getSharePrefs(context).edit();
		return shareEditor;
	}

	/**
	 * 获取SharePreferences
	 * 
	 * @param context
	 * @return
	 */
	private static SharedPreferences getSharePrefs(Context context) {
		if (sharePrefs != null) {
			return sharePrefs;
		}
		// A null context falls back to the application context; if that is null too, null is
		// returned and the cache stays empty, so a later call tries again.
		if (context == null) 
			context = EzheApp.applicationContext;
		
		if (context!=null) {
			sharePrefs = context.getSharedPreferences(SHARED_PREFS_NAME_USER,
					Context.MODE_PRIVATE);
		}
		return sharePrefs;
	}
	


}
