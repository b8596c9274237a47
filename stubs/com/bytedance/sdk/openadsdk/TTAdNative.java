package com.bytedance.sdk.openadsdk;

import android.content.Context;

import adstub.AdPresenter;

/** Stand-in for CSJ's ad loader (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class TTAdNative {
    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Takes a bare code id, where CSJ takes an AdSlot; every failure reports AdPresenter.NO_AD
     * instead of a real error code.
     */
    public void loadSplashAd(String codeId, SplashAdListener listener) {
        AdPresenter.load(codeId, error -> {
            if (error == null) listener.onSplashAdLoad(new TTSplashAd(context));
            else listener.onError(AdPresenter.NO_AD, error);
        });
    }

    public void loadRewardVideoAd(String codeId, RewardVideoAdListener listener) {
        AdPresenter.load(codeId, error -> {
            if (error == null) listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            else listener.onError(AdPresenter.NO_AD, error);
        });
    }
}
