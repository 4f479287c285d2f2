package com.funlab.voicechanger;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import com.gardefen.voicechange.activity.ExtAudioRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Random;

/**
 * The voice engine: loads the recording and plays or saves it through one of the 24 voices, the
 * rows of R.array.voices (0 Normal ... 23 Space). Each voice is rendered here in Java, then
 * streamed at playback pace, to an AudioTrack or to a WAV file, by a thread of its own whose speed
 * updateFreq / updateFreqSave change (f/10 of normal) from the moment they are called.
 */
public class MainActivity {
	private static final int LEAD_MS = 100;
	private static final int CHUNK = 1024;

	private float[] source;
	private int sampleRate = ExtAudioRecorder.SAMPLE_RATE;
	private volatile Stream playing;
	private int playingId = -1;
	private volatile Stream saving;

	/**
	 * Loads the 16-bit PCM WAV at recordFile as the source of every voice.
	 */
	public synchronized void main(String recordFile, long recordTime) {
		try {
			RandomAccessFile file = new RandomAccessFile(recordFile, "r");
			byte[] bytes = new byte[(int) file.length()];
			file.readFully(bytes);
			file.close();
			ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
			int channels = 1;
			int pos = 12;
			while (pos + 8 <= bytes.length) {
				String chunk = new String(bytes, pos, 4, "US-ASCII");
				int size = wav.getInt(pos + 4);
				pos += 8;
				if (chunk.equals("fmt ")) {
					channels = wav.getShort(pos + 2);
					sampleRate = wav.getInt(pos + 4);
				} else if (chunk.equals("data")) {
					source = new float[Math.min(size, bytes.length - pos) / (2 * channels)];
					for (int i = 0; i < source.length; i++)
						source[i] = wav.getShort(pos + 2 * channels * i) / 32768f;
					return;
				}
				pos += size + (size & 1);
			}
		} catch (IOException e) {
			Log.e("voicechanger", "main", e);
		}
	}

	/**
	 * Stops the voice id if it is the one playing; otherwise stops whatever plays and plays id.
	 */
	public synchronized void playSound(int id) {
		boolean same = id == playingId;
		releaseSound();
		if (!same) {
			int bufferSize = Math.max(sampleRate / 5, AudioTrack.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
			AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			track.play();
			playing = new Stream(voice(id), track, null);
			playingId = id;
			playing.start();
		}
	}

	public synchronized void releaseSound() {
		if (playing != null)
			playing.halt();
		playing = null;
		playingId = -1;
	}

	public void updateFreq(int f) {
		Stream stream = playing;
		if (stream != null)
			stream.setSpeed(f);
	}

	/**
	 * Writes voice id - 100 to a WAV file at path, at playback pace; releaseSave ends it.
	 */
	public synchronized void saveSound(int id, String path) {
		releaseSave();
		try {
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			file.setLength(0);
			ExtAudioRecorder.writeWavHeader(file, sampleRate, 0);
			saving = new Stream(voice(id - 100), null, file);
			saving.start();
		} catch (IOException e) {
			Log.e("voicechanger", "saveSound", e);
		}
	}

	public void updateFreqSave(int f) {
		Stream stream = saving;
		if (stream != null)
			stream.setSpeed(f);
	}

	public synchronized void release() {
		releaseSound();
		source = null;
	}

	/**
	 * Writes what is left of the save at once and closes its file.
	 */
	public synchronized void releaseSave() {
		if (saving != null)
			saving.finish();
		saving = null;
	}

	// ------------- voices -------------

	float[] voice(int id) {
		float[] x = source;
		float[] y;
		switch (id) {
		case 1: // Drunk: slower, lower and wobbling
			y = vibrato(resample(x, 2.0), 6, 1.5);
			break;
		case 2: // Squirrel
			y = resample(x, 0.6);
			break;
		case 3: // Backwards
			y = new float[x.length];
			for (int i = 0; i < x.length; i++)
				y[i] = x[x.length - 1 - i];
			break;
		case 4: // Cave
			y = echo(x, 250, 0.5f);
			break;
		case 5: // Helium
			y = pitch(x, 1.5);
			break;
		case 6: // Hexafluoride
			y = pitch(x, 0.7);
			break;
		case 7: // Robot: a little slower, metallic
			y = echo(ringMod(resample(x, 10.0 / 9.0), 50, 1f), 7, 0.6f);
			break;
		case 9: // Telephone
			y = bandPass(x, 300, 3400);
			break;
		case 10: // Alien: metallic
			y = ringMod(pitch(x, 1.2), 400, 0.8f);
			break;
		case 11: // Monster: slower, lower, growling
			y = lowPass(distort(resample(x, 2.0), 4f), 1500);
			break;
		case 12: // Kid
			y = pitch(x, 1.3);
			break;
		case 13: // Bathroom
			y = echo(echo(echo(x, 23, 0.4f), 31, 0.4f), 41, 0.4f);
			break;
		case 14: // Old radio: band-limited, distorted and crackling
			y = crackle(distort(bandPass(x, 500, 2500), 5f));
			break;
		case 15: // Death: slow, dark and trembling
			y = ringMod(lowPass(resample(x, 1.5), 1800), 5, 0.4f);
			break;
		case 16: // Smurf
			y = pitch(x, 1.8);
			break;
		case 17: // Chorus
			y = mix(mix(x, vibrato(x, 25, 0.8)), vibrato(x, 35, 1.1));
			break;
		case 18: // Underwater
			y = vibrato(lowPass(lowPass(lowPass(x, 500), 500), 500), 3, 4);
			break;
		case 19: // Fast
			y = resample(x, 0.5);
			break;
		case 20: // Wolf: slower, lower, howling echo
			y = echo(resample(x, 2.0), 300, 0.5f);
			break;
		case 21: // Bee: faster, higher, buzzing
			y = ringMod(resample(x, 5.0 / 9.0), 150, 0.5f);
			break;
		case 22: // Fan: chopped
			y = chop(x, 12);
			break;
		case 23: // Space
			y = echo(mix(x, vibrato(x, 3, 0.3)), 450, 0.6f);
			break;
		default: // 0 Normal, 8 Low battery (slowed by updateFreq)
			return x;
		}
		return limit(y, peak(x));
	}

	// the length times stretch; faster and higher below 1, slower and lower above
	private float[] resample(float[] x, double stretch) {
		float[] y = new float[(int) Math.round(x.length * stretch)];
		for (int n = 0; n < y.length; n++)
			y[n] = at(x, n / stretch);
		return y;
	}

	// pitch times ratio, length kept: two read heads half a window apart, cross-faded
	private float[] pitch(float[] x, double ratio) {
		int window = sampleRate / 25;
		float[] y = new float[x.length];
		double delay = 0;
		for (int n = 0; n < x.length; n++) {
			delay = ((delay + 1 - ratio) % window + window) % window;
			double other = (delay + window / 2.0) % window;
			y[n] = (float) (at(x, n - delay) * fade(delay, window) + at(x, n - other) * fade(other, window));
		}
		return y;
	}

	private static double fade(double delay, int window) {
		return 1 - Math.abs(2 * delay / window - 1);
	}

	private float[] echo(float[] x, int ms, float feedback) {
		int d = sampleRate * ms / 1000;
		float[] y = x.clone();
		for (int n = d; n < y.length; n++)
			y[n] += feedback * y[n - d];
		return y;
	}

	private float[] lowPass(float[] x, int hz) {
		float a = (float) (1 - Math.exp(-2 * Math.PI * hz / sampleRate));
		float[] y = new float[x.length];
		float last = 0;
		for (int n = 0; n < x.length; n++)
			y[n] = last += a * (x[n] - last);
		return y;
	}

	private float[] bandPass(float[] x, int low, int high) {
		float[] y = lowPass(lowPass(x, high), high);
		for (int i = 0; i < 2; i++) {
			float[] below = lowPass(y, low);
			for (int n = 0; n < y.length; n++)
				y[n] -= below[n];
		}
		return y;
	}

	private float[] ringMod(float[] x, int hz, float depth) {
		float[] y = new float[x.length];
		for (int n = 0; n < x.length; n++)
			y[n] = x[n] * (1 - depth + depth * (float) Math.sin(2 * Math.PI * hz * n / sampleRate));
		return y;
	}

	private float[] chop(float[] x, int hz) {
		float[] y = new float[x.length];
		int half = sampleRate / hz / 2;
		for (int n = 0; n < x.length; n++)
			y[n] = (n / half) % 2 == 0 ? x[n] : x[n] * 0.1f;
		return y;
	}

	// a delay of up to depthMs swinging hz times a second
	private float[] vibrato(float[] x, int depthMs, double hz) {
		float[] y = new float[x.length];
		double depth = sampleRate * depthMs / 1000.0;
		for (int n = 0; n < x.length; n++)
			y[n] = at(x, n - depth * (1 + Math.sin(2 * Math.PI * hz * n / sampleRate)) / 2);
		return y;
	}

	private static float[] distort(float[] x, float drive) {
		float[] y = new float[x.length];
		float p = peak(x);
		for (int n = 0; n < x.length; n++)
			y[n] = p == 0 ? 0 : (float) Math.tanh(drive * x[n] / p) * p;
		return y;
	}

	private float[] crackle(float[] x) {
		float[] y = x.clone();
		Random random = new Random(7);
		float p = peak(x);
		for (int n = 0; n < y.length; n++)
			if (random.nextInt(sampleRate / 20) == 0)
				y[n] += (random.nextFloat() - 0.5f) * p;
		return y;
	}

	private static float[] mix(float[] a, float[] b) {
		float[] y = new float[a.length];
		for (int n = 0; n < a.length; n++)
			y[n] = (a[n] + b[n]) / 2;
		return y;
	}

	private static float peak(float[] x) {
		float p = 0;
		for (float v : x)
			p = Math.max(p, Math.abs(v));
		return p;
	}

	// scales y down to peak when it goes above it
	private static float[] limit(float[] y, float peak) {
		float p = peak(y);
		if (p > peak)
			for (int n = 0; n < y.length; n++)
				y[n] = y[n] * peak / p;
		return y;
	}

	// x at a fractional position, linearly interpolated; 0 outside
	private static float at(float[] x, double position) {
		if (position < 0)
			return 0;
		int i = (int) position;
		if (i >= x.length)
			return 0;
		float next = i + 1 < x.length ? x[i + 1] : 0;
		float f = (float) (position - i);
		return f == 0 ? x[i] : x[i] + f * (next - x[i]);
	}

	/**
	 * Streams a rendered voice at playback pace (at most LEAD_MS ahead of the clock) to an
	 * AudioTrack or, after its WAV header, to a file; setSpeed changes the speed from the sample
	 * due now on.
	 */
	private class Stream extends Thread {
		private final float[] voice;
		private final AudioTrack track;
		private final RandomAccessFile file;
		private final long start = SystemClock.uptimeMillis();
		private final ArrayDeque<double[]> changes = new ArrayDeque<double[]>();
		private volatile boolean stopped = false;
		private volatile boolean hurry = false;

		Stream(float[] voice, AudioTrack track, RandomAccessFile file) {
			super("voice");
			this.voice = voice;
			this.track = track;
			this.file = file;
		}

		void setSpeed(int f) {
			synchronized (changes) {
				changes.add(new double[] { due(0), f / 10.0 });
			}
		}

		private long due(int leadMs) {
			return (SystemClock.uptimeMillis() - start + leadMs) * sampleRate / 1000;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[CHUNK * 2];
			double position = 0;
			double speed = 1;
			long n = 0;
			int dataSize = 0;
			try {
				while (!stopped && position < voice.length) {
					long due = hurry ? Long.MAX_VALUE : due(LEAD_MS);
					if (n >= due) {
						Thread.sleep(5);
						continue;
					}
					int k = 0;
					while (k < CHUNK && n < due && position < voice.length) {
						synchronized (changes) {
							while (!changes.isEmpty() && changes.peek()[0] <= n)
								speed = changes.poll()[1];
						}
						int s = Math.max(-32768, Math.min(32767, Math.round(at(voice, position) * 32768)));
						buffer[2 * k] = (byte) s;
						buffer[2 * k + 1] = (byte) (s >> 8);
						k++;
						n++;
						position += speed;
					}
					if (file != null)
						file.write(buffer, 0, 2 * k);
					else
						track.write(buffer, 0, 2 * k);
					dataSize += 2 * k;
				}
				if (file != null)
					ExtAudioRecorder.writeWavHeader(file, sampleRate, dataSize);
				// the track plays on until the end of what was written, or a stop
				while (track != null && !stopped && due(0) < n)
					Thread.sleep(5);
			} catch (InterruptedException e) {
			} catch (IOException e) {
				Log.e("voicechanger", "stream", e);
			} finally {
				try {
					if (file != null)
						file.close();
				} catch (IOException e) {
				}
				if (track != null) {
					track.stop();
					track.release();
				}
			}
		}

		void halt() {
			stopped = true;
			waitEnd();
		}

		void finish() {
			hurry = true;
			waitEnd();
		}

		private void waitEnd() {
			try {
				join();
			} catch (InterruptedException e) {
			}
		}
	}
}
