/*
 * Builds a JSON header of device, app, network, locale and location facts, and supplies helpers
 * for app-private files, the stored request time, permission checks and network checks. headerJson
 * calls the static helpers in turn: accessOrSubtype, cpuStr, getAppkey, deviceID, getRequestTime
 * and getLongitudeLatitude. The request time is kept under "req_time" in the SharedPreferences
 * that BelviniaAnalytics.stateSharedPreferences returns, so setRequestTime and getRequestTime
 * share it. The file helpers are static synchronized, so they all lock on the Utils class and
 * never run at the same time within a process.
 */
package com.belvinia.android;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Returns null when the manifest app key is empty. Otherwise it returns the object even if a
	 * JSONException stops it partway, in which case only the keys put before that point are
	 * present.
	 */
	public JSONObject headerJson(Context context) {
		JSONObject jsonObj = new JSONObject();
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			jsonObj.put("os", BelviniaConstants.OS);

			try {
				String[] strAccessOrSubtype = accessOrSubtype(context);
				jsonObj.put("access", strAccessOrSubtype[0]);

				// Only a mobile connection adds access_subtype. If the probe throws, access
				// becomes lowercase "unknown", while accessOrSubtype's own fallback is "Unknown".
				if (strAccessOrSubtype[0].equals("2G/3G")) {
					jsonObj.put("access_subtype", strAccessOrSubtype[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				jsonObj.put("access", "unknown");
			}

			String str_cpu = cpuStr();
			jsonObj.put("cpu", str_cpu);

			String str_appkey = getAppkey(context);
			// getAppkey never returns null, so equals is reached safely; an empty key drops the
			// whole header, not just this field.
			if (str_appkey.equals("")) {

				return null;
			}
			jsonObj.put("appkey", str_appkey);

			String str_SDKVer = getSysSDKInfo();
			jsonObj.put("sdk_version", str_SDKVer);

			try {
				String str_VerName;
				int verCode;

				PackageInfo packInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				str_VerName = packInfo.versionName;
				verCode = packInfo.versionCode;
				jsonObj.put("app_version", str_VerName);

				jsonObj.put("version_code", verCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// On this path both fields hold the string "unknown", whereas version_code is
				// otherwise an int.
				jsonObj.put("app_version", "unknown");
				jsonObj.put("version_code", "unknown");
			}

			try {
				DisplayMetrics display = new DisplayMetrics();
				WindowManager mWindowManager = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				mWindowManager.getDefaultDisplay().getMetrics(display);
				int width = display.widthPixels;
				int height = display.heightPixels;
				// Height comes first: a portrait screen 1080 wide and 1920 high gives "1920*1080".
				String str_resolution = String.valueOf(height) + "*" + String.valueOf(width);
				jsonObj.put("resolution", str_resolution);
			} catch (Exception e) {
				e.printStackTrace();
				jsonObj.put("resolution", "unkonwn");
			}

			String strDevId = deviceID(context);
			jsonObj.put("device_id", strDevId);

			jsonObj.put("device_model", Build.MODEL);

			String os_version = Build.VERSION.RELEASE;
			if (os_version == null || "".equals(os_version)) {
				jsonObj.put("os_version", "unkonwn");
			} else {
				jsonObj.put("os_version", os_version);
			}

			Configuration conf = new Configuration();
			Settings.System.getConfiguration(context.getContentResolver(), conf);
			if (conf == null || conf.locale == null) {
				jsonObj.put("language", "unkonwn");
				jsonObj.put("country", "unkonwn");
			} else {
				// language is the full locale string, e.g. "zh_CN", while country is only its
				// country part, "CN".
				jsonObj.put("language", conf.locale.toString());

				jsonObj.put("country", conf.locale.getCountry());
			}

			Locale currentLocale = conf.locale;

			Calendar calendar;
			TimeZone timeZone;

			if (conf == null || conf.locale == null) {
				// With no locale the offset falls back to BelviniaConstants.DEFAULT_TIMEZONE, 8
				// hours.
				jsonObj.put("timezone", BelviniaConstants.DEFAULT_TIMEZONE);

			} else {
				// Calendar.getInstance(Locale) uses the device's default time zone; the locale
				// does not pick the zone.
				calendar = Calendar.getInstance(currentLocale);
				if (calendar != null) {
					timeZone = calendar.getTimeZone();

					if (timeZone != null) {
						// The raw offset in milliseconds is divided by 3,600,000 with integer
						// division: UTC+8 gives 28,800,000 / 3,600,000 = 8, UTC+5:30 is cut to 5,
						// and daylight saving is not included.
						jsonObj.put("timezone", timeZone.getRawOffset() / (1000 * 60 * 60));
					} else {
						jsonObj.put("timezone", BelviniaConstants.DEFAULT_TIMEZONE);

					}
				} else {
					jsonObj.put("timezone", BelviniaConstants.DEFAULT_TIMEZONE);

				}
			}

			jsonObj.put("sdk_type", BelviniaConstants.SDK_TYPE);

			long requestTime = getRequestTime(context);
			LogUtils.showLog(BelviniaAnalytics.TAG, "getRequestTime():" + requestTime);
			// 0 when no request time has been stored yet.
			jsonObj.put("req_time", requestTime);

			jsonObj.put("carrier", telephony.getNetworkOperatorName());
			
			/*****获取渠道信息*****/
			
			String strChannel=BelviniaAnalytics.getChannelNo();
			jsonObj.put("channel", strChannel);
			
			/****经纬度信息**/
			double[] 	latlon=getLongitudeLatitude(context);
			// getLongitudeLatitude returns longitude at index 0 and latitude at index 1; both stay
			// 0 when GPS reading is off or there is no fix.
			jsonObj.put("lng", latlon[0]);
			jsonObj.put("lat", latlon[1]);
			LogUtils.showLog(BelviniaAnalytics.TAG, "longitude:"+latlon[0]+"latitude:"+latlon[1]);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogUtils.showLog(BelviniaAnalytics.TAG, "header:" + jsonObj.toString());
		return jsonObj;
	}
	
	/**
	 * Uses the telephony device id, and falls back to the Wi-Fi MAC address when that id is null
	 * or empty. An exception in either lookup is caught, and the value held at that point,
	 * starting as "", is returned.
	 */
	static String deviceID(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String strDevId="";
		 try{
			 if(tm != null){
				 strDevId=tm.getDeviceId();
			 }
		if(strDevId == null || strDevId.equals("")){
			 WifiManager wm=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			 WifiInfo wInfo=wm.getConnectionInfo(); 
			 strDevId=wInfo.getMacAddress();
		 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 return strDevId;
	}
	/**
	 * Reads only the cached last GPS fix and never asks for a new one; the result stays {0,0}
	 * unless BelviniaAnalytics.isGetGps() is true and a fix exists. Exceptions, such as a
	 * SecurityException when location permission is missing, are caught.
	 */
	public  double[] getLongitudeLatitude(Context context){
		double[] longitudeLatitude = new double[]{0,0};

		if(BelviniaAnalytics.isGetGps()){
		

		 	LocationManager locationManager;
		 	String contextService = Context.LOCATION_SERVICE;
		 	locationManager = (LocationManager)context.getSystemService(contextService); 

		 	try{

		 		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
	
		 		if(location != null){
		 			longitudeLatitude[0] = location.getLongitude();

		 			longitudeLatitude[1] = location.getLatitude();
		 		}
		 	}catch(Exception e){

		 		e.printStackTrace();
		 	}
		}

	 	return longitudeLatitude;
	}

	/**
	 * Returns 0 when the preferences are unavailable or hold no "req_time".
	 */
	static long getRequestTime(Context context) {
		long req_time = 0;
		SharedPreferences sp = BelviniaAnalytics.getInstance().stateSharedPreferences(context);
		if (sp != null) {
			req_time = sp.getLong("req_time", 0);
		}
		return req_time;
	}

	static void setRequestTime(Context context, long time) {
		SharedPreferences sp = BelviniaAnalytics.getInstance().stateSharedPreferences(context);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("req_time", time);
			// commit writes at once and blocks until done; nothing is stored when the preferences
			// are unavailable.
			editor.commit();
		}
	}

	/**
	 * True only when the permission is granted to this app's own package.
	 */
	static boolean checkPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		return PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission,
				context.getPackageName());
	}

	/**
	 * Reads the application meta-data entry named by BelviniaConstants.GOZAPAPPKEY and returns it
	 * trimmed. It returns "" when there is no meta-data, the key is missing, the value is not a
	 * string (Bundle.getString gives null), or the package is not found.
	 */
	static String getAppkey(Context context) {
		String strAppKey = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				Bundle bundle = ai.metaData;
				strAppKey = bundle.getString(BelviniaConstants.GOZAPAPPKEY);
				LogUtils.showLog(BelviniaAnalytics.TAG, "**GOZAP_APPKEY**:" + strAppKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return strAppKey == null ? "" : strAppKey.trim();
	}

	/**
	 * Returns null when the file is missing, empty, unreadable or not valid JSON, so callers need
	 * only a null check. The file is read in 16 KB chunks into a byte buffer, and the finally
	 * block closes the stream, ignoring any close error.
	 */
	static synchronized JSONObject readJsonFile(Context context, String fileName) {

		JSONObject jsonObj = null;
		FileInputStream inputStream = null;
		try {

			ByteArrayOutputStream sbBuffer = new ByteArrayOutputStream();
			inputStream = context.openFileInput(fileName);

			LogUtils.showLog(BelviniaAnalytics.TAG, "读取文件:" + fileName + "成功。");
			byte[] buffer = new byte[16384];
			int haveRead = 0;
			while ((haveRead = inputStream.read(buffer)) != -1) {

				// The bytes are gathered and decoded once, so no multi-byte character is split.
				sbBuffer.write(buffer, 0, haveRead);
			}

			// ByteArrayOutputStream.toString decodes with the platform default charset, which
			// writeJsonFile also uses when it encodes.
			String strOfJson = sbBuffer.toString();

			if (strOfJson.length() == 0) {
				return null;
			}
			try {
				jsonObj = new JSONObject(strOfJson);

			} catch (JSONException e) {
				e.printStackTrace();

			}

		} catch (FileNotFoundException e) {
			LogUtils.showLog(BelviniaAnalytics.TAG, "读取文件失败,没有找到文件" + fileName);
		} catch (IOException e) {
			LogUtils.showLog(BelviniaAnalytics.TAG, "读取文件失败,IO异常" + fileName);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return jsonObj;

	}

	static String getSysSDKInfo() {
		return BelviniaConstants.SDK_VERSION;

	}

	/**
	 * Returns {type, subtype}. Type is "Wi-Fi" when a Wi-Fi network is connected; otherwise it is
	 * "2G/3G", with the subtype name (for example "LTE"), when a mobile network is connected;
	 * otherwise both stay "Unknown". Wi-Fi is checked first, so a device connected to both reports
	 * Wi-Fi. Every mobile subtype gets the same "2G/3G" label, so only the subtype tells them
	 * apart.
	 */
	static String[] accessOrSubtype(Context context) {
		String[] strAccessOrSubtype = { "Unknown", "Unknown" };

		PackageManager pm = context.getPackageManager();

		boolean hasNetworkStatePermission = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
				Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName());
		// Without ACCESS_NETWORK_STATE, the connectivity service is never asked.
		if (!hasNetworkStatePermission) {
			strAccessOrSubtype[0] = "Unknown";
			return strAccessOrSubtype;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			strAccessOrSubtype[0] = "Unknown";
			return strAccessOrSubtype;
		}

		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			strAccessOrSubtype[0] = "Wi-Fi";
			return strAccessOrSubtype;
		}

		networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			strAccessOrSubtype[0] = "2G/3G";
			strAccessOrSubtype[1] = networkInfo.getSubtypeName();

			return strAccessOrSubtype;
		}
		return strAccessOrSubtype;

	}

	/**
	 * Keeps the text after the first colon of the first line of /proc/cpuinfo, trimmed. For
	 * example "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1". With no colon, indexOf returns -1,
	 * so the index is 0 and the whole line is kept. If opening or reading throws, the result stays
	 * "".
	 */
	static String cpuStr() {
		String resultStr = "";
		BufferedReader br = null;
		FileReader fReader = null;
		try {
			fReader = new FileReader("/proc/cpuinfo");

			br = new BufferedReader(fReader, 1024);

			resultStr = br.readLine();

			br.close();
			fReader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!resultStr.equals("")) {
			int index = resultStr.indexOf(':') + 1;
			resultStr = resultStr.substring(index);
		}
		return resultStr.trim();
	}

	/**
	 * MODE_PRIVATE replaces any earlier contents. The JSON text is encoded with the platform
	 * default charset, and any failure is only printed, so the caller cannot tell the write
	 * failed.
	 */
	static synchronized void writeJsonFile(Context context, String fileName, JSONObject jsonObj) {
		FileOutputStream outputStream = null;
		try {
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			outputStream.write(jsonObj.toString().getBytes());
			LogUtils.showLog(BelviniaAnalytics.TAG,
					"存储文件" + fileName + "内容:" + jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * The mode argument is passed through as the openFileOutput mode, e.g. Context.MODE_APPEND to
	 * add to the file.
	 */
	static synchronized void writeTextFile(Context context, String fileName,
			String bodys, int mode) {
		FileOutputStream outputStream = null;
		try {
			outputStream = context.openFileOutput(fileName, mode);
			// Encoded with the platform default charset; any failure is only printed, so a partial
			// or missing write goes unreported.
			outputStream.write(bodys.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Decodes with the default charset and appends one char at a time. It returns null for a
	 * missing or empty file or an I/O error, and closes the reader in finally once it is open.
	 */
	static synchronized String readTextFile(Context context, String fileName) {
		String strBodys = null;
		try {

			BufferedReader br = null;
			FileInputStream inputStream = context.openFileInput(fileName);

			StringBuffer sb = new StringBuffer();
			InputStreamReader sReader = new InputStreamReader(inputStream);
			br = new BufferedReader(sReader);

			int ch;
			try {
				while ((ch = br.read()) > -1) {
					sb.append((char) ch);
				}
			} finally {
				br.close();
			}
			String strBodysReadFromLocal = sb.toString();

			if (strBodysReadFromLocal.length() == 0) {
				return null;
			} else {
				return strBodysReadFromLocal;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return strBodys;

	}

	static synchronized void deleteLocalFile(Context context, String fileName) {
		// The boolean result of deleteFile is ignored, so a file that is already gone causes no
		// error.
		context.deleteFile(fileName);
		LogUtils.showLog(BelviniaAnalytics.TAG, "****delete fileName:" + fileName);
	}

	/**
	 * True only when an active network exists, reports isConnected, and is in state CONNECTED. It
	 * is false when there is no ConnectivityManager or no active network, or when an exception is
	 * thrown.
	 */
	static boolean checkNet(Context context) {
		try {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				NetworkInfo info = conn.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {

					if (info.getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					} else {

						return false;
					}
				} else {

					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Checks only the type of the active network, not whether it is connected as checkNet does;
	 * false when there is no active network.
	 */
	static boolean isWiFiAvailable(Context context) {
		boolean WifiOK = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiOK = true;
		}
		return WifiOK;
	}

}
