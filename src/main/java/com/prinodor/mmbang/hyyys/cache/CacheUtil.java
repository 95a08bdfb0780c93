/*
 * Static helpers that save strings and bitmaps to the cache database through CacheDbHelper and
 * read them back by key. Every method is synchronized on the class, so the lookup-then-write in
 * saveString is not interleaved with other calls here. Each call opens a fresh helper. Bitmaps are
 * stored as PNG bytes and decoded downsampled for the screen.
 */
package com.prinodor.mmbang.hyyys.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import com.prinodor.mmbang.hyyys.cache2.CacheDbHelper;
import com.prinodor.mmbang.hyyys.util.BitmapDecoder;

import java.io.ByteArrayOutputStream;

public final class CacheUtil
{
  static String TAG = "CacheUtil";

  /**
   * Inserts without checking for an existing key, unlike saveString. The helper's insert result is
   * returned.
   */
  public static synchronized long saveBitmap(Context context, String key, Bitmap bitmap)
  {
    CacheDbHelper dbHelper = new CacheDbHelper(context);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return dbHelper.insert("", key, "", out.toByteArray(), "");
  }

  /**
   * If the key already has a value, it is updated and -1 is returned. Otherwise the value is
   * inserted and the insert result is returned.
   */
  public static synchronized long saveString(Context context, String key, String value) {
      long rowId;
      if (CacheUtil.loadString(context, key) != null) {
          new CacheDbHelper(context).updateValue(key, value);
          rowId = -1L;
      } else {
          CacheDbHelper dbHelper = new CacheDbHelper(context);
          rowId = dbHelper.insert("", key, value, null, "");
      }
      return rowId;
  }

  public static synchronized Bitmap loadBitmap(Context context, String key)
  {
    CacheDbHelper dbHelper = new CacheDbHelper(context);
    Bitmap bitmap;
    CacheEntry cacheEntry = dbHelper.findByKey(key);
    if (cacheEntry != null) {
      byte[] data = cacheEntry.getData();
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass reads only the dimensions, so computeSampleSize can choose a downscale
      // factor before any pixels are allocated.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(data, 0, data.length, options);
      int screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
      int maxPixels;
      // Pixel budget chosen by screen width. Widths below 480 get 65536 pixels and widths of 480
      // or more get 262144.
      if (screenWidth >= 480)
        maxPixels = 512 * 512;
      else
        maxPixels = 256 * 256;
      options.inSampleSize = BitmapDecoder.computeSampleSize(options, maxPixels);
      options.inJustDecodeBounds = false;
      try {
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
      } catch (OutOfMemoryError e) {
          // After running out of memory, the decode is retried with a budget of 16384 pixels, that
          // is 128 by 128.
          options.inSampleSize = BitmapDecoder.computeSampleSize(options, 16384);
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
      }
    } else {
        // A missing key gives null.
        bitmap = null;
    }
    return bitmap;
  }

  public static synchronized String loadString(Context context, String key)
  {
      CacheDbHelper dbHelper = new CacheDbHelper(context);
      String strValue;
      CacheEntry cacheEntry = dbHelper.findByKey(key);
      if (cacheEntry != null) {
          strValue = cacheEntry.getValue();
      } else {
          strValue = null;
      }
      return strValue;
  }
}
