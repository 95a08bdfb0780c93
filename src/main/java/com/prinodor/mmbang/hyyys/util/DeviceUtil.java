package com.prinodor.mmbang.hyyys.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this install, made once and kept, that the server uses to tell devices apart.
 */
public final class DeviceUtil {
	public static String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
