package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import adstub.AdPresenter;

/** Stand-in for Kuaishou's splash (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class KsSplashScreenAd {
    public interface SplashScreenAdInteractionListener {
        void onAdShowStart();

        void onAdClicked();

        void onAdShowEnd();
    }

    /** The splash starts as its view is made. */
    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        FrameLayout view = new FrameLayout(context);
        AdPresenter.splash(view, "快手 开屏广告", new AdPresenter.Listener() {
            @Override
            public void onShow() {
                listener.onAdShowStart();
            }

            @Override
            public void onClick() {
                listener.onAdClicked();
            }

            @Override
            public void onClose() {
                listener.onAdShowEnd();
            }
        });
        return view;
    }
}
