package com.mivivel.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Text helpers: empty checks, the nickname rule and date texts from epoch-second strings.
 */
public class StringUtils {

	/**
	 * Letters, digits, Chinese characters and the underscore.
	 */
	private static final Pattern LEGAL_PATTERN = Pattern.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]+$");

	/**
	 * True when the text is non-null and has at least one character. Neither trims nor treats
	 * the literal "null" as empty; callers test "null" themselves.
	 */
	public static boolean isNotNullOrEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 昵称是否合法: only letters, digits, Chinese characters and underscores.
	 */
	public static boolean isLegalString(String str) {
		// An empty string fails too, since the pattern needs one character.
		if (str == null) {
			return false;
		}
		return LEGAL_PATTERN.matcher(str).matches();
	}

	/**
	 * Date of a 10-digit epoch-seconds string, as yyyy-MM-dd.
	 */
	public static String getStrTime(String cc_time) {
		// A new format per call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Throws NumberFormatException on null or non-digits. Seconds become milliseconds, shown
		// in the device time zone.
		long lcc_time = Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time * 1000L));
	}

	/**
	 * Date and time of a 10-digit epoch-seconds string, as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getStrDataTime(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lcc_time = Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time * 1000L));
	}
}
