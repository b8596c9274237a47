package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

/** Stand-in for Tencent GDT's banner listener (an ad service, not to be had here); shown by adstub.AdPresenter. */
public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
