/*
 * Tests the update flow the page starts with startUpdate, against a loopback HTTP server on a free
 * port. The server serves a one-entry zip at /home.zip and 4096 zero bytes at /app.apk, and
 * answers 404 otherwise. It counts every request and holds /gate until the latch is released. In
 * these cases a first array element of 0 goes with a home zip and 1 with an apk, and a fourth
 * element of 1 with the tests named mandatory or forced.
 */
package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateTest extends AppTest {
    private HttpServer server;
    /**
     * Counts every request, failed ones included, so tests can detect a retry by the count
     * reaching 2.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Holds the /gate response until a test or stop() counts it down.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private final JavaScriptSupport page = JavaScriptSupport.get();

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>new home</html>".getBytes());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            // Any other path gets null, which becomes a 404 with no body.
            byte[] body = path.equals("/home.zip") ? zip.toByteArray() : path.equals("/app.apk") ? new byte[4096] : null;
            if (path.equals("/gate")) {
                try {
                    gate.await();
                } catch (InterruptedException ignore) {
                }
            }
            // For HttpExchange, a length of -1 means no response body is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        // Each test starts from a full start: permissions granted, 11 s past the X5 wait, and page
        // progress at 50, so the loading view is still up when the update begins.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        create();
        idle(11000);
        pageProgress(50);
    }

    @After
    public void stop() {
        // Releasing the gate first lets a handler still blocked on /gate return before the server
        // stops.
        gate.countDown();
        server.stop(0);
    }

    private String url(String path) {
        // Returns the URL already wrapped in JSON quotes, ready to drop into the array string.
        return "\"http://127.0.0.1:" + server.getAddress().getPort() + path + "\"";
    }

    @Test
    public void homePackageReplacesTheStartPage() throws Exception {
        page.startUpdate("[0," + url("/home.zip") + ",\"1.0.1\",0,0]");
        // hasNewHome is already true right after startUpdate returns, before the download ends.
        assertTrue(page.hasNewHome());
        File index = new File(app.getFilesDir(), "home/" + XGPathHelper.GameID + "/index.html");
        String home = "file://" + index.getAbsolutePath();
        // The unpacked index.html lands under files/home/<GameID>/ and is loaded as the page once
        // it is there.
        waitFor(() -> home.equals(lastUrl()));
        assertEquals(home, lastUrl());
        assertTrue(index.exists());
        pageProgress(100);
        assertNull(activity.mLoadingView);
    }

    @Test
    public void failedOptionalUpdateShowsTheLoadedPage() throws Exception {
        page.startUpdate("[0," + url("/gate") + ",\"1.0.1\",0,0]");
        // While an optional download is still pending, full page progress does not remove the
        // loading view.
        pageProgress(100);
        assertNotNull("the page waits for the download", activity.mLoadingView);
        gate.countDown();
        waitFor(() -> activity.mLoadingView == null);
        assertNull(activity.mLoadingView);
        // Once the download fails, the loaded page is shown and no new home is recorded.
        assertFalse(page.hasNewHome());
    }

    @Test
    public void failedMandatoryUpdateOffersARetry() throws Exception {
        page.startUpdate("[0," + url("/missing.zip") + ",\"1.0.1\",1,0]");
        // A failed mandatory download shows a dialog whose positive button retries; the retry
        // shows up as a second request.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> requests.get() == 2);
        assertEquals(2, requests.get());
        assertNotNull(activity.mLoadingView);
    }

    @Test
    public void apkGoesToTheInstallerAndAForcedOneIsRetriedOnResume() throws Exception {
        // The fifth element, 4096, matches the size the server sends for the apk.
        page.startUpdate("[1," + url("/app.apk") + ",\"2.0\",1,4096,2]");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is saved as update.apk in the cache dir and handed to the package installer with
        // ACTION_VIEW.
        assertEquals(Uri.fromFile(new File(activity.getCacheDir(), "update.apk")), install.getData());
        assertEquals(4096, new File(activity.getCacheDir(), "update.apk").length());

        // A forced apk update is downloaded again on resume, which shows up as a second request.
        activity.onPause();
        activity.onResume();
        waitFor(() -> requests.get() == 2);
        assertEquals(2, requests.get());
    }
}
