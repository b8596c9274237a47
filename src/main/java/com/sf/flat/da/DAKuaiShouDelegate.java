/*
 * Connects the Kuaishou ad SDK to the shared delegate base. init starts the SDK once, and the two
 * factory methods give the base a reward or splash ad object for a code id. Each ad object loads
 * in preload and reports through onLoaded, with null on success or the SDK's message on error. It
 * forwards show, click and close to the inherited hooks. play clears the preload callback and
 * shows only when a play callback is set, using the mAd that a successful load stored.
 */
package com.sf.flat.da;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;

/**
 * Kuaishou (sdkId 13): splash (4) and reward video (5, 8).
 */
public class DAKuaiShouDelegate extends DABaseDelegate {
    private static final String NAME = "kuaishou";

    @Override
    public void init(Context context, int preloadTimeoutSec, int preloadExpireSec, String appId, String config) {
        super.init(context, preloadTimeoutSec, preloadExpireSec, appId, config);
        // super.init runs on every call, but the SDK is initialized only while the inherited
        // inited flag is still false.
        if (!inited) {
            // The base's appId helper resolves the id from the passed value and the
            // "kuaishouAppId" name.
            KsAdSDK.init(context, appId(context, appId, "kuaishouAppId"));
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
     * One class serves every reward type, because the caller's adType is passed through to the
     * base.
     */
    private class RewardAD extends DABaseData {
        /**
         * Set only in onRewardVideoAdLoad, so it stays null until a load succeeds.
         */
        KsRewardVideoAd mAd;

        RewardAD(int adType, String cdId) {
            super(adType);
            codeId = cdId;
        }

        @Override
        void preload(int timeout) {
            super.preload(timeout);
            KsAdSDK.getLoadManager().loadRewardVideoAd(codeId, new KsLoadManager.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Failure passes the SDK's message, while the success path below passes null.
                    onLoaded(RewardAD.this, NAME, message);
                }

                @Override
                public void onRewardVideoAdLoad(KsRewardVideoAd ad) {
                    mAd = ad;
                    // The interaction listener is attached before onLoaded reports success, so
                    // events from a later show reach this object.
                    mAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onVideoPlayStart() {
                            _onShow();
                        }

                        @Override
                        public void onAdClicked() {
                            _onClick();
                        }

                        @Override
                        public void onRewardVerify() {
                            // Marks the reward as earned; closing is handled separately in
                            // onPageDismiss.
                            bComplete = true;
                        }

                        @Override
                        public void onPageDismiss() {
                            onRewardClose(RewardAD.this);
                        }
                    });
                    onLoaded(RewardAD.this, NAME, null);
                }
            });
        }

        @Override
        void play() {
            // The preload callback is cleared before showing, and nothing is shown without a play
            // callback.
            preloadCB = null;
            if (playCB != null) {
                // Needs mActivity from the base to be set by the time play runs.
                mAd.showRewardVideoAd(mActivity);
            }
        }
    }

    private class SplashAD extends DABaseData {
        /**
         * Stored on load; play calls getView on it, so a load must have succeeded first.
         */
        KsSplashScreenAd mAd;

        SplashAD(String cdId) {
            super(4);
            codeId = cdId;
        }

        @Override
        void preload(int timeout) {
            super.preload(timeout);
            KsAdSDK.getLoadManager().loadSplashScreenAd(codeId, new KsLoadManager.SplashScreenAdListener() {
                @Override
                public void onError(int code, String message) {
                    onLoaded(SplashAD.this, NAME, message);
                }

                @Override
                public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                    mAd = ad;
                    onLoaded(SplashAD.this, NAME, null);
                }
            });
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                // The splash container is opened before the ad view is handed to showAdView with
                // type 4.
                openSplashContainer();
                // Unlike the reward ad, this one wires its interaction listener at show time
                // through getView, not at load.
                showAdView(4, mAd.getView(mActivity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdShowStart() {
                        _onShow();
                    }

                    @Override
                    public void onAdClicked() {
                        _onClick();
                    }

                    @Override
                    public void onAdShowEnd() {
                        // Show end hides the splash view with the same arguments the other splash
                        // delegates use on dismiss.
                        hideAdView(4, 2, "");
                    }
                }));
            }
        }
    }
}
