/*
 * Runs a hybrid web app in one full-screen activity, with a black web container under a
 * LoadingView inside a root FrameLayout. onCreate builds these views and may first play a splash
 * ad saved in the "JSlocalStorage" preferences. The first onResume checks permissions, then
 * startLoadX5Core picks a web view: DWebView directly, XWebView when the X5 core is already
 * initialised, or whichever QbSdk's callback or a 10-second timeout chooses. The loading view
 * shows progress until the page reports 100, or, while a new home package downloads, until that
 * download succeeds, fails or times out; hideLogoView then removes it and reveals the web view.
 * Page scripts reach this code through the static mainActivity reference, and results such as
 * dialogs, share images and social callbacks go back to them as JSON through JavaScriptSupport.
 */
package com.sf.flat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.col.telemetry.PPC;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ga.flat.LoadingView;
import com.sf.flat.da.DAManager;
import com.sf.flat.da.DefendHelper;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.event.Events;
import com.sf.flat.social.social.core.SocialHandler;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.LogcatManager;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.sf.script.EVHelper;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements QbSdk.PreInitCallback so that QbSdk.initX5Environment reports through
 * onViewInitFinished whether the X5 core loaded.
 */
public class MainActivity extends Activity implements QbSdk.PreInitCallback {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult;
     * SHARE_REQ serves the same role for the gallery picker.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int SHARE_REQ = 1000;
    public static final String TAG = MainActivity.class.getSimpleName();

    // Storage Permissions
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * The web container is added before the loading view, so the loading view is drawn on top and
     * covers the web view until hideLogoView removes it.
     */
    private FrameLayout rootView = null;
    private FrameLayout webViewframeLayout = null;

    /**
     * Set to null once loading is over; updateProcess, fakeXWebViewProgress, hideLogoView,
     * onHomeDownloadSuccess and onResume all treat null as "loading finished".
     */
    LoadingView mLoadingView = null;
    /**
     * Assigned only by dloadWebView or xloadWebView; both return early when it is non-null, so a
     * second web view is never created.
     */
    public IWebView mWebView = null;
    /**
     * Shared by onViewInitFinished and the timeout in startLoadX5Core: whichever runs first clears
     * it and loads a web view, and the other then does nothing.
     */
    private boolean waitX5Init = true;
    /**
     * In seconds; multiplied by 1000 when passed to UIKit.postDelayed.
     */
    private int MAX_WAIT_X5_TIME = 10;//second
    /**
     * Passed as the modeType to LoadingView.updateProgress: 0 before any web view, 1 once a web
     * view starts loading, 2 after onSecondLoadStart; downloadH5Progress uses mode 3 directly.
     */
    private int loadingType = 0;//0 init 1/2first load second load)

    /**
     * Makes only the first onResume start the permission and web view chain; later resumes take
     * the else branch.
     */
    private boolean webViewInited = false;

    /**
     * Set in onCreate and read through getMainActivity and safeExit by code that has no other
     * handle on the activity.
     */
    private static MainActivity mainActivity;

    public static MainActivity getMainActivity(){
        return mainActivity;
    }

    /**
     * Progress in mode 0, the phase before the page itself reports progress.
     */
    private void updateXWebViewProgress(int value) {
        updateProcess(value, 0);
    }

    /**
     * Does nothing once the loading view has been removed.
     */
    private void updateProcess(int process, int modeType) {
        if (mLoadingView != null) {
            mLoadingView.updateProgress(process, modeType);
        }
    }

    /**
     * Parsed splash record; reset to null when the splash closes, fails to load, or is not
     * eligible.
     */
    JSONObject mSplashObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainActivity = this;
        //隐藏导航栏
        hideSystemUI();
        init();

        //友盟相关
        MobclickAgent.setSessionContinueMillis(30 * 1000);

        rootView = new FrameLayout(this);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        webViewframeLayout = new FrameLayout(this);
        webViewframeLayout.setBackgroundColor(Color.BLACK);
        rootView.addView(webViewframeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mLoadingView = new LoadingView(this);
        rootView.addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // GameID comes from the string resource "app_id"; a missing or non-numeric value is
        // ignored and GameID keeps its earlier value.
        try {
            XGPathHelper.GameID = Integer.parseInt(Utils.getString(this, "app_id"));
        } catch (Throwable e) {
        }
        setContentView(rootView);
        // Progress starts at 1 before any web view exists.
        updateXWebViewProgress(1);
        //设置监听
        DAManager.getInstance().bindActivity(this);

        // The key is read and then removed straight away, so a saved splash is tried at most once,
        // even if parsing or showing it fails.
        String nextDA = getSharedPreferences("JSlocalStorage", Activity.MODE_PRIVATE).getString("cmd.da.nextSplash", null);
        getSharedPreferences("JSlocalStorage", Activity.MODE_PRIVATE).edit().remove("cmd.da.nextSplash").apply();
        if (nextDA != null) {
            try {
                mSplashObj = new JSONObject(nextDA);
                // aid and cid default to -1 when absent; getString throws when "code" is missing,
                // and the catch below then skips the splash.
                int aid = mSplashObj.optInt("aid", -1);
                int cid = mSplashObj.optInt("cid", -1);
                String code = mSplashObj.getString("code");
                // && binds tighter than ||, so this is (aid 1 or 18, and preloaded) or aid 12.
                // Example: aid 12 plays without a preload check, aid 1 plays only if isPreload(1,
                // 4, code) is true, and aid 5 falls to the else branch.
                if ((aid == 1 || aid == 18) && DAManager.getInstance().isPreload(aid, 4, code) || aid == 12) {
                    // Start time used for both the time-to-play (showDS) and the total splash
                    // duration.
                    final long currentTimeMillis = System.currentTimeMillis();
                    // Hidden so the splash is not covered; each exit path below makes it visible
                    // again.
                    mLoadingView.setVisibility(View.INVISIBLE);

                    DAManager.getInstance().onSplash(aid, cid, code, new DAManager.INetListener() {
                        // State for one splash: clicks counted by onClick and the delay from start
                        // to playback.
                        int clkCnt = 0;
                        long showDS = 0;

                        @Override
                        public void onComplete(boolean success, long loadTime) {
                            // Posted to the UI thread because it changes views.
                            UIKit.post(()->{
                                LogHelper.log("splash begin :" + loadTime);

                                // A positive loadTime is taken as a successful load; otherwise the
                                // views are restored and nothing plays.
                                if(loadTime > 0){
                                    DAManager.getInstance().play(aid, 4, code, new BaseDaCallback(){
                                        @Override
                                        public void onStartPlay() {
                                            // Example: started at 1000 ms, playback at 1800 ms
                                            // gives showDS of 800.
                                            showDS = (System.currentTimeMillis() - currentTimeMillis);
                                        }

                                        @Override
                                        public void onClose(int reason, final String errorMsg, JSONObject obj) {
                                            // Shows the loading view again, or the web view if
                                            // loading already ended, then reports load time, close
                                            // reason, click count, error, showDS and total elapsed
                                            // time.
                                            mSplashObj = null;
                                            if (mLoadingView != null) {
                                                mLoadingView.setVisibility(View.VISIBLE);
                                            } else if (mWebView != null) {
                                                mWebView.setVisibility(View.VISIBLE);
                                            }
                                            DAManager.getInstance().onSplashEnd(loadTime, reason, clkCnt, errorMsg, showDS, (System.currentTimeMillis() - currentTimeMillis));
                                        }

                                        @Override
                                        public void onClick(){
                                            clkCnt++;
                                        }


                                    }, null, loadTime,0,false);
                                }else{
                                    mSplashObj = null;
                                    if (mLoadingView != null) {
                                        mLoadingView.setVisibility(View.VISIBLE);
                                    } else if (mWebView != null) {
                                        mWebView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    mSplashObj = null;
                }
            } catch (Throwable x) {
            }
        }
    }

    /**
     * Runtime permissions exist only above API 22, so older devices go straight to loading. When a
     * request is made, loading continues from onRequestPermissionsResult.
     */
    private void checkPermission(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (shouldAskStoragePermission(this, PERMISSIONS_STORAGE)) {
                requestStoragePermissions(this);
            } else {
                startLoadX5Core();
            }
        }else{
            startLoadX5Core();
        }
    }

    /**
     * Starts telemetry, DefendHelper and, in debug builds, logcat capture, runs the fake progress,
     * then chooses which web view to build.
     */
    private void startLoadX5Core() {
        PPC.init(MainActivity.this, Utils.getString(MainActivity.this, "app_id"));
        DefendHelper.instance().init(this);
        if (Utils.isDebug()) {
            LogcatManager.getInstance().startLogcat();
        }
        fakeXWebViewProgress();
        // These devices skip X5 and use DWebView at once; clearing waitX5Init makes the timeout do
        // nothing.
        if (EVHelper.isSFOwnPhone()){
        	waitX5Init = false;
            dloadWebView();
        } else if (!QbSdk.isTbsCoreInited()) {
            LogHelper.log("process x5 start init");
            // Registers this activity as the callback, so the result arrives in
            // onViewInitFinished.
            QbSdk.initX5Environment(getApplicationContext(), this);
            //超时判定
            UIKit.postDelayed(MAX_WAIT_X5_TIME * 1000, () -> {
                if (waitX5Init) {
                    LogHelper.log("x5 init timeout loadingType: " + loadingType + " waitX5Init:" + waitX5Init);

                    waitX5Init = false;
                    dloadWebView();
                }
            });
        } else {
            LogHelper.log("x5 inited");
            // The core is ready, so XWebView is built without waiting.
            xloadWebView();
        }
    }


    /**
     * Progress reported by the page. At 100, if a new home is downloading during the first load,
     * hiding is deferred by setting isCanShowHome. Example: hasNewHome true and loadingType 1
     * keeps the loading view until the download resolves; with loadingType 2 it hides at once.
     */
    public void updateH5Loading(int value) {
        LogHelper.log("updateH5Loading:"+value);
        if (mLoadingView == null) {
            return;
        }
        updateProcess(value, loadingType);
        if (value == 100) {
            if (hasNewHome && loadingType == 1){
                isCanShowHome = true;
            } else{
                hideLogoView();
            }
        }
    }

    /**
     * Download progress is shown in mode 3.
     */
    public void downloadH5Progress(int value) {
        updateProcess(value, 3);
    }


    //强制开启x5
    public void forceUsedX5() {
        // Starts the app's own launch intent with CLEAR_TOP and a "REBOOT" extra, then ends the
        // process with System.exit(0). If building or starting the intent throws, the error is
        // logged and the process keeps running.
        UIKit.post(() -> {

            try {
                Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("REBOOT", "reboot");
                startActivity(intent);
                System.exit(0);

            } catch (Throwable e) {
                LogHelper.e(TAG, "Throwable forceUsedX5" + e.getMessage());
            }
        });
    }

    /**
     * Runs on the UI thread and does nothing unless both views exist; because mLoadingView is
     * nulled, a second call is a no-op. timeCancel runs before the view is detached.
     */
    public void hideLogoView() {
        LogHelper.e(TAG, "hideLogoView");
        UIKit.post(() -> {
            if (mLoadingView == null || mWebView == null) return;
            mWebView.setVisibility(View.VISIBLE);
            mLoadingView.timeCancel();
            rootView.removeView(mLoadingView);
            mLoadingView = null;
        });
    }

    /**
     * Non-cancelable error dialog that uses the default network message when text is empty; Retry
     * runs the callback script.
     */
    public void onLoadErr(String callback, String text) {
        UIKit.post(() -> {
            if (isFinishing()) return;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提示");
            if (TextUtils.isEmpty(text)) {

                dialog.setMessage("当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~");
            } else {
                dialog.setMessage(text);
            }
            dialog.setPositiveButton("重试", (d, i) -> {
                d.dismiss();
                JavaScriptSupport.get().doJavaScriptSafe(callback);
            });
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    /**
     * Builds the non-X5 web view at index 0 of the container, so views added later through
     * addAdView draw above it. It stays invisible until hideLogoView or onResume shows it, and
     * content debugging is enabled only in debug builds launched with the "webDebug" extra.
     */
    public void dloadWebView() {
        if (mWebView != null) return;//2次重载
        try {
            DWebView dWebView = new DWebView(this);
            mWebView = dWebView;
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webViewframeLayout.addView(dWebView, 0, params);
            dWebView.setVisibility(View.INVISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Utils.isDebug() && getIntent().getBooleanExtra("webDebug", false)) {
                dWebView.setWebContentsDebuggingEnabled(true);
            }
            dWebView.loadUrl(getStartUrl());


            // A transparent background lets the black container show through.
            dWebView.setBackgroundColor(0); // 设置背景色
            dWebView.onResume();
            dWebView.setFocusable(true);
            // Marks the start of the first page load, which updateH5Loading checks.
            loadingType = 1;
        } catch (Throwable e) {
            LogHelper.e(TAG, "!! dloadWebView: " + e.getMessage());
        }
    }

    /**
     * Same setup as dloadWebView, using XWebView; on any failure it clears mWebView so that
     * dloadWebView's guard passes and the page still loads.
     */
    public void xloadWebView() {
        if (mWebView != null) return;//2次重载
        try {
            XWebView xWebView = new XWebView(this);
            mWebView = xWebView;
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webViewframeLayout.addView(xWebView, 0, params);
            xWebView.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Utils.isDebug() && getIntent().getBooleanExtra("webDebug", false)) {
                xWebView.setWebContentsDebuggingEnabled(true);
            }
            xWebView.loadUrl(getStartUrl());


            xWebView.setBackgroundColor(0); // 设置背景色
            xWebView.onResume();
            xWebView.setFocusable(true);
            loadingType = 1;
        } catch (Throwable e) {
            mWebView = null;
            dloadWebView();
            LogHelper.e(TAG, "!! xloadWebView: " + e.getMessage());
        }
    }

    /**
     * Debug builds may override the page with the "forceUrl" extra; otherwise XGPathHelper chooses
     * the home path, given the bundled index.html as its default.
     */
    private String getStartUrl() {
        String forceUrl = Utils.isDebug() ? getIntent().getStringExtra("forceUrl") : null;
        return forceUrl != null ? forceUrl : XGPathHelper.getHomePath("file:///android_asset/app/index.html", true);
    }

    /**
     * Reschedules itself every 100 ms, asking for a progress one above appPercent until appPercent
     * reaches 100, so the bar keeps moving while the web view is prepared. It stops when the
     * loading view is gone.
     */
    private void fakeXWebViewProgress() {

        UIKit.postDelayed(100, () -> {
            if (mLoadingView == null)return;
            updateXWebViewProgress(mLoadingView.appPercent + 1);
            if (mLoadingView.appPercent < 100) {
                fakeXWebViewProgress();
            } else {
                LogHelper.log("fakeXWebViewProgress finish");
            }
        });
    }


    public boolean isX5() {
        return mWebView != null && mWebView.isX5();
    }

    /**
     * Pauses the web view along with the analytics session.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Hides the navigation and status bars in sticky immersive mode and, on API 28 and later, lets
     * content extend into the display cutout. onResume applies it again on each later resume.
     */
    private void hideSystemUI() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN    // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
    }

    public boolean hasNewHome() {
        return this.hasNewHome;
    }

    /**
     * True while a new home package is downloading; updateH5Loading uses it to hold the loading
     * view.
     */
    private boolean hasNewHome = false;
    /**
     * Cleared by success, failure or the 20-second timeout; the timeout checks it so that it acts
     * only if neither result has arrived.
     */
    public boolean isNeedWaiting = false;
    private boolean isCanShowHome = false;//页面已加载完毕，可显示首页

    /**
     * Unless the update is mandatory, this waits 20 s and then clears both flags, hiding the
     * loading view if the page already reached 100. If the page is not yet at 100, updateH5Loading
     * hides it later because hasNewHome is then false. A mandatory update has no timeout.
     */
    public void onStartDownloadHome() {
        LogHelper.e(TAG, "onStartDownloadHome");
        hasNewHome = true;
        isNeedWaiting = true;
        if(isMandatoryUpdate){
            return;
        }
        UIKit.postDelayed(20000, () -> {
            if (isNeedWaiting) {
                isNeedWaiting = false;
                hasNewHome = false;
                if (isCanShowHome) {
                    LogHelper.e(TAG, "time out 20");
                    hideLogoView();
                }
            }
        });
    }

    /**
     * Arguments replayed through JavaScriptSupport.update when a mandatory home update is retried.
     */
    public boolean isMandatoryUpdate = false;
    public JSONArray retryUpdateInfo = null;

    /**
     * Index 5 of retryUpdateApkInfo holds the version code that onResume compares with the
     * installed one.
     */
    public boolean isForceApkUpdate = false;
    public JSONArray retryUpdateApkInfo = null;

    /**
     * Restarts the web view on the new home and switches to loadingType 2, so the next 100 from
     * updateH5Loading hides the loading view. It skips this if loading has already ended.
     */
    public void onHomeDownloadSuccess() {
        LogHelper.e(TAG, "onHomeDownloadSuccess");
        UIKit.post(() -> {
            isNeedWaiting = false;
            if (mLoadingView != null) {
                restartCommon();
                onSecondLoadStart();
            } else {
                LogHelper.e(TAG, "!! mLoadingView null");
            }
        });
    }

    /**
     * Does nothing while a forced APK update is pending. A mandatory update gets a non-cancelable
     * retry dialog that replays retryUpdateInfo; otherwise it acts like the timeout in
     * onStartDownloadHome.
     */
    public void onHomeDownloadFail() {
        LogHelper.e(TAG, "onHomeDownloadFail");
        if(isForceApkUpdate){
            return;
        }
        UIKit.post(() -> {
            if(isMandatoryUpdate){
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("提示");
                dialog.setMessage("当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~");
                dialog.setCancelable(false);
                dialog.setPositiveButton("重试",(d,i)->{
                    d.dismiss();
                    try {
                        JavaScriptSupport.get().update(retryUpdateInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                dialog.show();
            }else {
                isNeedWaiting = false;
                hasNewHome = false;
                if (isCanShowHome) {
                    hideLogoView();
                }
            }
        });
    }

    /**
     * The first resume starts loading; later resumes reapply immersive mode, show the web view if
     * loading is over but it is hidden (such as after a splash), and resume it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!webViewInited) {
            webViewInited = true;
            checkPermission();
        } else {
            hideSystemUI();
            if (mWebView != null) {
                if (mLoadingView == null && !mWebView.isShown()) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                mWebView.onResume();
            }

            // After 200 ms, if no social callback has arrived yet, the stored callback receives a
            // fail result once and both flags are updated so it is not sent again.
            if (Utils.isSocial) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Utils.isSocialCB) {
                            if (Utils.getCallback() != null) {
                                Utils.isSocialCB = true;
                                Utils.isSocial = false;
                                LogHelper.log("qq onResume");
                                JavaScriptSupport.get().doJavaScript(Utils.getCallback(), "{\"r\":\"fail\"}");
                            }
                        }
                    }
                }, 200);
            }
            LogHelper.log(" onResume: isForceApkUpdate->" + isForceApkUpdate );
            // Example: with six or more entries and entry 5 equal to 120, an installed version 118
            // runs the update again, while 120 clears the flag. Fewer than six entries gives 0,
            // which also clears it.
            if(isForceApkUpdate){
                int apkVersion = 0;
                if(retryUpdateApkInfo != null && retryUpdateApkInfo.length() > 5){
                    apkVersion = retryUpdateApkInfo.optInt(5,0);
                }
                if( XFramework.getVersionCode() < apkVersion ){
                    try {
                        JavaScriptSupport.get().update(retryUpdateApkInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isForceApkUpdate = false;
                }
            }
        }
        MobclickAgent.onResume(this);
    }


    public void loadURLCommon(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Tells DAManager about the restart, then reloads the web view at the current home path.
     */
    public void restartCommon() {
        LogHelper.log("restartCommon");
        UIKit.post(() -> {
            if (mWebView != null) {
                DAManager.getInstance().onRestart();
                mWebView.restart(XGPathHelper.getHomePath("file:///android_asset/app/index.html", true));
            }
        });
    }

    public void onSecondLoadStart() {
        loadingType = 2;
    }

    /**
     * Ignored if the timeout has already chosen a web view; otherwise it moves progress to 30 and
     * builds XWebView when X5 is ready, or DWebView when it is not.
     */
    @Override
    public void onViewInitFinished(boolean x5Ready) {
        LogHelper.log("process x5 onViewInitFinished:" + x5Ready + " waitX5Init:" + waitX5Init);
        // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
        if (waitX5Init) {
            waitX5Init = false;
            UIKit.post(() -> {
                mLoadingView.onWebViewInited();
                updateXWebViewProgress(30);
                if (x5Ready) {
                    xloadWebView();
                } else {
                    dloadWebView();
                }
            });
        }
    }

    @Override
    public void onCoreInitFinished() {

    }

    /**
     * Returns true if any listed permission is not granted on API 23 and later; returns false on
     * older APIs or if a check throws.
     */
    public static boolean shouldAskStoragePermission(Activity activity, String[] permissions) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                List<String> list = new ArrayList<>();

                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    // Check if we have write permission
                    int permiss = ActivityCompat.checkSelfPermission(activity, permission);

                    if (permiss != PackageManager.PERMISSION_GRANTED) {
                        list.add(permission);
                    }
                }

                if (list.size() > 0) {
                    return true;
                }
            }
        } catch (Throwable e) {

        }

        return false;
    }

    /**
     * Always asks for PERMISSIONS_STORAGE; only the activity argument varies.
     */
    public static void requestStoragePermissions(Activity activity) {
        // We don't have permission so prompt the user

        ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
        );
    }

    /**
     * Whether permissions are granted or denied, it asks the ad SDK for its own permissions and
     * then starts loading, so the app proceeds either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
            startLoadX5Core();
        }
    }

    /**
     * Opens an image picker whose result returns to onActivityResult under SHARE_REQ.
     */
    public void launchGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent,SHARE_REQ);
    }


    /**
     * Decodes the picked image and shares it by the pending event's type, 1 for the single-share
     * path and 2 for the timeline; any exception sends a fail result to its callback. Every result
     * is then passed on to SocialHandler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && requestCode == SHARE_REQ && data != null){
            try {
                Bitmap bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                if(event != null && bmp != null){
                    if(event.type == 1){
                        JavaScriptSupport.get().getSocialJSDelegate().wxShareImageImpl(bmp,event.callback);
                    }else if(event.type == 2) {
                        JavaScriptSupport.get().getSocialJSDelegate().wxShareImageTimeLine(bmp,event.callback);
                    }
                }
            }catch (Throwable th){
                if (event != null) {
                    JavaScriptSupport.get().doJavaScript(event.callback, "{\"r\":\"fail\"}");
                }
            }
        }
        SocialHandler.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SocialHandler.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Latest share event from RxBus; onActivityResult uses its type and callback.
     */
    private Events.WXShareEvent event = null;
    private Disposable shareEvents;
    /**
     * Each WXShareEvent received on the main thread is stored and opens the gallery; other bus
     * events are ignored. The subscription is disposed in onDestroy.
     */
    private void init(){
        shareEvents = RxBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o instanceof Events.WXShareEvent) {
                        event = (Events.WXShareEvent)o;
                        launchGallery();
                    }
                });
    }
    /**
     * Finishes the activity through the static reference, on the UI thread.
     */
    public static void safeExit(){
        UIKit.post(()->{
            MainActivity.getMainActivity().finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareEvents.dispose();
        LogcatManager.getInstance().stopLogcat();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            LogHelper.log("onConfigurationChanged land");
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            LogHelper.log("onConfigurationChanged port");
        }
    }

    /**
     * type is compared with Configuration orientation constants, and nothing happens if it already
     * matches. Example: ORIENTATION_LANDSCAPE while in portrait requests landscape, and any other
     * value requests portrait.
     */
    public void updateOrientation(int type){
        if(type == this.getResources().getConfiguration().orientation)return;
        if(type == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * super is not called, so Back never closes the activity; the page handles it through
     * eventBack.
     */
    @Override
    public void onBackPressed() {
        LogHelper.log("back onBackPressed");
        JavaScriptSupport.get().eventBack();
        //禁用返回键
    }

    /**
     * Each touch is passed to PPC.dt before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        PPC.dt(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Appended after the web view, so the view draws above it.
     */
    public void addAdView(View v, ViewGroup.LayoutParams params) {
        webViewframeLayout.addView(v,params);

    }

    /**
     * No-op IDaCallback so callers override only the events they need; the splash overrides
     * onStartPlay, onClose and onClick.
     */
    static class BaseDaCallback implements IDaCallback {


        @Override
        public void onLoadSuccess(JSONObject obj) {

        }

        @Override
        public void onLoadNativeBaDataSuccess(String callback) {

        }

        @Override
        public void onLoadFail(String msg) {

        }

        @Override
        public void onStartPlay() {

        }

        @Override
        public void onClose(int reason, String errorMsg, JSONObject obj) {

        }

        @Override
        public void onClick() {

        }
    }

    /**
     * Adds a button only for a non-empty label, sends {"r":"ok"} or {"r":"cancel"} to the
     * callback, and cannot be dismissed any other way.
     */
    public void onShowDialog(String callback,String title,String msg,String ok,String cancel) {
        UIKit.post(()->{
            if (isFinishing()) return;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            if(!TextUtils.isEmpty(title)){
                dialog.setTitle(title);
            }

            dialog.setMessage(msg);
            if(!TextUtils.isEmpty(ok)){
                dialog.setPositiveButton(ok, (d, i) -> {
                    d.dismiss();

                    JavaScriptSupport.get().doJavaScript(callback, "{\"r\":\"ok\"}");

                });
            }
            if(!TextUtils.isEmpty(cancel)){
                dialog.setNegativeButton(cancel, (d, i) -> {
                    d.dismiss();
                    JavaScriptSupport.get().doJavaScript(callback, "{\"r\":\"cancel\"}");
                });
            }
            dialog.setCancelable(false);
            dialog.show();
        });
    }
}
