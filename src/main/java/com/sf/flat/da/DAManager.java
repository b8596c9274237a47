/*
 * Acts as the single entry point that routes ad calls by numeric SDK id to delegate objects kept
 * in a map, and posts stats reports to a remote server. Callers init a delegate through doInitEx
 * and attach screen metrics and shared containers with bindActivity, then preload and play.
 * Preload and play re-init a delegate that has not been inited. Between onRestart and
 * onRestartFinish, preload and play are dropped. The report methods build JSON on the caller's
 * thread and send it by HTTP POST from one worker thread, so reports go out one at a time in the
 * order they were submitted.
 */
package com.sf.flat.da;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.sf.flat.AssistView;
import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.XFramework;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAManager {
    /**
     * Keyed by SDK id. The constructor registers five delegates under 1, 8, 12, 13 and 4, and the
     * en* methods add or remove them at run time.
     */
    private HashMap<Integer, IDADelegate> mMapDaDelegate;

    private static DAManager instance;

    /**
     * Set by onRestart and cleared by onRestartFinish. While it is set, preload and play return
     * without touching the delegate or calling the callback.
     */
    private boolean _starting;

    private DAManager(){
        mMapDaDelegate = new HashMap<>();
        _starting = false;
        mMapDaDelegate.put(1, new DACSJDelegate());
        mMapDaDelegate.put(8, new MintegralDelegate());
        mMapDaDelegate.put(12, new SigmobDelegate());
        mMapDaDelegate.put(13, new DAKuaiShouDelegate());
        mMapDaDelegate.put(4, new DATencentDelegate());
    }

    /**
     * Enabling puts a fresh delegate under key 1 and replaces any existing one, so earlier init
     * state is lost until doInitEx runs again or preload/play triggers reInit. Disabling makes key
     * 1 answer as unsupported. The other en* methods do the same for keys 8, 12, 13 and 4.
     */
    public void enCSJ(boolean enable) {
        if (enable) {
            mMapDaDelegate.put(1, new DACSJDelegate());
        } else {
            mMapDaDelegate.remove(1);
        }
    }

    public void enMint(boolean enable) {
        if (enable) {
            mMapDaDelegate.put(8, new MintegralDelegate());
        } else {
            mMapDaDelegate.remove(8);
        }
    }

    public void enSigmob(boolean enable) {
        if (enable) {
            mMapDaDelegate.put(12, new SigmobDelegate());
        } else {
            mMapDaDelegate.remove(12);
        }
    }

    public void enKuaiShou(boolean enable) {
        if (enable) {
            mMapDaDelegate.put(13, new DAKuaiShouDelegate());
        } else {
            mMapDaDelegate.remove(13);
        }
    }

    public void enTencent(boolean enable) {
        if (enable) {
            mMapDaDelegate.put(4, new DATencentDelegate());
        } else {
            mMapDaDelegate.remove(4);
        }
    }

    /**
     * Built in getInstance with one core and one maximum thread over an unbounded queue, so each
     * report waits in order behind the one in flight.
     */
    private ThreadPoolExecutor executorPool;
    // A stalled stats server must not hold the single worker, and the reports queued behind it.
    private static final int NET_TIMEOUT_MS = 10000;

    /**
     * Created anew by each bindActivity call and handed to every delegate registered at that
     * moment. They are null until the first call.
     */
    private FrameLayout mBannerContainer, mExpressContainer, mSplashContainer;
    private Handler mDaHandler;
    /**
     * Creates the singleton on the first call, together with its worker pool and a Handler on the
     * main looper. Later calls return the same object.
     */
    public static DAManager getInstance(){
        if(instance == null) {
            instance = new DAManager();
            instance.executorPool = new ThreadPoolExecutor( 1, 1,
                    10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.AbortPolicy());
            // Uses the main looper, so work posted through getHandler, such as the preload
            // watchdog in DABaseData, runs on the UI thread.
            instance.mDaHandler = new Handler(Looper.getMainLooper());
        }
        return instance;
    }

    /**
     * Returns the registered SDK ids as a JSON array string. For example, with all five enabled it
     * holds 1, 4, 8, 12 and 13 in HashMap iteration order.
     */
    public String getList(){
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, IDADelegate> entry : mMapDaDelegate.entrySet()) {
            array.put(entry.getKey());
        }
        return array.toString();
    }

    /**
     * Default init uses preloadTimeoutSec 10000 and preloadExpireSec -1 with no appId or extra params.
     */
    public void doInit(Context cxt, int sdkId) {
        doInitEx(cxt, sdkId, 10000, -1, null, null);
    }

    /**
     * An unknown sdkId is ignored silently. A delegate whose hasInited is true gets updateParams
     * rather than a second init, so doInitEx can be called again to change the timeout, expiry,
     * appId or extra params. Any throwable is logged and swallowed.
     */
    public void doInitEx(Context cxt, int sdkId, int preloadTimeoutSec, int preloadExpireSec, String appId, String otherParam){
        try{
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if(delegate != null) {
                if(delegate.hasInited()) {
                    delegate.updateParams(preloadTimeoutSec, preloadExpireSec, appId, otherParam);
                } else {
                    delegate.init(cxt, preloadTimeoutSec, preloadExpireSec, appId, otherParam);
                }
            }
        } catch (Throwable e) {
            LogHelper.d("DA", "doInit " + sdkId + "--err:" + e.getMessage());
        }
    }

    /**
     * Only delegates in the map at call time are bound. A delegate enabled later through an en*
     * method gets no containers until bindActivity runs again.
     */
    public void bindActivity(MainActivity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DAConfig.screenWidth = displayMetrics.widthPixels;
        DAConfig.screenHigh = displayMetrics.heightPixels;
        // dp values are pixels divided by density and truncated, so 1080 px at density 3.0 gives
        // 360 dp.
        DAConfig.screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        DAConfig.screenHighDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
        DAConfig.mDensity = displayMetrics.density;
        LogHelper.e("DA", "[screen] " + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels + " density:" + displayMetrics.density);
        mBannerContainer = new FrameLayout(activity);
        mExpressContainer = new FrameLayout(activity);
        mSplashContainer = new FrameLayout(activity);
        for (Map.Entry<Integer, IDADelegate> entry : mMapDaDelegate.entrySet()) {
            IDADelegate eachItem = entry.getValue();
            eachItem.bindActivity(activity, mBannerContainer, mExpressContainer, mSplashContainer);
        }
    }

    /**
     * Only inited delegates get onRestart. The flag is raised after all of them have been told.
     */
    public void onRestart(){
        for (Map.Entry<Integer, IDADelegate> entry : mMapDaDelegate.entrySet()) {
            IDADelegate eachItem = entry.getValue();
            if(eachItem.hasInited()) {
                eachItem.onRestart();
            }
        }
        _starting = true;
    }

    public void onRestartFinish(){
        if(_starting){
            LogHelper.log("onRestart Finish");
        }
        _starting = false;
    }

    /**
     * Returns false for an unknown sdkId, for a delegate that is not inited, and when the delegate
     * throws.
     */
    public boolean isPreload(int sdkId, int adType, String codeId){
        boolean preloaded = false;
        try{
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if(delegate != null && delegate.hasInited()) {
                preloaded = delegate.isPreloaded(adType, codeId);
            }
        } catch (Throwable ignore){}
        return preloaded;
    }

    /**
     * The callback gets onLoadFail with "not support" when sdkId is unknown, or with the exception
     * message, which may be null, when the delegate throws. During a restart the callback is not
     * called at all.
     */
    public void preload(int sdkId, int adType, String codeId, IDaCallback callback, String payload, long rewardDuration) {
        if(_starting){
            LogHelper.d("DA", "preload onRestart skip " + sdkId + ":" + codeId);
            return;
        }
        try{
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if(delegate != null) {
                // A delegate that is not inited is re-inited against the main activity before
                // preloading, so preload works without a prior doInitEx.
                if(!delegate.hasInited()) {
                    delegate.reInit(MainActivity.getMainActivity());
                }
                delegate.preload(adType, codeId, callback, payload, rewardDuration);
            } else {
                callback.onLoadFail("not support");
            }
        } catch (Throwable e) {
            String err = e.getMessage();
            callback.onLoadFail(err);
            LogHelper.d("DA", "preload  sdkId" + sdkId + "--err:" + err);
        }
    }

    /**
     * Does nothing for an unknown sdkId, and errors are only logged.
     */
    public void dropPreload(int sdkId, int adType, String codeId){
        try{
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if(delegate != null) {
                delegate.dropPreload(adType, codeId);
            }
        } catch (Throwable e) {
            String err = e.getMessage();
            LogHelper.d("DA", "drop preload sdkId" + sdkId + "--err:" + err);
        }
    }

    /**
     * Reports close code 4 when sdkId is unknown, and close code 8 with the exception message when
     * the delegate throws. During a restart nothing is reported to the callback.
     */
    public void play(int sdkId, int adType, String codeId, IDaCallback callback, String payload, long pid, long rewardDuration, boolean bListen) {
        if(_starting){
            LogHelper.d("DA", "play onRestart skip " + sdkId + ":" + codeId);
            return;
        }
        try{
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if(delegate != null) {
                if(!delegate.hasInited()) {
                    delegate.reInit(MainActivity.getMainActivity());
                }
                // The blocking flag below is set only after delegate.play returns. If play throws,
                // the flag keeps its previous value.
                delegate.play(adType, codeId, callback, payload, pid, rewardDuration, bListen);
                // only ad types 5, 6, 8 and 9 may keep the blocking view, depending on bListen
                if(adType != 5 && adType != 6 && adType != 8 && adType != 9) {
                    AssistView.setNeedBlock(false);
                } else {
                    AssistView.setNeedBlock(bListen);
                }
            } else {
                callback.onClose(4, "not support", null);
            }
        } catch (Throwable e) {
            String err = e.getMessage();
            callback.onClose(8, err, null);
            LogHelper.d("DA", "play  sdkId" + sdkId + "--err:" + err);
        }
    }

    /**
     * Asks every registered delegate to close. The try wraps the whole loop, so a throw from one
     * delegate skips the delegates after it in iteration order.
     */
    public void closePlay(){
        try{
            for (Map.Entry<Integer, IDADelegate> entry : mMapDaDelegate.entrySet()) {
                IDADelegate item = entry.getValue();
                item.closePlay();
            }
        } catch (Throwable e) {
            LogHelper.d("DA", "closePlay" + e.getMessage());
        }
    }

    /**
     * Closes only the given ad type and code on one SDK. An unknown sdkId does nothing.
     */
    public void closePlay2(int sdkId, int adType, String codeId){
        try{
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if(delegate != null) {
                delegate.closePlay2(adType, codeId);
            }
        } catch (Throwable e) {
            String err = e.getMessage();
            LogHelper.d("DA", "drop preload sdkId" + sdkId + "--err:" + err);
        }
    }

    /**
     * codeId is used only in the error log, because the delegate's closeDraw takes no arguments.
     */
    public void closeDraw(int sdkId, String codeId){
        try{
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if(delegate != null) {
                delegate.closeDraw();
            }
        } catch (Throwable e) {
            String err = e.getMessage();
            LogHelper.d("DA", "closeDraw  sdkId:" + sdkId + " code:" + codeId +"--err:" + err);
        }
    }

    public Handler getHandler(){return mDaHandler;}



    /**
     * Picks the stats base URL from two entries in the JSlocalStorage preferences. If game.fps is
     * present, the http hosts on port 9500 are used; otherwise the https hosts on 9501. Within
     * each pair, ga_url_type equal to "1" selects the test host. The result always ends in /das/,
     * and each report appends its own path.
     */
    private String daSrvUrl(){
        String urlType = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("ga_url_type", null);
        String siteUrl;
        if(XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("game.fps", null) != null) {
            siteUrl = "1".equals(urlType)?"http://teststats.example:9500" : "http://stats.example:9500";
        } else {
            siteUrl =  "1".equals(urlType)?"https://teststats.example:9501" : "https://stats.example:9501";
        }
        return siteUrl + "/das/";
    }

    /**
     * Sends one event as a single-element array under "e", plus the session id under "sid" when
     * one is stored. edata is left out when null. The method returns once the job is queued. The
     * response is only logged, and failures never reach the caller.
     */
    public void onEvent(long pid, int etype, String edata) {
        String reqUrl = daSrvUrl() + "a/ue/";
        try {
            JSONObject tmpObj = new JSONObject();
            tmpObj.put("p", pid);
            // The timestamp is taken when the event is built rather than when the worker sends it,
            // so time spent in the queue does not shift it.
            tmpObj.put("T", System.currentTimeMillis());
            tmpObj.put("t", etype);
            if(edata != null) {
                tmpObj.put("d", edata);
            }

            JSONArray events = new JSONArray();
            events.put(tmpObj);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("e", events);

            String sid = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("prop.da.session", null);
            if(sid != null) {
                jsonObj.put("sid", sid);
            }
            String eventStr = jsonObj.toString();
            LogHelper.d("da", "[executorPool] " + reqUrl + " -> " + eventStr);
            executorPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d("da", reqUrl + " -> " + eventStr);
                    try {
                        URL url = new URL(reqUrl);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setConnectTimeout(NET_TIMEOUT_MS);
                        httpURLConnection.setReadTimeout(NET_TIMEOUT_MS);
                        httpURLConnection.connect();

                        OutputStream os = httpURLConnection.getOutputStream();
                        // The body is encoded with the platform default charset.
                        byte[] entityBytes = eventStr.getBytes();
                        os.write(entityBytes);
                        os.close();
                        int code = httpURLConnection.getResponseCode();
                        // Only a 200 reply body is read, in 1024-byte chunks, and logged. Any
                        // other code is logged with its status.
                        if(code == 200){
                            byte[] readData = new byte[1024];
                            InputStream is = httpURLConnection.getInputStream();
                            ByteArrayOutputStream dos = new ByteArrayOutputStream();
                            try {
                                int len = 0;
                                while ((len = is.read(readData)) != -1) {
                                    dos.write(readData, 0, len);
                                }
                                byte[] resData = dos.toByteArray();
                                String resStr = new String(resData);
                                LogHelper.d("da", reqUrl + " <- " + resStr);
                            } catch ( IOException e) {
                            } finally {
                                dos.close();
                                is.close();
                                httpURLConnection.disconnect();
                            }
                        } else {
                            LogHelper.d("da", reqUrl + " <- err " + code);
                        }
                    } catch (Throwable e) {
                        LogHelper.d("da", "exp:" + e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result of onSplash: true with the "p" value from the server reply, or false
     * with 0. It is called on the worker thread, not the main thread, except when building the
     * body fails.
     */
    public interface INetListener{
        void onComplete(boolean success, long p);
    }

    /**
     * Reports a splash ad for adSpot, adId and adPkg to a/b/. The spot and id are each sent twice,
     * as as/pas and ac/pac, and pp and pat are fixed at 12 and 4. The listener gets true only when
     * the reply is 200 and parses as JSON; each other outcome seen here gives false and 0.
     */
    public void onSplash(int adSpot, int adId, String adPkg, INetListener callback) {
        String reqUrl = daSrvUrl() + "a/b/";
        try {
            JSONObject jsonObj = new JSONObject();
            String sid = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("prop.da.session", null);
            if(sid != null) {
                jsonObj.put("sid", sid);
            }
            jsonObj.put("pp", 12);
            jsonObj.put("ct", System.currentTimeMillis());

            jsonObj.put("as", adSpot);
            jsonObj.put("ac", adId);
            jsonObj.put("pas", adSpot);
            jsonObj.put("pac", adId);
            jsonObj.put("pat", 4);
            jsonObj.put("pak", adPkg);

            final String eventStr = jsonObj.toString();

            executorPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogHelper.log(reqUrl + " -> " + eventStr);
                    try {
                        URL url = new URL(reqUrl);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setConnectTimeout(NET_TIMEOUT_MS);
                        httpURLConnection.setReadTimeout(NET_TIMEOUT_MS);
                        httpURLConnection.connect();

                        OutputStream os = httpURLConnection.getOutputStream();
                        byte[] entityBytes = eventStr.getBytes();
                        os.write(entityBytes);
                        os.close();
                        int code = httpURLConnection.getResponseCode();
                        LogHelper.log("[da_event] r:" + code);
                        if(code == 200){
                            byte[] readData = new byte[1024];
                            InputStream is = httpURLConnection.getInputStream();
                            ByteArrayOutputStream dos = new ByteArrayOutputStream();
                            try {
                                int len = 0;
                                while ((len = is.read(readData)) != -1) {
                                    dos.write(readData, 0, len);
                                }
                                byte[] resData = dos.toByteArray();
                                String resStr = new String(resData);
                                LogHelper.log(reqUrl + " <- " + resStr);
                                // A body that is not JSON throws JSONException, which the
                                // IOException catch misses. After the finally block it reaches the
                                // outer catch, and the listener gets false and 0.
                                JSONObject resObj = new JSONObject(resStr);
                                // optInt defaults to 0, so a reply of {"p":57} gives
                                // onComplete(true, 57), and {} gives onComplete(true, 0).
                                callback.onComplete(true, resObj.optInt("p", 0));
                            } catch ( IOException e) {
                                callback.onComplete(false, 0);
                            } finally {
                                dos.close();
                                is.close();
                                httpURLConnection.disconnect();
                            }
                        } else {
                            LogHelper.log(reqUrl + " <- err " + code);
                            callback.onComplete(false, 0);
                        }
                    } catch (Throwable e) {
                        LogHelper.log("exp:" + e.getMessage());
                        callback.onComplete(false, 0);
                    }
                }
            });
        } catch (JSONException e) {
            // Building the body failed, so the listener is told at once on the caller's thread.
            callback.onComplete(false, 0);
        }
    }

    /**
     * Reports how a splash ad ended for pid, posted to a/e/. m is fixed at 0, D carries
     * shortestTime and d carries realDura. Nothing is reported back to the caller.
     */
    public void onSplashEnd(long pid, int closeReason, int clickCnt, String errorMsg, long shortestTime, long realDura) {
        String reqUrl = daSrvUrl() + "a/e/";
        try {
            JSONObject jsonObj = new JSONObject();
            String sid = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("prop.da.session", null);
            if(sid != null) {
                jsonObj.put("sid", sid);
            }
            jsonObj.put("p", pid);
            jsonObj.put("d", realDura);
            jsonObj.put("s", closeReason);
            jsonObj.put("c", clickCnt);
            jsonObj.put("m", 0);
            jsonObj.put("v", errorMsg);
            jsonObj.put("D", shortestTime);
            final String eventStr = jsonObj.toString();
            executorPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogHelper.log(reqUrl + " -> " + eventStr);
                    try {
                        URL url = new URL(reqUrl);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setConnectTimeout(NET_TIMEOUT_MS);
                        httpURLConnection.setReadTimeout(NET_TIMEOUT_MS);
                        httpURLConnection.connect();

                        OutputStream os = httpURLConnection.getOutputStream();
                        byte[] entityBytes = eventStr.getBytes();
                        os.write(entityBytes);
                        os.close();
                        int code = httpURLConnection.getResponseCode();
                        LogHelper.log("[da_event] r:" + code);
                        if(code == 200){
                            byte[] readData = new byte[1024];
                            InputStream is = httpURLConnection.getInputStream();
                            ByteArrayOutputStream dos = new ByteArrayOutputStream();
                            try {
                                int len = 0;
                                while ((len = is.read(readData)) != -1) {
                                    dos.write(readData, 0, len);
                                }
                                byte[] resData = dos.toByteArray();
                                String resStr = new String(resData);
                                LogHelper.log(reqUrl + " <- " + resStr);
                                // The reply is parsed only to check that it is JSON. A parse
                                // failure goes to the outer catch and is only logged.
                                new JSONObject(resStr);
                            } catch ( IOException e) {
                            } finally {
                                dos.close();
                                is.close();
                                httpURLConnection.disconnect();
                            }
                        } else {
                            LogHelper.log(reqUrl + " <- err " + code);
                        }
                    } catch (Throwable e) {
                        LogHelper.log("exp:" + e.getMessage());
                    }
                }
            });
        } catch (JSONException ignore) {

        }
    }

    /**
     * Sends to MobclickAgent, under event name key, the milliseconds since st as "loadTime". For
     * example, an st taken 1500 ms ago gives a loadTime of 1500. Failures are logged and
     * swallowed.
     */
    static void onLoadEvent(String key, long st){
        try {
            HashMap<String, Object> map = new HashMap<>();
            long duration = System.currentTimeMillis() - st;
            map.put("loadTime", duration);
            MobclickAgent.onEventObject(XFramework.getApplicationContext(), key, map);
        } catch (Throwable e) {
            LogHelper.log("onLoadEvent err:" + e.getMessage());
        }

    }

}
