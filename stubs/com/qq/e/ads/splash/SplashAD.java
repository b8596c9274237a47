package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import adstub.AdPresenter;

/** Stand-in for Tencent GDT's splash (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class SplashAD {
    private final String codeId;
    private final SplashADListener listener;

    public SplashAD(Context context, String codeId, SplashADListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    public void fetchFullScreenAdOnly() {
        AdPresenter.load(codeId, error -> {
            // The expiry is fixed at load time plus 30 minutes (1,800,000 ms) on the
            // elapsed-realtime clock, not a time GDT reports for the ad.
            if (error == null) listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            else listener.onNoAD(new AdError(AdPresenter.NO_AD, error));
        });
    }

    public void showFullScreenAd(ViewGroup container) {
        AdPresenter.splash(container, "广点通 开屏广告", new AdPresenter.Listener() {
            @Override
            public void onShow() {
                listener.onADPresent();
                listener.onADExposure();
            }

            @Override
            public void onClick() {
                listener.onADClicked();
            }

            @Override
            public void onClose() {
                listener.onADDismissed();
            }
        });
    }
}
