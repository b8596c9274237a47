package com.mbridge.msdk;

import android.content.Context;

/** Stand-in for Mintegral's SDK entry (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class MBridgeSDK {
    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }
}
