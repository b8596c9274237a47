package com.android.col.telemetry;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the touch telemetry SDK (not to be had here): keeps the app id and counts the
 * touches it is given after init.
 */
public class PPC {
    private static String sAppId;
    private static int sTouches;

    public static void init(Context context, String appId) {
        sAppId = appId;
        sTouches = 0;
    }

    public static void dt(MotionEvent event) {
        if (sAppId != null) {
            sTouches++;
        }
    }
}
