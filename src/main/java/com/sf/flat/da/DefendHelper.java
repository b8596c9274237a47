/*
 * Keeps one shared instance whose init only logs the simple class name of the given activity.
 */
package com.sf.flat.da;

import android.app.Activity;

import com.sf.flat.support.utils.LogHelper;

public class DefendHelper {
    private static final DefendHelper INSTANCE = new DefendHelper();

    public static DefendHelper instance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        LogHelper.log("defend init " + activity.getClass().getSimpleName());
    }
}
