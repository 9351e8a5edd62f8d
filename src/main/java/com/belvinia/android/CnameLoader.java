/*
 * Turns a class or screen name into a display name taken from the string resource of the same
 * name, and caches each result in a map. When no such resource exists, the name maps to itself,
 * and while the static isUseCname flag is false, names pass through unchanged. getInstance creates
 * one instance lazily and keeps the first context it is given.
 */
package com.belvinia.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class CnameLoader {
	private static boolean isUseCname = true;
	private HashMap<String, String> cnameMap;
	private Context context;
	private static CnameLoader instance;

	private CnameLoader(Context context) {
		cnameMap = new HashMap<String, String>();
		this.context = context;
	}

	public boolean isUseCname() {

		return isUseCname;
	}

	static void setUseCname(boolean isUseCname) {
		CnameLoader.isUseCname = isUseCname;
	}

	public static CnameLoader getInstance(Context context) {
		if (instance == null) {
			instance = new CnameLoader(context);

		}
		return instance;
	}

	public String getActivityName(Activity activity) {
		String canonicalName = activity.getClass().getCanonicalName();

		if (isUseCname()) {

			// Misses are cached as well, mapped to the name itself, so each name is resolved
			// through resources at most once.
			if (cnameMap.containsKey(canonicalName)) {
				canonicalName = cnameMap.get(canonicalName);

			} else {
				String stringName = getString(canonicalName);
				if (stringName == null) {
					stringName = canonicalName;
				}
				cnameMap.put(canonicalName, stringName);
				canonicalName = stringName;

			}
		}

		return canonicalName;
	}

	public String getStringName(String CName) {
		if (isUseCname()) {
			if (cnameMap.containsKey(CName)) {
				CName = cnameMap.get(CName);
			} else {
				String stringName = getString(CName);
				if (stringName == null) {
					stringName = CName;
				}
				cnameMap.put(CName, stringName);
				CName = stringName;
			}
		}

		return CName;

	}

	public String getString(String resName) {
		int id = getResourceIdForType(resName, "string");
		// getIdentifier returns 0 when no resource matches, and getResourceIdForType gives 0 with
		// no context, so null here means no string.
		return id == 0 ? null : context.getString(id);
	}

	private int getResourceIdForType(String resName, String type) {
		return context == null ? 0 : context.getResources().getIdentifier(resName, type,
				context.getPackageName());
	}
}
