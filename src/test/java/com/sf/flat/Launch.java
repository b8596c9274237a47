/*
 * Runs a full cold start under Robolectric and prints what a user would see, with no asserts. The
 * launcher intent starts MainActivity, and the storage permission prompt is answered with a grant.
 * The main looper then runs past the web view wait, and the page is reported fully loaded. Each
 * step prints one line: the permissions asked for, the first URL, the web view chosen, and whether
 * the loading view went away.
 */
package com.sf.flat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as a phone does and prints what it shows (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so the permission request has already been made
        // when the next line reads it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("asks for: " + Arrays.toString(request.requestedPermissions));
        // Granting in the shadow app as well as calling the result method makes later permission
        // checks agree with the answer.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Eleven seconds is past the wait for the X5 engine. StartTest finds no web view at 9.9 s
        // and the system one at 10.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        WebView webView = (WebView) activity.mWebView;
        System.out.println("start url: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("web view: " + (activity.isX5() ? "X5" : "system") + " (" + webView.getClass().getSimpleName() + ")");
        // Full progress is what removes the loading view, so after the looper idles the last line
        // should print true.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("loading view gone: " + (activity.mLoadingView == null) + ", web view shown: " + webView.isShown());
    }
}
