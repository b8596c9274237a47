/*
 * Builds the X5 game web view with the same setup as DWebView. It turns on JavaScript, DOM storage
 * and file-url access, registers the shared JavaScriptSupport bridge, sends loading progress to
 * the activity and reports each finished page to DAManager. Only isX5 differs from the system
 * view.
 */
package com.sf.flat;

import android.annotation.SuppressLint;

import com.sf.flat.da.DAManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The X5 web view; it runs on the system core when X5's is not in use.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class XWebView extends WebView implements IWebView {

    public XWebView(final MainActivity activity) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        addJavascriptInterface(JavaScriptSupport.get(), JavaScriptSupport.NAME);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                activity.updateH5Loading(newProgress);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                DAManager.getInstance().onRestartFinish();
            }
        });
    }

    @Override
    public void restart(String url) {
        loadUrl(url);
    }

    @Override
    public boolean isX5() {
        // getX5WebViewExtension is null when the view runs on the system core, so this reports
        // whether the X5 core is actually in use, not just which class was created.
        return getX5WebViewExtension() != null;
    }
}
