/*
 * Connects the game page and the app in both directions through one singleton instance.
 * Page-to-app calls arrive off the main thread, so most of them are reposted with UIKit.post
 * before they touch the activity or DAManager. Storage uses one private SharedPreferences file.
 * App-to-page calls build a "javascript:" url and load it on the main thread. Ad calls wrap the
 * page's callback name in an IDaCallback that reports events as JSON. update downloads a home zip
 * or an APK on a background thread, then unpacks the zip or opens the installer.
 */
package com.sf.flat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.sf.flat.da.DAManager;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.event.Events;
import com.sf.flat.social.SocialJSDelegate;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.UIKit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between the game page and the app, added to the web view as {@link #NAME}.
 */
public class JavaScriptSupport {
    /**
     * The name the page sees the bridge under, so page code calls it as JSSupport.getItem(key) and
     * so on.
     */
    public static final String NAME = "JSSupport";

    /**
     * Created eagerly; both web view classes register this same object.
     */
    private static final JavaScriptSupport INSTANCE = new JavaScriptSupport();
    private final SocialJSDelegate socialJSDelegate = new SocialJSDelegate();

    public static JavaScriptSupport get() {
        return INSTANCE;
    }

    public SocialJSDelegate getSocialJSDelegate() {
        return socialJSDelegate;
    }

    /**
     * Storage and most bridge methods dereference this without a check, so they rely on a main
     * activity being set when they are called.
     */
    private static MainActivity activity() {
        return MainActivity.getMainActivity();
    }

    private static SharedPreferences storage() {
        // All keys live in one private preferences file named JSlocalStorage, so values survive
        // page reloads and web view switches.
        return activity().getSharedPreferences("JSlocalStorage", Activity.MODE_PRIVATE);
    }

    // ---- app to page

    private void runJavaScript(String script) {
        // Posted because loading a url must happen on the main thread, while callers may be on the
        // bridge thread or a download thread. If there is no activity, the script is dropped.
        UIKit.post(() -> {
            MainActivity activity = activity();
            if (activity != null) {
                activity.loadURLCommon("javascript:" + script);
            }
        });
    }

    /** Runs callback(json) in the page. */
    public void doJavaScript(String callback, String json) {
        if (TextUtils.isEmpty(callback)) return;
        // json is spliced in raw, so it must already be a valid JavaScript expression; callback
        // "onAd" with {"r":"show"} becomes onAd({"r":"show"}).
        runJavaScript(callback + "(" + json + ")");
    }

    /** Runs callback() where the page defines it. */
    public void doJavaScriptSafe(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        // Guarded so an undefined name or a throwing handler in the page has no effect on the app;
        // nothing is returned.
        runJavaScript("try{if(typeof " + callback + "==='function'){" + callback + "();}}catch(e){}");
    }

    /** Tells the page that back was pressed. */
    public void eventBack() {
        doJavaScriptSafe("onEventBack");
    }

    // ---- page to app: storage, dialogs, the app

    @JavascriptInterface
    public String getItem(String key) {
        // A missing key returns null to the page.
        return storage().getString(key, null);
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        // apply() writes to disk later, but a getItem right afterwards already sees the new value
        // in memory.
        storage().edit().putString(key, value).apply();
    }

    @JavascriptInterface
    public void removeItem(String key) {
        storage().edit().remove(key).apply();
    }

    @JavascriptInterface
    public void onShowDialog(String callback, String title, String msg, String ok, String cancel) {
        activity().onShowDialog(callback, title, msg, ok, cancel);
    }

    @JavascriptInterface
    public void onLoadErr(String callback, String text) {
        activity().onLoadErr(callback, text);
    }

    @JavascriptInterface
    public void updateOrientation(int type) {
        // Posted because the orientation change has to run on the main thread.
        UIKit.post(() -> activity().updateOrientation(type));
    }

    @JavascriptInterface
    public void safeExit() {
        MainActivity.safeExit();
    }

    @JavascriptInterface
    public void restartCommon() {
        activity().restartCommon();
    }

    @JavascriptInterface
    public void forceUsedX5() {
        activity().forceUsedX5();
    }

    @JavascriptInterface
    public boolean isX5() {
        return activity().isX5();
    }

    @JavascriptInterface
    public boolean hasNewHome() {
        return activity().hasNewHome();
    }

    /** The page's update call; info is the JSON array that {@link #update(JSONArray)} reads. */
    @JavascriptInterface
    public void startUpdate(String info) throws JSONException {
        // A malformed string throws JSONException before any download starts.
        update(new JSONArray(info));
    }

    /** Asks for a picked image to share: type 1 to a chat, 2 to the timeline. */
    @JavascriptInterface
    public void wxShareImage(int type, String callback) {
        // Only posts an event on RxBus; the subscriber does the picking and sharing and is handed
        // the callback name.
        RxBus.getInstance().post(new Events.WXShareEvent(type, callback));
    }

    // ---- page to app: ads

    /** Reports each ad event to the page callback as {"r":event,...}; a play's one lifts the touch block when it ends. */
    private IDaCallback pageCallback(String callback, boolean lift) {
        // A new callback for each preload or play, capturing the page callback name and whether
        // the AssistView block is lifted at the end.
        return new IDaCallback() {
            private void send(String event, String key, Object value) {
                try {
                    // Every message carries r; a load failure with msg "timeout" reaches the page
                    // as callback({"r":"fail","msg":"timeout"}).
                    JSONObject json = new JSONObject().put("r", event);
                    // A null key sends only r, as for show and click.
                    if (key != null) json.put(key, value);
                    doJavaScript(callback, json.toString());
                } catch (JSONException ignore) {
                }
            }

            private void end() {
                // Posted because AssistView changes a view; only callbacks made with lift true,
                // those from play, remove the block.
                if (lift) UIKit.post(() -> AssistView.setNeedBlock(false));
            }

            @Override
            public void onLoadSuccess(JSONObject obj) {
                send("load", "info", obj);
            }

            @Override
            public void onLoadNativeBaDataSuccess(String data) {
                send("native", "data", data);
            }

            @Override
            public void onLoadFail(String msg) {
                // A failed load ends the flow, so the block is lifted just as on close.
                send("fail", "msg", msg);
                end();
            }

            @Override
            public void onStartPlay() {
                send("show", null, null);
            }

            @Override
            public void onClose(int reason, String errorMsg, JSONObject obj) {
                try {
                    // JSONObject.put with a null value removes the key, so a null errorMsg or info
                    // is left out of the message.
                    JSONObject json = new JSONObject().put("r", "close").put("code", reason).put("msg", errorMsg).put("info", obj);
                    doJavaScript(callback, json.toString());
                } catch (JSONException ignore) {
                }
                end();
            }

            @Override
            public void onClick() {
                send("click", null, null);
            }
        };
    }

    @JavascriptInterface
    public String getList() {
        // Called directly on the bridge thread, unlike the posted ad calls, because its result
        // goes back to the page.
        return DAManager.getInstance().getList();
    }

    @JavascriptInterface
    public void doInitEx(int sdkId, int preloadTimeoutSec, int preloadExpireSec, String appId, String otherParam) {
        // Posted to the main thread, so the page gets no result or error back from init.
        UIKit.post(() -> DAManager.getInstance().doInitEx(activity(), sdkId, preloadTimeoutSec, preloadExpireSec, appId, otherParam));
    }

    @JavascriptInterface
    public void enCSJ(boolean enable) {
        UIKit.post(() -> DAManager.getInstance().enCSJ(enable));
    }

    @JavascriptInterface
    public void enMint(boolean enable) {
        UIKit.post(() -> DAManager.getInstance().enMint(enable));
    }

    @JavascriptInterface
    public void enSigmob(boolean enable) {
        UIKit.post(() -> DAManager.getInstance().enSigmob(enable));
    }

    @JavascriptInterface
    public void enKuaiShou(boolean enable) {
        UIKit.post(() -> DAManager.getInstance().enKuaiShou(enable));
    }

    @JavascriptInterface
    public void enTencent(boolean enable) {
        UIKit.post(() -> DAManager.getInstance().enTencent(enable));
    }

    @JavascriptInterface
    public void preload(int sdkId, int adType, String codeId, String callback, String payload, long rewardDuration) {
        // Preload callbacks use lift false and leave any touch block in place.
        UIKit.post(() -> DAManager.getInstance().preload(sdkId, adType, codeId, pageCallback(callback, false), payload, rewardDuration));
    }

    @JavascriptInterface
    public boolean isPreload(int sdkId, int adType, String codeId) {
        // Answered on the bridge thread so the page receives the boolean directly.
        return DAManager.getInstance().isPreload(sdkId, adType, codeId);
    }

    @JavascriptInterface
    public void play(int sdkId, int adType, String codeId, String callback, String payload, long pid, long rewardDuration, boolean bListen) {
        // lift true: when this play's ad fails to load or closes, AssistView's block is taken
        // down.
        UIKit.post(() -> DAManager.getInstance().play(sdkId, adType, codeId, pageCallback(callback, true), payload, pid, rewardDuration, bListen));
    }

    @JavascriptInterface
    public void dropPreload(int sdkId, int adType, String codeId) {
        UIKit.post(() -> DAManager.getInstance().dropPreload(sdkId, adType, codeId));
    }

    @JavascriptInterface
    public void closePlay() {
        UIKit.post(() -> DAManager.getInstance().closePlay());
    }

    @JavascriptInterface
    public void closePlay2(int sdkId, int adType, String codeId) {
        UIKit.post(() -> DAManager.getInstance().closePlay2(sdkId, adType, codeId));
    }

    @JavascriptInterface
    public void closeDraw(int sdkId, String codeId) {
        UIKit.post(() -> DAManager.getInstance().closeDraw(sdkId, codeId));
    }

    @JavascriptInterface
    public void onEvent(long pid, int etype, String edata) {
        // Not posted; runs on the calling bridge thread.
        DAManager.getInstance().onEvent(pid, etype, edata);
    }

    // ---- home and APK update

    /**
     * [0] 0 home package (zip) or 1 APK, [1] url, [2] version, [3] 1 = mandatory (home) / forced
     * (APK), [4] size in bytes when the server sends none, [5] the APK's versionCode.
     */
    public void update(JSONArray info) throws JSONException {
        // Needs a live activity; the update flags and info are stored on it.
        MainActivity activity = activity();
        boolean home = info.getInt(0) == 0;
        String url = info.getString(1);
        // optInt and optLong give 0 for an absent entry, so a missing [3] means not mandatory and
        // a missing [4] means the size is unknown.
        boolean must = info.optInt(3) == 1;
        long size = info.optLong(4);
        LogHelper.log("update " + info);
        if (home) {
            activity.isMandatoryUpdate = must;
            activity.retryUpdateInfo = info;
            // Only a home download tells the activity that a download is starting.
            activity.onStartDownloadHome();
        } else {
            activity.isForceApkUpdate = must;
            activity.retryUpdateApkInfo = info;
        }
        // Network and disk work run on a new thread. Results reach the activity from this thread;
        // only the installer launch is posted to the main thread.
        new Thread(() -> {
            try {
                // Fixed names in the cache dir, so each download overwrites the previous one of
                // its kind.
                File file = new File(activity.getCacheDir(), home ? "home.zip" : "update.apk");
                download(url, file, size, activity);
                if (home) {
                    // Unpacked into files/home/<GameID>, where XGPathHelper.getHomePath looks for
                    // index.html.
                    unzip(file, XGPathHelper.getHomeDir());
                    activity.onHomeDownloadSuccess();
                } else {
                    // Made readable by all so the package installer, another app, can read the
                    // file from the app's cache dir.
                    file.setReadable(true, false);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UIKit.post(() -> activity.startActivity(intent));
                }
            } catch (Throwable e) {
                // Any failure here, including one in unzip or an APK download, is reported through
                // onHomeDownloadFail.
                LogHelper.e("update", "!! " + url + ": " + e);
                activity.onHomeDownloadFail();
            }
        }).start();
    }

    private static void download(String url, File file, long size, MainActivity activity) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Only status 200 counts; any other code throws, which ends in onHomeDownloadFail.
        if (connection.getResponseCode() != 200) {
            throw new IOException("http " + connection.getResponseCode());
        }
        // getContentLength is -1 when the server sends no length, so the size from info[4] is used
        // instead; if that is also 0, no progress is reported.
        long total = connection.getContentLength() > 0 ? connection.getContentLength() : size;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // Computed in long so large files do not overflow; 3 MB done of 12 MB gives
                    // 25, capped at 100 in case more arrives than total.
                    activity.downloadH5Progress((int) Math.min(100, done * 100 / total));
                }
            }
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // Entries are written in stream order, each to its name under dir.
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can come before or without its directory entry, so the parent is
                // created first.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    // in.read returns -1 at the end of the current entry, not the whole zip.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
