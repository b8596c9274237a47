package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

import adstub.AdPresenter;

/** Stand-in for Tencent GDT's reward video (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class ExpressRewardVideoAD {
    private final String codeId;
    private final ExpressRewardVideoAdListener listener;
    private ServerSideVerificationOptions options;

    public ExpressRewardVideoAD(Context context, String codeId, ExpressRewardVideoAdListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    /**
     * Only stored; GDT forwards these to the app's server to verify the reward, and nothing is
     * sent here.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        AdPresenter.load(codeId, error -> {
            if (error == null) {
                listener.onAdLoaded();
                listener.onVideoCached();
            } else {
                listener.onError(new AdError(AdPresenter.NO_AD, error));
            }
        });
    }

    public void showAD(Activity activity) {
        AdPresenter.fullScreen(activity, "广点通 激励视频", AdPresenter.REWARD_MS, new AdPresenter.Listener() {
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
            public void onReward() {
                // Always an empty map, where GDT's carries a transaction id.
                listener.onReward(new HashMap<>());
                listener.onVideoComplete();
            }

            @Override
            public void onClose() {
                listener.onClose();
            }
        });
    }
}
