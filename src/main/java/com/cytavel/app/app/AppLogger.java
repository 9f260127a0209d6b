/*
 * Wraps android.util.Log under one fixed tag and prefixes each message with the calling class and
 * method. Every call does nothing unless BuildConfig.DEBUG is true. The verbose, debug, info, warn
 * and error methods each have a message form and a message-plus-Throwable form, and warn also
 * takes a Throwable alone. All of them build their text through buildMessage.
 */
package com.cytavel.app.app;

import android.util.Log;

import com.cytavel.app.BuildConfig;

public class AppLogger {

	protected static final String TAG = "cytavel";
	
    public static void v(String msg) {
        if (BuildConfig.DEBUG) {
            Log.v(TAG, buildMessage(msg));
        }
    }

    public static void v(String msg, Throwable thr) {
        if (BuildConfig.DEBUG) {
            Log.v(TAG, buildMessage(msg), thr);
        }
    }

    public static void d(String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, buildMessage(msg));
        }
    }

    public static void d(String msg, Throwable thr) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, buildMessage(msg), thr);
        }
    }

    public static void i(String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(TAG, buildMessage(msg));
        }
    }

    public static void i(String msg, Throwable thr) {
        if (BuildConfig.DEBUG) {
            Log.i(TAG, buildMessage(msg), thr);
        }
    }

    public static void e(String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(TAG, buildMessage(msg));
        }
    }

    public static void w(String msg) {
        if (BuildConfig.DEBUG) {
            Log.w(TAG, buildMessage(msg));
        }
    }

    public static void w(String msg, Throwable thr) {
        if (BuildConfig.DEBUG) {
            Log.w(TAG, buildMessage(msg), thr);
        }
    }

    /**
     * An empty message leaves only the caller prefix in front of the stack trace.
     */
    public static void w(Throwable thr) {
        if (BuildConfig.DEBUG) {
            Log.w(TAG, buildMessage(""), thr);
        }
    }

    public static void e(String msg, Throwable thr) {
        if (BuildConfig.DEBUG) {
            Log.e(TAG, buildMessage(msg), thr);
        }
    }

    /**
     * Frame 0 is buildMessage itself, frame 1 the level method, and frame 2 that method's caller.
     * So it must be called straight from a level method, or it names the wrong frame. The result
     * reads like "pkg.Foo.bar(): msg" with the full class name.
     */
    protected static String buildMessage(String msg) {
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

        return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
    }
}
