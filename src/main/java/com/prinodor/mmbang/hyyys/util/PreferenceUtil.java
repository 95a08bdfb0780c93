/*
 * Reads and writes account strings in the app's default shared preferences, committing every write
 * synchronously.
 */
package com.prinodor.mmbang.hyyys.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Saved account values: share tokens and the Tencent open id.
 */
public final class PreferenceUtil {
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putToken(Context context, String key, String token) {
		// Passing a null token removes the key.
		putString(context, key, token);
	}

	/**
	 * Both readers return null for a missing key and differ only in name; the key alone decides
	 * which value is read.
	 */
	public static String readSinaToken(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static String readTencentToken(Context context, String key) {
		return prefs(context).getString(key, null);
	}
}
