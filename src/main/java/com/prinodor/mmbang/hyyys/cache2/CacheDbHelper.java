/*
 * Stores cache entries in a SQLite table named cache inside cache.db. insert appends a row, so one
 * key can hold several rows; findByKey reads back the newest of them as a CacheEntry; updateValue
 * rewrites the value column. Each call opens its own database handle and closes it before
 * returning, so no connection is held between calls.
 */
package com.prinodor.mmbang.hyyys.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinodor.mmbang.hyyys.cache.CacheEntry;

/**
 * SQLite table of cached responses and images, one row per insert; a key's newest row wins.
 */
public final class CacheDbHelper extends SQLiteOpenHelper {
	private static final String TABLE = "cache";

	public CacheDbHelper(Context context) {
		// Schema version 1: onCreate builds the table only on the first open of a new cache.db
		// file.
		super(context, "cache.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id grows with each insert, which is what lets findByKey order by it to find the newest
		// row for a key.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, key TEXT,"
				+ " value TEXT, data BLOB, extra TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public final long insert(String name, String key, String value, byte[] data, String extra) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("key", key);
		values.put("value", value);
		values.put("data", data);
		values.put("extra", extra);
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Returns the new row's _id, or -1 when the insert fails.
			return db.insert(TABLE, null, values);
		} finally {
			db.close();
		}
	}

	public final CacheEntry findByKey(String key) {
		SQLiteDatabase db = getReadableDatabase();
		// Ordering by _id descending with limit 1 means that, for a duplicated key, only the most
		// recent insert is read. The column indexes 0-4 below follow this projection order.
		Cursor cursor = db.query(TABLE, new String[] { "name", "key", "value", "data", "extra" }, "key = ?",
				new String[] { key }, null, null, "_id DESC", "1");
		try {
			// A key with no row gives null.
			if (!cursor.moveToFirst()) {
				return null;
			}
			CacheEntry entry = new CacheEntry();
			entry.setName(cursor.getString(0));
			entry.setKey(cursor.getString(1));
			entry.setValue(cursor.getString(2));
			entry.setData(cursor.getBlob(3));
			entry.setExtra(cursor.getString(4));
			return entry;
		} finally {
			cursor.close();
			db.close();
		}
	}

	public final void updateValue(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Rewrites value on every row with this key, not just the newest one; a key with no
			// row changes nothing.
			db.update(TABLE, values, "key = ?", new String[] { key });
		} finally {
			db.close();
		}
	}
}
