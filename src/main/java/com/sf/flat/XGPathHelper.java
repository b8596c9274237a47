package com.sf.flat;

import android.net.Uri;

import com.sf.flat.support.utils.XFramework;

import java.io.File;

/**
 * Where the downloaded home package of this game lives.
 */
public class XGPathHelper {
    /**
     * Each game id gets its own home directory. For example, GameID 7 uses files/home/7.
     */
    public static int GameID = 0;

    static File getHomeDir() {
        return new File(XFramework.getApplicationContext().getFilesDir(), "home/" + GameID);
    }

    /** The downloaded home's index.html as a file url, when it exists or check is false; else defaultUrl. */
    public static String getHomePath(String defaultUrl, boolean check) {
        File index = new File(getHomeDir(), "index.html");
        // With check false, the file url is returned even when index.html does not exist.
        if (!check || index.exists()) {
            return Uri.fromFile(index).toString();
        }
        return defaultUrl;
    }
}
