/*
 * Thin wrappers over android.util.Log: log writes at debug level under the fixed tag "flat", and d
 * and e take the caller's tag.
 */
package com.sf.flat.support.utils;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "flat";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
