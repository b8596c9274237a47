package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import adstub.AdPresenter;

/** Stand-in for CSJ's splash (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdSkip();
    }

    private final Context context;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** The splash starts as its view is made. */
    public View getSplashView() {
        FrameLayout view = new FrameLayout(context);
        AdPresenter.splash(view, "穿山甲 开屏广告", new AdPresenter.Listener() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onClick() {
                listener.onAdClicked();
            }

            @Override
            public void onClose() {
                listener.onAdSkip();
            }
        });
        return view;
    }
}
