/*
 * Keeps one Volley RequestQueue and one ImageLoader for the whole process in static fields. init
 * must run before anything else: the getters throw IllegalStateException until it has, while
 * addRequestQueue and cancelAll use the queue directly.
 */
package com.cytavel.app.common.http;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    private RequestManager() {}

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);

        // 创建ImageLoader对象 (图片缓存)
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // 使用可用内存的1/8作为图片缓存 (这里单位是MB, 换算成字节)
        int cacheSize = 1024 * 1024 * memClass / 8;
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
    }

    /**
     * A tag lets a later cancelAll(tag) drop this request; a null tag leaves the request's tag
     * unchanged.
     */
    public static <T> void addRequestQueue(Request<T> request, @Nullable Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        mRequestQueue.add(request);
    }

    public static <T> void addRequestQueue(Request<T> request) {
        addRequestQueue(request, null);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestManager没有初始化");
        }
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("RequestManager没有初始化");
        }
    }

    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
