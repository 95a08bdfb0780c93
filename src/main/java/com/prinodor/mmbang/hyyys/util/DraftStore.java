/*
 * Saves and reads the comment nick name in the private "comment_draft" preferences file.
 */
package com.prinodor.mmbang.hyyys.util;

import android.content.Context;

/**
 * Keeps the nick name the user signs comments with.
 */
public final class DraftStore {
	private static final String PREFS = "comment_draft";

	public static void save(Context context, String nickName) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("nick_name", nickName).commit();
	}

	public static String getNickName(Context context) {
		// Returns an empty string until a name has been saved.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("nick_name", "");
	}
}
