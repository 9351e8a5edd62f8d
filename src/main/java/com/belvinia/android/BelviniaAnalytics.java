/*
 * Collects app analytics (sessions, custom events and crash logs), keeps them in the app's private
 * files and SharedPreferences, and uploads them as JSON in a multipart HTTP POST. The static entry
 * points start a BelviniaThread that carries one of the CODE_ values, and the session work runs on
 * the single shared instance. The "_state" preferences hold the open session's id, start and end
 * times, accumulated duration and activity list. When a new session begins, the previous session's
 * terminate, its launch, any saved crash text and the pending events are merged into one
 * timestamped body file, and its name is appended to a list file. sendSessionInfo then posts as
 * many listed files as the size limits allow and rewrites the list with the rest, while
 * sendAutoSession posts only the queued events.
 */
package com.belvinia.android;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelviniaAnalytics {
	/**
	 * Work codes handed to BelviniaThread: onError passes CODE_ERROR, onPause CODE_PAUSE, onResume
	 * CODE_RESUME and the six-argument onEvent CODE_EVENT.
	 */
	static final int CODE_ERROR = 0;
	static final int CODE_EVENT = 3;
	static final int CODE_PAUSE = 1;
	static final int CODE_RESUME = 2;

	public static final String TAG = "BelviniaAnalytics";

	/**
	 * sendHttpPost reads BuildConfigure.SERVICE_URL on every post, so a change made through the
	 * setter applies to the next upload.
	 */
	public static String getSERVICE_URL() {
		return BuildConfigure.SERVICE_URL;
	}

	/**
	 * The endpoint changes only when the second argument equals a fixed string; any other value,
	 * null included, leaves the URL as it was and reports nothing.
	 */
	public static void setSERVICE_URL(String serviceUrl, String passwored) {
		if ("service.admin@example.com".equals(passwored)) {
			BuildConfigure.SERVICE_URL = serviceUrl;
		}
	}

	public static boolean isUseGzip() {
		return isUseGzip;
	}

	/**
	 * Read by sendHttpPost on each post; when true the payload is gzip-compressed and a
	 * Content-Encoding: gzip header is set on the request.
	 */
	public static void setUseGzip(boolean isUseGzip) {
		BelviniaAnalytics.isUseGzip = isUseGzip;
	}

	/**
	 * Both limits are compared with String.length() of JSON text, so they count characters, not
	 * bytes. MAX (20 * 1024 = 20480) caps a batch in sendSessionInfo when the device is not on
	 * WiFi; MIN (3 * 1024 = 3072) is the size the whole request must exceed before it is posted at
	 * all.
	 */
	private static long SESSIONSIZE_MAX = 20 * 1024;
	private static long SESSIONSIZE_MIN = 3 * 1024;
	/**
	 * If a new session start comes within this many milliseconds of the last pause, the old
	 * session continues; 60000 ms is one minute.
	 */
	private static long ContinueSessionMillis = 60000;

	/**
	 * Created eagerly; every static entry point works through this one object, so its instance
	 * fields are shared by all threads that use the class.
	 */
	private static BelviniaAnalytics instance = new BelviniaAnalytics();
	private static boolean isAutoSend = false;
	private static boolean isUseGzip = true;

	private static long tempTime = 0;

	public static String getChannelNo() {
		return channelNo;
	}

	public static void setChannelNo(String channelNo) {
		BelviniaAnalytics.channelNo = channelNo;
	}

	private static boolean isOnlyLogNoSend = false;

	private static String channelNo = "default_android";

	/**
	 * Repeat interval of the autoSend alarm: 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
	 */
	static long AutoSendTime = 30 * 60 * 1000;

	public static long getAutoSendTime() {
		return AutoSendTime;
	}

	/**
	 * Only alarms scheduled after this call use the new value, so set it before setAutoSend.
	 */
	public static void setAutoSendTime(long timeIntervals) {
		AutoSendTime = timeIntervals;
	}

	public static boolean isOnlyLogNoSend() {
		return isOnlyLogNoSend;
	}

	/**
	 * When true, sendHttpPost logs the payload and returns true without any network call, so
	 * callers delete the sent files as if the upload had succeeded.
	 */
	public static void setOnlyLogNoSend(boolean isOnlyLogNoSend) {
		BelviniaAnalytics.isOnlyLogNoSend = isOnlyLogNoSend;
	}

	public static boolean isAuto() {
		return isAutoSend;
	}

	/**
	 * Stores the flag, then schedules or cancels the repeating alarm through the singleton.
	 */
	public static void setAutoSend(Context context, boolean isAuto) {
		isAutoSend = isAuto;
		BelviniaAnalytics.getInstance().autoSend(context, isAuto);

	}

	public long getJsonMaxLength() {
		return SESSIONSIZE_MAX;
	}

	private static Context context;

	/**
	 * Both branches build an identical PendingIntent (same receiver, action, request code 0,
	 * FLAG_UPDATE_CURRENT), which is what lets the cancel branch match the alarm set earlier.
	 * ELAPSED_REALTIME does not wake the device, the first firing comes one full interval after
	 * now, and an inexact repeat lets the system shift each firing.
	 */
	private void autoSend(Context context, boolean isAuto) {
		LogUtils.showLog(TAG, "调用自动发送");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AutoSendEnableReceiver.class);
		intent.setAction(ActionIntent.CHECK_AUTO);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (isAuto) {
			long firstTime = SystemClock.elapsedRealtime();
			firstTime += AutoSendTime;
			LogUtils.showLog(TAG, "打开自动发送：间隔时间 " + AutoSendTime);
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
					firstTime, AutoSendTime, pi);
		} else {
			LogUtils.showLog(TAG, "关闭自动发送");
			am.cancel(pi);
		}

	}

	public static void setIsUseCname(boolean is) {
		CnameLoader.setUseCname(is);
	}

	public static void setIsLog(boolean isLog) {
		BuildConfigure.isLog = isLog;
	}

	/**
	 * The JSON size limits and the continue window are read on each send or session check, so
	 * these setters apply from the next one.
	 */
	public static void setJsonMaxLength(long maxLength) {
		SESSIONSIZE_MAX = maxLength;
	}

	public long getJsonMinLength() {
		return SESSIONSIZE_MIN;
	}

	public static void setJsonMinLength(long minLength) {
		SESSIONSIZE_MIN = minLength;
	}

	public static void setSessionContinueMillis(long millis) {
		ContinueSessionMillis = millis;
	}

	public long getSessionContinueMillis() {
		return ContinueSessionMillis;
	}

	/**
	 * Each tag is passed to logcat as an extra filter at warning level when crash text is
	 * collected. Duplicates are kept, and removeMonitorTag removes only one occurrence.
	 */
	public static void addMonitorTag(String monitorTag) {
		BelviniaAnalytics.getInstance().vector.add(monitorTag);
	}

	static BelviniaAnalytics getInstance() {
		return instance;
	}

	static boolean isGetGps() {
		return BelviniaConstants.isGetGps;
	}

	public static void setGetGps(boolean isGetGps) {
		BelviniaConstants.isGetGps = isGetGps;
	}

	/**
	 * The thread starts only when statistics are enabled and an app key is found for the context;
	 * an exception thrown while starting it is printed and swallowed.
	 */
	public static void onError(Context context) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {
			try {
				String appkey = Utils.getAppkey(context);
				if (context != null && appkey != null) {
					BelviniaThread threadError = new BelviniaThread(context,
							CODE_ERROR);
					threadError.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when statistics are disabled or the context is null.
	 */
	public static void onPause(Context context) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {
			if (context != null) {
				try {
					BelviniaThread threadTerminate = new BelviniaThread(context,
							CODE_PAUSE);
					threadTerminate.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void onResume(Context context) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {
			if (context != null) {
				try {
					BelviniaThread threadLaunch = new BelviniaThread(context,
							CODE_RESUME);
					threadLaunch.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void removeMonitorTag(String monitorTag) {
		BelviniaAnalytics.getInstance().vector.remove(monitorTag);
	}

	/**
	 * Suffixes for the private files; each use puts the package name in front, as in
	 * "<package>.event".
	 */
	private final String TERMINATE_FILE = ".terminate";
	private final String EVENT_FILE = ".event";
	private final String BODYS_FILE = ".body";
	private final String BODYS_FILELIST = "ListbodysFileName";

	private final String _LAUNCH = "launch";
	private final String _TERMINATE = "terminate";
	private final String _EVENT = "event";
	private final String _ERROR = "error";

	/**
	 * Name of the text file that lists the body files not yet uploaded, separated by ';'.
	 */
	private String protocolBodys_ListFileName = BelviniaConstants.packageName
			+ BODYS_FILELIST;
	private String terminateFileName;
	private String eventFileName;
	private String protocolBodys_FileName;

	private final String TYPE = "type";
	private final String DATE = "date";
	private final String TIME = "time";
	private final String SESSION_ID = "session_id";
	private final String ACTIVITYS = "activities";
	private final String NAME_ACC = "acc";
	private final String CONTEXT = "context";
	private final String DURATION = "duration";
	private static final String NAME_TAG = "tag";
	private static final String NAME_LABEL = "label";
	private static final String NAME_DATA = "data";
	private final String START_MILLIS = "start_millis";
	private final String END_MILLIS = "end_millis";
	private final String APP_KEY = "appkey";

	private final String EVENT_LABEL = "event";
	private final String HEADER_LABEL = "header";
	private final String BODY_LABEL = "body";

	private final String SDK_VALIB = "sdk_valib";

	private final String LAUNCH_DATE = "launch_date";
	private final String LAUNCH_TIME = "launch_time";

	/**
	 * m_headerJsonObj is rebuilt from utils.headerJson before each post; m_LastSid is set by
	 * launchJsonObject.
	 */
	private JSONObject m_headerJsonObj = null;
	private String m_LastSid = null;
	private String m_currBodyFileName = null;

	private Utils utils = new Utils();

	/**
	 * Crash-monitor tags. Vector's methods are synchronized, so tags can be added from app threads
	 * while getErrorException iterates.
	 */
	private Vector<String> vector = new Vector<String>();
	AlarmManager aManager;

	/**
	 * Called when a session starts. If the gap since the last pause exceeds the continue window,
	 * the old session is closed and uploaded and a new one opened. Otherwise only the start is
	 * reset to now and the end to -1, so the next pause measures from here while the session id,
	 * duration and activity list carry on.
	 */
	void createSessionOrSendSessionInfo(Context context) {

		SharedPreferences stateSP = stateSharedPreferences(context);

		if (stateSP != null) {
			// 判断距上次结束的时间是否超过会话延续时间
			if (judgeDurationTimeLag(context, stateSP, false)) {
				// 发送terminate 和launch
				LogUtils.showLog(TAG, "发送上次会话信息");
				sendLaunchOrSessionInfo(context, stateSP);
			} else {

				LogUtils.showLog(TAG, "更新原会话");
				Long currentMillis = System.currentTimeMillis();
				// 更新sharedPreferences;
				SharedPreferences.Editor editor = stateSP.edit();
				editor.putLong(START_MILLIS, currentMillis);
				editor.putLong(END_MILLIS, -1);
				editor.commit();
			}
		}
	}

	/**
	 * Sends only the pending events, using a fresh header. After a successful post, on the
	 * background thread, the sent events are taken off the event file.
	 */
	void sendAutoSession(Context context) {
		// Builds an events-only payload. Nothing happens when the event file is missing or has no
		// "event" key. eventArr is the snapshot that is posted, and it is kept for the trim after
		// a successful post.
		eventFileName = context.getPackageName() + EVENT_FILE;

		JSONObject eventJson = Utils
				.readJsonFile(context, eventFileName);
		//发送events;
		JSONObject BodyJsonObject = new JSONObject();
		if (eventJson != null && eventJson.isNull(_EVENT) == false) {
			try {
				JSONArray eventArr = eventJson.getJSONArray(_EVENT);
				BodyJsonObject.put(_EVENT,eventArr);
				final JSONObject sessionJsonObj = new JSONObject();
				this.m_headerJsonObj = utils.headerJson(context);
				sessionJsonObj.put(HEADER_LABEL, this.m_headerJsonObj);
				sessionJsonObj.put(BODY_LABEL, BodyJsonObject);
				String sendString = sessionJsonObj.toString();
				LogUtils.showLog(TAG, "定时发送" + sendString);

				// The post runs off the calling thread; the file is trimmed only when sendHttpPost
				// returns true, and on failure it stays untouched for a later send.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (sendHttpPost(sessionJsonObj.toString())) {
							// Only what was sent is taken off: events saved while posting stay.
							synchronized (Utils.class) {
								JSONObject nowJson = Utils.readJsonFile(context, eventFileName);
								JSONArray restArr = new JSONArray();
								try {
									JSONArray nowArr = nowJson == null || nowJson.isNull(_EVENT) ? new JSONArray() : nowJson.getJSONArray(_EVENT);
									for (int i = 0; i < nowArr.length(); i++) {
										JSONObject nowEvent = nowArr.getJSONObject(i);
										// Entries are paired by index. This works because
										// eventJsonArray only raises acc in place or appends, so
										// earlier entries keep their position. Example: sent [a
										// acc 3, b acc 1], file now [a acc 5, b acc 1, c acc 2]
										// gives a 5-3=2 (kept), b 0 (dropped), c 2-0=2 (kept).
										int acc = nowEvent.getInt(NAME_ACC) - (i < eventArr.length() ? eventArr.getJSONObject(i).getInt(NAME_ACC) : 0);
										if (acc > 0) {
											restArr.put(nowEvent.put(NAME_ACC, acc));
										}
									}
									// If any count remains the file is rewritten with only those
									// entries; if none remain it is deleted.
									if (restArr.length() > 0) {
										Utils.writeJsonFile(context, eventFileName, new JSONObject().put(_EVENT, restArr));
									} else {
										Utils.deleteLocalFile(context, eventFileName);
										LogUtils.showLog(TAG, "删除本地事件文件");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							LogUtils.showLog(TAG, "发送失败");
						}
					}
				}).start();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The order matters. The terminate record must be written to its file before
	 * split_Save_SessionInfoOfBodyJson reads it back, and the state preferences are overwritten
	 * only after the old session's data has been saved and the send has been tried.
	 */
	private void sendLaunchOrSessionInfo(Context context,
			SharedPreferences stateSP) {
		// 1--生成上次会话的terminate并保存到本地

		terminateJsonObject(context, stateSP);

		// 2--生成launch
		if (BelviniaConstants.device_id == null) {
			// The device id is looked up once and cached in BelviniaConstants for later session
			// ids.
			BelviniaConstants.device_id = Utils.deviceID(context);
		}
		long currTime = System.currentTimeMillis();
		// A session id has the form "<device id>_<current millis>".
		String new_sid = BelviniaConstants.device_id + "_" + String.valueOf(currTime);
		// The launch record describes the session being closed: it reuses the stored session id
		// and launch date and time, and uses new_sid with the current time only when no session
		// was ever stored.
		JSONObject launchJson = launchJsonObject(context, stateSP, new_sid);

		// 3--保存body到本地,再放入Header, body发送过去
		split_Save_SessionInfoOfBodyJson(context, launchJson);

		// The upload reads only the saved body files, so it does not depend on the state
		// preferences that are reset on the next line.
		sendSessionInfo(context);

		new_launchSharedPreferences(context, stateSP, new_sid);

	}

	/**
	 * Opens a fresh session in the state preferences: new id, launch date and time of now, start =
	 * now, end = -1 (still open), duration 0 and an empty activity list. It also refreshes the
	 * cached app key.
	 */
	private void new_launchSharedPreferences(Context context,
			SharedPreferences statePre, String new_sid) {
		LogUtils.showLog(TAG, "生成一个新的launch");
		long curr_time = System.currentTimeMillis();
		SharedPreferences.Editor editor = statePre.edit();
		// dateFormat(-1) formats the current time as "yyyy-MM-dd HH:mm:ss", so splitting on the
		// space gives the date and time parts.
		String strtime = dateFormat(-1);
		String date = strtime.split(" ")[0];
		String time = strtime.split(" ")[1];
		BelviniaConstants.appkey = Utils.getAppkey(context);
		editor.putString(APP_KEY, BelviniaConstants.appkey);
		editor.putString(SESSION_ID, new_sid);
		editor.putString(LAUNCH_DATE, date);
		editor.putString(LAUNCH_TIME, time);
		editor.putLong(START_MILLIS, curr_time);
		editor.putLong(END_MILLIS, -1);
		editor.putLong(DURATION, 0);
		editor.putString(ACTIVITYS,"");
		editor.commit();
	}

	/**
	 * Returns true when more than the continue window has passed since END_MILLIS. Example: last
	 * pause at 10:00:00, now 10:00:45, window 60000 ms gives 45000 > 60000 false, so the session
	 * continues; at 10:01:30 it is 90000 > 60000, so a new one starts.
	 */
	private boolean judgeDurationTimeLag(Context context,
			SharedPreferences stateSP, boolean isAuto) {

		long endMillis = stateSP.getLong(END_MILLIS, -1);
		if (endMillis == -1) {
			LogUtils.showLog(TAG, "(END_MILLIS) " + endMillis);
		} else {
			LogUtils.showLog(TAG, "(END_MILLIS) " + dateFormat(endMillis));
		}

		long nowMillis = System.currentTimeMillis();
		LogUtils.showLog(TAG, "(currentTimeMillis) " + dateFormat(nowMillis));

		long continueMillis = this.getSessionContinueMillis();
		LogUtils.showLog(TAG, "(END_MILLIS - currentTimeMillis)=" + (nowMillis - endMillis)
				/ 1000 + "s        (continueMillis)= " + continueMillis / 1000
				+ "s");

		// An END_MILLIS of -1 means no session was ever closed. nowMillis - (-1) is then always larger
		// than any sane continue window, so a new session is started.
		if (nowMillis - endMillis > continueMillis) {
			return true;
		}
		return false;
	}

	/**
	 * Called on pause. It adds the time since START_MILLIS to the session's stored duration,
	 * appends an activity entry, and sets start to -1 and end to now. A start of -1 means no open
	 * span, so a pause without a preceding start changes nothing. All updates are committed only
	 * inside the ACTIVITY_DURATION_OPEN branch, so with that flag off nothing is stored.
	 */
	void continueOrFinishSession(Context context) {

		// 1--获得末尾时间与当前时间差，放入duration
		SharedPreferences preferences = stateSharedPreferences(context);
		if (preferences != null) {
			long startTime = preferences.getLong(START_MILLIS, -1);
			LogUtils.showLog(TAG, "取出上次放入的开始时间" + dateFormat(startTime));
			if (startTime != -1) {
				long current = System.currentTimeMillis();
				long duration = current - startTime;

				// If either clock value is 0, the span is replaced by a fixed 30000 ms (30 s).
				if (current == 0 || startTime == 0) {
					Log.e(TAG, "duration 异常大    current=" + current + "     "
							+ "startTime=" + startTime);
					duration = 30 * 1000;
				}

				// 取出本次会话已累计的时长
				long storedDuration = preferences.getLong(DURATION, 0);
				SharedPreferences.Editor editor = preferences.edit();

				// 若添加了Aactivity开关,则添加此功能
				if (BelviniaConstants.ACTIVITY_DURATION_OPEN) {

					// The activity name comes from the Context's runtime class, mapped through
					// CnameLoader before it is stored.
					String cur_ActivityName = context.getClass().getName();
					LogUtils.showLog(TAG, "计算本次Acitviy的间隔：" + cur_ActivityName
							+ " : " + duration / 1000 + "秒");
					cur_ActivityName = CnameLoader.getInstance(context)
							.getStringName(cur_ActivityName);

					// 更新activityies ,store
					String pre_Activitys = preferences.getString(ACTIVITYS, "");
					// Activities are stored as "[name,secs];[name,secs]". terminateJsonObject
					// splits on ';' and parses each piece as a JSON array, so names must not
					// contain ';', ',' or ']'.
					if (!"".equals(pre_Activitys)) {
						pre_Activitys += ";";
						// Seconds are whole seconds from integer division: 12999 ms is stored as
						// 12.
						pre_Activitys += "[" + cur_ActivityName + ","
								+ duration / 1000 + "]";
						editor.remove(ACTIVITYS);
						editor.putString(ACTIVITYS, pre_Activitys);

					} else {
						pre_Activitys += "[" + cur_ActivityName + ","
								+ duration / 1000 + "]";
						editor.remove(ACTIVITYS);
						editor.putString(ACTIVITYS, pre_Activitys);
					}

					editor.putLong(START_MILLIS, -1);
					LogUtils.showLog(TAG, "在开始时间里放入-1");
					editor.putLong(END_MILLIS, current);
					LogUtils.showLog(TAG, "在结束时间里放入当前时间"
							+ dateFormat(current));
					// Example: stored 40000 ms plus this span of 25000 ms gives 65000 ms, logged
					// as 65 s.
					long tempduration = duration + storedDuration;
					editor.putLong(DURATION, tempduration);
					LogUtils.showLog(TAG, "放入间隔时间" + tempduration / 1000 + "s");
					editor.commit();

				}
			}
		}

	}

	/**
	 * Keeps one crash record (date, time, log text) in the "_error" preferences; a later save
	 * overwrites it, and split_Save_SessionInfoOfBodyJson clears it once it has been packed into a
	 * body file.
	 */
	void saveErrorInfoToSharedPreferences(Context context) {

		String errorInfo = getErrorException(context);
		if (errorInfo != "") {
			String dateInfo = dateFormat(-1);
			String date = dateInfo.split(" ")[0];
			String time = dateInfo.split(" ")[1];

			SharedPreferences.Editor editor = errorSharedpreferences(context).edit();
			editor.putString(DATE, date);
			editor.putString(TIME, time);
			editor.putString(CONTEXT, errorInfo);
			editor.commit();
		}
	}

	/**
	 * Per-package private preference files: "<package>_state" for the session, "<package>_error"
	 * for the crash record.
	 */
	SharedPreferences stateSharedPreferences(Context context) {
		String packageName = context.getPackageName();
		return context.getSharedPreferences(packageName + "_state",
				Context.MODE_PRIVATE);
	}

	private SharedPreferences errorSharedpreferences(Context context) {
		String packageName = context.getPackageName();
		return context.getSharedPreferences(packageName + "_error",
				Context.MODE_PRIVATE);
	}

	// Obtain error information from logCat
	private String getErrorException(Context ctx) {
		String errorRet = "";
		try {

			String pkgName = ctx.getPackageName();
			String logText = "";
			String aLine = "";
			boolean bMatchCrash = false;
			boolean bMatchPkg = false;
			// Builds "logcat -d -v long -s AndroidRuntime:E [-s tag:W ...] -p <package>": -d dumps
			// the buffer and exits so the read loop ends, and -s adds tag filters.
			ArrayList<String> cmds = new ArrayList<String>();
			cmds.add("logcat");
			cmds.add("-d");
			cmds.add("-v");
			cmds.add("long");
			cmds.add("-s");
			cmds.add("AndroidRuntime:E");
			String monitorTag = null;
			// Tags are added newest first; null entries are skipped.
			for (int i = vector.size() - 1; i >= 0; i--) {
				monitorTag = vector.get(i);
				if (monitorTag != null) {
					cmds.add("-s");
					cmds.add(monitorTag + ":W");
					Log.w("    monitorTag  ", monitorTag);
				}
			}
			cmds.add("-p");
			cmds.add(pkgName);
			// 执行命令取得返回值
			Process proc = Runtime.getRuntime().exec(
					cmds.toArray(new String[cmds.size()]));
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(proc.getInputStream()), 1024);
			try {
				// Lines containing "thread attach failed" are left out of the text but still count
				// toward the two match flags.
				while ((aLine = reader.readLine()) != null) {
					if (aLine.indexOf("thread attach failed") < 0) {
						logText += aLine + '\n';
					}
					if (bMatchCrash == false
							&& aLine.toLowerCase().indexOf("exception") >= 0) {
						bMatchCrash = true;
					}
					if (bMatchPkg == false && aLine.indexOf(pkgName) >= 0) {
						bMatchPkg = true;
					}
				}
			} finally {
				reader.close();
				proc.destroy();
			}
			// Text is returned only if at least one line contains "exception" (case-insensitive)
			// and at least one line contains the package name; otherwise the result is "".
			if (logText.length() > 0 && bMatchCrash && bMatchPkg) {
				errorRet = logText;
			}

			// 清除logCat;
			try {
				// Clears the main log buffer so the same crash is not reported again on the next
				// call; a failure here is printed and the collected text is still returned.
				Process clear = Runtime.getRuntime().exec("logcat -c main");
				clear.waitFor();
				clear.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorRet;
	}

	/**
	 * Drops the event when the app key is null or empty, the context is null, the tag is null or
	 * empty, or acc <= 0. This overload does not check the statistics switch itself; the shorter
	 * overloads do.
	 */
	public static void onEvent(Context context, String strTag,
			String strLabel, String data, int acc, boolean isSendAtOnce) {
		try {
			String appkey = Utils.getAppkey(context);
			if (appkey == null || appkey.length() == 0 || context == null
					|| strTag == null || strTag.length() == 0 || acc <= 0) {
			} else {
				BelviniaThread threadEvent = new BelviniaThread(context,
						strTag, strLabel, data, acc,
						CODE_EVENT, isSendAtOnce);
				threadEvent.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The shorter overloads default acc to 1 and label or data to null; onEvent queues to the
	 * event file, onEventAtOnce posts immediately.
	 */
	public static void onEvent(Context context, String strTag) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {
			onEvent(context, strTag, null, null, 1, false);
		}
	}

	public static void onEvent(Context context, String strTag, String strLabel,
			String data) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {

			onEvent(context, strTag, strLabel, data, 1, false);
		}
	}

	public static void onEventAtOnce(Context context, String strTag, String strLabel,
			String data) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {

			onEvent(context, strTag, strLabel, data, 1, true);
		}
	}
	public static void onEvent(Context context, String strTag, String strLabel) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {
			onEvent(context, strTag, strLabel, null, 1, false);
		}
	}
	
	public static void onEventAtOnce(Context context, String strTag) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {
			onEvent(context, strTag, null, null, 1, true);
		}
	}
	public static void onEventAtOnce(Context context, String strTag, String strLabel) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {
			onEvent(context, strTag, strLabel, null, 1, true);
		}
	}

	public static void onEvent(Context context, String strTag, int acc) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {
			onEvent(context, strTag, null, null, acc, false);
		}
	}


	public static void onEvent(Context context, String strTag, String strLabel,
			int acc) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {

			onEvent(context, strTag, strLabel, null, acc, false);
		}
	}
	
	public static void onEventAtOnce(Context context, String strTag, int acc) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {
			onEvent(context, strTag, null, null, acc, true);
		}
	}
	public static void onEventAtOnce(Context context, String strTag, String strLabel,
			int acc) {
		if (BelviniaAnalytics.getInstance().getStatisEnable()) {

			onEvent(context, strTag, strLabel, null, acc, true);
		}
	}

	/**
	 * With isSendAtOnce the single event is wrapped in a header plus body payload and posted on
	 * the calling thread; in that branch nothing is written to the event file. Otherwise the event
	 * is merged into the event file.
	 */
	public void customEvent(Context context, String tag, String label,
			String data, int acc, boolean isSendAtOnce) {
		JSONObject jsonObj = new JSONObject();
		SharedPreferences statePre = stateSharedPreferences(context);
		if (statePre != null) {
			try {
				JSONObject eventJsonObj = eventJsonObject(context, statePre,
						tag, label, data, acc, isSendAtOnce);

				if (isSendAtOnce) {
					JSONArray eventArray = new JSONArray();
					eventArray.put(eventJsonObj);
					jsonObj.put(EVENT_LABEL, eventArray);
					JSONObject sessionJsonObj = new JSONObject();
					this.m_headerJsonObj = utils.headerJson(context);
					sessionJsonObj.put(HEADER_LABEL, this.m_headerJsonObj);
					sessionJsonObj.put(BODY_LABEL, jsonObj);
					String sendString = sessionJsonObj.toString();
					LogUtils.showLog(TAG, "立即发送" + sendString);
					sendHttpPost(sessionJsonObj.toString());

				} else {
					// Locks Utils.class, the same lock used by the trim in sendAutoSession, so
					// this read-merge-write cannot interleave with it.
					if (eventJsonObj != null) synchronized (Utils.class) {
						eventFileName = context.getPackageName() + EVENT_FILE;
						JSONObject preEventjsonObj = Utils
								.readJsonFile(context, eventFileName);

						JSONArray eventArray = null;
						// The TYPE field ("event") becomes the array key, and it is removed so
						// stored entries do not carry it.
						String type = eventJsonObj.getString(TYPE);
						eventJsonObj.remove(TYPE);
						if (preEventjsonObj == null) {
							eventArray = new JSONArray();
							eventArray.put(eventJsonObj);

						} else {
							if (preEventjsonObj.isNull(type)) {
								eventArray = new JSONArray();
								eventArray.put(eventJsonObj);

							} else {
								eventArray = preEventjsonObj.getJSONArray(type);
								eventArray = eventJsonArray(eventJsonObj,
										eventArray);
							}
						}

						// The file is rewritten with this one key and the merged array.
						jsonObj.put(type, eventArray);
						Utils.writeJsonFile(context, eventFileName, jsonObj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Merges a new event into the stored array. It scans from the newest entry, and the first
	 * entry with the same tag and date, and either both unlabeled or the same label, gets its acc
	 * raised by one. Data is not compared. Example: stored {tag x, date D, acc 3} plus a new x on
	 * D gives acc 4. With no match, or on any parse error, the new event is appended so it is not
	 * lost.
	 */
	private JSONArray eventJsonArray(JSONObject newEventJsonObj,
			JSONArray jsonArry) {
		try {

			String newEvent_Tag = newEventJsonObj.getString(NAME_TAG);
			String newEvent_Label = null;
			if (newEventJsonObj.has(NAME_LABEL)) {
				newEvent_Label = newEventJsonObj.getString(NAME_LABEL);
			}
			String newEvent_date = newEventJsonObj.getString(DATE);
			boolean merge = false;

			for (int i = jsonArry.length() - 1; i >= 0; i--) {
				JSONObject jsonObjTemp = (JSONObject) jsonArry.get(i);
				if (newEvent_Label == null && !jsonObjTemp.has(NAME_LABEL)) {
					if (newEvent_Tag.equals(jsonObjTemp.getString(NAME_TAG))
							&& newEvent_date.equals(jsonObjTemp
									.getString(DATE))) {
						jsonObjTemp.put(NAME_ACC,
								jsonObjTemp.getInt(NAME_ACC) + 1);
						merge = true;
						break;
					}
				} else if (newEvent_Label != null
						&& jsonObjTemp.has(NAME_LABEL)) {
					if (newEvent_Tag.equals(jsonObjTemp.getString(NAME_TAG))
							&& newEvent_Label.equals(jsonObjTemp
									.getString(NAME_LABEL))
							&& newEvent_date.equals(jsonObjTemp
									.getString(DATE))) {
						jsonObjTemp.put(NAME_ACC,
								jsonObjTemp.getInt(NAME_ACC) + 1);
						merge = true;
						break;
					}
				}
			}
			if (!merge) {
				jsonArry.put(newEventJsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonArry.put(newEventJsonObj);

		}

		return jsonArry;
	}

	/**
	 * Returns null only when sp is null; the session id used is kept in m_LastSid.
	 */
	private JSONObject launchJsonObject(Context context, SharedPreferences sp,
			String new_sid) {
		JSONObject launchObj = null;
		if (sp != null) {
			String sid = sp.getString(SESSION_ID, null);
			String date = null;
			String time = null;
			if (sid == null) {
				String dateInfo = dateFormat(-1);
				date = dateInfo.split(" ")[0];
				time = dateInfo.split(" ")[1];
				sid = new_sid;

			} else {
				date = sp.getString(LAUNCH_DATE, null);
				time = sp.getString(LAUNCH_TIME, null);
			}
			launchObj = new JSONObject();
			try {
				launchObj.put(TYPE, _LAUNCH);
				launchObj.put(DATE, date);
				launchObj.put(TIME, time);
				launchObj.put(SESSION_ID, sid);
				this.m_LastSid = sid;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return launchObj;

	}

	/**
	 * Returns null and writes nothing when no session id is stored. Otherwise it builds the
	 * terminate record and overwrites the terminate file with it.
	 */
	private JSONObject terminateJsonObject(Context context,
			SharedPreferences stateSP) {
		JSONObject terminateObj = null;
		String sid = stateSP.getString(SESSION_ID, null);
		if (sid == null) {
			return null;
		} else {
			// The duration is stored in ms and sent as a string of whole seconds: 125400 ms gives
			// "125". A missing (-1) or zero duration becomes 0 and logs an error.
			Long session_Duration = stateSP.getLong(DURATION, -1);
			if (session_Duration <= 0) {
				session_Duration = 0L;
				Log.e(TAG, "  从sharedPreferences 中取出 Durarion 失败.默认使用0. ");
			}
			String dateInfo = dateFormat(-1);
			String date = dateInfo.split(" ")[0];
			String time = dateInfo.split(" ")[1];
			terminateObj = new JSONObject();
			try {
				terminateObj.put(TYPE, _TERMINATE);
				terminateObj.put(SESSION_ID, sid);
				terminateObj.put(DATE, date);
				terminateObj.put(TIME, time);
				terminateObj.put(DURATION,
						String.valueOf(session_Duration / 1000));
				terminateObj.put(ACTIVITYS, "");
				if (BelviniaConstants.ACTIVITY_DURATION_OPEN) {
					String activitys = stateSP.getString(ACTIVITYS, "");
					// The stored "[name,secs];[name,secs]" text is split on ';', and each
					// non-empty piece is parsed as a two-element JSON array. A piece that fails to
					// parse throws out of the loop, leaving ACTIVITYS as "".
					String[] arrayOfActivitys = activitys.split(";");
					JSONArray activitiesArray = new JSONArray();
					for (int i = 0; i < arrayOfActivitys.length; i++) {
						String activity_temp = arrayOfActivitys[i];
						if (!activity_temp.equals("")) {
							JSONArray activityArray = new JSONArray(
									activity_temp);
							activitiesArray.put(activityArray);

						}
					}
					terminateObj.put(ACTIVITYS, activitiesArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// save terminate JsonObject to local;
			terminateFileName = context.getPackageName() + TERMINATE_FILE;
			Utils.writeJsonFile(context, terminateFileName,
					terminateObj);
		}

		return terminateObj;
	}

	/**
	 * TYPE is added only for queued events, since only customEvent's queued path reads and strips
	 * it. The session id is "" when no session is stored; label and data are included only when
	 * non-null.
	 */
	private JSONObject eventJsonObject(Context context, SharedPreferences sp,
			String Tag, String Label, String data, int acc,
			boolean isSendAtOnce) {
		String sid = sp.getString(SESSION_ID, "");
		String dateInfo = dateFormat(-1);
		String date = dateInfo.split(" ")[0];
		String time = dateInfo.split(" ")[1];

		JSONObject eventObj = new JSONObject();

		try {
			if (!isSendAtOnce) {
				eventObj.put(TYPE, _EVENT);
			}
			eventObj.put(SESSION_ID, sid);
			eventObj.put(DATE, date);
			eventObj.put(TIME, time);
			eventObj.put(NAME_TAG, Tag);
			if (Label != null) {
				eventObj.put(NAME_LABEL, Label);
			}
			if (data != null) {
				eventObj.put(NAME_DATA, data);
			}
			eventObj.put(NAME_ACC, acc);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return eventObj;
	}

	/**
	 * Returns null when no crash text is stored, which is the normal case after
	 * resetErrorSharedPreferences.
	 */
	public JSONObject errorJsonObject(Context context, SharedPreferences errorPre) {

		JSONObject errorObj = null;
		String errorContext = errorPre.getString(CONTEXT, null);

		if (errorContext != null) {
			errorObj = new JSONObject();
			try {
				errorObj.put(TYPE, _ERROR);
				errorObj.put(DATE, errorPre.getString(DATE, null));
				errorObj.put(TIME, errorPre.getString(TIME, null));
				errorObj.put(CONTEXT, errorContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return errorObj;
	}

	/**
	 * Packs the closing session into one body file whose top-level keys are "launch", plus
	 * "terminate", "error" and "event" when present. It then records the file name in the list,
	 * deletes the terminate and event files and clears the crash record. It returns the body, or
	 * null when context or launch is null.
	 */
	private JSONObject split_Save_SessionInfoOfBodyJson(Context context,
			JSONObject launchJsonObj) {
		JSONObject BodyJsonObject = new JSONObject();
		if (context != null && launchJsonObj != null) {
			try {

				String launchType = launchJsonObj.getString(TYPE);
				launchJsonObj.remove(TYPE);
				BodyJsonObject.put(launchType, launchJsonObj);

				terminateFileName = context.getPackageName() + TERMINATE_FILE;

				JSONObject terminateJson = Utils
						.readJsonFile(context, terminateFileName);

				if (terminateJson != null) {
					String terminateType = terminateJson.getString(TYPE);
					terminateJson.remove(TYPE);
					BodyJsonObject.put(terminateType, terminateJson);
				}

				SharedPreferences errorPre = instance
						.errorSharedpreferences(context);
				if (errorPre != null) {
					JSONObject errorJson = errorJsonObject(context, errorPre);
					if (errorJson != null) {
						
						String strErrorType = errorJson.getString(TYPE);
						errorJson.remove(TYPE);
						BodyJsonObject.put(strErrorType, errorJson);
					}
				}
				
				// 取出本地事件文件;
				eventFileName = context.getPackageName() + EVENT_FILE;
				JSONObject eventJson = Utils
						.readJsonFile(context, eventFileName);
				if (eventJson != null && eventJson.isNull(_EVENT) == false) {
					JSONArray eventArr = eventJson.getJSONArray(_EVENT);
					BodyJsonObject.put(_EVENT,eventArr);
				}

				// The package name must be set before saveFileName builds the list file name from
				// it.
				if (BelviniaConstants.packageName == null) {
					BelviniaConstants.packageName = context.getPackageName();

				}
				String str_CurTime = dateLongFormat();
				// The file name is "<body length>_<millis>.body": a body of 812 characters gives
				// "812_<millis>.body".
				protocolBodys_FileName = BodyJsonObject.toString().length()
						+ "_" + str_CurTime + BODYS_FILE;
				Utils.writeJsonFile(context,
						protocolBodys_FileName, BodyJsonObject);
				// The trailing ';' is the separator sendSessionInfo splits on.
				String str_BodyFileName = protocolBodys_FileName + ";";

				saveFileName(context, str_BodyFileName, Context.MODE_APPEND);

				// delete terminate and event file
				deleteSessionFiles(context);

				resetErrorSharedPreferences(context);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			BodyJsonObject = null;
		}

		return BodyJsonObject;
	}

	/**
	 * Deletes the terminate and event files; Context.deleteFile on a missing file just returns
	 * false.
	 */
	public void deleteSessionFiles(Context context) {

		String packageName = context.getPackageName();
		terminateFileName = packageName + TERMINATE_FILE;
		eventFileName = packageName + EVENT_FILE;

		try {
			context.deleteFile(terminateFileName);
			context.deleteFile(eventFileName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * putString with null removes the key in SharedPreferences, so errorJsonObject returns null
	 * until the next crash is saved.
	 */
	private void resetErrorSharedPreferences(Context context) {
		SharedPreferences errorPre = instance
				.errorSharedpreferences(context);
		if (errorPre != null) {
			SharedPreferences.Editor editor = errorPre.edit();
			editor.putString(CONTEXT, null);
			editor.commit();
		}
	}

	/**
	 * Writes the text into the list file with the given mode; MODE_APPEND adds to the names
	 * already listed.
	 */
	private void saveFileName(Context context,
			String bodyFileNames, int mode) {

		protocolBodys_ListFileName = BelviniaConstants.packageName+BODYS_FILELIST;

		LogUtils.showLog(TAG, "将文件名" + bodyFileNames + "添加到"
				+ protocolBodys_ListFileName + "中");
		Utils.writeTextFile(context, protocolBodys_ListFileName,
				bodyFileNames, mode);
	}

	/**
	 * Uploads the saved body files. It merges launches, terminates, errors and events from each
	 * listed file into one request, stops adding files on mobile data once the size limit is
	 * passed, posts when the request exceeds the minimum size, deletes the files that were
	 * included, and rewrites the list with the rest. Nothing happens without a network.
	 */
	private void sendSessionInfo(Context context) {

		if (Utils.checkNet(context) == false) {
			LogUtils.showLog(TAG, "网络不可用,不进行文件发送");
		} else {
			JSONObject sessionJsonObj = new JSONObject();
			this.m_headerJsonObj = utils.headerJson(context);

			try {
				String unsentFileNames = "";
				sessionJsonObj.put(HEADER_LABEL, this.m_headerJsonObj);

				// The list file name depends on BelviniaConstants.packageName, which is filled in
				// while the body is saved.
				if (protocolBodys_ListFileName == null) {
					protocolBodys_ListFileName = BelviniaConstants.packageName+BODYS_FILELIST;
				}
				String str_bodyFileNameList = Utils
						.readTextFile(context,
								protocolBodys_ListFileName);

				if (str_bodyFileNameList != null) {
					LogUtils.showLog(TAG, "本地未发送的文件列表 " + str_bodyFileNameList);
					String[] m_strArrayBodyFileName = str_bodyFileNameList
							.split(";");
					int i = 0;

					JSONArray launchArray = new JSONArray();
					JSONArray terminateArray = new JSONArray();
					JSONArray errorArray = new JSONArray();
					JSONArray eventArray = new JSONArray();
				
					// The header's length counts toward the size limit.
					long currSessionSize = sessionJsonObj.toString().length() ;
					//判断当前网络是否为WIFI
					boolean isWifi =Utils.isWiFiAvailable(context); 
					
					
					// Unreadable or missing files are skipped, but their index still counts in the
					// deletion step below.
					for (i = 0; i < m_strArrayBodyFileName.length; i++) {
						this.m_currBodyFileName = m_strArrayBodyFileName[i];
						JSONObject bodyJsonObj_temp = Utils
								.readJsonFile(context,
										this.m_currBodyFileName);
						if (bodyJsonObj_temp != null) {
							JSONObject tempJson = null;
							LogUtils.showLog(TAG, "此文件的内容是"
									+ bodyJsonObj_temp.toString());
							// Each section is optional in a body file; a missing key throws
							// JSONException, which here just skips that section.
							try {
								tempJson = bodyJsonObj_temp
										.getJSONObject(_LAUNCH);
								launchArray.put(tempJson);
							} catch (JSONException e1) {
								tempJson = null;
							}

							try {
								tempJson = bodyJsonObj_temp
										.getJSONObject(_TERMINATE);
								terminateArray.put(tempJson);
							} catch (JSONException e) {
								tempJson = null;
							}

							try {
								JSONArray fileEventArray = bodyJsonObj_temp
										.getJSONArray(_EVENT);
								for (int k = 0; k < fileEventArray.length(); k++) {
									eventArray.put(fileEventArray.get(k));
								}
							} catch (JSONException eee) {
								tempJson = null;

							}
							try {
								tempJson = bodyJsonObj_temp
										.getJSONObject(_ERROR);
								errorArray.put(tempJson);
							} catch (JSONException eee) {
								tempJson = null;
							}
							// The check runs after the file is merged, so the file that crosses
							// the limit is still in this request and i points at it. Example, max
							// 20480: header 500, files of 8000, 9000 and 5000 give 8500, 17500,
							// then 22500 > 20480, so the loop breaks with i = 2.
							currSessionSize += bodyJsonObj_temp
									.toString().length();
							if (!isWifi) {
								if (currSessionSize > BelviniaAnalytics.getInstance()
										.getJsonMaxLength()) {
									LogUtils.showLog(
											TAG,
											"***文件总大小大于10K,剩下的文件留着下次上传**" + currSessionSize + " > "
													+ BelviniaAnalytics
															.getInstance()
															.getJsonMaxLength());
									break;
								}
							}
						}
					}

					// "launch" and "terminate" are always sent, even as empty arrays; "error" and
					// "event" only when non-empty.
					JSONObject bodyTotal = new JSONObject();
					bodyTotal.put(_LAUNCH, launchArray);
					bodyTotal.put(_TERMINATE, terminateArray);

					if (errorArray.length() > 0) {
						bodyTotal.put(_ERROR, errorArray);
					}
					if (eventArray.length() > 0) {
						bodyTotal.put(_EVENT, eventArray);
					}
					LogUtils.showLog(TAG, "总launch的内容是"
							+ launchArray.toString());
					LogUtils.showLog(TAG, "总terminate的内容是"
							+ terminateArray.toString());
					LogUtils.showLog(TAG, "总error的内容是"
							+ errorArray.toString());
					LogUtils.showLog(TAG, "总event的内容是"
							+ eventArray.toString());
					sessionJsonObj.put(BODY_LABEL, bodyTotal);
					
					// 内容小于最小发送大小时保留文件列表,下次再发送
					int json_length = sessionJsonObj.toString().length();

					// The network is checked again because the file reads above may have taken
					// time.
					if (Utils.checkNet(context) == true) {
						// Example: with a minimum of 3072, a request of 2900 characters is not
						// posted, and the whole list is kept for next time.
						if (	json_length > BelviniaAnalytics.getInstance().getJsonMinLength() ) {// 发送
							long startTime = System.currentTimeMillis();
							
							
							if (sendHttpPost(sessionJsonObj.toString())) {
								unsentFileNames = "";

								// Files up to and including index i were in the request and are
								// deleted; later ones are kept. With no break, i equals the array
								// length, so every file is deleted.
								for (int j = 0; j < m_strArrayBodyFileName.length; j++) {
									if (j <= i) {
										LogUtils.showLog(TAG,
												"删除本地文件" + m_strArrayBodyFileName[j]);
										Utils.deleteLocalFile(
												context,
												m_strArrayBodyFileName[j]);
									} else {
										// 保存文件列表名称
										unsentFileNames += m_strArrayBodyFileName[j]
												+ ";";
										LogUtils.showLog(TAG,
														"由于超过总大小本次未发送出去的文件"
																+ unsentFileNames);
									}
								}

								//计算发送时间
								long endTime=System.currentTimeMillis();
								long processTime = endTime-startTime;
								// Records how long the successful post took through
								// Utils.setRequestTime.
								Utils.setRequestTime(context,processTime);
								
							} else {// 发送失败,保留原文件列表
								// On failure the original list text is kept unchanged.
								unsentFileNames += str_bodyFileNameList;
								LogUtils.showLog(TAG, "保存原列表" + unsentFileNames);
							}

						} else {
							unsentFileNames += str_bodyFileNameList;
							LogUtils.showLog(TAG, "要发送的文件小于最小发送大小,");
						}
					} else {
						unsentFileNames += str_bodyFileNameList;
						LogUtils.showLog(TAG, "发送失败,*****网络不可用******");
					}
					// The list file is deleted and rewritten with only the names still unsent; if
					// none remain, no list file is left.
					context.deleteFile(protocolBodys_ListFileName);
					if (unsentFileNames.length() > 0) {
						LogUtils.showLog(TAG, " count > 0.生成新的未发送列表"
								+ unsentFileNames);
						saveFileName(context, unsentFileNames,
								Context.MODE_APPEND);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public static void setStatisEnable(boolean isEnable) {
		BelviniaConstants.BelviniaStatisEnable = isEnable;
	}

	private boolean getStatisEnable() {
		return BelviniaConstants.BelviniaStatisEnable;
	}

	/**
	 * Synchronized on the instance, so posts from different threads run one at a time. It returns
	 * true only for HTTP 200 with a response entity; other codes and any exception give false.
	 */
	public synchronized boolean sendHttpPost(String jsonObjString) {
		LogUtils.showLog(TAG, "发送内容是" + jsonObjString);
		boolean isSendSuccessed = false;

		if (isOnlyLogNoSend()) {
			LogUtils.showLog(TAG, "只打印日志,不上传统计信息");
			return true;
		}

		try {
			// Initial HttpClient
			HttpClient httpClient = new DefaultHttpClient();

			// Initial HttpPost
			HttpPost method = new HttpPost(BuildConfigure.SERVICE_URL);

			MultipartEntity reqEntity = new MultipartEntity();
			// The JSON is encoded as UTF-8 before optional compression.
			byte[] data = jsonObjString.getBytes("UTF8");

			if (isUseGzip) {
				method.setHeader("Content-Encoding", "gzip");
				data = compress(data);
			}

			// The payload goes in a multipart part named "content" with the file name "sb".
			ByteArrayBody contentBody = new ByteArrayBody(data, "sb");
			reqEntity.addPart("content", contentBody);
			method.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(method);

			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					LogUtils.showLog(TAG, "发送成功");
					return true;
				}
			} else {
				LogUtils.showLog(TAG, "发送失败,code不为200,实际值为"
						+ response.getStatusLine().getStatusCode() + " :"
						+ response.getStatusLine().getReasonPhrase());
			}

		} catch (Exception e) {
			LogUtils.showLog(TAG, "发送失败," + e.toString());
		}
		return isSendSuccessed;
	}

	/**
	 * finish() writes the gzip trailer before the bytes are taken from the buffer; without it the
	 * output would be incomplete.
	 */
	private byte[] compress(byte[] data) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(baos);
		gos.write(data, 0, data.length);
		gos.finish();
		byte[] output = baos.toByteArray();
		baos.flush();
		baos.close();
		gos.close();

		return output;
	}

	/**
	 * Writes the content to "<external storage>/TestSDK/<filename>.txt", replacing any earlier
	 * file. mkdir creates only that last directory, and errors are printed rather than thrown.
	 */
	public void saveToSDCard(String filename, String content) {
		String dir = (Environment.getExternalStorageDirectory()) + "/TestSDK";
		try {
			File file_dir = new File(dir);
			if (!file_dir.exists()) {
				file_dir.mkdir();
			}
			File file = new File(dir + "/" + filename + ".txt");
			file.createNewFile();
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(content.getBytes());
			outStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats the given millis, or the current time when it is -1, as "yyyy-MM-dd HH:mm:ss" in the
	 * default time zone. A new SimpleDateFormat is built per call because that class is not
	 * thread-safe.
	 */
	@SuppressLint("SimpleDateFormat")
	private String dateFormat(long millis) {
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date mDate = null;
		if (millis == -1) {
			mDate = new Date();
		} else {
			mDate = new Date(millis);
		}
		return mFormat.format(mDate);
	}

	/**
	 * The current time in ms as a string, used in body file names.
	 */
	private String dateLongFormat() {
		return "" + System.currentTimeMillis();
	}
}
