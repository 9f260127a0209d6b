/*
 * Writes info-level logs under one fixed tag, only in debug builds. In the two-argument form the
 * tag parameter is logged as the message, together with the throwable.
 */
package com.cytavel.app.common;

import android.util.Log;

import com.cytavel.app.BuildConfig;

public class Logger {
    public static final String TAG = "云提醒";

    public static void i(String content) {
        if(BuildConfig.DEBUG){
            Log.i(TAG, content);
        }
    }

    public static void i(String tag, Throwable throwable) {
        if(BuildConfig.DEBUG) {
            Log.i(TAG, tag, throwable);
        }
    }
}
