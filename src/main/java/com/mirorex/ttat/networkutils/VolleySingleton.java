/*
 * Builds one request queue and one image loader on the first getInstance call and returns that
 * same instance afterwards. Requests from anywhere go onto the shared queue, and the image loader
 * fetches through it, checking and filling an in-memory LRU cache keyed by URL.
 */
package com.mirorex.ttat.networkutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, made on the application context, and an image
 * loader that keeps recent bitmaps in memory.
 */
public class VolleySingleton {

    /**
     * LruCache's default sizeOf counts each entry as 1, so this caps the cache at 20 bitmaps
     * whatever their byte size.
     */
    private static final int IMAGE_CACHE_ENTRIES = 20;
    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // The application context outlives any activity, so the static instance keeps no reference
        // to the activity that happened to call first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_ENTRIES);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so that two threads cannot both see null and build two queues. The context
     * passed on later calls is ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public void addToRequestQueue(Request request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
