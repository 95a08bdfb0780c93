package com.prinodor.mmbang.hyyys.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.prinodor.mmbang.hyyys.R;

/**
 * Gives the API server root that every request URL starts with: the saved "server_url"
 * preference, or the string resource of the same name.
 */
public final class UserSession {
	private final Context context;

	private UserSession(Context context) {
		this.context = context.getApplicationContext();
	}

	public static UserSession getInstance(Context context) {
		return new UserSession(context);
	}

	public final String getServerUrl() {
		return getSetting(context, "server_url", R.string.server_url);
	}

	// A server address setting: the saved preference of that name, else the default resource.
	public static String getSetting(Context context, String key, int defaultResId) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key,
				context.getString(defaultResId));
	}
}
