package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import adstub.AdPresenter;

/** Stand-in for Tencent GDT's banner view (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class UnifiedBannerView extends FrameLayout {
    private final String codeId;
    private final UnifiedBannerADListener listener;
    private int refreshSec;

    public UnifiedBannerView(Activity activity, String codeId, UnifiedBannerADListener listener) {
        super(activity);
        this.codeId = codeId;
        this.listener = listener;
        AdPresenter.dress(this, "广点通 横幅广告", "关闭", new AdPresenter.Listener() {
            @Override
            public void onClick() {
                listener.onADClicked();
            }

            @Override
            public void onClose() {
                listener.onADClosed();
            }
        });
    }

    /**
     * The interval is only stored; GDT's banner refreshes its ad every this many seconds, while
     * this stub never reloads.
     */
    public void setRefresh(int refreshSec) {
        this.refreshSec = refreshSec;
    }

    public void loadAD() {
        AdPresenter.load(codeId, error -> {
            if (error == null) listener.onADReceive();
            else listener.onNoAD(new AdError(AdPresenter.NO_AD, error));
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onADExposure();
    }

    public void destroy() {
        removeAllViews();
    }
}
