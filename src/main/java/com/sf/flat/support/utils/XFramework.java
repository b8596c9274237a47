/*
 * Holds the application context for static helpers and derives a persistent device id and the
 * version code from it. init must run before any other call.
 */
package com.sf.flat.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XFramework {
    private static Context sContext;

    public static void init(Context context) {
        // Stores the application context rather than the caller's, so no activity is kept alive.
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Returns null before init has run.
        return sContext;
    }

    /** A random id made on first use and kept for later launches. */
    public static synchronized String getDeviceUUID() {
        // Throws if called before init, because sContext is still null.
        SharedPreferences sp = sContext.getSharedPreferences("xframework", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes asynchronously; synchronized keeps two first calls from making
            // different ids.
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static int getVersionCode() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any lookup failure yields 0 instead of propagating.
            return 0;
        }
    }
}
