/*
 * Thin wrapper that sends debug messages to android.util.Log.
 */
package com.prinodor.mmbang.hyyys.util;

import android.util.Log;

public final class Logger {
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
