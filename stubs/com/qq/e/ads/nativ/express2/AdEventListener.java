package com.qq.e.ads.nativ.express2;

/** Stand-in for Tencent GDT's native express event listener (an ad service, not to be had here); shown by adstub.AdPresenter. */
public interface AdEventListener {
    void onClick();

    void onExposed();

    void onRenderSuccess();

    void onRenderFail();

    void onAdClosed();
}
