/*
 * Maps a null AdPresenter load error to success and any other error to a failure with NO_AD, then
 * passes the presenter's show, click and close on to the listener.
 */
package com.sigmob.windad;

import android.view.ViewGroup;

import adstub.AdPresenter;

/** Stand-in for Sigmob's splash (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class WindSplashAD {
    public interface WindSplashADListener {
        void onSplashAdSuccessLoad();

        void onSplashAdFailToLoad(int code, String message);

        void onSplashAdShow();

        void onSplashAdClick();

        void onSplashAdClose();
    }

    private final String placementId;
    private final WindSplashADListener listener;

    public WindSplashAD(String placementId, WindSplashADListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        AdPresenter.load(placementId, error -> {
            if (error == null) listener.onSplashAdSuccessLoad();
            else listener.onSplashAdFailToLoad(AdPresenter.NO_AD, error);
        });
    }

    public void show(ViewGroup container) {
        AdPresenter.splash(container, "Sigmob 开屏广告", new AdPresenter.Listener() {
            @Override
            public void onShow() {
                listener.onSplashAdShow();
            }

            @Override
            public void onClick() {
                listener.onSplashAdClick();
            }

            @Override
            public void onClose() {
                listener.onSplashAdClose();
            }
        });
    }
}
