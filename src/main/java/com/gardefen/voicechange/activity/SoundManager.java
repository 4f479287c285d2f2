/*
 * Registers a saved WAV file in the MediaStore audio table and makes it the device's default
 * ringtone, alarm or notification sound. The constructor derives the title from the file path.
 * Each of the three setters calls SetSoundFile with a RingtoneManager type; SetSoundFile removes
 * any earlier MediaStore row for the same path, inserts a new row and sets its uri as the default.
 */
package com.gardefen.voicechange.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.gardefen.voicechange.R;

import java.io.File;

public class SoundManager {
	ContentResolver mCr;
	Context context;
	File newSoundFile;
	String soundFile;
	String soundName;

	public SoundManager(Context context, String soundFile) {

		this.context = context;
		mCr = context.getContentResolver();
		this.soundFile = soundFile;
		String[] splits = soundFile.split("/");
		// The title keeps the first four underscore-separated parts of the file name, so
		// ".../a_b_c_d_e.wav" gives "a_b_c_d"; a name with fewer than four parts throws
		// ArrayIndexOutOfBoundsException here.
		soundName = splits[splits.length - 1];
		splits = soundName.split("_");
		soundName = splits[0]+"_"+splits[1]+"_"+splits[2]+"_"+splits[3];

		newSoundFile = new File(soundFile);

	}

	public void SetSoundRingtone() {
		SetSoundFile(RingtoneManager.TYPE_RINGTONE);
	}

	public void SetSoundAlarm() {
		SetSoundFile(RingtoneManager.TYPE_ALARM);
	}

	public void SetSoundNotification() {
		SetSoundFile(RingtoneManager.TYPE_NOTIFICATION);
	}

	public void SetSoundFile(int type) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, soundName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
		values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
		values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
		boolean isRingtone = false, isNotification = false, isAlarm = false;
		// Exactly one of the three flags is set, and any type other than ringtone or notification
		// is flagged as an alarm.
		if (type == RingtoneManager.TYPE_RINGTONE)
			isRingtone = true;
		else if (type == RingtoneManager.TYPE_NOTIFICATION)
			isNotification = true;
		else
			isAlarm = true;
		values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
		values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
		// Deleting rows that have the same DATA path first means repeated calls for one file do
		// not leave duplicate entries.
		mCr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { newSoundFile.getAbsolutePath() });
		// On a failure the default sound stays as it was and a toast says so. A null uri is a failed
		// insert; setting it would silence the default sound.
		try {
			Uri newUri = mCr.insert(uri, values);
			if (newUri == null)
				throw new IllegalStateException("MediaStore insert failed");
			RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);
		} catch (Throwable t) {
			Toast.makeText(context, R.string.setsound_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
