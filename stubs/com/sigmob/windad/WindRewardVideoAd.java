package com.sigmob.windad;

import android.app.Activity;

import adstub.AdPresenter;

/** Stand-in for Sigmob's reward video (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class WindRewardVideoAd {
    public interface WindRewardVideoAdListener {
        void onRewardAdLoadSuccess(String placementId);

        void onRewardAdLoadError(int code, String message);

        void onRewardAdPlayStart();

        void onRewardAdClicked();

        void onRewardAdRewarded();

        void onRewardAdClosed();
    }

    private final String placementId;
    private final WindRewardVideoAdListener listener;

    public WindRewardVideoAd(String placementId, WindRewardVideoAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Every failure reports AdPresenter.NO_AD with AdPresenter's message, not Sigmob's own error
     * code.
     */
    public void loadAd() {
        AdPresenter.load(placementId, error -> {
            if (error == null) listener.onRewardAdLoadSuccess(placementId);
            else listener.onRewardAdLoadError(AdPresenter.NO_AD, error);
        });
    }

    public void show(Activity activity) {
        AdPresenter.fullScreen(activity, "Sigmob 激励视频", AdPresenter.REWARD_MS, new AdPresenter.Listener() {
            @Override
            public void onShow() {
                listener.onRewardAdPlayStart();
            }

            @Override
            public void onClick() {
                listener.onRewardAdClicked();
            }

            @Override
            public void onReward() {
                listener.onRewardAdRewarded();
            }

            @Override
            public void onClose() {
                listener.onRewardAdClosed();
            }
        });
    }
}
