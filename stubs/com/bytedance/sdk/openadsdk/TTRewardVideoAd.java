package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import adstub.AdPresenter;

/** Stand-in for CSJ's reward video (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onRewardVerify(boolean rewardVerify);

        void onAdClose();
    }

    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        AdPresenter.fullScreen(activity, "穿山甲 激励视频", AdPresenter.REWARD_MS, new AdPresenter.Listener() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onReward() {
                // Always reports the reward as verified, where CSJ passes its own verification
                // result here.
                listener.onRewardVerify(true);
            }

            @Override
            public void onClose() {
                listener.onAdClose();
            }
        });
    }
}
