/*
 * Records a voice clip from the microphone into one WAV file, then lets the user pick an effect
 * from a list that an engine object plays, saves, or steps through a timed series of frequency
 * changes. All screens share one inflated RelativeLayout: openRecordView, openListView and
 * openFileView switch between the record screen, the effect list and the saved-files list only by
 * changing view visibility. Stopping a recording measures its length, hands the file path and
 * length to the engine (on the FMOD thread the first time) and rebuilds the delay table that the
 * frequency runnables post on the shared handler. Back presses route by which list is visible, and
 * counters in SharedPreferences decide when interstitials, the rate dialog and the link screen
 * appear.
 */
package com.gardefen.voicechange.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gardefen.voicechange.R;
import com.gardefen.voicechange.testlib.LinkActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.fmod.FMOD;

/**
 * The activity is also a Runnable: run() is the body of the FMOD thread created in onCreate.
 */
public class MainActivity extends Activity implements Runnable {


    /**
     * Screen size in pixels, set by createView and read by the dialog builders; both stay zero
     * until createView has run.
     */
    public static int heightInPixels;
    public static int widthInPixels;
    /**
     * Font shared by the screen's text views; onCreate picks it by locale before createView
     * applies it.
     */
    public static Typeface tf;
    /**
     * Path of the single recording; each new take overwrites it, and the recorder and the engine
     * both use this same path.
     */
    static String mRecordFile;
    public static String mRootPath;
    public static MediaPlayer mPlayer;
    public static boolean whatsappInstalled = false;
    public ImageView ivWordPuzzle;
    /**
     * Default-preferences key shared by showInterstitialStart and countStartGame, so both advance
     * one common count and shift each other's parity.
     */
    public static final String START_GAME_COUNT = "START_GAME_COUNT";
    public static final String START_GAME_COUNT_LINK = "START_GAME_COUNT";
    /**
     * Counter that showInterstitialLogs advances after a save completes and when back leaves a
     * saved-files screen opened from the record screen.
     */
    public static final String LOG_RECORD = "LOG_RECORD";
    String[] names;
    DisplayMetrics metrics;
    SaveSoundDialog saveDialog;

    ListView listView;
    ListView fileView;

    FileArrayAdapter fileAdapter;
    Chronometer meter;
    TextView pressText;
    TextView recordText;

    ImageView rateView;
    public ImageView buyView;
    ImageView recordView;

    ImageView savedView;


    /**
     * Engine that receives each recording (main) and plays, steps, saves and releases effects;
     * built in onCreate before any of these calls.
     */
    com.funlab.voicechanger.MainActivity mainActivityFunLab;
    /**
     * Recorder of the latest take, kept after it stops so onBackPressed can stop and release it.
     */
    ExtAudioRecorder extAudioRecorder;

    SharedPreferences sharedPref;

    Animation fadeAnimation;

    RelativeLayout appsRelative;

    String[] files;

    public double screenRatio;

    public Boolean isBuy = false;
    public Boolean isProblem = false;
    public double ratio1 = (double) 4 / 3;
    public double ratio2 = (double) 3 / 2;
    public double ratio3 = (double) 16 / 10;
    public double ratio4 = (double) 5 / 3;
    public double ratio5 = (double) 16 / 9;

    /**
     * True while effect 8 is playing with its frequency countdown; the next press of 8 turns it
     * off.
     */
    boolean activeBattery;
    public ImageView iv2048Plus;
    public ImageView ivPuzzleSea;
    /**
     * Eight delays in milliseconds between frequency steps, indexed by 9 - freq; initializeBattery
     * fills it when a recording stops, so it must exist before effect 8 or save 108 starts.
     */
    float[] arrayBattery;
    /**
     * Sum of the eight delays, which is the time a full countdown takes from its first post to its
     * last call.
     */
    float timeBattery;

    ViewGroup view;

    /**
     * Saved effects are written here under mRootPath; readSavedFiles lists the same folder.
     */
    static String fileDirectory = "/funlab/voicechanger/";


    /**
     * Flipped by every ACTION_DOWN on the record button: true while a take is being recorded.
     */
    boolean recording = false;
    /**
     * Set once the FMOD thread has started; a Java Thread can run only once, so later recordings
     * call the engine directly.
     */
    boolean mainThreadStarted = false;
    /**
     * Number of recordings needed before back on the record screen can offer the rate dialog.
     */
    int playRateLimit = 2;


    AdView adView;

    /**
     * Cleared by saveDoneTask when a save finishes.
     */
    public static boolean saving = false;


    // UI variables
    Dialog endPromoDialog;
    /**
     * Length of the last recording in milliseconds, measured from the chronometer base; it feeds
     * both the engine and initializeBattery.
     */
    public static long recordTime = 0;

    public static int soundType = -1;


    /**
     * Set by releaseSystem after the engine releases; each new recording resets it to false.
     */
    public static boolean released = false;

    /**
     * Current step of the playback countdown, from 9 down to 2.
     */
    int freq;
    /**
     * Current step of the save countdown, kept apart from freq so both countdowns can run at once.
     */
    int freq2;

    /**
     * Created while the activity is constructed, which happens on the main thread, so the
     * frequency runnables posted here run on the main thread.
     */
    public Handler handler = new Handler();


    /**
     * Back from the files screen stops mPlayer only when this is true, and then clears it.
     */
    public static boolean savePlayed = false;

    /**
     * True when the files screen was opened from the record screen's saved icon, so back returns
     * to the record screen instead of the effect list.
     */
    boolean directOpen = false;


    /**
     * Returns true only while the current instant lies strictly between two fixed instants; both
     * strings are parsed as UTC, so the window does not move with the device time zone. A parse
     * failure leaves the result false.
     */
    public boolean checkFreeTimePeriod() {
        boolean res = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date startDate;
        try {
            startDate = sdf.parse("2015-07-15 09:00:00");
            Date endDate = sdf.parse("2015-07-17 17:00:00");
            Date now = new Date();
            Log.i("now: " + now.toString(), " start: " + startDate.toString() + " end: " + endDate.toString());
            if (now.after(startDate) && now.before(endDate)) {
                res = true;
                Log.i("", "start-end: BETWEEN");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return res;

    }

    public boolean isAppturboUnlockable() {
        boolean res = false;

        List<PackageInfo> apps = getPackageManager().getInstalledPackages(0);
        Iterator<PackageInfo> iterator = apps.iterator();

        // only the first installed package is looked at; any package makes it unlockable
        if (iterator.hasNext()) {
            PackageInfo pi = iterator.next();
            if (!pi.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015")
                    && pi.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015")) {
                // no special handling
            }

            res = true;
        }
        return res;
    }

    /**
     * Shows a titleless dialog with one centered message sized from the screen: on a 1080x1920
     * screen the text box is 864 px wide, the text 54 px high (1920/35) and the padding 57 px
     * (864/15). createView must have set the screen size first.
     */
    @SuppressLint("InflateParams")
    public void createAppOfDayDialog() {
        int dwidth = widthInPixels * 4 / 5;

        int textSize = heightInPixels / 35;
        int padding = dwidth / 15;
        // createDialog
        Dialog helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // inflate view
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.help_dialog, null);

        TextView appOfDay = new TextView(this);
        appOfDay.setText(R.string.appOfDay);
        appOfDay.setPadding(padding, padding, padding, padding);
        appOfDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        appOfDay.setTextColor(getResources().getColor(R.color.grey_dark));
        RelativeLayout.LayoutParams appParam = new RelativeLayout.LayoutParams(dwidth, LayoutParams.WRAP_CONTENT);
        appParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        appOfDay.setLayoutParams(appParam);

        viewGroup.addView(appOfDay);

        helpDialog.setContentView(viewGroup);

        helpDialog.show();


    }

    /**
     * Returns 1 once setFirstTime has run, else the default 0.
     */
    public int getFirstTime() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return sharedPref.getInt("FIRST", 0);
    }

    /**
     * commit writes synchronously, so the flag is on disk when the method returns.
     */
    public void setFirstTime() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("FIRST", 1);
        editor.commit();
    }

    /**
     * Raises music volume to three quarters of its maximum when it is lower and never lowers it;
     * with a maximum of 15 the floor is 15*3/4 = 11 by integer division.
     */
    public void arrangeSoundLevel() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume < (maxVolume * 3) / 4)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume * 3) / 4, 0);
    }

    /**
     * Plays effect id through the engine; id 8 acts as a toggle that also drives a stepped
     * frequency countdown.
     */
    public void callPlaySound(int id) {

        Log.i("callPlaySound", "callPlaySound");

        // Any sound other than 8 first ends sound 8's toggle and cancels a pending frequency step.
        // Otherwise freqRunnable would keep changing the frequency of the new sound.
        if (id != 8) {

            activeBattery = false;
            handler.removeCallbacks(freqRunnable);

            mainActivityFunLab.playSound(id);

        } else {
            // Second press of 8: stop the countdown and release the sound.
            if (activeBattery) {

                activeBattery = false;

                handler.removeCallbacks(freqRunnable);

                mainActivityFunLab.releaseSound();

            } else {

                // First press of 8: start at step 9, so the first delay is arrayBattery[0];
                // FreqRunnable then walks the steps down.
                activeBattery = true;

                freq = 9;
                Log.i("freq", "" + freq);

                // start runnable
                handler.postDelayed(freqRunnable, (long) arrayBattery[9 - freq]);
                Log.i("arrayBattery", "" + arrayBattery[9 - freq]);

                mainActivityFunLab.playSound(id);

            }
        }
    }

    /**
     * The recording sits directly in funlab under external storage, next to the folder of saved
     * effects.
     */
    public void initializeDirectory() {
        mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        mRecordFile = mRootPath + "/funlab/record.wav";
    }

    /**
     * Asks the engine to save effect id to a file named
     * name_year_month_day_hour_minute_second_n.wav with n = id - 100, so id 103 ends in _3.wav.
     * Time.month counts from 0, hence the +1.
     */
    public void callSaveSound(int id, String name) {
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        mainActivityFunLab.saveSound(id, mRootPath + fileDirectory + name + "_" + today.year + "_" + (today.month + 1)
                + "_" + today.monthDay + "_" + today.hour + "_" + today.minute + "_" + today.second + "_" + (id - 100)
                + ".wav");

        // Saving effect 108 runs the same countdown on freq2 and freqSaveRunnable, starting with
        // the delay arrayBattery[0].
        if (id == 108) {
            freq2 = 9;
            handler.postDelayed(freqSaveRunnable, (long) arrayBattery[9 - freq2]);
        }
    }

    /**
     * Returns false only when the folder is missing and mkdirs fails; onCreate ignores the result.
     */
    public boolean createDirIfNotExists() {
        boolean ret = true;

        File file = new File(mRootPath + fileDirectory);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Orders files newest first by modification time; the swapped arguments to Long.compare give
     * the descending order.
     */
    class FileDateComparator implements Comparator<File> {
        public int compare(File object1, File object2) {
            return Long.compare(object2.lastModified(), object1.lastModified());
        }
    }

    /**
     * Returns the names of plain files in the save folder, newest first; subfolders are skipped,
     * and a folder that listFiles cannot read (null) yields an empty array. Zero or one entry is
     * not sorted.
     */
    public String[] readSavedFiles() {

        File yourDir = new File(mRootPath + fileDirectory);
        List<String> lstFiles = new ArrayList<String>();

        File[] sortedFiles = yourDir.listFiles();

        if (sortedFiles != null && sortedFiles.length > 1) {
            Arrays.sort(sortedFiles, new FileDateComparator());
        }

        if (sortedFiles != null) {
            for (File f : sortedFiles) {
                if (f.isFile()) {
                    lstFiles.add(f.getName());
                }
            }
        }

        String[] result = new String[lstFiles.size()];
        result = lstFiles.toArray(result);

        return result;

    }

    int sparse = 1;
    int sparseInterval = 2;

    public void showSparseInterstitial() {
        if (sparse == sparseInterval) {

            sparse = 1;
        } else
            sparse++;
    }

    /**
     * True when an active network is connected or connecting; no active network (null) gives
     * false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // delays between the frequency steps, derived from the recording length
    public void initializeBattery() {
        // Each delay is recordTime*10/k/8 for k from 10 down to 3, so steps lengthen as freq
        // falls. The long division truncates before the float divide: at 8000 ms, [0] = 80000/10/8
        // = 1000, [1] = 8888/8 = 1111, [7] = 26666/8 = 3333.25.
        arrayBattery = new float[8];
        arrayBattery[0] = (recordTime * 10 / 10) / 8.0f;
        arrayBattery[1] = (recordTime * 10 / 9) / 8.0f;
        arrayBattery[2] = (recordTime * 10 / 8) / 8.0f;
        arrayBattery[3] = (recordTime * 10 / 7) / 8.0f;
        arrayBattery[4] = (recordTime * 10 / 6) / 8.0f;
        arrayBattery[5] = (recordTime * 10 / 5) / 8.0f;
        arrayBattery[6] = (recordTime * 10 / 4) / 8.0f;
        arrayBattery[7] = (recordTime * 10 / 3) / 8.0f;

        timeBattery = arrayBattery[0] + arrayBattery[1] + arrayBattery[2] + arrayBattery[3] + arrayBattery[4]
                + arrayBattery[5] + arrayBattery[6] + arrayBattery[7];// dur

        // After a new recording, effect 8 counts as inactive, so its next press starts a fresh
        // countdown.
        activeBattery = false;

    }

    /**
     * Order matters: mRootPath must be set before the folder is created and files are saved,
     * metrics and tf before createView, the inflated root before the ad lookup and createView, and
     * FMOD.init before the engine thread. The thread is created here but started only when the
     * first recording stops.
     */
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeDirectory();

        mainActivityFunLab = new com.funlab.voicechanger.MainActivity();

        try {
            // A volume failure is swallowed so startup continues.
            arrangeSoundLevel();
        } catch (Exception e) {

        }

        // player
        mPlayer = new MediaPlayer();

        // File directory
        createDirIfNotExists();

        saveDialog = new SaveSoundDialog(this);

        // get screen metrics
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        this.names = getResources().getStringArray(R.array.voices);

        // Locale string such as ru_RU; only exactly ru or ru_RU choose the condensed font, so
        // other variants such as ru_UA get the default font.
        String loc1 = Locale.getDefault().toString();
        if (loc1.equals("ru") || loc1.equals("ru_RU"))
            tf = Typeface.createFromAsset(getAssets(), "OpenSans-CondLight.ttf");
        else
            tf = Typeface.createFromAsset(getAssets(), "Blogger_Sans.otf");

        view = (ViewGroup) getLayoutInflater().inflate(R.layout.main_layout, null);

        try {
            // The banner loads but starts hidden; openListView and openFileView show it and
            // openRecordView hides it. Any exception here is only logged.
            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.i("Main", "load add faild");
        }

        createInterstitial();

        createView();

        setContentView(view);

        new AdManager(this).start();

        try {
            // getPackageInfo throws when the package is absent, which leaves the flag false.
            getPackageManager().getPackageInfo("com.whatsapp", 0);
            whatsappInstalled = true;
        } catch (Exception e) {
            whatsappInstalled = false;
        }

        // fmod
        FMOD.init(this);
        // The thread runs this.run(); mThread.start() is deferred to the first recording stop.
        mThread = new Thread(this, "FMOD");

        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);

    }

    private InterstitialAd interstitial;

    /**
     * Creates the one interstitial, attaches the reload-on-close listener and starts the first
     * load, so displayInterstitial has an ad to show.
     */
    public void createInterstitial() {
        this.interstitial = new InterstitialAd(this);

        this.interstitial.setAdUnitId(getString(R.string.ads_interstitital_id));
        this.interstitial.setAdListener(new InterstitialCloseListener());
        loadInterstitial();
    }

    public void loadInterstitial() {
        this.interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reloads after each close so the next displayInterstitial has a fresh ad.
     */
    class InterstitialCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            loadInterstitial();
        }
    }

    public void displayInterstitial() {
        this.interstitial.show();
    }

    /**
     * Returns the stored promo choice: 1 after Yes or the main image in the promo dialog, 0 by
     * default or after resetDialogChoices.
     */
    public int getAdChoice() {
        sharedPref = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        return sharedPref.getInt("CHOICE_TYPE", 0);
    }

    public void setAdChoice(int id) {
        sharedPref = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor cEditor = sharedPref.edit();
        cEditor.putInt("CHOICE_TYPE", id);
        cEditor.apply();
    }

    /**
     * Counts confirmed exits from the effect list in START_GAME_COUNT and shows an interstitial on
     * every even count from 2: 2, 4, 6. countStartGame advances the same key, so exits through
     * either path shift the parity.
     */
    private void showInterstitialStart() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        int countStart = prefs.getInt(START_GAME_COUNT, 0);
        SharedPreferences.Editor editor1 = prefs.edit();
        countStart++;
        Log.i("countStart", "" + countStart);
        editor1.putInt(START_GAME_COUNT, countStart);
        editor1.apply();

        if (countStart > 1) {
            if ((countStart % 2) == 0) {
                displayInterstitial();
            }
        }
    }

    /**
     * Same rule on LOG_RECORD: an interstitial shows at counts 2, 4, 6.
     */
    private void showInterstitialLogs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        int countStart = prefs.getInt(LOG_RECORD, 0);
        SharedPreferences.Editor editor1 = prefs.edit();
        countStart++;
        Log.i("LOG_RECORD", "" + countStart);
        editor1.putInt(LOG_RECORD, countStart);
        editor1.apply();

        if (countStart > 1) {
            if ((countStart % 2) == 0) {
                displayInterstitial();
            }
        }
    }

    /**
     * Builds every control in code and adds it to the inflated root, with sizes scaled to the
     * screen. On 1080x1920: side icons 154 px, record button 410 px (0.38 of width), 320 px above
     * the press text, list gap 30 px.
     */
    protected void createView() {

        Display display = getWindowManager().getDefaultDisplay();
        heightInPixels = display.getHeight();
        widthInPixels = display.getWidth();

        // Height over width, about 1.78 on a 1080x1920 screen.
        screenRatio = (double) heightInPixels / widthInPixels;

        int w_icon = widthInPixels / 7;
        int width_record = (int) (widthInPixels * 0.38);
        int margin_icon_top = heightInPixels / 6;
        int margin_top_recored_view = heightInPixels / 60;
        int margin_bottom_record_view = heightInPixels / 60;
        int divideHeight = heightInPixels / 64;
        int marginMain = widthInPixels / 30;
        int marginTop = heightInPixels / 50;
        int marginBottom;
        // A screen taller than 720 dp gets a 90 dp bottom margin under the lists, others 50 dp;
        // 1920 px at density 3 is 640 dp, giving 150 px.
        if ((heightInPixels / metrics.density) > 720)
            marginBottom = (int) Math.ceil(90 * metrics.density);
        else
            marginBottom = (int) Math.ceil(50 * metrics.density);

        // ------------- saved ---------------

        savedView = new ImageView(this);
        // Fixed ids let the RelativeLayout rules below refer to these views; they must stay unique
        // among children of view.
        savedView.setId(1);
        savedView.setImageResource(R.drawable.saved);
        savedView.setOnTouchListener(new FileViewTouchListener());

        // ------------- BUY ---------------

        buyView = new ImageView(this);
        buyView.setId(2);
        buyView.setImageResource(R.drawable.heart);
        buyView.setVisibility(View.VISIBLE);
        buyView.setOnTouchListener(new BuyTouchListener());

        // ------------- RATE ---------------

        rateView = new ImageView(this);
        rateView.setId(3);
        rateView.setImageResource(R.drawable.heart);
        // INVISIBLE rather than GONE keeps rateView's centered space, so savedView (left of it)
        // and buyView (right of it) stay placed around it.
        rateView.setVisibility(View.INVISIBLE);
        rateView.setOnTouchListener(new RateTouchListener());

        // ------------- RECORD ---------------

        recordView = new ImageView(this);
        recordView.setId(4);
        recordView.setImageResource(R.drawable.mic);
        recordView.setOnTouchListener(new RecordTouchListener());

        // ------------- meter ---------------
        int textSizeMeter = heightInPixels / 12;
        meter = new Chronometer(this);
        meter.setId(5);
        meter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMeter);
        meter.setTextColor(getResources().getColor(R.color.grey));
        meter.setGravity(Gravity.CENTER);
        meter.setTypeface(tf);

        // ------------- press ---------------

        int textSizePress = heightInPixels / 22;
        pressText = new TextView(this);
        pressText.setId(6);
        pressText.setTypeface(tf);
        pressText.setText(R.string.press);
        pressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePress);
        pressText.setTextColor(getResources().getColor(R.color.grey));
        pressText.setGravity(Gravity.CENTER);

        // ------------- listView ---------------
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(divideHeight);
        listView.setVisibility(View.GONE);
        // One row per entry of R.array.voices; the row position is the effect the list offers.
        SimpleArrayAdapter adapter = new SimpleArrayAdapter(this, names);
        listView.setAdapter(adapter);

        // ------------- record text ---------------

        int textSizeRecordText = heightInPixels / 18;
        recordText = new TextView(this);
        recordText.setId(21);
        recordText.setTypeface(tf);
        recordText.setText(R.string.record);
        recordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeRecordText);
        recordText.setTextColor(getResources().getColor(R.color.grey));
        recordText.setGravity(Gravity.CENTER);
        recordText.setVisibility(View.GONE);

        // ------------- file ListView ---------------
        fileView = new ListView(this);
        fileView.setDivider(null);
        fileView.setDividerHeight(divideHeight);
        fileView.setVisibility(View.GONE);
        // Filled from disk once here; openFileView rebuilds the adapter so later saves appear.
        FileArrayAdapter adapter1 = new FileArrayAdapter(this, readSavedFiles());
        fileView.setAdapter(adapter1);

        // The three icons sit in a row above the press text, which sits above the centered record
        // button.
        RelativeLayout.LayoutParams saveParam = new RelativeLayout.LayoutParams(w_icon, w_icon);
        saveParam.addRule(RelativeLayout.ABOVE, pressText.getId());
        saveParam.addRule(RelativeLayout.LEFT_OF, rateView.getId());
        saveParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams buyParam = new RelativeLayout.LayoutParams(w_icon, w_icon);
        buyParam.addRule(RelativeLayout.ABOVE, pressText.getId());
        buyParam.addRule(RelativeLayout.RIGHT_OF, rateView.getId());
        buyParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams rateParam = new RelativeLayout.LayoutParams(w_icon, w_icon);
        rateParam.addRule(RelativeLayout.ABOVE, pressText.getId());
        rateParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams pressParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pressParam.setMargins(0, margin_icon_top, 0, 0);
        pressParam.addRule(RelativeLayout.ABOVE, recordView.getId());
        pressParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams recordParam = new RelativeLayout.LayoutParams(width_record, width_record);
        recordParam.setMargins(0, margin_top_recored_view, 0, margin_bottom_record_view);
        recordParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams meterParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        meterParam.addRule(RelativeLayout.BELOW, recordView.getId());
        meterParam.setMargins(0, 0, 0, 0);
        meterParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        listParams.setMargins(marginMain, marginTop, marginMain, marginBottom);

        RelativeLayout.LayoutParams recordTextParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        recordTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        recordTextParam.setMargins(marginMain, marginTop / 2, marginMain, 0);

        RelativeLayout.LayoutParams fileViewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        fileViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fileViewParam.addRule(RelativeLayout.BELOW, recordText.getId());
        fileViewParam.setMargins(marginMain, marginTop / 2, marginMain, marginBottom);

        savedView.setLayoutParams(saveParam);
        buyView.setLayoutParams(buyParam);
        rateView.setLayoutParams(rateParam);
        pressText.setLayoutParams(pressParam);

        recordView.setLayoutParams(recordParam);

        meter.setLayoutParams(meterParam);
        listView.setLayoutParams(listParams);
        recordText.setLayoutParams(recordTextParam);

        fileView.setLayoutParams(fileViewParam);

        // apps
        int width_icon = (int) (widthInPixels / 5.4);

        ivWordPuzzle = new ImageView(this);
        ivWordPuzzle.setId(51);
        ivWordPuzzle.setImageResource(R.drawable.word_puzzle);
        ivWordPuzzle.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams wordPuzzleParam = new RelativeLayout.LayoutParams(width_icon, width_icon);
        wordPuzzleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        wordPuzzleParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        wordPuzzleParam.setMargins(80, 0, 0, 50);

        ivWordPuzzle.setLayoutParams(wordPuzzleParam);

        ivWordPuzzle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToApp("com.gardefen.wordpuzzle");
            }
        });


        iv2048Plus = new ImageView(this);
        iv2048Plus.setId(52);
        iv2048Plus.setImageResource(R.drawable.g_2048plus);
        iv2048Plus.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams plus2048Param = new RelativeLayout.LayoutParams(width_icon, width_icon);
        plus2048Param.addRule(RelativeLayout.CENTER_IN_PARENT);
        plus2048Param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        plus2048Param.setMargins(0, 0, 0, 50);

        iv2048Plus.setLayoutParams(plus2048Param);

        iv2048Plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToApp("com.gardefen.plus2048");
            }
        });


        ivPuzzleSea = new ImageView(this);
        ivPuzzleSea.setId(53);
        ivPuzzleSea.setImageResource(R.drawable.puzzle_sea);
        ivPuzzleSea.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams puzzleParam = new RelativeLayout.LayoutParams(width_icon, width_icon);
        puzzleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        puzzleParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        puzzleParam.setMargins(0, 0, 80, 50);

        ivPuzzleSea.setLayoutParams(puzzleParam);

        ivPuzzleSea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToApp("com.gardefen.PuzzleSea");
            }
        });


        // Add order sets drawing order; the lists are added after the record controls, so they
        // draw above them when visible.
        view.addView(savedView);
        view.addView(buyView);
        view.addView(rateView);
        view.addView(recordView);
        view.addView(meter);
        view.addView(pressText);
        view.addView(listView);
        view.addView(recordText);
        view.addView(fileView);
        view.addView(ivWordPuzzle);
        view.addView(iv2048Plus);
        view.addView(ivPuzzleSea);
    }

    /**
     * Effect list screen: hides record controls and app icons, sets a fresh adapter on the list
     * and shows the banner.
     */
    public void openListView() {
        pressText.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        meter.setVisibility(View.GONE);
        savedView.setVisibility(View.GONE);
        buyView.setVisibility(View.GONE);
        ivWordPuzzle.setVisibility(View.GONE);
        iv2048Plus.setVisibility(View.GONE);
        ivPuzzleSea.setVisibility(View.GONE);
        rateView.setVisibility(View.GONE);
        if (appsRelative != null)
            appsRelative.setVisibility(View.GONE);

        recordText.setVisibility(View.GONE);
        fileView.setVisibility(View.GONE);

        SimpleArrayAdapter adapter = new SimpleArrayAdapter(this, names);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Record screen: resets the chronometer base so it reads zero, and shows buyView only when
     * neither isBuy nor isProblem is set.
     */
    public void openRecordView() {
        meter.setBase(SystemClock.elapsedRealtime());
        pressText.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.VISIBLE);
        meter.setVisibility(View.VISIBLE);
        savedView.setVisibility(View.VISIBLE);
        if (!isBuy && !isProblem)
            buyView.setVisibility(View.VISIBLE);
        else
            buyView.setVisibility(View.INVISIBLE);
        rateView.setVisibility(View.INVISIBLE);
        if (appsRelative != null && !isBuy)
            appsRelative.setVisibility(View.VISIBLE);

        recordText.setVisibility(View.GONE);
        fileView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);

        ivWordPuzzle.setVisibility(View.VISIBLE);
        iv2048Plus.setVisibility(View.VISIBLE);
        ivPuzzleSea.setVisibility(View.VISIBLE);
    }

    /**
     * Saved-files screen: rereads the folder so new saves show, and shows the title text above the
     * list.
     */
    public void openFileView() {
        meter.setBase(SystemClock.elapsedRealtime());
        pressText.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        meter.setVisibility(View.GONE);
        savedView.setVisibility(View.GONE);
        buyView.setVisibility(View.GONE);
        ivWordPuzzle.setVisibility(View.GONE);
        iv2048Plus.setVisibility(View.GONE);
        ivPuzzleSea.setVisibility(View.GONE);
        rateView.setVisibility(View.GONE);
        if (appsRelative != null)
            appsRelative.setVisibility(View.GONE);

        fileAdapter = new FileArrayAdapter(this, readSavedFiles());
        fileView.setAdapter(fileAdapter);
        fileView.setVisibility(View.VISIBLE);
        recordText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * join waits until the engine's main call on the FMOD thread returns, and returns at once on a
     * never-started thread. FMOD.close comes after it, so the engine is not closed while that
     * thread still runs.
     */
    @Override
    protected void onDestroy() {

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        try {
            mThread.join();
        } catch (InterruptedException e) {
        }

        FMOD.close();

        super.onDestroy();

    }

    private static Thread mThread;

    /**
     * Body of the FMOD thread: passes the first recording's path and length to the engine.
     */
    public void run() {
        mainActivityFunLab.main(mRecordFile, recordTime);
    }

    /**
     * Run when a save finishes: dismisses the save dialog, clears saving, releases the save side
     * of the engine, and opens the files screen with directOpen false so back leads to the effect
     * list.
     */
    public final Runnable saveDoneTask = new Runnable() {
        @Override
        public void run() {
            saveDialog.dismiss();
            saving = false;
            releaseSystemSave();
            directOpen = false;
            openFileView();
            showInterstitialLogs();

        }

    };

    /**
     * Each call lowers freq by one, sends freq + 1 to the engine and reposts itself. Starting at 9
     * it sends 9, 8, ..., 3 over seven calls with delays arrayBattery[1] to [7]; the last posted
     * call sees freq 2 and stops, so the whole run spans timeBattery.
     */
    class FreqRunnable implements Runnable {
        @Override
        public void run() {
            if (freq > 2) {

                Log.i("freq", "" + freq);
                freq--;
                mainActivityFunLab.updateFreq(freq + 1);
                handler.postDelayed(freqRunnable, (long) arrayBattery[9 - freq]);
                Log.i("arrayBattery", "" + arrayBattery[9 - freq]);

            }

        }
    }

    /**
     * A single instance, so removeCallbacks in callPlaySound can cancel the pending step.
     */
    public final Runnable freqRunnable = new FreqRunnable();

    class FreqSaveRunnable implements Runnable {
        @Override
        public void run() {
            // This is the same countdown as FreqRunnable, but for saving. It uses freq2 and
            // freqSaveRunnable so a save can step while freqRunnable is stepping playback, and
            // removing one never cancels the other.
            if (freq2 > 2) {

                Log.i("freq2", "" + freq2);
                freq2--;
                mainActivityFunLab.updateFreqSave(freq2 + 1);
                handler.postDelayed(freqSaveRunnable, (long) arrayBattery[9 - freq2]);
                Log.i("arrayBattery", "" + arrayBattery[9 - freq2]);

            }

        }
    }

    /**
     * A single instance, so a pending save step can be matched by reference.
     */
    public final Runnable freqSaveRunnable = new FreqSaveRunnable();

    /**
     * Routes back by screen: files screen, effect list, or record screen, in that order of checks.
     */
    public void onBackPressed() {

        if (fileView.isShown()) {

            // reset returns the player to idle so it can be prepared again for the next saved
            // file.
            if (savePlayed && mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.reset();
            }

            if (directOpen) {
                openRecordView();
                showInterstitialLogs();
            } else
                openListView();
            savePlayed = false;

        } else if (listView.isShown()) {
            createListExitDialog();
        } else {
            // Stops and releases the recorder kept from the last take before the activity may
            // finish.
            if (extAudioRecorder != null) {
                extAudioRecorder.stop();
                extAudioRecorder.release();
            }

            // Once the promo dialog exists, back on the record screen only toggles it, and the
            // rate dialog and countStartGame are skipped.
            if (endPromoDialog != null) {
                if (endPromoDialog.isShowing())
                    endPromoDialog.dismiss();
                else
                    endPromoDialog.show();
            } else if (getRateChoise() == 0 && getPlayCount() >= playRateLimit) {
                // The rate prompt appears only while no choice is stored (0, which Later also
                // stores) and at least playRateLimit recordings have been made.
                createAppExitDialog();
            } else {
                countStartGame();
            }


        }
    }

    // alternates between opening the link screen and a normal back press
    private void countStartGame() {
        // Worked counts: 0 opens the link screen and finishes, 1 does a normal back, 2 opens the
        // link screen, and so on; the count rises after either path.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int countStart = prefs.getInt(START_GAME_COUNT, 0);
        Log.i("countStart", "" + countStart);

        if (countStart == 0 || (countStart % 2) == 0) {
            Intent intent = new Intent(MainActivity.this, LinkActivity.class);
            startActivity(intent);
            finish();

        } else {
            super.onBackPressed();
        }

        SharedPreferences.Editor editor = prefs.edit();
        countStart++;
        editor.putInt(START_GAME_COUNT, countStart);
        editor.apply();
    }

    /**
     * Stored choices: No stores 1 and finishes, Yes stores 2 and opens this app's store page
     * without finishing, Later stores 0 and finishes, so after Later the prompt can return on the
     * next exit.
     */
    public void createAppExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_quit_title).setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setRateChoise(1);
                        finish();
                    }
                }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setRateChoise(2);

                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);

                i.setData(Uri.parse(AdManager.appStoreURI + AdManager.appName));
                startActivity(i);
            }
        }).setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setRateChoise(0);
                finish();
            }
        });

        builder.create().show();

    }

    /**
     * Returns 1 once setBuyChoise has run, else the default 0.
     */
    public int getBuyChoise() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return sharedPref.getInt("BUY", 0);
    }

    public void setBuyChoise() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("BUY", 1);
        editor.commit();
    }

    public int getRateChoise() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return sharedPref.getInt("RATE_TYPE", 0);
    }

    public void setRateChoise(int id) {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor cEditor = sharedPref.edit();
        cEditor.putInt("RATE_TYPE", id);
        cEditor.apply();
    }

    /**
     * Number of recordings started; RecordTouchListener raises it at the start of each take.
     */
    public int getPlayCount() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return sharedPref.getInt("PLAY_COUNT", 0);
    }

    /**
     * Read-then-write increment; apply saves in the background.
     */
    public void setPlayCount() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor cEditor = sharedPref.edit();
        cEditor.putInt("PLAY_COUNT", getPlayCount() + 1);
        cEditor.apply();
    }


    /**
     * Tries the market scheme first; when no app handles it, ActivityNotFoundException falls back
     * to the web URL.
     */
    public void goToStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:gardefen")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:gardefen")));
        }

    }

    /**
     * Same fallback for one app id, except that any Exception from the first start triggers the
     * web URL.
     */
    public void goToApp(String appName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (Exception anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        }

    }

    ////////////////////// apps ads

    @SuppressLint("InflateParams")
    public void createEndPromoDialog() {

        // Sizes derive from width: at 1080 px, heightNo = 150, the main image is 900x750, and No
        // and Yes are 450x150 each, side by side under it, so the row matches the main image
        // width. The dialog is built here but shown from onBackPressed.
        int heightNo = widthInPixels * 5 / 36;
        int widthYes = heightNo * 6;
        int height = heightNo * 5;
        int widthNo = widthYes / 2;

        // createDialog
        endPromoDialog = new Dialog(this);
        endPromoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // inflate view
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.endpromo_dialog, null);

        // No records a refusal in NO_COUNT and closes the activity.
        final ImageView noView = new ImageView(this);

        noView.setId(100);
        noView.setPadding(0, 0, 0, 0);
        noView.setImageBitmap(AdManager.promoteNo);
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoCount();
                finish();
            }
        });

        ImageView yesView = new ImageView(this);
        yesView.setId(101);
        yesView.setPadding(0, 0, 0, 0);
        yesView.setImageBitmap(AdManager.promoteYes);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Yes stores choice 1, finishes, then opens the store page of the promoted app.
                setAdChoice(1);

                finish();

                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AdManager.appStoreURI + AdManager.promoteAppName));
                startActivity(i);

            }
        });

        // The main image acts exactly like Yes.
        ImageView mainView = new ImageView(this);
        mainView.setId(102);
        mainView.setImageBitmap(AdManager.promoteMain);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setAdChoice(1);

                finish();

                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AdManager.appStoreURI + AdManager.promoteAppName));
                startActivity(i);

            }
        });

        RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(widthYes, height);
        mainParam.setMargins(0, 0, 0, 0);
        mainParam.addRule(RelativeLayout.RIGHT_OF);
        mainParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams noParam = new RelativeLayout.LayoutParams(widthNo, heightNo);
        noParam.setMargins(0, 0, 0, 0);
        noParam.addRule(RelativeLayout.BELOW, mainView.getId());
        noParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams yesParam = new RelativeLayout.LayoutParams(widthNo, heightNo);
        yesParam.setMargins(0, 0, 0, 0);
        yesParam.addRule(RelativeLayout.BELOW, mainView.getId());
        yesParam.addRule(RelativeLayout.RIGHT_OF, noView.getId());

        mainView.setLayoutParams(mainParam);

        noView.setLayoutParams(noParam);
        yesView.setLayoutParams(yesParam);

        viewGroup.addView(mainView);
        viewGroup.addView(noView);
        viewGroup.addView(yesView);

        endPromoDialog.setContentView(viewGroup);

        endPromoDialog.getWindow().setBackgroundDrawableResource(R.color.common_google_signin_btn_text_dark);

    }

    public int getNoCount() {
        sharedPref = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        return sharedPref.getInt("NO_COUNT", 0);
    }

    /**
     * Read-then-write increment of NO_COUNT, committed synchronously.
     */
    public void setNoCount() {
        sharedPref = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("NO_COUNT", getNoCount() + 1);
        editor.commit();
    }

    /**
     * Clears both CHOICE keys in a single commit.
     */
    public void resetDialogChoices() {
        sharedPref = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CHOICE_TYPE", 0);
        editor.putInt("NO_COUNT", 0);
        editor.commit();

    }

    /**
     * Returns the stored CODE value, 0 when none was set.
     */
    public int getPromoteCode() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return sharedPref.getInt("CODE", 0);
    }

    public void setPromoteCode(int value) {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CODE", value);
        editor.commit();
    }


    /**
     * Each ACTION_DOWN toggles recording; every other action is consumed and ignored because
     * onTouch returns true.
     */
    class RecordTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                recording = !recording;

                released = false;

                if (recording) {


                    savedView.setVisibility(View.GONE);
                    buyView.setVisibility(View.GONE);
                    ivWordPuzzle.setVisibility(View.GONE);
                    iv2048Plus.setVisibility(View.GONE);
                    ivPuzzleSea.setVisibility(View.GONE);
                    rateView.setVisibility(View.GONE);
                    pressText.setVisibility(View.GONE);

                    // The take is counted when recording starts.
                    setPlayCount();

                    recordView.startAnimation(fadeAnimation);
                    meter.setBase(SystemClock.elapsedRealtime());
                    meter.start();
                    // The recorder writes to mRecordFile, replacing the previous take.
                    extAudioRecorder = ExtAudioRecorder.getInstanse(false);
                    extAudioRecorder.setOutputFile(mRecordFile);
                    extAudioRecorder.prepare();
                    extAudioRecorder.start();

                } else {

                    savedView.setVisibility(View.VISIBLE);
                    buyView.setVisibility(View.VISIBLE);
                    ivWordPuzzle.setVisibility(View.VISIBLE);
                    iv2048Plus.setVisibility(View.VISIBLE);
                    ivPuzzleSea.setVisibility(View.VISIBLE);
                    rateView.setVisibility(View.INVISIBLE);
                    pressText.setVisibility(View.VISIBLE);

                    // Duration comes from the chronometer base set at the start, in milliseconds.
                    recordTime = SystemClock.elapsedRealtime() - meter.getBase();
                    Log.i("record time", recordTime + "");

                    recordView.clearAnimation();
                    meter.stop();
                    extAudioRecorder.stop();
                    extAudioRecorder.release();

                    // The first stop starts the FMOD thread, whose run() calls main; later stops
                    // call main on the main thread, since a thread cannot be started twice.
                    if (mainThreadStarted)
                        mainActivityFunLab.main(mRecordFile, recordTime);
                    else {
                        mThread.start();
                        mainThreadStarted = true;
                    }

                    openListView();

                    // Delays are rebuilt from the new recordTime before any effect is picked from
                    // the list.
                    initializeBattery();

                }
            }
            return true;
        }
    }

    /**
     * Releases the engine's current sound and marks it released.
     */
    public void releaseSystem() {
        mainActivityFunLab.release();
        released = true;
    }

    public void releaseSystemSave() {
        mainActivityFunLab.releaseSave();
    }

    /**
     * Yes releases the engine, returns to the record screen and advances the shared interstitial
     * counter; No only dismisses.
     */
    public void createListExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.quit_title).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                releaseSystem();
                openRecordView();
                showInterstitialStart();
            }
        }).setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * Acts on ACTION_UP only and returns true, so every touch on the icon is consumed.
     */
    class RateTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);

                    i.setData(Uri.parse(AdManager.appStoreURI + AdManager.appName));
                    startActivity(i);
                }
            }
            return true;

        }

    }

    /**
     * Opens the store page of this app's own package on ACTION_UP.
     */
    class BuyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    goToApp(getPackageName());

                }
            }
            return true;
        }

    }

    /**
     * Opening from here sets directOpen, so back returns to the record screen.
     */
    class FileViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    directOpen = true;
                    openFileView();
                }
            }
            return true;
        }

    }

}
