package com.kwad.sdk.api;

import adstub.AdPresenter;

/** Stand-in for Kuaishou's ad loader (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class KsLoadManager {
    public interface SplashScreenAdListener {
        void onError(int code, String message);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(KsRewardVideoAd ad);
    }

    /**
     * Takes a bare position id where Kuaishou takes a KsScene; each failure reports
     * AdPresenter.NO_AD.
     */
    public void loadSplashScreenAd(String posId, SplashScreenAdListener listener) {
        AdPresenter.load(posId, error -> {
            if (error == null) listener.onSplashScreenAdLoad(new KsSplashScreenAd());
            else listener.onError(AdPresenter.NO_AD, error);
        });
    }

    public void loadRewardVideoAd(String posId, RewardVideoAdListener listener) {
        AdPresenter.load(posId, error -> {
            if (error == null) listener.onRewardVideoAdLoad(new KsRewardVideoAd());
            else listener.onError(AdPresenter.NO_AD, error);
        });
    }
}
