/*
 * Loads bitmaps by URL in three tiers: an in-memory map, then the CacheUtil store, then an HTTP
 * download on a new thread for each miss. A hit in either cache returns the bitmap directly. A
 * miss returns null; the download thread later fills the map, saves the bitmap through CacheUtil
 * and posts it through handler to the callback on the main thread. The map is shared between the
 * caller's thread and the download threads, so every access locks on it.
 */
package com.prinodor.mmbang.hyyys.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.prinodor.mmbang.hyyys.cache.CacheUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images by URL: from its memory cache, then from the CacheUtil store, and otherwise over
 * HTTP on a background thread, handing the result to a BitmapCallback on the main thread.
 */
public final class ImageLoader {

    private final Context context;
    /**
     * Keyed by URL and emptied only by release().
     */
    private final HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
    /**
     * Bound to the main looper, so DeliverTask runs callbacks on the UI thread whichever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns the cached bitmap at once, or null while it is fetched; the callback then gets it.
     * A scale other than 1 resizes the downloaded bitmap before it is cached.
     */
    public final Bitmap loadBitmap(String url, BitmapCallback callback, float scale) {
        Bitmap bitmap;
        synchronized (memoryCache) {
            bitmap = memoryCache.get(url);
        }
        if (bitmap != null) {
            return bitmap;
        }
        // A bitmap that CacheUtil returns is put into the memory map, so the next request for the
        // url is answered from memory.
        bitmap = CacheUtil.loadBitmap(context, url);
        if (bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put(url, bitmap);
            }
            return bitmap;
        }
        // One new thread per miss; the null return tells the caller to wait for the callback.
        new Thread(new LoadTask(url, callback, scale)).start();
        return null;
    }

    public final void release() {
        synchronized (memoryCache) {
            memoryCache.clear();
        }
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is read into memory in 8 KB chunks before decoding.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            byte[] data = out.toByteArray();
            // Returns null when the bytes are not a decodable image, which LoadTask treats as a
            // failure.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    /**
     * Downloads, scales and stores one image, then posts it to the main thread.
     */
    private final class LoadTask implements Runnable {
        final String url;
        final BitmapCallback callback;
        final float scale;

        LoadTask(String url, BitmapCallback callback, float scale) {
            this.url = url;
            this.callback = callback;
            this.scale = scale;
        }

        @Override
        public final void run() {
            Bitmap bitmap;
            try {
                bitmap = download(url);
            } catch (IOException e) {
                // A failed download is dropped: the callback is not called, and the next
                // loadBitmap for the url tries again.
                return;
            }
            if (bitmap == null) {
                return;
            }
            if (scale != 1) {
                // Example: a 300 x 200 bitmap at scale 0.5 becomes 150 x 100. Math.max keeps a
                // tiny scale from giving a zero size, which createScaledBitmap rejects.
                int w = Math.max(1, (int) (bitmap.getWidth() * scale));
                int h = Math.max(1, (int) (bitmap.getHeight() * scale));
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
            synchronized (memoryCache) {
                // The scaled bitmap is what gets cached, so later hits return it at this scale
                // whatever scale they pass.
                memoryCache.put(url, bitmap);
            }
            CacheUtil.saveBitmap(context, url, bitmap);
            handler.post(new DeliverTask(url, bitmap, callback));
        }
    }

    private static final class DeliverTask implements Runnable {
        final String url;
        final Bitmap bitmap;
        final BitmapCallback callback;

        DeliverTask(String url, Bitmap bitmap, BitmapCallback callback) {
            this.url = url;
            this.bitmap = bitmap;
            this.callback = callback;
        }

        @Override
        public final void run() {
            callback.onBitmapLoaded(bitmap, url);
        }
    }
}
