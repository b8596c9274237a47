package com.kwad.sdk.api;

import android.app.Activity;

import adstub.AdPresenter;

/** Stand-in for Kuaishou's reward video (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onVideoPlayStart();

        void onAdClicked();

        void onRewardVerify();

        void onPageDismiss();
    }

    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        AdPresenter.fullScreen(activity, "快手 激励视频", AdPresenter.REWARD_MS, new AdPresenter.Listener() {
            @Override
            public void onShow() {
                listener.onVideoPlayStart();
            }

            @Override
            public void onClick() {
                listener.onAdClicked();
            }

            @Override
            public void onReward() {
                listener.onRewardVerify();
            }

            @Override
            public void onClose() {
                listener.onPageDismiss();
            }
        });
    }
}
