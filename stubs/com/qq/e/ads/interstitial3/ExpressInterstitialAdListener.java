package com.qq.e.ads.interstitial3;

import com.qq.e.comm.util.AdError;

/** Stand-in for Tencent GDT's interstitial listener (an ad service, not to be had here); shown by adstub.AdPresenter. */
public interface ExpressInterstitialAdListener {
    void onAdLoaded();

    void onVideoCached();

    void onShow();

    void onExpose();

    void onClick();

    void onVideoComplete();

    void onClose();

    void onError(AdError error);
}
