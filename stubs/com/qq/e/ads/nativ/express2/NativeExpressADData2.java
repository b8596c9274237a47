package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import adstub.AdPresenter;

/** Stand-in for Tencent GDT's native express ad (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class NativeExpressADData2 {
    private final Context context;
    private final int dpWidth;
    private final int dpHeight;
    private AdEventListener listener;
    private FrameLayout adView;

    NativeExpressADData2(Context context, int dpWidth, int dpHeight) {
        this.context = context;
        this.dpWidth = dpWidth;
        this.dpHeight = dpHeight;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    /** Builds the ad's view, sized in dp, on the main looper. */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            float density = context.getResources().getDisplayMetrics().density;
            adView = AdPresenter.dress(new FrameLayout(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    listener.onExposed();
                }
            }, "广点通 原生模板广告", "关闭", new AdPresenter.Listener() {
                @Override
                public void onClick() {
                    listener.onClick();
                }

                @Override
                public void onClose() {
                    listener.onAdClosed();
                }
            });
            adView.setLayoutParams(new FrameLayout.LayoutParams((int) (dpWidth * density), (int) (dpHeight * density)));
            listener.onRenderSuccess();
        });
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Only drops the view reference and detaches nothing, where GDT's destroy releases the ad it
     * holds.
     */
    public void destroy() {
        adView = null;
    }
}
