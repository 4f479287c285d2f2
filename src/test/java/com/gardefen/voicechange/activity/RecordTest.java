/*
 * Drives MainActivity under Robolectric through AppDriver, and each test starts its own activity.
 * It checks the record screen's first state, a recording made by two mic taps, and a recorder that
 * takes stop and release calls out of order. Paths and the last recording's length are read from
 * MainActivity's static fields.
 */
package com.gardefen.voicechange.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Start (job 1) and Record (job 2). */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void startsOnTheRecordScreen() {
        MainActivity activity = AppDriver.start();
        assertTrue(activity.recordView.isShown());
        assertTrue(activity.savedView.isShown());
        assertTrue(activity.buyView.isShown());
        assertTrue(activity.meter.isShown());
        assertEquals("Press the mic to record", activity.pressText.getText().toString());
        assertTrue(activity.ivWordPuzzle.isShown() && activity.iv2048Plus.isShown() && activity.ivPuzzleSea.isShown());
        // The voice list stays hidden and the ad bar is GONE until a recording exists;
        // SavedFilesTest expects the bar VISIBLE once the saved list opens.
        assertFalse(activity.listView.isShown());
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    @Test
    public void tappingTheMicTwiceRecordsAWavAndOpensTheVoices() throws Exception {
        MainActivity activity = AppDriver.start();
        short[] samples = AppDriver.voice(AppDriver.RATE / 2);
        AppDriver.record(activity, samples, 500);

        short[] written = AppDriver.readWav(new File(MainActivity.mRootPath, "funlab/record.wav"));
        assertArrayEquals(samples, written);
        // recordTime is checked against the 500 ms span given to record, with up to 99 ms of slack
        // above it.
        assertTrue(MainActivity.recordTime >= 500 && MainActivity.recordTime < 600);
        assertTrue(activity.listView.isShown());
        // There is one row per voice: 24, as many as VoicesTest's LENGTH table has entries.
        assertEquals(24, activity.listView.getAdapter().getCount());
        assertEquals(1, activity.getPlayCount());
    }

    @Test
    public void stopAndReleaseOutOfOrderDoNothing() throws Exception {
        MainActivity activity = AppDriver.start();
        AppDriver.record(activity, AppDriver.voice(1000), 100);
        File record = new File(MainActivity.mRootPath, "funlab/record.wav");
        // The length is taken before the repeated calls, so the check below shows they neither
        // rewrote nor cut record.wav.
        long length = record.length();
        // back on the record screen stops and releases the recorder a second time
        activity.openRecordView();
        activity.extAudioRecorder.stop();
        activity.extAudioRecorder.release();
        activity.onBackPressed();
        assertEquals(length, record.length());

        // A recorder that never started must also take stop and a doubled release; the test passes
        // by not throwing.
        ExtAudioRecorder unused = ExtAudioRecorder.getInstanse(false);
        unused.stop();
        unused.release();
        unused.release();
    }
}
