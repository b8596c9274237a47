/*
 * Connects the Mintegral ad SDK to the shared delegate base. init starts the SDK once, and the two
 * factories make a reward or splash ad object for a code id. Each ad object builds a fresh SDK
 * handler in preload, sets one listener for load, show, click and close, and then starts loading.
 * Load results go to onLoaded, with null meaning success. play clears the preload callback and
 * shows only when a play callback is present.
 */
package com.sf.flat.da;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBSplashHandler;

/**
 * Mintegral (sdkId 8): splash (4) and reward video (5, 8).
 */
public class MintegralDelegate extends DABaseDelegate {
    private static final String NAME = "mintegral";

    @Override
    public void init(Context context, int preloadTimeoutSec, int preloadExpireSec, String appId, String config) {
        super.init(context, preloadTimeoutSec, preloadExpireSec, appId, config);
        // The SDK is initialized only while the inherited inited flag is false, so a repeat init
        // skips it.
        if (!inited) {
            MBridgeSDK.init(context, appId(context, appId, "mintegralAppId"));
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

    private class RewardAD extends DABaseData {
        /**
         * Replaced on every preload, so a second preload drops the previous handler.
         */
        MBRewardVideoHandler mAd;

        RewardAD(int adType, String cdId) {
            super(adType);
            codeId = cdId;
        }

        @Override
        void preload(int timeout) {
            super.preload(timeout);
            // The reward handler needs the activity at preload time, not just at play.
            mAd = new MBRewardVideoHandler(mActivity, codeId);
            // The listener is registered before load() is called so the load result cannot be
            // missed.
            mAd.setRewardVideoListener(new MBRewardVideoHandler.RewardVideoListener() {
                @Override
                public void onVideoLoadSuccess() {
                    onLoaded(RewardAD.this, NAME, null);
                }

                @Override
                public void onVideoLoadFail(String message) {
                    onLoaded(RewardAD.this, NAME, message);
                }

                @Override
                public void onAdShow() {
                    _onShow();
                }

                @Override
                public void onVideoAdClicked() {
                    _onClick();
                }

                @Override
                public void onAdClose(boolean rewarded) {
                    // The reward flag comes with the close event itself and is set just before
                    // onRewardClose runs.
                    bComplete = rewarded;
                    onRewardClose(RewardAD.this);
                }
            });
            mAd.load();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                // Takes no activity argument; the handler shows with the activity it was given at
                // preload.
                mAd.show();
            }
        }
    }

    private class SplashAD extends DABaseData {
        MBSplashHandler mAd;

        SplashAD(String cdId) {
            super(4);
            codeId = cdId;
        }

        @Override
        void preload(int timeout) {
            super.preload(timeout);
            // The splash handler is built from the code id alone, with no activity.
            mAd = new MBSplashHandler(codeId);
            mAd.setSplashListener(new MBSplashHandler.SplashListener() {
                @Override
                public void onLoadSuccessed() {
                    onLoaded(SplashAD.this, NAME, null);
                }

                @Override
                public void onLoadFailed(String message) {
                    onLoaded(SplashAD.this, NAME, message);
                }

                @Override
                public void onShowSuccessed() {
                    _onShow();
                }

                @Override
                public void onAdClicked() {
                    _onClick();
                }

                @Override
                public void onDismiss() {
                    // Dismissal hides the splash with type 4, the same call the show-end path uses
                    // in the other delegates.
                    hideAdView(4, 2, "");
                }
            });
            // Loading starts only after the listener is in place.
            mAd.preLoad();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                // The container that openSplashContainer returns is the view group the splash is
                // shown into.
                mAd.show(openSplashContainer());
            }
        }
    }
}
