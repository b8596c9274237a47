/*
 * Gives each ad network delegate a cache of loaded ads keyed by code id, a preload and play flow
 * over them, and the containers the ads show in. A network overrides init and createReward or
 * createSplash. preload creates an ad and starts loading it. play takes the ad out of the cache,
 * then shows it if it is ready or loads it first. Banner (2), express (10) and splash (4) ads each
 * have a container placed over the game, and the splash being played is tracked so that closing it
 * reports to its play callback.
 */
package com.sf.flat.da;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * What every network delegate shares: its settings, the activity and ad containers, and the
 * preload/play cache flow over the ads that {@link #createAD} makes.
 */
public abstract class DABaseDelegate implements IDADelegate {
    protected boolean inited = false;
    /**
     * Seconds passed to each ad's preload; replaced by init or updateParams.
     */
    protected int preloadTimeoutSec = 10;
    protected int preloadExpireSec = -1;

    protected MainActivity mActivity;
    protected FrameLayout mBannerContainer;
    protected FrameLayout mExpressContainer;
    protected FrameLayout mSplashContainer;

    /**
     * Keyed by code id only, so the same code id used for two ad types maps to one entry.
     */
    private final Map<String, DABaseData> mMapLoaded = new HashMap<>();
    /**
     * The splash handed to play, so that hideAdView can report its close.
     */
    private DABaseData mShowingSplashAd;

    @Override
    public boolean hasInited() {
        return inited;
    }

    @Override
    public void init(Context context, int preloadTimeoutSec, int preloadExpireSec, String appId, String config) {
        // The base init only stores the settings; networks call super and then set up their SDK.
        updateParams(preloadTimeoutSec, preloadExpireSec, appId, config);
    }

    @Override
    public void updateParams(int preloadTimeoutSec, int preloadExpireSec, String appId, String config) {
        this.preloadTimeoutSec = preloadTimeoutSec;
        this.preloadExpireSec = preloadExpireSec;
    }

    @Override
    public void reInit(MainActivity activity) {
        // appId and config are null, so a network that uses appId() falls back to its strings.xml
        // id.
        init(activity, preloadTimeoutSec, preloadExpireSec, null, null);
    }

    @Override
    public void bindActivity(MainActivity activity, FrameLayout bannerContainer, FrameLayout expressContainer, FrameLayout splashContainer) {
        mActivity = activity;
        mBannerContainer = bannerContainer;
        mExpressContainer = expressContainer;
        mSplashContainer = splashContainer;
    }

    /**
     * Types other than 2, 10 and 4 give null, so callers of the show methods must pass one of
     * these three.
     */
    private FrameLayout container(int adType) {
        switch (adType) {
            case 2:
                return mBannerContainer;
            case 10:
                return mExpressContainer;
            case 4:
                return mSplashContainer;
            default:
                return null;
        }
    }

    private static void detach(View view) {
        // A view can have only one parent, so it is removed from its old parent before it is added
        // again.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Puts the type's container over the game. */
    void initAdContainer(int adType, FrameLayout.LayoutParams params) {
        FrameLayout container = container(adType);
        // Detached first so that repeated calls do not add the container twice.
        detach(container);
        mActivity.addAdView(container, params);
    }

    void showAdView(int adType, View adView) {
        FrameLayout container = container(adType);
        // One ad at a time: whatever the container held is dropped.
        container.removeAllViews();
        detach(adView);
        container.addView(adView);
    }

    /** Empties the type's container and takes it off the screen; a splash shown here is closed. */
    void hideAdView(int adType, int closeType, String msg) {
        FrameLayout container = container(adType);
        if (container != null) {
            container.removeAllViews();
            detach(container);
        }
        // Only a splash close reaches a play callback here. The callback is cleared so that a
        // second hide does not report twice.
        if (adType == 4 && mShowingSplashAd != null) {
            if (mShowingSplashAd.playCB != null) {
                mShowingSplashAd.playCB.onClose(closeType, msg, mShowingSplashAd.getAppInfo());
                mShowingSplashAd.playCB = null;
            }
            mShowingSplashAd = null;
        }
    }

    /** Puts the splash container over the game, for a network's splash to show in. */
    FrameLayout openSplashContainer() {
        initAdContainer(4, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mSplashContainer;
    }

    /** A network's load finished: reported, then the ad is ready, or failed with the error. */
    static void onLoaded(DABaseData ad, String network, String error) {
        // The event name joins network, "load" and type, such as csj_load_5, and is sent with
        // loadTs.
        DAManager.onLoadEvent(network + "_load_" + ad.daType, ad.loadTs);
        if (error == null) {
            ad._preloadSucc();
        } else {
            ad._preLoadFail(error);
        }
    }

    /** A reward ad closed: code 2 when the reward was earned, 8 when closed early. */
    static void onRewardClose(DABaseData ad) {
        if (ad.playCB != null) {
            // A CSJ reward whose reward was verified sets bComplete, so the close reports 2; a
            // skipped one reports 8 with "unknown".
            if (ad.bComplete)
                ad.playCB.onClose(2, "", ad.getAppInfo());
            else
                ad.playCB.onClose(8, "unknown", ad.getAppInfo());
            // Cleared so that only the first close reaches the page.
            ad.playCB = null;
        }
    }

    /** A network's app id: the one given, else its strings.xml entry of that name. */
    static String appId(Context context, String appId, String name) {
        // An empty or null appId, as reInit sends, falls back to the resource of that name, such
        // as csjAppId.
        if (TextUtils.isEmpty(appId))
            appId = Utils.getString(context, name);
        LogHelper.log(name + " initSDK " + appId);
        return appId;
    }

    /** The network's ad of this type, or null when the network has none. */
    DABaseData createAD(int adType, String codeId, String config, long rewardDuration) {
        // Types 5 and 8 are both reward videos. Any other type gives null, which preload reports
        // as a "not support" load failure and play as a "not support" close.
        switch (adType) {
            case 5:
            case 8:
                return createReward(adType, codeId);
            case 4:
                return createSplash(codeId);
            default:
                return null;
        }
    }

    /**
     * Default for networks without reward ads.
     */
    DABaseData createReward(int adType, String codeId) {
        return null;
    }

    /**
     * Default for networks without splash ads.
     */
    DABaseData createSplash(String codeId) {
        return null;
    }

    @Override
    public void preload(int adType, String codeId, IDaCallback preloadCB, String config, long rewardDuration) {
        // A cached ad is reused. A ready ad answers at once; a loading ad just gets the new
        // callback, which replaces any earlier one.
        DABaseData ad = mMapLoaded.get(codeId);
        if (ad != null) {
            if (ad.bReady) {
                preloadCB.onLoadSuccess(ad.getAppInfo());
                return;
            } else if (ad.bLoading) {
                ad.preloadCB = preloadCB;
                return;
            }
        }
        // If nothing is cached, or the cached ad is neither ready nor loading (for example after a
        // failure), a new ad replaces the entry.
        ad = createAD(adType, codeId, config, rewardDuration);
        if (ad == null) {
            preloadCB.onLoadFail("not support");
            return;
        }
        ad.preloadCB = preloadCB;
        ad.preload(preloadTimeoutSec);
        mMapLoaded.put(codeId, ad);
    }

    @Override
    public void dropPreload(int adType, String codeId) {
        // Callbacks are cut so a load that still finishes reports to no one.
        DABaseData ad = mMapLoaded.remove(codeId);
        if (ad != null) {
            ad.preloadCB = null;
            ad.playCB = null;
        }
    }

    @Override
    public void play(int adType, String codeId, IDaCallback playCB, String config, long pid, long rewardDuration, boolean bPreload) {
        // Taken out of the cache, so a played ad is not reused and the next preload of this code
        // id starts a new one.
        DABaseData ad = mMapLoaded.remove(codeId);
        if (ad == null) {
            ad = createAD(adType, codeId, config, rewardDuration);
            if (ad == null) {
                // Reported as a close with code 8, the same code as an unfinished reward.
                playCB.onClose(8, "not support", null);
                return;
            }
        }
        if (adType == 4) {
            mShowingSplashAd = ad;
        }
        ad.pid = pid;
        // From here on, events go only to the play callback.
        ad.preloadCB = null;
        ad.playCB = playCB;
        // A ready ad plays now, a loading ad is left to finish, and anything else starts a new
        // load with the play callback already set.
        if (ad.bReady)
            ad.play();
        else if (!ad.bLoading)
            ad.preload(preloadTimeoutSec);
    }

    @Override
    public boolean isPreloaded(int adType, String codeId) {
        DABaseData ad = mMapLoaded.get(codeId);
        if (ad == null) {
            return false;
        }
        // An expired ad is dropped and its waiting preload callback is told "expire", so the page
        // can preload again.
        if (ad.isExpired(preloadExpireSec)) {
            if (ad.preloadCB != null) {
                ad.preloadCB.onLoadFail("expire");
                ad.preloadCB = null;
            }
            mMapLoaded.remove(codeId);
            return false;
        }
        return ad.bReady;
    }

    @Override
    public void onRestart() {
        // After a page restart, old callbacks would address the previous page, so all of them are
        // cleared; the ads stay cached.
        for (DABaseData ad : mMapLoaded.values()) {
            ad.preloadCB = null;
            ad.playCB = null;
        }
        // Any splash on screen is taken down, and its play callback, if still set, gets close code
        // 2.
        hideAdView(4, 2, "restart");
    }

    @Override
    public void closePlay() {
        hideAdView(4, 2, "close");
    }

    @Override
    public void closePlay2(int adType, String codeId) {
        // Closes by type only; codeId is not used.
        hideAdView(adType, 2, "close");
    }

    /**
     * Has no effect in the base class.
     */
    @Override
    public void closeDraw() {
    }
}
