/*
 * Plugs the CSJ SDK into the shared delegate flow. init starts the SDK once and creates the
 * TTAdNative loader. The two ad classes load through that loader and map SDK events onto
 * DABaseData and the base helpers. A reward's verify result decides its close code. A splash shows
 * the SDK's view in the splash container and closes through hideAdView when it is skipped.
 */
package com.sf.flat.da;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * CSJ (sdkId 1): splash (4) and reward video (5, 8).
 */
public class DACSJDelegate extends DABaseDelegate {
    private static final String NAME = "csj";
    private TTAdNative mAdNative;

    @Override
    public void init(Context context, int preloadTimeoutSec, int preloadExpireSec, String appId, String config) {
        super.init(context, preloadTimeoutSec, preloadExpireSec, appId, config);
        // Guarded so that repeated init or reInit only refreshes the settings and does not start
        // the SDK again.
        if (!inited) {
            TTAdSdk.init(context, appId(context, appId, "csjAppId"));
            mAdNative = TTAdSdk.getAdManager().createAdNative(context);
            inited = true;
        }
    }

    @Override
    DABaseData createReward(int adType, String codeId) {
        return new RewardAD(adType, codeId);
    }

    @Override
    DABaseData createSplash(String codeId) {
        return new SplashAD(codeId);
    }

    /**
     * An inner class, so its callbacks can use mAdNative, mActivity and the base helpers.
     */
    private class RewardAD extends DABaseData {
        TTRewardVideoAd mAd;

        RewardAD(int adType, String cdId) {
            super(adType);
            codeId = cdId;
        }

        @Override
        void preload(int timeout) {
            super.preload(timeout);
            mAdNative.loadRewardVideoAd(codeId, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Any SDK error becomes a failed load carrying the SDK's message; the code is
                    // not used.
                    onLoaded(RewardAD.this, NAME, message);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    mAd = ad;
                    // The listener is set before the ad is reported ready, so no show or close
                    // event can come before it.
                    mAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            _onShow();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            _onClick();
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify) {
                            // Kept for the close: onRewardClose reports 2 when this is true,
                            // otherwise 8.
                            bComplete = rewardVerify;
                        }

                        @Override
                        public void onAdClose() {
                            onRewardClose(RewardAD.this);
                        }
                    });
                    onLoaded(RewardAD.this, NAME, null);
                }
            });
        }

        @Override
        void play() {
            // The preload callback is dropped, because once playing, events go to playCB.
            preloadCB = null;
            // Without a play callback, as after onRestart clears it, nothing is shown.
            if (playCB != null) {
                mAd.showRewardVideoAd(mActivity);
            }
        }
    }

    private class SplashAD extends DABaseData {
        TTSplashAd mAd;

        SplashAD(String cdId) {
            super(4);
            codeId = cdId;
        }

        @Override
        void preload(int timeout) {
            super.preload(timeout);
            mAdNative.loadSplashAd(codeId, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    onLoaded(SplashAD.this, NAME, message);
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    mAd = ad;
                    mAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            _onShow();
                        }

                        @Override
                        public void onAdClicked() {
                            _onClick();
                        }

                        @Override
                        public void onAdSkip() {
                            // A skip closes through the base class: the container is emptied and
                            // the play callback gets code 2.
                            hideAdView(4, 2, "");
                        }
                    });
                    onLoaded(SplashAD.this, NAME, null);
                }
            });
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                // The container is placed over the game first, then filled with the SDK's splash
                // view.
                openSplashContainer();
                showAdView(4, mAd.getSplashView());
            }
        }
    }
}
