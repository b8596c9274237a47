package com.sigmob.windad;

import android.content.Context;

/** Stand-in for Sigmob's SDK entry (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class WindAds {
    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }
}
