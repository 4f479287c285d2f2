/*
 * Tests the promoted-app icons and the end dialog against files that an HttpServer on a free port
 * serves from the local stubs/ads-server directory. Each test lets the app's own AdManager settle,
 * then starts a second AdManager aimed at the server and polls until appsRelative is replaced.
 * tearDown stops the server and clears AdManager's static promotion fields, so one test's result
 * cannot carry into the next.
 */
package com.gardefen.voicechange.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Cross-promotion (job 10), from the ad-server stand-in's files served on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    private HttpServer server;

    @Before
    public void serveTheAdServerStandIn() throws Exception {
        // Port 0 makes the system choose a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is joined to a directory under the working directory, so /android/x
            // is served from stubs/ads-server/android/x.
            File file = new File("stubs/ads-server" + exchange.getRequestURI().getPath());
            boolean found = file.isFile();
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // A length of -1 sends no body: HEAD requests and missing files (404) get headers
            // only.
            exchange.sendResponseHeaders(found ? 200 : 404, head || !found ? -1 : file.length());
            if (found && !head)
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        AdManager.promoteCode = 0;
        AdManager.promoteAppName = null;
        AdManager.promoteMain = AdManager.promoteYes = AdManager.promoteNo = null;
    }

    private static void await(MainActivity activity, RelativeLayout old) throws InterruptedException {
        // Polls up to 200 times 50 ms, about 10 s, running posted main-thread work each time; on
        // timeout it returns quietly and the later assertions fail.
        for (int i = 0; i < 200 && activity.appsRelative == old; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The app started (its AdManager finds no server at its address), then one pointed here. */
    private MainActivity startWithPromotion() throws InterruptedException {
        MainActivity activity = AppDriver.start();
        await(activity, null);
        RelativeLayout none = activity.appsRelative;
        assertNotNull(none);
        AdManager adManager = new AdManager(activity);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/android/";
        // Both URLs are set before start so the new manager reads from this server.
        adManager.serverURL = base;
        adManager.serverDialogURL = base + "endDialog/";
        adManager.start();
        // Waits until the new manager has replaced the layout found above.
        await(activity, none);
        return activity;
    }

    @Test
    public void promotedIconsOpenTheStoreAndBackTogglesTheEndDialogWhoseYesOpensItsApp() throws Exception {
        MainActivity activity = startWithPromotion();
        RelativeLayout apps = activity.appsRelative;
        assertEquals(3, apps.getChildCount());
        for (int i = 0; i < 3; i++)
            assertNotNull(((BitmapDrawable) ((ImageView) apps.getChildAt(i)).getDrawable()).getBitmap());
        apps.getChildAt(0).performClick();
        assertEquals(AdManager.appStoreURI + "com.gardefen.wordpuzzle",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, activity.getPromoteCode());

        // Back toggles the end dialog: the first press shows it, the second hides it, and the
        // third shows it again for the click below.
        activity.onBackPressed();
        assertTrue(activity.endPromoDialog.isShowing());
        activity.onBackPressed();
        assertFalse(activity.endPromoDialog.isShowing());
        activity.onBackPressed();
        // View id 101 is used as the yes button; clicking it must finish the activity, record
        // choice 1 and open the store page of another promoted app.
        activity.endPromoDialog.findViewById(101).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, activity.getAdChoice());
        assertEquals(AdManager.appStoreURI + "com.gardefen.plus2048",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void endDialogNoCountsARefusalAndLeaves() throws Exception {
        MainActivity activity = startWithPromotion();
        activity.onBackPressed();
        activity.endPromoDialog.findViewById(100).performClick();
        assertEquals(1, activity.getNoCount());
        assertEquals(0, activity.getAdChoice());
        assertTrue(activity.isFinishing());
    }
}
