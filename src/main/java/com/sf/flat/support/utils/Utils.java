package com.sf.flat.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Utils {
    // A share is pending (set when the request goes out) and has been answered to the page.
    public static boolean isSocial = false;
    public static boolean isSocialCB = false;
    private static String callback;

    /** The page callback of the pending share. */
    public static String getCallback() {
        return callback;
    }

    public static void setCallback(String callback) {
        Utils.callback = callback;
    }

    /** The string resource of that name, or null when there is none. */
    public static String getString(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, so a missing resource gives null instead of
        // throwing.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static boolean isDebug() {
        // Reads the debuggable flag of the installed app; needs XFramework.init first.
        return (XFramework.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
