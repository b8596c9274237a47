/*
 * Tests MainActivity's start sequence: the storage permission request, the wait for the X5 engine,
 * and the choice between XWebView and the system DWebView. It also checks the start URL and when
 * the loading view is dropped. Time is driven by idle(ms) on the main looper, so each millisecond
 * figure marks a point where a step must or must not have happened yet. countWebViews walks the
 * content view tree to show that only one web view is added.
 */
package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

public class StartTest extends AppTest {

    @Test
    public void startsAfterThePermissionAnswerAndShowsThePage() {
        create();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(MainActivity.PERMISSIONS_STORAGE), Arrays.asList(request.requestedPermissions));
        idle(11000);
        // Until the permission answer arrives, even 11 seconds bring up no web view.
        assertNull("nothing loads before the answer", activity.mWebView);

        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle(5000);
        // Five seconds after the grant, the loading progress is past 30 percent, though no page
        // has loaded yet.
        assertTrue(activity.mLoadingView.appPercent > 30);
        idle(6000);
        assertTrue(activity.mWebView instanceof DWebView);
        // With no downloaded home, the start page comes from the bundled assets.
        assertEquals("file:///android_asset/app/index.html", lastUrl());
        assertTrue(activity.mLoadingView.isShown());

        // Full page progress with a web view present removes the loading view and sets the field
        // to null.
        pageProgress(100);
        assertNull(activity.mLoadingView);
        assertTrue(activity.mWebView.isShown());

        activity.onBackPressed();
        idle(0);
        // Back is handed to the page as a javascript call to onEventBack().
        assertTrue(lastUrl().contains("onEventBack()"));
        activity.onPause();
        activity.onResume();
        assertTrue(activity.mWebView.isShown());
    }

    @Test
    public void grantedPermissionsStartAtOnce() {
        // With permissions already granted no request is made, and the start waits only for
        // onViewInitFinished.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        create();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.onViewInitFinished(false);
        idle(0);
        assertTrue(activity.mWebView instanceof DWebView);
    }

    @Test
    public void x5ReadyUsesTheX5WebView() {
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        create();
        // A true answer means X5 is ready: XWebView is chosen and exactly one web view is added.
        activity.onViewInitFinished(true);
        idle(11000);
        assertTrue(activity.mWebView instanceof XWebView);
        assertEquals(1, countWebViews());
    }

    @Test
    public void timeoutUsesTheSystemWebViewAndALateX5AnswerIsIgnored() {
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        create();
        // The X5 wait is about ten seconds: there is no web view at 9.9 s, and a DWebView exists
        // by 10.1 s.
        idle(9900);
        assertNull(activity.mWebView);
        idle(200);
        IWebView first = activity.mWebView;
        assertTrue(first instanceof DWebView);
        // An X5 answer after the timeout keeps the same instance and adds no second view.
        activity.onViewInitFinished(true);
        idle(0);
        assertSame(first, activity.mWebView);
        assertEquals(1, countWebViews());
    }

    @Test
    public void ownPhoneSkipsTheX5Wait() {
        // With Build.BRAND set to SF, create picks DWebView at once; the finally restores
        // Robolectric's default brand so other tests see the usual value.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "SF");
        try {
            shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
            create();
            assertTrue(activity.mWebView instanceof DWebView);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "robolectric");
        }
    }

    @Test
    public void loadingHidesAtFullProgressOnlyOnceAWebViewExists() {
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        create();
        // 100 percent before any web view exists leaves the loading view in place.
        activity.updateH5Loading(100);
        idle(0);
        assertNotNull(activity.mLoadingView);
        idle(11000);
        // 99 percent is not enough; the web view stays INVISIBLE until 100.
        pageProgress(99);
        assertNotNull(activity.mLoadingView);
        assertEquals(View.INVISIBLE, ((View) activity.mWebView).getVisibility());
        pageProgress(100);
        assertNull(activity.mLoadingView);
    }

    @Test
    public void aDownloadedHomeIsTheStartPage() throws Exception {
        // A home found at files/home/<app_id>/index.html is loaded in place of the assets page.
        File index = new File(app.getFilesDir(), "home/" + app.getString(R.string.app_id) + "/index.html");
        index.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(index)) {
            writer.write("<html></html>");
        }
        startGame();
        assertEquals("file://" + index.getAbsolutePath(), lastUrl());
    }

    private int countWebViews() {
        return countWebViews(activity.findViewById(android.R.id.content));
    }

    private static int countWebViews(View view) {
        // A web view counts as one, and its children are not searched.
        if (view instanceof IWebView) return 1;
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += countWebViews(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }
}
