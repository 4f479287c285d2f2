package com.gardefen.voicechange.activity;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Drives the app as a user does: starts it, taps views, and records through the mic button with the
 * host's microphone (ShadowAudioRecord) giving the samples.
 */
final class AppDriver {
    static final int RATE = 44100;

    private AppDriver() {
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** A voice-like test signal: a few harmonics of 220 Hz that rise and fall. */
    static short[] voice(int count) {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            double t = (double) i / RATE;
            double s = Math.sin(2 * Math.PI * 220 * t) + 0.5 * Math.sin(2 * Math.PI * 660 * t)
                    + 0.3 * Math.sin(2 * Math.PI * 1100 * t);
            samples[i] = (short) (9000 * s * Math.sin(Math.PI * i / count));
        }
        return samples;
    }

    /** Taps the mic, lets the microphone give samples while the clock runs ms, taps again. */
    static void record(MainActivity activity, short[] samples, long ms) throws InterruptedException {
        final ByteBuffer data = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.asShortBuffer().put(samples);
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                synchronized (data) {
                    int n = Math.min(size, data.remaining());
                    data.get(buffer, offset, n);
                    return n;
                }
            }
        });
        touch(activity.recordView, MotionEvent.ACTION_DOWN);
        for (int i = 0; i < 500; i++) {
            synchronized (data) {
                if (!data.hasRemaining())
                    break;
            }
            Thread.sleep(10);
        }
        idle(ms);
        touch(activity.recordView, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while the clock moves ms on. */
    static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The 16-bit samples of a mono WAV file, after checking its 44-byte header. */
    static short[] readWav(File file) throws Exception {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int dataSize = wav.capacity() - 44;
        String riff = new String(wav.array(), 0, 4, "US-ASCII") + new String(wav.array(), 8, 8, "US-ASCII")
                + new String(wav.array(), 36, 4, "US-ASCII");
        if (!riff.equals("RIFFWAVEfmt data") || wav.getInt(4) != 36 + dataSize || wav.getShort(20) != 1
                || wav.getShort(22) != 1 || wav.getInt(24) != RATE || wav.getInt(28) != RATE * 2
                || wav.getShort(34) != 16 || wav.getInt(40) != dataSize)
            throw new AssertionError("bad WAV header in " + file);
        short[] samples = new short[dataSize / 2];
        wav.position(44);
        wav.asShortBuffer().get(samples);
        return samples;
    }

    /** Writes samples as a mono 16-bit WAV file, as the recorder does. */
    static void writeWav(File file, short[] samples) throws Exception {
        file.getParentFile().mkdirs();
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(file, "rw")) {
            ExtAudioRecorder.writeWavHeader(out, RATE, samples.length * 2);
            ByteBuffer data = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            data.asShortBuffer().put(samples);
            out.write(data.array());
        }
    }

    /** Row row of a list, as the list's adapter makes it. */
    static View row(android.widget.ListView list, int row) {
        return list.getAdapter().getView(row, null, list);
    }

    static View child(View row, int id) {
        return ((ViewGroup) row).findViewById(id);
    }
}
