package com.qq.e.comm.managers;

import android.content.Context;

/** Stand-in for Tencent GDT's SDK entry (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        return appId != null && !appId.isEmpty();
    }
}
