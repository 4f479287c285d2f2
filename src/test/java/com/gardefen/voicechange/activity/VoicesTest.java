/*
 * Tests voices played and saved from the list, and the voice engine
 * com.funlab.voicechanger.MainActivity used directly. Heard keeps each AudioTrack's writes under
 * the index of its first write, so tracks 0 and 1 are the first and second voices a test plays.
 * Engine tests write a WAV into a per-instance temporary dir and load it with main.
 */
package com.gardefen.voicechange.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** Play a voice (job 3), save a voice (job 4) and the voice engine's rules. */
@RunWith(RobolectricTestRunner.class)
public class VoicesTest {
    /**
     * JUnit makes a new instance for each test, so each gets its own Heard, which registers at
     * once; tearDown removes it so later tests don't feed it.
     */
    private final Heard heard = new Heard();

    @After
    public void tearDown() {
        heard.close();
    }

    @Test
    public void playIconPlaysTheVoiceUntilAnotherRowStopsIt() throws Exception {
        MainActivity activity = AppDriver.start();
        short[] recording = AppDriver.voice(AppDriver.RATE / 2);
        AppDriver.record(activity, recording, 500);
        View normal = AppDriver.child(AppDriver.row(activity.listView, 0), 205);
        // Row 0 plays the recording as it is and row 3 plays it reversed; child 205 is the play
        // control.
        View backwards = AppDriver.child(AppDriver.row(activity.listView, 3), 205);

        AppDriver.touch(normal, MotionEvent.ACTION_UP);
        assertEquals("pause", normal.getTag());
        // await polls up to 500 times, 10 ms of real time apart, then returns all written so far;
        // what played must match the recording's start.
        short[] played = heard.await(0, 4410);
        assertArrayEquals(Arrays.copyOf(recording, played.length), played);

        AppDriver.touch(backwards, MotionEvent.ACTION_UP);
        // Starting another row stops the first: its tag goes back to play and its track is
        // released.
        assertEquals("play", normal.getTag());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, heard.tracks.get(0).getState());
        short[] reversed = heard.await(1, 4410);
        for (int i = 0; i < reversed.length; i++)
            assertEquals(recording[recording.length - 1 - i], reversed[i]);

        // After the recording's length the backwards voice ends by itself and frees its track.
        AppDriver.idle(MainActivity.recordTime);
        assertEquals("play", backwards.getTag());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, heard.tracks.get(1).getState());
    }

    @Test
    public void saveIconWritesTheVoiceThenOpensTheSavedList() throws Exception {
        MainActivity activity = AppDriver.start();
        short[] recording = AppDriver.voice(AppDriver.RATE / 2);
        AppDriver.record(activity, recording, 500);

        AppDriver.touch(AppDriver.child(AppDriver.row(activity.listView, 19), 204), MotionEvent.ACTION_UP);
        assertTrue(activity.saveDialog.isShowing());
        // Row 19 is Fast, half the recording long in LENGTH, and the save is expected to be done
        // after half of recordTime.
        AppDriver.idle(MainActivity.recordTime / 2);

        assertFalse(activity.saveDialog.isShowing());
        assertTrue(activity.fileView.isShown());
        File[] saved = new File(MainActivity.mRootPath, "funlab/voicechanger").listFiles();
        assertEquals(1, saved.length);
        // The name is the voice, six numbers and the row index 19.
        assertTrue(saved[0].getName(), saved[0].getName().matches("Fast(_\\d+){6}_19\\.wav"));
        short[] fast = AppDriver.readWav(saved[0]);
        assertEquals(recording.length / 2, fast.length);
        // Fast keeps every second sample: fast[i] is recording[2i], which halves the length.
        for (int i = 0; i < fast.length; i++)
            assertEquals(recording[2 * i], fast[i]);
        assertEquals(1, activity.fileView.getAdapter().getCount());
    }

    private final File dir = new File(System.getProperty("java.io.tmpdir"), "voices" + System.nanoTime());

    /** The voice engine, loaded with a WAV file of recording. */
    private com.funlab.voicechanger.MainActivity engine(short[] recording) throws Exception {
        AppDriver.writeWav(new File(dir, "record.wav"), recording);
        com.funlab.voicechanger.MainActivity engine = new com.funlab.voicechanger.MainActivity();
        // The second argument is the length in ms: samples × 1000 / RATE.
        engine.main(new File(dir, "record.wav").getPath(), recording.length * 1000L / AppDriver.RATE);
        return engine;
    }

    // SimpleArrayAdapter's table: each row's length as a share of the recording's
    private static final double[] LENGTH = { 1, 2, 0.6, 1, 1, 1, 1, 10 / 9.0, 1, 1, 1, 2, 1, 1, 1, 1.5, 1, 1, 1,
            0.5, 2, 5 / 9.0, 1, 1 };

    @Test
    public void everyVoiceHasItsRowsLengthAndItsOwnSound() throws Exception {
        short[] recording = AppDriver.voice(22050);
        com.funlab.voicechanger.MainActivity engine = engine(recording);

        short[][] voices = new short[24][];
        // Each saved length must be within 3 ms plus one sample of its LENGTH share, and no row
        // may equal an earlier one except row 8 matching row 0.
        for (int row = 0; row < 24; row++) {
            File file = new File(dir, row + ".wav");
            // Voice ids are 100 plus the row, and releaseSave follows each save before the file is
            // read.
            engine.saveSound(100 + row, file.getPath());
            engine.releaseSave();
            voices[row] = AppDriver.readWav(file);
            // Cave is 3 ms longer in the table
            assertEquals("row " + row, recording.length * LENGTH[row], voices[row].length, 0.003 * AppDriver.RATE + 1);
            // Low battery is Normal until updateFreq slows it
            for (int other = 0; other < row; other++)
                assertTrue(row + " sounds as " + other, row == 8 && other == 0 || !Arrays.equals(voices[row], voices[other]));
        }
        // Rows 0 and 8 give the recording back unchanged, and row 3 gives it reversed.
        assertArrayEquals(recording, voices[0]);
        assertArrayEquals(recording, voices[8]);
        for (int i = 0; i < recording.length; i++)
            assertEquals(recording[recording.length - 1 - i], voices[3][i]);
    }

    @Test
    public void playSoundTogglesAndUpdateFreqSlowsTheVoice() throws Exception {
        short[] recording = AppDriver.voice(22050);
        com.funlab.voicechanger.MainActivity engine = engine(recording);

        // A second playSound with the same voice stops it and releases track 0.
        engine.playSound(5);
        heard.await(0, 4410);
        engine.playSound(5);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, heard.tracks.get(0).getState());

        engine.playSound(8);
        // lead is what played before updateFreq. The rest comes at half speed, each source sample
        // twice, so the total is lead + 2 × (length − lead) within 2 samples, and sample lead+100
        // reappears at lead+200.
        int lead = heard.await(1, 4410).length;
        engine.updateFreq(5);
        AppDriver.idle(2000);
        // ended waits up to 5 s of real time for the track's release at the voice's end.
        short[] slowed = heard.ended(1);
        assertEquals(lead + 2 * (recording.length - lead), slowed.length, 2);
        assertArrayEquals(Arrays.copyOf(recording, lead), Arrays.copyOf(slowed, lead));
        assertEquals(recording[lead + 100], slowed[lead + 200]);
        engine.release();
    }
}
