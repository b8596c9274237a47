/*
 * Builds the system-core game web view. JavaScript, DOM storage and file-url access are switched
 * on, and the shared JavaScriptSupport bridge is exposed to pages. Page loading progress goes to
 * the activity's H5 loading display, and each finished page is reported to DAManager. It differs
 * from XWebView only in isX5, which here is always false.
 */
package com.sf.flat;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sf.flat.da.DAManager;

/**
 * The system web view.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class DWebView extends WebView implements IWebView {

    public DWebView(final MainActivity activity) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // The one JavaScriptSupport instance is registered, so the same bridge object serves
        // whichever web view class is created.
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
                // Fires for each page that finishes, including loads made through restart.
                DAManager.getInstance().onRestartFinish();
            }
        });
    }

    @Override
    public void restart(String url) {
        // A plain load; the ad manager hears of it only through onPageFinished above.
        loadUrl(url);
    }

    @Override
    public boolean isX5() {
        return false;
    }
}
