/*
 * Each call makes a new main-looper Handler, so it works from any thread; postDelayed takes the
 * delay first.
 */
package com.sf.flat.support.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main looper.
 */
public class UIKit {
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(long ms, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }
}
