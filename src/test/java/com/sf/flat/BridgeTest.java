/*
 * Exercises the page bridge on a started game. It checks that storage calls go through the
 * "JSlocalStorage" preferences and that dialog buttons answer the page callback with a javascript:
 * url. It also covers empty labels, load errors with retry, empty callbacks, and orientation,
 * restart and exit requests. Each test starts from startGame and runs the main looper after bridge
 * calls, so their effects are visible before asserting.
 */
package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BridgeTest extends AppTest {
    /**
     * The bridge's shared instance, fetched once per test object.
     */
    private final JavaScriptSupport page = JavaScriptSupport.get();

    /**
     * The dialog the bridge opened most recently.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pageStoresAnItemAndGetsTheDialogAnswer() {
        startGame();
        page.setItem("game.fps", "60");
        // Confirms the item lands in the shared preferences file, not only in memory.
        assertEquals("60", activity.getSharedPreferences("JSlocalStorage", Activity.MODE_PRIVATE).getString("game.fps", null));
        assertEquals("60", page.getItem("game.fps"));
        page.removeItem("game.fps");
        assertNull(page.getItem("game.fps"));

        page.onShowDialog("onAnswer", "title", "play again?", "yes", "no");
        // The dialog appears only after the main looper runs.
        idle(0);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // The negative button answers "cancel"; the positive one below answers "ok".
        assertEquals("javascript:onAnswer({\"r\":\"cancel\"})", lastUrl());
        page.onShowDialog("onAnswer", "title", "play again?", "yes", "no");
        idle(0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("javascript:onAnswer({\"r\":\"ok\"})", lastUrl());
    }

    @Test
    public void emptyLabelsAreLeftOut() {
        startGame();
        // The empty title and empty negative label should leave the dialog with only a positive
        // button.
        page.onShowDialog("onAnswer", "", "msg", "ok", "");
        idle(0);
        assertEquals(View.VISIBLE, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void loadErrorWithoutTextShowsTheNetworkTextAndRetryCallsBack() {
        startGame();
        // An empty error text makes the bridge use its built-in network-unavailable message.
        page.onLoadErr("retryLoad", "");
        idle(0);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("网络不可用"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Retry runs the given callback with no arguments.
        assertTrue(lastUrl().contains("retryLoad()"));
    }

    @Test
    public void aMissingCallbackRunsNothing() {
        startGame();
        // The baseline url; nothing after this point should replace it.
        String before = lastUrl();
        page.doJavaScript(null, "{}");
        page.doJavaScript("", "{}");
        // A null or empty callback and an empty script each load nothing.
        page.doJavaScriptSafe("");
        idle(0);
        assertEquals(before, lastUrl());
    }

    @Test
    public void orientationAndStateCallsReachTheActivity() {
        startGame();
        page.updateOrientation(Configuration.ORIENTATION_LANDSCAPE);
        idle(0);
        // Landscape from the page becomes a landscape orientation request on the activity.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        page.restartCommon();
        idle(0);
        // restartCommon reloads the local start page from the app's assets.
        assertEquals("file:///android_asset/app/index.html", lastUrl());
        page.safeExit();
        idle(0);
        // safeExit finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
