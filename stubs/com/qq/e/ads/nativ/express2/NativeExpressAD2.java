package com.qq.e.ads.nativ.express2;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import adstub.AdPresenter;

/** Stand-in for Tencent GDT's native express loader (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class NativeExpressAD2 {
    public interface AdLoadListener {
        void onNoAD(AdError error);

        void onLoadSuccess(List<NativeExpressADData2> list);
    }

    private final Context context;
    private final String codeId;
    private final AdLoadListener listener;
    private int dpWidth;
    private int dpHeight;

    public NativeExpressAD2(Context context, String codeId, AdLoadListener listener) {
        this.context = context;
        this.codeId = codeId;
        this.listener = listener;
    }

    public void setAdSize(int dpWidth, int dpHeight) {
        this.dpWidth = dpWidth;
        this.dpHeight = dpHeight;
    }

    /**
     * Always hands back exactly count ads, while GDT may return fewer than asked; a count of zero
     * gives an empty success list.
     */
    public void loadAd(int count) {
        AdPresenter.load(codeId, error -> {
            if (error != null) {
                listener.onNoAD(new AdError(AdPresenter.NO_AD, error));
                return;
            }
            List<NativeExpressADData2> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new NativeExpressADData2(context, dpWidth, dpHeight));
            }
            listener.onLoadSuccess(list);
        });
    }
}
