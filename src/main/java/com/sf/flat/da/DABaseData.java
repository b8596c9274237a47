/*
 * Holds the load and play state of one ad slot and routes results to two callbacks: preloadCB for
 * a caller that only preloads, and playCB for a caller waiting to play. A load starts with
 * preload, which marks the slot as loading and arms a watchdog on the main-looper handler. It ends
 * in _preloadSucc or _preLoadFail. After that the watchdog finds bLoading false and does nothing
 * when it fires. A waiting play caller is served before a preload caller, and the callback that
 * gets a result is cleared.
 */
package com.sf.flat.da;

import com.sf.flat.da.callback.IDaCallback;

import org.json.JSONObject;

public class DABaseData {
    String codeId;
    int daType;
    int bShowByApp = -1;
    boolean bReady = false;
    boolean bLoading = false;
    boolean bShow = false;
    boolean bComplete = false;
    boolean bCancel = false;
    boolean bLandscape = false;

    IDaCallback playCB;
    IDaCallback preloadCB;
    long pid;
    long loadTs;
    String preloadInfo;
    private Runnable watchdog;

    DABaseData(int type) {
        this.daType = type;
    }

    /**
     * Arms a watchdog: if still loading after timeoutSec, fails the pending caller (play first,
     * else preload) and clears that callback so it fires once. An earlier load's watchdog is
     * dropped, so it can't fail this load early.
     */
    void preload(int timeoutSec) {
        this.bLoading = true;
        this.bReady = false;
        this.loadTs = System.currentTimeMillis();
        DAManager.getInstance().getHandler().removeCallbacks(watchdog);
        watchdog = () -> {
            if (bLoading) {
                bLoading = false;
                bReady = false;
                if (playCB != null) {
                    playCB.onClose(5, "", null);
                    playCB = null;
                } else if (preloadCB != null) {
                    preloadCB.onLoadFail("timeout");
                    preloadCB = null;
                }
            }
        };
        DAManager.getInstance().getHandler().postDelayed(watchdog, timeoutSec * 1000);
    }

    boolean isExpired(long expireSec) {
        if(expireSec > 0){
            long dur = System.currentTimeMillis() - loadTs;
            // Expired only when strictly more than expireSec has passed since the last preload.
            // With expireSec 30, 31000 ms gives true and exactly 30000 ms gives false. An
            // expireSec of zero or less never expires.
            return (dur - expireSec * 1000 > 0);
        }
        return false;
    }

    JSONObject getAppInfo(){return null;}
    Object getAdObj(){return null;}

    void play() {}

    void _onShow(){
        this.bShow = true;
        if (playCB != null) {
            playCB.onStartPlay();
        }
    }

    void _onClick(){
        if(playCB != null){
            playCB.onClick();
        }
    }

    void _preLoadFail(String msg){
        bReady = false;
        bLoading = false;
        if (playCB != null) {
            playCB.onLoadFail(msg);
            playCB = null;
        } else if (preloadCB != null) {
            preloadCB.onLoadFail(msg);
            preloadCB = null;
        }
    }

    void _preloadSucc(){
        bReady = true;
        bLoading = false;
        // A waiting play caller gets the ad played at once instead of a load-success report, and
        // preloadCB is neither called nor cleared in that case.
        if(playCB != null){
            play();
        } else if (preloadCB != null) {
            preloadCB.onLoadSuccess(getAppInfo());
            preloadCB = null;
        }
    }
}
