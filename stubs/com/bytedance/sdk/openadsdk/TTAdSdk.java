package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for CSJ's SDK entry (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
