package com.prinodor.mmbang.hyyys.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import com.prinodor.mmbang.hyyys.cache2.CacheDbHelper;
import com.prinodor.mmbang.hyyys.util.BitmapDecoder;

import java.io.ByteArrayOutputStream;

/**
 * Static helpers that store strings and bitmaps through CacheDbHelper, keyed by a string. Every
 * method is synchronized on the class, so calls from different threads run one at a time.
 */
public final class CacheUtil
{
  static String TAG = "CacheUtil";

  public static synchronized long saveBitmap(Context paramContext, String paramString, Bitmap paramBitmap)
  {
    CacheDbHelper localCacheDbHelper = new CacheDbHelper(paramContext);
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    // PNG ignores the quality argument and is lossless, so the stored bytes decode back to the
    // same pixels.
    paramBitmap.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
    return localCacheDbHelper.insert("", paramString, "", localByteArrayOutputStream.toByteArray(), "");
  }

  public static synchronized long saveString(Context paramContext, String paramString1, String paramString2) {
      long l;
      // Keeps one row per key. An existing key is updated in place and the method returns -1
      // instead of an insert result.
      if (CacheUtil.loadString(paramContext, paramString1) != null) {
          new CacheDbHelper(paramContext).updateValue(paramString1, paramString2);
          l = -1L;
      } else {
          CacheDbHelper dbHelper = new CacheDbHelper(paramContext);
          l = dbHelper.insert("", paramString1, paramString2, null, "");
      }
      return l;
  }

  public static synchronized Bitmap loadBitmap(Context paramContext, String paramString)
  {
    CacheDbHelper localCacheDbHelper = new CacheDbHelper(paramContext);
    Bitmap localBitmap;
    CacheEntry localCacheEntry = localCacheDbHelper.findByKey(paramString);
    if (localCacheEntry != null) {
      byte[] arrayOfByte = localCacheEntry.getData();
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      // The first pass reads only the image dimensions into the options, so the sample size can be
      // picked before any pixels are allocated.
      localOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length, localOptions);
      int i = ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getWidth();
      int j;
      // Pixel budget chosen by screen width. Widths below 480 get 65536 pixels and widths of 480
      // or more get 262144.
      if (i >= 480)
        j = 512 * 512;
      else
        j = 256 * 256;
      localOptions.inSampleSize = BitmapDecoder.computeSampleSize(localOptions, j);
      localOptions.inJustDecodeBounds = false;
      try {
          localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length, localOptions);
      } catch (OutOfMemoryError localOutOfMemoryError) {
          localOptions.inSampleSize = BitmapDecoder.computeSampleSize(localOptions, 16384);
          localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length, localOptions);
      }
    } else {
        localBitmap = null;
    }
    return localBitmap;
  }

  public static synchronized String loadString(Context paramContext, String paramString)
  {
      CacheDbHelper dbHelper = new CacheDbHelper(paramContext);
      String strValue;
      CacheEntry cacheEntry = dbHelper.findByKey(paramString);
      if (cacheEntry != null) {
          strValue = cacheEntry.getValue();
      } else {
          strValue = null;
      }
      return strValue;
  }
}
