/*
 * Robolectric tests that start a fresh MainActivity through AppDriver and check what the back
 * button, the rating and return dialogs, the store icons and the interstitial ad do. The tests
 * press back or click dialog buttons, then let the main looper run briefly so posted work is done
 * before asserting on views, stored counters or the intent the activity started.
 */
package com.gardefen.voicechange.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.gardefen.voicechange.testlib.LinkActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Back and dialogs (job 7), store links (job 8) and the ads (job 11). */
@RunWith(RobolectricTestRunner.class)
public class BackAndStoreTest {
    /**
     * JUnit makes a new test object for each test, so this count starts at zero in each; only the
     * listener set in countInterstitials raises it.
     */
    private int interstitials = 0;

    /** Counts the interstitials that the app shows (the stand-in reports each closed at once). */
    private void countInterstitials(final MainActivity activity) throws Exception {
        // The field is private and read by name, so renaming it in MainActivity breaks this test
        // with NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        ((InterstitialAd) field.get(activity)).setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitials++;
                // Setting this listener replaces the one the app set, so it calls loadInterstitial
                // itself after each close.
                activity.loadInterstitial();
            }
        });
    }

    private static AlertDialog backDialog(MainActivity activity) {
        activity.onBackPressed();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String view(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns; with no activity started it gives
        // null, and getDataString then throws.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void voiceListBackAsksThenShowsTheRecordScreenAndEverySecondTimeAnInterstitial() throws Exception {
        MainActivity activity = AppDriver.start();
        countInterstitials(activity);
        // Two rounds: after the first, no interstitial is expected (time - 1 = 0), and after the
        // second, one is expected, which is the every-second-time rule.
        for (int time = 1; time <= 2; time++) {
            // 4410 samples at 44100 Hz is 0.1 s of sound, matching the 100 ms the clock is run.
            AppDriver.record(activity, AppDriver.voice(4410), 100);
            assertEquals(View.VISIBLE, activity.adView.getVisibility());
            AlertDialog quit = backDialog(activity);
            assertEquals("Go back to recording?", shadowOf(quit).getTitle().toString());
            quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idle(10);
            assertTrue(activity.recordView.isShown());
            assertFalse(activity.listView.isShown());
            assertEquals(View.GONE, activity.adView.getVisibility());
            assertTrue(MainActivity.released);
            assertEquals(time - 1, interstitials);
        }
    }

    @Test
    public void recordScreenBackAsksForARatingOnceTwoRecordingsWereMade() {
        int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
        int[] choices = { 2, 1, 0 };
        for (int i = 0; i < buttons.length; i++) {
            MainActivity activity = AppDriver.start();
            activity.setRateChoise(0);
            // The loop ends only if each setPlayCount call raises getPlayCount; two is the count
            // the rating dialog needs.
            while (activity.getPlayCount() < 2)
                activity.setPlayCount();
            AlertDialog rate = backDialog(activity);
            assertEquals("Do you like this app? Please rate it.", shadowOf(rate).getTitle().toString());
            rate.getButton(buttons[i]).performClick();
            AppDriver.idle(10);
            assertEquals(choices[i], activity.getRateChoise());
            // Only the positive button, i == 0, keeps the activity open, and only it must have
            // started the store page.
            assertEquals(i != 0, activity.isFinishing());
            if (i == 0)
                assertEquals(AdManager.appStoreURI + "com.gardefen.voicechange", view(activity));
        }
    }

    @Test
    public void recordScreenBackOpensMoreAppsOnEvenCountsAndLeavesOnOdd() {
        // Each round starts a new activity and count is never passed to it, so the expected
        // alternation rests on state the app keeps across activity instances.
        for (int count = 0; count < 3; count++) {
            MainActivity activity = AppDriver.start();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (count % 2 == 0)
                assertEquals(LinkActivity.class.getName(), next.getComponent().getClassName());
            else
                assertNull(next);
        }
    }

    @Test
    public void heartAndPromoIconsOpenTheStorePageOrTheWebPageWithoutAStore() {
        MainActivity activity = AppDriver.start();
        AppDriver.tap(activity.buyView);
        assertEquals("market://details?id=com.gardefen.voicechange", view(activity));
        activity.ivWordPuzzle.performClick();
        assertEquals("market://details?id=com.gardefen.wordpuzzle", view(activity));
        activity.iv2048Plus.performClick();
        assertEquals("market://details?id=com.gardefen.plus2048", view(activity));
        activity.ivPuzzleSea.performClick();
        assertEquals("market://details?id=com.gardefen.PuzzleSea", view(activity));

        String web = "http://play.google.com/store/apps/details?id=com.gardefen.PuzzleSea";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering a handler only for the web intent and turning on checkActivities makes
        // startActivity throw for the market URI, so the click must fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.ivPuzzleSea.performClick();
        assertEquals(web, view(activity));
    }
}
