package com.qq.e.ads.interstitial3;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.util.AdError;

import adstub.AdPresenter;

/** Stand-in for Tencent GDT's half-screen interstitial (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class ExpressInterstitialAD {
    private final String codeId;
    private final ExpressInterstitialAdListener listener;
    private VideoOption2 videoOption;

    public ExpressInterstitialAD(Context context, String codeId, ExpressInterstitialAdListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    /**
     * Stored but never read here, whereas GDT applies these options to video playback.
     */
    public void setVideoOption(VideoOption2 videoOption) {
        this.videoOption = videoOption;
    }

    public void loadHalfScreenAD() {
        AdPresenter.load(codeId, error -> {
            if (error == null) listener.onAdLoaded();
            else listener.onError(new AdError(AdPresenter.NO_AD, error));
        });
    }

    /** The stand-in's ads carry no video. */
    public int getVideoDuration() {
        return 0;
    }

    /**
     * Gives a fixed empty level, where GDT returns the loaded ad's price level.
     */
    public String getECPMLevel() {
        return "";
    }

    public void showHalfScreenAD(Activity activity) {
        AdPresenter.fullScreen(activity, "广点通 插屏广告", 0, new AdPresenter.Listener() {
            @Override
            public void onShow() {
                listener.onShow();
                listener.onExpose();
            }

            @Override
            public void onClick() {
                listener.onClick();
            }

            @Override
            public void onClose() {
                listener.onClose();
            }
        });
    }
}
