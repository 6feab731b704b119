/*
 * Holds one process-wide Volley request queue that the request classes share. getInstance creates
 * the singleton on first use and keeps the first context it is given; later contexts are ignored.
 * The queue itself is built lazily from that context's application context.
 */
package com.synelix.commonlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
    private static VolleyManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    private VolleyManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

        new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // LruCache with the default size measure counts entries, so it holds at most
                    // 20 bitmaps keyed by URL.
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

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
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
