package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for CSJ's ad manager (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class TTAdManager {
    /** The app has asked for what it needs already; the stand-in asks for nothing more. */
    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
