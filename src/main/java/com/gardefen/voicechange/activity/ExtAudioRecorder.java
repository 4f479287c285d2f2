package com.gardefen.voicechange.activity;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone to a 16-bit mono PCM WAV file. prepare() opens the file and writes the
 * header, start() reads the microphone on a thread of its own, stop() ends it and fills in the
 * sizes, release() frees the microphone. Calls out of order do nothing.
 */
public class ExtAudioRecorder {
	public static final int SAMPLE_RATE = 44100;

	private AudioRecord audioRecord;
	private String filePath;
	private RandomAccessFile file;
	private Thread thread;
	private volatile boolean recording = false;
	private int payloadSize;

	/**
	 * The app asks for the uncompressed recorder (false), the only kind written here.
	 */
	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder();
	}

	private ExtAudioRecorder() {
		int bufferSize = Math.max(SAMPLE_RATE / 10 * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	public void setOutputFile(String path) {
		filePath = path;
	}

	public void prepare() {
		try {
			file = new RandomAccessFile(filePath, "rw");
			file.setLength(0);
			writeWavHeader(file, SAMPLE_RATE, 0);
		} catch (IOException e) {
			Log.e("ExtAudioRecorder", "prepare", e);
			file = null;
		}
	}

	public void start() {
		if (file == null || audioRecord == null || recording)
			return;
		payloadSize = 0;
		audioRecord.startRecording();
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[SAMPLE_RATE / 50 * 2];
				while (recording) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					try {
						if (read > 0) {
							file.write(buffer, 0, read);
							payloadSize += read;
						}
					} catch (IOException e) {
						Log.e("ExtAudioRecorder", "write", e);
					}
				}
			}
		}, "ExtAudioRecorder");
		thread.start();
	}

	public void stop() {
		if (!recording)
			return;
		recording = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
		audioRecord.stop();
		try {
			writeWavHeader(file, SAMPLE_RATE, payloadSize);
			file.close();
		} catch (IOException e) {
			Log.e("ExtAudioRecorder", "stop", e);
		}
		file = null;
	}

	public void release() {
		stop();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * Writes the 44-byte header of a mono 16-bit PCM WAV file at the start of file, for dataSize
	 * bytes of samples.
	 */
	public static void writeWavHeader(RandomAccessFile file, int sampleRate, int dataSize) throws IOException {
		file.seek(0);
		file.writeBytes("RIFF");
		file.writeInt(Integer.reverseBytes(36 + dataSize));
		file.writeBytes("WAVEfmt ");
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeInt(Integer.reverseBytes(sampleRate));
		file.writeInt(Integer.reverseBytes(sampleRate * 2));
		file.writeShort(Short.reverseBytes((short) 2));
		file.writeShort(Short.reverseBytes((short) 16));
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes(dataSize));
		file.seek(file.length());
	}
}
