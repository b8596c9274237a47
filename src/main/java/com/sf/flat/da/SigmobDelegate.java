/*
 * Connects the Sigmob ad SDK to the shared delegate base. init starts the SDK once, and the
 * factories return reward or splash ad objects for a code id. Each object passes its listener into
 * the SDK ad's constructor during preload, then calls loadAd. The listener relays load results to
 * onLoaded (null on success) and show, click and close to the inherited hooks. play needs a play
 * callback and the ad made by an earlier preload.
 */
package com.sf.flat.da;

import android.content.Context;

import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindRewardVideoAd;
import com.sigmob.windad.WindSplashAD;

/**
 * Sigmob (sdkId 12): splash (4) and reward video (5, 8).
 */
public class SigmobDelegate extends DABaseDelegate {
    private static final String NAME = "sigmob";

    @Override
    public void init(Context context, int preloadTimeoutSec, int preloadExpireSec, String appId, String config) {
        super.init(context, preloadTimeoutSec, preloadExpireSec, appId, config);
        // Guarded by the inherited inited flag, so only the first init call starts the SDK.
        if (!inited) {
            WindAds.init(context, appId(context, appId, "sigmobAppId"));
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
         * Created in preload, so play before any preload has no ad to show.
         */
        WindRewardVideoAd mAd;

        RewardAD(int adType, String cdId) {
            super(adType);
            codeId = cdId;
        }

        @Override
        void preload(int timeout) {
            super.preload(timeout);
            // The listener is bound at construction, so it is in place before loadAd is called.
            mAd = new WindRewardVideoAd(codeId, new WindRewardVideoAd.WindRewardVideoAdListener() {
                @Override
                public void onRewardAdLoadSuccess(String placementId) {
                    onLoaded(RewardAD.this, NAME, null);
                }

                @Override
                public void onRewardAdLoadError(int code, String message) {
                    onLoaded(RewardAD.this, NAME, message);
                }

                @Override
                public void onRewardAdPlayStart() {
                    _onShow();
                }

                @Override
                public void onRewardAdClicked() {
                    _onClick();
                }

                @Override
                public void onRewardAdRewarded() {
                    // Only records that the reward was earned; the close callback below runs
                    // onRewardClose separately.
                    bComplete = true;
                }

                @Override
                public void onRewardAdClosed() {
                    // Closing hands this ad to the base, where bComplete reflects whether a reward
                    // event arrived first.
                    onRewardClose(RewardAD.this);
                }
            });
            // The load request goes out after the ad and its listener exist.
            mAd.loadAd();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                // Shows over the base's activity, which must be set by then.
                mAd.show(mActivity);
            }
        }
    }

    private class SplashAD extends DABaseData {
        WindSplashAD mAd;

        SplashAD(String cdId) {
            super(4);
            codeId = cdId;
        }

        @Override
        void preload(int timeout) {
            super.preload(timeout);
            // The splash listener is also fixed at construction, before loading starts.
            mAd = new WindSplashAD(codeId, new WindSplashAD.WindSplashADListener() {
                @Override
                public void onSplashAdSuccessLoad() {
                    onLoaded(SplashAD.this, NAME, null);
                }

                @Override
                public void onSplashAdFailToLoad(int code, String message) {
                    onLoaded(SplashAD.this, NAME, message);
                }

                @Override
                public void onSplashAdShow() {
                    _onShow();
                }

                @Override
                public void onSplashAdClick() {
                    _onClick();
                }

                @Override
                public void onSplashAdClose() {
                    // Closing hides the splash view with type 4.
                    hideAdView(4, 2, "");
                }
            });
            mAd.loadAd();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                // The splash is shown into the view group that openSplashContainer opens and
                // returns.
                mAd.show(openSplashContainer());
            }
        }
    }
}
