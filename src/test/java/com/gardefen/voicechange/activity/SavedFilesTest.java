/*
 * Checks the saved-recordings list and each row's menu under Robolectric. openSavedList writes
 * three WAVs with rising modification times, gives ShadowMediaPlayer a 1500 ms duration for each,
 * and taps the saved icon. Tests then read rows through child ids and play by touches. They use
 * pick to open MoreListActivity from a row and click one item. Sound settings are checked against
 * LegacyMediaStore mounted at MediaStore's authority, whose insert numbers its uris from 1. Static
 * flags outlive the activity, so tearDown resets them after each test.
 */
package com.gardefen.voicechange.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.TimeZone;

/** Saved recordings (job 5) and the recording menu (job 6). */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {
    /**
     * The Robot row's expected date text repeats this name's fields, not the file's modification
     * time, which is set only a few thousand seconds past the epoch; MEMO has no fields and its
     * row shows just memo.
     */
    private static final String ROBOT = "Robot_2026_12_17_9_5_30_7.wav";
    private static final String FAST = "Fast_2026_12_16_21_40_3_19.wav";
    private static final String MEMO = "memo.wav";

    @After
    public void tearDown() {
        // Both fields are static and would otherwise carry into the next test.
        MainActivity.whatsappInstalled = false;
        FileArrayAdapter.state = 0;
    }

    /** The app started, with three saved files (the Robot one newest), then the saved icon tapped. */
    private MainActivity openSavedList() throws Exception {
        MainActivity activity = AppDriver.start();
        String[] names = { MEMO, FAST, ROBOT };
        for (int i = 0; i < names.length; i++) {
            File file = new File(MainActivity.mRootPath + MainActivity.fileDirectory + names[i]);
            AppDriver.writeWav(file, AppDriver.voice(1000));
            // Times rise with i: MEMO 1,000,000 ms, FAST 2,000,000 and ROBOT 3,000,000. The rows
            // read Robot, Fast, memo, newest first.
            file.setLastModified(1_000_000L * (i + 1));
            // the host's part: MediaPlayer reads no file under Robolectric
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(1500, 0));
        }
        AppDriver.tap(activity.savedView);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) AppDriver.child(row, id)).getText().toString();
    }

    @Test
    public void savedIconListsTheFilesAndPlaysOneCountingDown() throws Exception {
        MainActivity activity = openSavedList();
        assertTrue(activity.fileView.isShown());
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        View robot = AppDriver.row(activity.fileView, 0);
        assertEquals("Robot", text(robot, 204));
        assertEquals("09:05 17/12/2026", text(robot, 205));
        // The duration text is minutes:seconds:milliseconds, so 1500 ms reads 00:01:500.
        assertEquals("00:01:500", text(robot, 206));
        assertEquals("Fast", text(AppDriver.row(activity.fileView, 1), 204));
        assertEquals("memo", text(AppDriver.row(activity.fileView, 2), 204));

        ImageView play = (ImageView) AppDriver.child(robot, 208);
        AppDriver.touch(play, MotionEvent.ACTION_UP);
        assertEquals("pause", play.getTag());
        assertTrue(MainActivity.mPlayer.isPlaying());
        AppDriver.idle(300);
        // After 300 ms of play the row counts down to 1500 − 300 = 1200 ms; the pause that follows
        // puts the full length back.
        assertEquals("00:01:200", text(robot, 206));
        AppDriver.touch(play, MotionEvent.ACTION_UP);
        assertEquals("play", play.getTag());
        assertEquals("00:01:500", text(robot, 206));
        assertFalse(MainActivity.mPlayer.isPlaying());

        AppDriver.touch(play, MotionEvent.ACTION_UP);
        // 1600 ms passes the 1500 ms length, so playback has ended by itself: tag and text are
        // back at their start, and a further touch plays again.
        AppDriver.idle(1600);
        assertEquals("play", play.getTag());
        assertEquals("00:01:500", text(robot, 206));
        AppDriver.touch(play, MotionEvent.ACTION_UP);
        assertTrue(MainActivity.mPlayer.isPlaying());

        activity.onBackPressed();
        assertTrue(activity.recordView.isShown());
        assertFalse(activity.fileView.isShown());
    }

    /** Taps "more" on row, picks position in the menu, and lets the list act on it. */
    private static ListView pick(MainActivity activity, int row, int position) {
        // Child 207 is the row's more control. Its touch starts the menu activity, which is built
        // here from that intent because Robolectric does not launch started activities.
        AppDriver.touch(AppDriver.child(AppDriver.row(activity.fileView, row), 207), MotionEvent.ACTION_UP);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MoreListActivity menu = Robolectric.buildActivity(MoreListActivity.class, intent).setup().get();
        ListView list = menu.getListView();
        // A row view made fresh from the adapter is passed as the clicked view; the menu must be
        // finishing after any choice.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(menu.isFinishing());
        // The 40 ms idle runs before the caller checks what the choice did.
        AppDriver.idle(40);
        return list;
    }

    @Test
    public void menuDeletesSharesAndSetsTheDefaultSounds() throws Exception {
        MainActivity activity = openSavedList();
        String fast = MainActivity.mRootPath + MainActivity.fileDirectory + FAST;

        // Without WhatsApp the menu has five items. Position 1 shares the Fast file through a
        // chooser that wraps an ACTION_SEND carrying the file uri.
        ListView menu = pick(activity, 1, 1);
        assertEquals(5, menu.getAdapter().getCount());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(fast)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        LegacyMediaStore media = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_ALARM };
        // Positions 2 to 4 set the ringtone, notification and alarm in turn. The store holds one
        // row after each, so the earlier row for the same path is gone; LegacyMediaStore.delete
        // removes rows by DATA. The uri id follows the insert counter, so pass i expects /1, /2
        // and /3.
        for (int i = 0; i < types.length; i++) {
            pick(activity, 1, 2 + i);
            assertEquals("Successful", ShadowToast.getTextOfLatestToast());
            assertEquals(1, media.rows.size());
            assertEquals(fast, media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
            // The title is the name's first four underscore fields.
            assertEquals("Fast_2026_12_16", media.rows.get(0).getAsString(MediaStore.MediaColumns.TITLE));
            assertTrue(media.rows.get(0).getAsBoolean(flags[i]));
            assertEquals(Uri.parse(MediaStore.Audio.Media.getContentUriForPath(fast) + "/" + (i + 1)),
                    RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]));
        }

        // With refuse set, insert yields no uri: the toast reports failure and the ringtone keeps
        // the /1 from the loop's first pass.
        media.refuse = true;
        pick(activity, 1, 2);
        assertEquals("Could not set the sound", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse(MediaStore.Audio.Media.getContentUriForPath(fast) + "/1"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // Position 0 deletes: the file goes and memo moves up to row 1 of two.
        pick(activity, 1, 0);
        assertFalse(new File(fast).exists());
        assertEquals(2, activity.fileView.getAdapter().getCount());
        assertEquals("memo", text(AppDriver.row(activity.fileView, 1), 204));
    }

    @Test
    public void withWhatsAppTheMenuOffersItAndNumbersOneFurther() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        MainActivity activity = openSavedList();

        // With com.whatsapp installed the menu has six items. Position 2 sends straight to that
        // package with no chooser, and each sound item moves one further: ringtone to 3, alarm to
        // 5.
        ListView menu = pick(activity, 0, 2);
        assertEquals(6, menu.getAdapter().getCount());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());

        LegacyMediaStore media = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        pick(activity, 0, 3);
        assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        pick(activity, 0, 5);
        assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
    }

    @Test
    public void calculateTextAndReadSavedFiles() throws Exception {
        MainActivity activity = openSavedList();
        FileArrayAdapter adapter = (FileArrayAdapter) activity.fileView.getAdapter();
        // 3,725,000 ms is 1 h 2 min 5 s, yet the text is 02:05:000, so hours are not shown; 7 and
        // 45 show milliseconds padded to three digits.
        assertEquals("02:05:000", adapter.CalculateText(3725000));
        assertEquals("00:00:007", adapter.CalculateText(7));
        assertEquals("00:00:045", adapter.CalculateText(45));
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset would move the minutes if the text followed the default
        // zone. finally puts the old zone back so other tests keep it.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("01:05:300", adapter.CalculateText(65300));
        } finally {
            TimeZone.setDefault(zone);
        }
        // A directory in the folder must not be listed: only the three WAVs come back, newest
        // first.
        new File(MainActivity.mRootPath + MainActivity.fileDirectory + "folder").mkdir();
        assertArrayEquals(new String[] { ROBOT, FAST, MEMO }, activity.readSavedFiles());
    }
}
