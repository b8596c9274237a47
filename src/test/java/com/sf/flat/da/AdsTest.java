/*
 * Tests DAManager's ad flow on network 4, initialised before each test, through preload, play,
 * isPreload and closePlay. Calls come either directly with Recorder listeners or through
 * JavaScriptSupport, which answers with javascript: URLs. Recorder events are compared as strings:
 * show, load, fail <reason> and close <code> <reason>. In these cases an ad that plays out or ends
 * by itself closes with code 2. Time moves with idle and the system clock, so the timeout and
 * lifetime passed to doInitEx decide when loads fail and preloads expire.
 */
package com.sf.flat.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.sf.flat.AppTest;
import com.sf.flat.AssistView;
import com.sf.flat.JavaScriptSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

public class AdsTest extends AppTest {
    private DAManager da;
    /**
     * Two recorders keep the events of two calls within one test apart.
     */
    private final Recorder first = new Recorder();
    private final Recorder second = new Recorder();

    @Before
    public void startWithTencent() {
        startGame();
        da = DAManager.getInstance();
        // The 10 is the load timeout in seconds that aSlotLoadedAgainKeepsItsOwnTimeout moves the
        // clock past; preloadTimesOutAndPreloadsExpire sets the -1 to 1 to make preloads expire.
        da.doInitEx(activity, 4, 10, -1, null, null);
    }

    @Test
    public void pagePreloadsAndPlaysARewardAdToItsReward() {
        JavaScriptSupport page = JavaScriptSupport.get();
        // The preload answers the page with r:load and marks the slot as preloaded.
        page.preload(4, 5, "reward-1", "onAd", "", 30);
        idle(0);
        assertEquals("javascript:onAd({\"r\":\"load\"})", lastUrl());
        assertTrue(page.isPreload(4, 5, "reward-1"));

        page.play(4, 5, "reward-1", "onAd", "", 7, 30, true);
        idle(0);
        assertEquals("javascript:onAd({\"r\":\"show\"})", lastUrl());
        // While a full-screen ad plays, an AssistView covers the page; it becomes GONE once the ad
        // closes.
        View block = find(v -> v instanceof AssistView);
        assertEquals(View.VISIBLE, block.getVisibility());
        // 15 s is the reward play time, so the close that follows reports code 2 and the preload
        // is used up.
        idle(15000);
        closeAdDialog();
        assertEquals("javascript:onAd({\"r\":\"close\",\"code\":2,\"msg\":\"\"})", lastUrl());
        assertEquals(View.GONE, block.getVisibility());
        assertFalse(page.isPreload(4, 5, "reward-1"));
    }

    @Test
    public void rewardClosedEarlyAndOtherFullScreenTypes() {
        // Type 8 closed at once, before its reward, closes with code 8 and reason unknown; type 3
        // closed at once still reports code 2.
        da.play(4, 8, "reward-2", first, null, 0, 0, false);
        idle(0);
        closeAdDialog();
        assertEquals(Arrays.asList("show", "close 8 unknown"), first.events);

        da.play(4, 3, "inter-1", second, null, 0, 0, false);
        idle(0);
        closeAdDialog();
        assertEquals(Arrays.asList("show", "close 2 "), second.events);
    }

    @Test
    public void splashShowsOverTheGameAndEndsByItself() {
        // A preloaded splash plays and ends by itself after 5 s with code 2.
        da.preload(4, 4, "splash-1", first, null, 0);
        idle(0);
        assertTrue(da.isPreload(4, 4, "splash-1"));
        da.play(4, 4, "splash-1", second, null, 0, 0, false);
        idle(0);
        assertEquals(Arrays.asList("show"), second.events);
        idle(5000);
        assertEquals(Arrays.asList("show", "close 2 "), second.events);
    }

    @Test
    public void bannerIsSizedFromItsRatioAndExpressPlacedInDp() {
        // mDensity is 2 only while the two ads are placed, then it is put back to 1 so later tests
        // are unaffected.
        DAConfig.mDensity = 2;
        da.play(4, 2, "banner-1", first, "{\"iw\":640,\"ih\":100,\"it\":30}", 0, 0, false);
        da.play(4, 10, "express-1", second, "{\"w\":300,\"h\":200,\"x\":10,\"y\":20}", 0, 0, false);
        idle(0);
        DAConfig.mDensity = 1;
        View banner = find(v -> v instanceof UnifiedBannerView);
        // The banner keeps the 640:100 ratio at full screen width, e.g. a width of 1280 gives a
        // height of 200.
        assertEquals(DAConfig.screenWidth * 100 / 640, banner.getLayoutParams().height);
        View express = find(v -> v.getClass().getEnclosingClass() == NativeExpressADData2.class);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) ((View) express.getParent()).getLayoutParams();
        // The express x of 10 and y of 20 are in dp, so at density 2 they become margins of 20 and
        // 40 px.
        assertEquals(20, place.leftMargin);
        assertEquals(40, place.topMargin);
        assertEquals(Arrays.asList("show"), first.events);
        assertEquals(Arrays.asList("show"), second.events);

        // closePlay closes both shown ads with code 2 and reason close.
        da.closePlay();
        assertEquals(Arrays.asList("show", "close 2 close"), first.events);
        assertEquals(Arrays.asList("show", "close 2 close"), second.events);
    }

    @Test
    public void preloadTimesOutAndPreloadsExpire() throws Exception {
        // A timeout of 0 fails the next load at once and closes the play with code 5; a lifetime
        // of 1 lets a preload last about a second.
        da.doInitEx(activity, 4, 0, 1, null, null);
        da.preload(4, 5, "slow", first, null, 0);
        da.play(4, 5, "slow-play", second, null, 0, 0, false);
        idle(0);
        assertEquals("fail timeout", first.events.get(0));
        assertEquals("close 5 ", second.events.get(0));

        da.preload(4, 5, "slow", first, null, 0);
        idle(0);
        assertTrue(da.isPreload(4, 5, "slow"));
        // 1.1 s of wall time passes the one-second lifetime, so the preload is gone.
        Thread.sleep(1100);
        assertFalse(da.isPreload(4, 5, "slow"));
    }

    @Test
    public void aSlotLoadedAgainKeepsItsOwnTimeout() {
        da.preload(4, 3, "", first, null, 0);
        idle(0);
        // An empty code id fails at load, and the reason passes straight through to the listener.
        assertEquals(Arrays.asList("fail no ad for an empty code id"), first.events);
        // the first load's timeout falls due just as play loads the same slot again
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        da.play(4, 3, "", second, null, 0, 0, false);
        idle(0);
        assertEquals(Arrays.asList("fail no ad for an empty code id"), second.events);
    }

    @Test
    public void unknownNetworksAndTypesAreNotSupported() {
        da.preload(99, 5, "x", first, null, 0);
        da.play(99, 5, "x", first, null, 0, 0, false);
        da.preload(4, 7, "x", second, null, 0);
        da.play(4, 7, "x", second, null, 0, 0, false);
        // An unknown network (99) and a type the network lacks (7) both fail with not support;
        // play closes with 4 and 8 respectively.
        assertEquals(Arrays.asList("fail not support", "close 4 not support"), first.events);
        assertEquals(Arrays.asList("fail not support", "close 8 not support"), second.events);
    }

    @Test
    public void restartDropsCallbacksUntilThePageHasLoaded() {
        da.preload(4, 5, "during", first, null, 0);
        da.play(4, 2, "banner-2", second, "{\"iw\":640,\"ih\":100,\"it\":30}", 0, 0, false);
        idle(0);
        // restartCommon closes the shown banner with reason restart; the preload's load was
        // already delivered by the idle above.
        JavaScriptSupport.get().restartCommon();
        idle(0);
        assertEquals(Arrays.asList("load"), first.events);
        assertEquals(Arrays.asList("show", "close 2 restart"), second.events);

        da.preload(4, 5, "after", first, null, 0);
        // Until the restarted page finishes loading, both calls get no callback at all.
        da.play(4, 5, "after", first, null, 0, 0, false);
        idle(0);
        assertEquals(Arrays.asList("load"), first.events);

        WebView webView = (WebView) activity.mWebView;
        // Reporting the page as finished enables callbacks again, so the next preload answers with
        // load.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl());
        da.preload(4, 5, "after", first, null, 0);
        idle(0);
        assertEquals(Arrays.asList("load", "load"), first.events);
    }
}
