/*
 * The contract for one ad network. Setup takes the preload timeout and expiry in seconds, an app
 * id and config. The activity and the banner, express and splash containers are bound separately
 * for ads to draw into. Individual ads are addressed by ad type and code id through the preload,
 * play and close calls, and callbacks carry their outcomes.
 */
package com.sf.flat.da;

import android.content.Context;
import android.widget.FrameLayout;

import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;

/**
 * One ad network, as DAManager drives it.
 */
public interface IDADelegate {
    boolean hasInited();

    void init(Context context, int preloadTimeoutSec, int preloadExpireSec, String appId, String config);

    void updateParams(int preloadTimeoutSec, int preloadExpireSec, String appId, String config);

    void reInit(MainActivity activity);

    void bindActivity(MainActivity activity, FrameLayout bannerContainer, FrameLayout expressContainer, FrameLayout splashContainer);

    void onRestart();

    boolean isPreloaded(int adType, String codeId);

    void preload(int adType, String codeId, IDaCallback preloadCB, String config, long rewardDuration);

    void dropPreload(int adType, String codeId);

    void play(int adType, String codeId, IDaCallback playCB, String config, long pid, long rewardDuration, boolean bPreload);

    void closePlay();

    void closePlay2(int adType, String codeId);

    void closeDraw();
}
