package com.sf.script;

import android.os.Build;

public class EVHelper {
    /** True on the maker's own phones, where the system web view is used at once. */
    public static boolean isSFOwnPhone() {
        // Build.BRAND is compared ignoring case, so both SF and sf match.
        return "sf".equalsIgnoreCase(Build.BRAND);
    }
}
