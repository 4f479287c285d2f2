package com.gardefen.voicechange.activity;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** What the host's AudioTrack (ShadowAudioTrack) was given, track by track. */
final class Heard implements ShadowAudioTrack.OnAudioDataWrittenListener {
    final List<AudioTrack> tracks = new ArrayList<>();
    private final List<ByteArrayOutputStream> data = new ArrayList<>();

    Heard() {
        ShadowAudioTrack.addAudioDataListener(this);
    }

    @Override
    public synchronized void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
        int i = tracks.indexOf(track);
        if (i < 0) {
            tracks.add(track);
            data.add(new ByteArrayOutputStream());
            i = tracks.size() - 1;
        }
        data.get(i).write(audio, 0, audio.length);
    }

    synchronized short[] samples(int track) {
        byte[] bytes = track < data.size() ? data.get(track).toByteArray() : new byte[0];
        short[] samples = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /** Waits (real time) until track has at least count samples, and returns them all. */
    short[] await(int track, int count) throws InterruptedException {
        for (int i = 0; i < 500 && samples(track).length < count; i++)
            Thread.sleep(10);
        return samples(track);
    }

    /** Waits (real time) until track has been released at the voice's end, and returns all it had. */
    short[] ended(int track) throws InterruptedException {
        for (int i = 0; i < 500 && tracks.get(track).getState() != AudioTrack.STATE_UNINITIALIZED; i++)
            Thread.sleep(10);
        return samples(track);
    }

    void close() {
        ShadowAudioTrack.removeAudioDataListener(this);
    }
}
