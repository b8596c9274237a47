package com.sf.flat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.sf.flat.da.DAManager;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * Starts the app as a phone does, with the app's singletons fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity activity;

    @Before
    public void freshApp() throws Exception {
        // as in a new process: X5's core manager has not run yet
        ReflectionHelpers.setStaticField(Class.forName("com.tencent.smtt.sdk.f"), "e", null);
        // DAManager keeps one static instance; clearing it gives each test a new manager.
        ReflectionHelpers.setStaticField(DAManager.class, "instance", null);
        // The share flags and callback are static and would carry over from the previous test.
        Utils.isSocial = false;
        Utils.isSocialCB = false;
        Utils.setCallback(null);
        // io work runs on the calling thread, so its results show without waiting for another
        // thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        // Puts back the default schedulers so the trampoline does not leak into other tests.
        RxJavaPlugins.reset();
    }

    /** Creates and resumes MainActivity from the launch intent. */
    protected MainActivity create() {
        activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        return activity;
    }

    /** Launches with the permissions granted; X5 init times out and the page reaches 100 %. */
    protected MainActivity startGame() {
        // Granted before create so the activity already has them at launch.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        create();
        // The 11 s of looper time is longer than the X5 init timeout.
        idle(11000);
        pageProgress(100);
        return activity;
    }

    /** The web engine's part: the page reports its progress through the chrome client. */
    protected void pageProgress(int percent) {
        WebView webView = (WebView) activity.mWebView;
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, percent);
        // Runs whatever the progress change posted to the main looper.
        idle(0);
    }

    /** The last url or script the web view was given. */
    protected String lastUrl() {
        return shadowOf((WebView) activity.mWebView).getLastLoadedUrl();
    }

    /** The first view on the screen that is wanted. */
    protected View find(Predicate<View> wanted) {
        return find(activity.getWindow().getDecorView(), wanted);
    }

    /**
     * Depth-first, checking a parent before its children; returns null when nothing matches.
     */
    protected static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the first button under the view, such as an ad's close control. */
    protected static boolean clickButton(View view) {
        // performClick is true only when a listener ran, so a button without one does not end the
        // search.
        if (view instanceof Button) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** Closes the full-screen ad on show. */
    protected static void closeAdDialog() {
        // Takes the latest dialog to be the ad; with no dialog shown this throws.
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        idle(0);
    }

    /** Keeps what an ad tells its caller, one word an event. */
    public static class Recorder implements IDaCallback {
        public final List<String> events = new ArrayList<>();

        @Override
        public void onLoadSuccess(JSONObject obj) {
            events.add("load");
        }

        @Override
        public void onLoadNativeBaDataSuccess(String callback) {
            events.add("native");
        }

        @Override
        public void onLoadFail(String msg) {
            events.add("fail " + msg);
        }

        @Override
        public void onStartPlay() {
            events.add("show");
        }

        @Override
        public void onClose(int reason, String errorMsg, JSONObject obj) {
            events.add("close " + reason + " " + errorMsg);
        }

        @Override
        public void onClick() {
            events.add("click");
        }
    }

    protected static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs what falls due; 0 runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until what a worker thread does shows, for 5 s at most. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 s limit. On timeout it returns quietly, so the caller has
        // to assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
    }
}
