package com.sf.flat;

/**
 * The game's web view, system or X5.
 */
public interface IWebView {
    /**
     * Both implementations satisfy most of these with inherited WebView methods. Only restart and
     * isX5 are written out.
     */
    void setVisibility(int visibility);

    boolean isShown();

    void onPause();

    void onResume();

    void loadUrl(String url);

    /** Loads a new home page. */
    void restart(String url);

    boolean isX5();
}
