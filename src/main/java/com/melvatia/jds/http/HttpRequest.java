/*
 * Sends form-parameter requests and image loads through one Volley RequestQueue, which the first
 * constructor call creates and a static field keeps for every later instance. request hands the
 * caller's map to a ByteArrayRequest. SucceedListener decompresses and URL-decodes the reply bytes
 * and passes the resulting string to OnResponseListener, while ErrorListener reports any Volley
 * error as a failure with an empty string. loadImage pairs the same queue with an LRU bitmap cache
 * bounded by byte size and passes results on to OnImageResponseListener. The constructor must have
 * run at least once before request or loadImage, since both use the static queue.
 */
package com.melvatia.jds.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.melvatia.jds.util.CompressUtils;
import com.melvatia.jds.util.Logger;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

public class HttpRequest {

    public static final String TAG = HttpRequest.class.getSimpleName();
    /**
     * Shared by every instance: only the first constructor call creates it, from the context
     * passed at that moment, and contexts passed later are ignored.
     */
    private static RequestQueue queue;

    public HttpRequest(Context applicationContext) {
        if (queue == null) {
            queue = Volley.newRequestQueue(applicationContext);
        }
    }

    public void request(int httpMethod, final Map<String, String> params, String url,
            OnResponseListener listener) {

        // Only the keys are logged; values may hold tokens or passwords
        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Logger.i(TAG, "======postParams==>>key=" + key);
        }

        Logger.i(TAG, "======url==>>" + url);
        ByteArrayRequest byteArrayRequest = new ByteArrayRequest(httpMethod, url, new SucceedListener(listener),
                new ErrorListener(listener)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // The first attempt times out after 5000 ms and one retry follows. On retry Volley adds
        // the timeout times 1.0 to itself, so the second attempt waits 10000 ms, making two
        // attempts in all.
        byteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        queue.add(byteArrayRequest);
    }

    public void loadImage(final String url, OnImageResponseListener imageListener) {
        // Each call builds a fresh cache and loader, so bitmaps cached here are not shared with
        // other loadImage calls.
        ImageLoader.ImageCache cache = new BitmapCache();
        ImageLoader imageLoader = new ImageLoader(queue, cache);
        imageLoader.get(url, new ImageListener(imageListener));
    }

    private class SucceedListener implements Response.Listener<byte[]> {
        // Each request answers the listener it was made for, even when a later request on the
        // same HttpRequest has set another.
        private final OnResponseListener mListener;

        SucceedListener(OnResponseListener listener) {
            mListener = listener;
        }

        @Override
        public void onResponse(byte[] response) {
            if (response == null || response.length == 0) {
                Logger.e(TAG, "服务器返回字节数组空或长度为0");
            }
            // Any exception from decompression or decoding lands in the catch, which then reports
            // failure with an empty string. So does an exception thrown by the listener's own
            // success callback, and a listener that throws on success is therefore called a second
            // time with false.
            try {
                String result = URLDecoder.decode(CompressUtils.strByteUnCompress(response), "utf-8");
                Logger.d(TAG, result);
                mListener.onResponse(true, result);
            } catch (Exception e) {
                mListener.onResponse(false, "");
                e.printStackTrace();
            }
        }
    }

    private class ErrorListener implements Response.ErrorListener {
        private final OnResponseListener mListener;

        ErrorListener(OnResponseListener listener) {
            mListener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mListener.onResponse(false, "");
            if (error != null && error.getMessage() != null) {
                Logger.e(TAG, error.getMessage());
            } else {
                Logger.e(TAG, "有其他錯誤");
            }
        }
    }

    private class ImageListener implements ImageLoader.ImageListener {
        private final OnImageResponseListener mImageListener;

        ImageListener(OnImageResponseListener imageListener) {
            mImageListener = imageListener;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            mImageListener.onImageResponse(true, response.getBitmap(), isImmediate);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mImageListener.onImageResponse(false, null, false);
        }
    }

    private class BitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            // Budget in bytes (10 * 1024 * 1024 = 10485760), counted against sizeOf. A 1000 by
            // 1000 ARGB_8888 bitmap has 4000 row bytes, so it counts as 4000000, and two such
            // bitmaps fit before eviction starts.
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }

    private class NoCache implements ImageLoader.ImageCache {

        public NoCache() {
        }

        @Override
        public Bitmap getBitmap(String url) {
            return null;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
        }
    }

    public interface OnResponseListener {
        /**
         * Both failure paths pass the empty string as responseStr.
         */
        void onResponse(boolean getDataSucceed, String responseStr);
    }

    public interface OnImageResponseListener {
        void onImageResponse(boolean loadImageSucceed, Bitmap bitmap, boolean isImmediate);
    }
}
