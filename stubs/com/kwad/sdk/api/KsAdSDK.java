package com.kwad.sdk.api;

import android.content.Context;

/** Stand-in for Kuaishou's SDK entry (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();
    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
