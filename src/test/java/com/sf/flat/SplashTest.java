/*
 * Tests splash ads scheduled through the page's JS local storage, and the reports they send to a
 * local StatsServer. Before each activity is created, the test writes a session id and a
 * cmd.da.nextSplash entry into the JSlocalStorage preferences. The activity consumes the entry on
 * create. The test then polls the request lines the server received, using waitFor or a short
 * sleep.
 */
package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.sf.flat.da.DAManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import stats.StatsServer;

public class SplashTest extends AppTest {
    private StatsServer server;
    private SharedPreferences storage;

    @Before
    public void startServer() throws Exception {
        server = new StatsServer();
        server.start();
        storage = app.getSharedPreferences("JSlocalStorage", Activity.MODE_PRIVATE);
        // The session s1 stored here comes back as "sid" in the reports checked below.
        storage.edit().putString("game.fps", "60").putString("prop.da.session", "s1").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void launchWith(String entry) {
        storage.edit().putString("cmd.da.nextSplash", entry).commit();
        create();
        // create removes the entry, so one stored entry drives only one launch.
        assertFalse(storage.contains("cmd.da.nextSplash"));
    }

    private List<String> received(int count) throws InterruptedException {
        // Waits until at least count requests have arrived, then returns every request received so
        // far.
        waitFor(() -> server.received().size() >= count);
        return server.received();
    }

    @Test
    public void splashIsReportedFromBeginToEnd() throws Exception {
        launchWith("{\"aid\":12,\"cid\":3,\"code\":\"splash-12\"}");
        // While the splash is up the loading view is hidden; it is visible again after the end
        // report.
        assertEquals(View.INVISIBLE, activity.mLoadingView.getVisibility());
        String begin = received(1).get(0);
        assertTrue(begin, begin.startsWith("/das/a/b/ ") && begin.contains("\"pak\":\"splash-12\"") && begin.contains("\"sid\":\"s1\""));
        // The splash is found by its text, and its parent is the clicked view, so the click is
        // counted in the end report.
        waitFor(() -> find(v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Sigmob")) != null);
        ((View) find(v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Sigmob")).getParent()).performClick();
        idle(5000);
        String end = received(2).get(1);
        // After one click, the end report carries "p":1 and "s":2,"c":1 as exact fragments.
        assertTrue(end, end.startsWith("/das/a/e/ ") && end.contains("\"p\":1,") && end.contains("\"s\":2,\"c\":1,"));
        assertEquals(View.VISIBLE, activity.mLoadingView.getVisibility());
    }

    @Test
    public void noSplashWhenTheServerAnswersZero() throws Exception {
        // An empty code still sends the begin report, but no splash follows: one request only, and
        // the loading view stays visible.
        launchWith("{\"aid\":12,\"cid\":3,\"code\":\"\"}");
        received(1);
        Thread.sleep(200);
        idle(6000);
        assertEquals(1, server.received().size());
        assertEquals(View.VISIBLE, activity.mLoadingView.getVisibility());
    }

    @Test
    public void aid1SplashNeedsAPreload() throws Exception {
        // With aid 1 and no preload, nothing is sent and the loading view stays visible.
        launchWith("{\"aid\":1,\"cid\":3,\"code\":\"splash-1\"}");
        Thread.sleep(200);
        assertTrue(server.received().isEmpty());
        assertEquals(View.VISIBLE, activity.mLoadingView.getVisibility());
    }

    @Test
    public void malformedEntryIsDroppedWithoutASplash() throws Exception {
        // Truncated JSON is still removed by launchWith, and nothing reaches the server.
        launchWith("{\"aid\":12");
        Thread.sleep(200);
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void pageEventsReachTheServer() throws Exception {
        create();
        DAManager.getInstance().onEvent(42, 3, "level-2");
        String event = received(1).get(0);
        // An event report wraps one entry with p, a timestamp T, t and d, and adds the session id.
        assertTrue(event, event.matches("/das/a/ue/ \\{\"e\":\\[\\{\"p\":42,\"T\":\\d+,\"t\":3,\"d\":\"level-2\"}],\"sid\":\"s1\"}"));
    }
}
