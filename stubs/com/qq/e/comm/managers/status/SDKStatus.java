package com.qq.e.comm.managers.status;

/** Stand-in for Tencent GDT's SDK status (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class SDKStatus {
    /** The SDK version the delegate was adapted to. */
    public static String getIntegrationSDKVersion() {
        return "4.333.1203";
    }
}
