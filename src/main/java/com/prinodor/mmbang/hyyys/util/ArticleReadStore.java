/*
 * Keeps one boolean per article id in the private "article_read" preferences file.
 */
package com.prinodor.mmbang.hyyys.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Read flags of articles, by article id.
 */
public final class ArticleReadStore {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("article_read", Context.MODE_PRIVATE);
	}

	public static boolean contains(Context context, String id) {
		// True once put() has stored any value for the id, whether read or unread.
		return prefs(context).contains(id);
	}

	public static void put(Context context, String id, Boolean read) {
		// commit() writes to disk before returning.
		prefs(context).edit().putBoolean(id, read).commit();
	}

	public static boolean isRead(Context context, String id) {
		// An id that was never stored counts as unread.
		return prefs(context).getBoolean(id, false);
	}
}
