package com.mbridge.msdk.out;

import android.view.ViewGroup;

import adstub.AdPresenter;

/** Stand-in for Mintegral's splash (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class MBSplashHandler {
    public interface SplashListener {
        void onLoadSuccessed();

        void onLoadFailed(String message);

        void onShowSuccessed();

        void onAdClicked();

        void onDismiss();
    }

    private final String unitId;
    private SplashListener listener;

    public MBSplashHandler(String unitId) {
        this.unitId = unitId;
    }

    public void setSplashListener(SplashListener listener) {
        this.listener = listener;
    }

    public void preLoad() {
        AdPresenter.load(unitId, error -> {
            if (error == null) listener.onLoadSuccessed();
            else listener.onLoadFailed(error);
        });
    }

    public void show(ViewGroup container) {
        AdPresenter.splash(container, "Mintegral 开屏广告", new AdPresenter.Listener() {
            @Override
            public void onShow() {
                listener.onShowSuccessed();
            }

            @Override
            public void onClick() {
                listener.onAdClicked();
            }

            @Override
            public void onClose() {
                listener.onDismiss();
            }
        });
    }
}
