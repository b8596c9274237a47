/*
 * Starts at most one logcat child process writing to logcat.txt, and stops it on demand. Both
 * methods are synchronized on the shared instance, so start and stop cannot interleave.
 */
package com.sf.flat.support.utils;

import android.content.Context;

import java.io.File;

/**
 * Writes the app's logcat to a file beside its other files while it runs.
 */
public class LogcatManager {
    private static final LogcatManager INSTANCE = new LogcatManager();
    private Process process;

    public static LogcatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startLogcat() {
        // A second start while one is running does nothing.
        if (process != null) return;
        try {
            Context context = XFramework.getApplicationContext();
            File dir = context.getExternalFilesDir(null);
            // Falls back to internal files when external storage is unavailable and
            // getExternalFilesDir returns null.
            File file = new File(dir != null ? dir : context.getFilesDir(), "logcat.txt");
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-f", file.getAbsolutePath()});
        } catch (Throwable e) {
            LogHelper.e("LogcatManager", "startLogcat: " + e.getMessage());
        }
    }

    public synchronized void stopLogcat() {
        if (process != null) {
            process.destroy();
            // Cleared so startLogcat can launch a new process afterwards.
            process = null;
        }
    }
}
