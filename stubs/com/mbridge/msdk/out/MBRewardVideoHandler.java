package com.mbridge.msdk.out;

import android.app.Activity;

import adstub.AdPresenter;

/** Stand-in for Mintegral's reward video (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class MBRewardVideoHandler {
    public interface RewardVideoListener {
        void onVideoLoadSuccess();

        void onVideoLoadFail(String message);

        void onAdShow();

        void onVideoAdClicked();

        void onAdClose(boolean rewarded);
    }

    private final Activity activity;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdPresenter.load(unitId, error -> {
            ready = error == null;
            if (ready) listener.onVideoLoadSuccess();
            else listener.onVideoLoadFail(error);
        });
    }

    /**
     * Shows whether or not a load succeeded, as ready is set but never read here; Mintegral's
     * handler offers isReady for callers to check first.
     */
    public void show() {
        boolean[] rewarded = {false};
        AdPresenter.fullScreen(activity, "Mintegral 激励视频", AdPresenter.REWARD_MS, new AdPresenter.Listener() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onClick() {
                listener.onVideoAdClicked();
            }

            @Override
            public void onReward() {
                rewarded[0] = true;
            }

            @Override
            public void onClose() {
                listener.onAdClose(rewarded[0]);
            }
        });
    }
}
