/*
 * Builds one list row per recording, with its effect icon, name, date and length, and drives
 * playback and the action menu from that row. A play tap on a new row first restores the previous
 * one, so activeView, activePos, activeMeterView and activeMeter describe at most one row, which
 * the shared MainActivity.mPlayer plays. Starting playback posts meterRunnable, which counts the
 * length text down every meterStep ms. It also posts stopRunnable, timed to the sound's length,
 * which restores the row. A more tap opens MoreListActivity and posts choiceRunnable, which polls
 * the static state until that activity writes a choice, then deletes, shares or sets the sound
 * through SoundManager.
 */
package com.gardefen.voicechange.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardefen.voicechange.R;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

public class FileArrayAdapter extends ArrayAdapter<String> {
	
	/**
	 * Passed to views, intents and SoundManager; deleteSound casts it to MainActivity, so it must
	 * be one whenever a delete is chosen.
	 */
	private final Context context;
	/**
	 * File names relative to MainActivity.mRootPath plus fileDirectory; each row rebuilds its full
	 * path from its entry.
	 */
	private final String[] values;
	/**
	 * Length text of the active row as it was before the countdown, written back whenever that row
	 * is restored.
	 */
	String activeMeter;
	/**
	 * Created with no looper argument, so it runs on the thread that built the adapter; every
	 * runnable here is posted to and removed from it.
	 */
	private Handler handler = new Handler();
	/**
	 * Play icon of the row currently playing, or null when none is.
	 */
	ImageView activeView = null;
	TextView activeMeterView = null;
	/**
	 * Position of the active row, -1 when none; it tells a tap on a different row from a repeat
	 * tap on the same row.
	 */
	int activePos = -1;
	/**
	 * Length in ms of the last file probed by getView; each row overwrites it, and it is read only
	 * right after that row's probe.
	 */
	int duration = 0;
	/**
	 * Countdown tick in ms, used both as the repost delay and as the amount taken off the meter on
	 * each tick.
	 */
	int meterStep = 100;
	/**
	 * MoreListActivity writes this when an action is picked, and choiceRunnable reads it. 0 means
	 * no choice yet, and choiceRunnable sets it back to 0 after acting.
	 */
	public static int state = 0;
	/**
	 * Full path of the recording the action menu was opened for, written by
	 * MoreListActivity.onCreate and read by the actions.
	 */
	public static String song = "";
	// Stops playback and restores the active row once the sound has finished
	public final Runnable stopRunnable = new Runnable() {
		// Posted with the player's duration as the delay, so it fires when the sound should end.
		// The sound may have completed just before, so the row is restored either way.
		public void run() {
			if(MainActivity.mPlayer!=null){
				activeView.setTag("play");
				activeView.setImageResource(R.drawable.play);
				activeView=null;
				activeMeterView.setText(activeMeter);
				// Cancels the countdown so a pending tick does not overwrite the restored text.
				handler.removeCallbacks(meterRunnable);
				if(MainActivity.mPlayer.isPlaying())
					MainActivity.mPlayer.stop();
				// Reset returns the shared player to idle, which the next play tap's setDataSource
				// needs.
				MainActivity.mPlayer.reset();
			}
		}
	};
	
	// Counts the meter text of the active row down by one step
	public final Runnable meterRunnable = new Runnable() {
		public void run() {
			try{
			// Reads the current text back instead of keeping a counter: "01:05:300" gives 60000 +
			// 5000 + 300 = 65300 ms, shown next as "01:05:200".
			String time = activeMeterView.getText().toString();
			String minute = time.split(":")[0];
			int minuteInt = Integer.parseInt(minute);
			String second = time.split(":")[1].split(" ")[0];
			int secondInt = Integer.parseInt(second);
			String milli = time.split(":")[2];
			int milliInt = Integer.parseInt(milli);
			int totalMilis = 60000*minuteInt+1000*secondInt+milliInt;
			activeMeterView.setText(CalculateText(totalMilis-meterStep));
			// The repost happens only after a successful parse, so any parse error ends the
			// countdown through the empty catch.
			handler.postDelayed(meterRunnable, meterStep);
			}catch(Exception e){
				
			}
		}
		
	};
	// Waits until an action is chosen in MoreListActivity, then runs it
	public final Runnable choiceRunnable = new Runnable() {
		public void run() {
			// Polls every 20 ms while no choice has been made.
			if(state==0){
				handler.postDelayed(choiceRunnable, 20);
			}else{
				// Drops other queued copies, since each more tap posts its own.
				handler.removeCallbacks(choiceRunnable);
				// With the WhatsApp entry listed: 1 delete, 2 share, 3 WhatsApp, 4 ringtone, 5
				// notification, anything else alarm. Without it: 3 ringtone, 4 notification,
				// anything else alarm.
				if(MainActivity.whatsappInstalled){
					if(state==1)
						deleteSound();
					else if(state==2)
						shareSound();
					else if(state==3)
						shareWhatsapp();
					else if(state==4)
						new SoundManager(context,song).SetSoundRingtone();
					else if(state==5)
						new SoundManager(context,song).SetSoundNotification();
					else{
						new SoundManager(context,song).SetSoundAlarm();
					}
				}else{
					if(state==1)
						deleteSound();
					else if(state==2)
						shareSound();
					else if(state==3)
						new SoundManager(context,song).SetSoundRingtone();
					else if(state==4)
						new SoundManager(context,song).SetSoundNotification();
					else{
						new SoundManager(context,song).SetSoundAlarm();
					}
				}
				// Cleared so that the next menu opening polls again instead of acting at once.
				state=0;
			}
		}
	};

	public FileArrayAdapter(Context context, String[] values) {
		// The layout id goes only to the base class; getView builds every row in code.
		super(context, R.layout.filerowlayout, values);
		this.context = context;
		this.values = values;
	}
	
	/**
	 * Formats a millisecond count as mm:ss:mmm through a UTC Calendar, so hours are dropped and no
	 * zone offset is added: 3725000 ms (1 h 2 min 5 s) gives "02:05:000".
	 */
	public String CalculateText(int milis){
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(milis);
		String minute = String.valueOf(calendar.get(Calendar.MINUTE));
		String second = String.valueOf(calendar.get(Calendar.SECOND));
		String milisec = String.valueOf(calendar.get(Calendar.MILLISECOND));
		if (minute.length() == 1)
			minute = "0" + minute;
		if (second.length() == 1)
			second = "0" + second;
		// Pads milliseconds to three digits: 5 gives "005", 45 gives "045".
		if(milisec.length() == 1){
			milisec = "00"+milisec;
		}else if(milisec.length() == 2){
			milisec = "0"+milisec;
		}
		return minute + ":" + second + ":" + milisec;
	}
	
	private void shareSound(){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/*");
		// Sends the recording as a file Uri in EXTRA_STREAM, and the chooser lets the user pick
		// the receiving app.
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(song)));
		context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share)));
	}
	
	private void shareWhatsapp(){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/*");
		// Limits the intent to the WhatsApp package. choiceRunnable calls this only when
		// MainActivity.whatsappInstalled is true.
		share.setPackage("com.whatsapp");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(song)));
		context.startActivity(share);
	}
	
	private void deleteSound(){
		File file = new File(song);
		// The steps below run only when the file was actually deleted; a failed delete leaves the
		// player, the timers and the list as they were.
		if(file.delete()){
			if(MainActivity.mPlayer!=null){
				if(MainActivity.mPlayer.isPlaying()){
					MainActivity.mPlayer.stop();
					MainActivity.mPlayer.reset();
				}
			}
			// Pending stop and countdown ticks are cancelled so they do not act on a deleted
			// file's row; the file view is then rebuilt through MainActivity.openFileView.
			handler.removeCallbacks(stopRunnable);
			handler.removeCallbacks(meterRunnable);
			((MainActivity) context).openFileView();
		}
	}


	/**
	 * Builds a fresh row on every call and ignores convertView, so each time a row is shown it
	 * probes its file's length again.
	 */
	@SuppressLint("ViewHolder") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 1. Create the row layout
		RelativeLayout rowView = new RelativeLayout(context);
		// The row id is its position; the children use fixed ids 201 to 208, which need to be
		// unique only within one row for the relative rules.
		rowView.setId(position);
		rowView.setBackgroundResource(R.drawable.color2);
		// Every size derives from an eighth of MainActivity.heightInPixels. For example, 1600
		// gives height 200, margin 20, mic 160, name gap 10, texts 50 and 40 px, icons 100 px and
		// more margin 13.
		int height = MainActivity.heightInPixels/8;
		int margin  = height/10;
		int micAdj  = (height*4/5);
		int nameAdj = height/20;
		int largeText = (height/4);
		int smallText = (height/5);
		int img = (height/2);
		int moreMargin = height/15;
		// 2. Create the child views
		RelativeLayout leftRela = new RelativeLayout(context);
		leftRela.setId(201);
		leftRela.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color2));
		ImageView mic = new ImageView(context);
		mic.setId(202);
		RelativeLayout rightRela = new RelativeLayout(context);
		rightRela.setId(203);
		rightRela.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color2));
		RelativeLayout textRela = new RelativeLayout(context);
		textRela.setId(300);
		TextView name = new TextView(context);
		name.setId(204);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX,largeText);
		name.setTextColor(context.getResources().getColor(R.color.grey));
		name.setTypeface(MainActivity.tf);
		TextView date = new TextView(context);
		date.setId(205);
		date.setTextSize(TypedValue.COMPLEX_UNIT_PX,smallText);
		date.setTextColor(context.getResources().getColor(R.color.grey));
		date.setTypeface(MainActivity.tf);
		TextView time = new TextView(context);
		time.setId(206);
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX,smallText);
		time.setTextColor(context.getResources().getColor(R.color.grey));
		time.setTypeface(MainActivity.tf);
		ImageView more = new ImageView(context);
		more.setId(207);
		more.setImageResource(R.drawable.more);
		ImageView play = new ImageView(context);
		play.setId(208);
		play.setImageResource(R.drawable.play);
		play.setTag("play");
		// 3. Set Layout Params
		RelativeLayout.LayoutParams leftRelaPar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		leftRelaPar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams micPar = new RelativeLayout.LayoutParams(micAdj, micAdj);
		micPar.setMargins(margin, margin, margin, margin);
		micPar.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams textRelaPar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		textRelaPar.setMargins(nameAdj, 0, 0, 0);
		textRelaPar.addRule(RelativeLayout.RIGHT_OF, leftRela.getId());
		RelativeLayout.LayoutParams namePar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		namePar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		namePar.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams datePar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		datePar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		datePar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The date sits above the name and the length below it.
		datePar.addRule(RelativeLayout.ABOVE, name.getId());
		RelativeLayout.LayoutParams timePar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timePar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		timePar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		timePar.addRule(RelativeLayout.BELOW, name.getId());
		RelativeLayout.LayoutParams morePar = new RelativeLayout.LayoutParams(img, img);
		morePar.setMargins(moreMargin, 0, moreMargin, 0);
		morePar.addRule(RelativeLayout.CENTER_VERTICAL);
		morePar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		more.setLayoutParams(morePar);
		RelativeLayout.LayoutParams playPar = new RelativeLayout.LayoutParams(img, img);
		playPar.addRule(RelativeLayout.CENTER_VERTICAL);
		// Play sits left of more, which is held against the right edge.
		playPar.addRule(RelativeLayout.LEFT_OF,more.getId());
		play.setLayoutParams(playPar);
		
		
		leftRela.setLayoutParams(leftRelaPar);
		mic.setLayoutParams(micPar);
		// rightRela holds the three texts and takes textRelaPar, which places it right of leftRela
		// with a small left gap.
		rightRela.setLayoutParams(textRelaPar);
		name.setLayoutParams(namePar);
		date.setLayoutParams(datePar);
		time.setLayoutParams(timePar);
		
		leftRela.addView(mic);
		rightRela.addView(name);
		rightRela.addView(date);
		rightRela.addView(time);
		rowView.addView(leftRela);
		rowView.addView(rightRela);
		rowView.addView(more);
		rowView.addView(play);
		// 4. Set contents
		
		final String song = MainActivity.mRootPath+MainActivity.fileDirectory+values[position];
		// A throwaway player reads the length. A failure here leaves it at 0 for this row.
		duration = 0;
		MediaPlayer probePlayer = new MediaPlayer();
		try{
			probePlayer.setDataSource(song);
			probePlayer.prepare();
			duration = probePlayer.getDuration();
		}catch(Exception e){
			
		}
		// Released whether or not the probe succeeded, so no player is kept per row.
		probePlayer.release();
		play.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Nothing happens on press; only the release acts.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					
					
			    } else if(event.getAction() == MotionEvent.ACTION_UP) {
			    	// The tag tracks the row's state: "play" when idle, "pause" while it plays.
			    	if(play.getTag()=="play"){
			    		MainActivity.savePlayed=true;
			    		// If another row is active, that row is restored and the player stopped
			    		// before this row takes over; a repeat tap on the same row skips this.
			    		if(activeView!=null){
			    			if(position!=activePos){
			    				activeView.setTag("play");
			    				activeView.setImageResource(R.drawable.play);
			    				activeMeterView.setText(activeMeter);
			    				if(MainActivity.mPlayer!=null){
			    					if(MainActivity.mPlayer.isPlaying()){
			    						MainActivity.mPlayer.stop();
			    						MainActivity.mPlayer.reset();
			    					}
			    				}
			    				handler.removeCallbacks(stopRunnable);
			    				handler.removeCallbacks(meterRunnable);
			    			}
			    		}
			    		play.setImageResource(R.drawable.pause);
			    		play.setTag("pause");
			    		activeView=play;
			    		activePos = position;
			    		activeMeterView = time;
			    		// Saved before the countdown edits the text, so stopRunnable and a pause
			    		// can put the full length back.
			    		activeMeter = time.getText().toString();
			    		// The countdown starts before preparing; a failure below stops it again.
			    		handler.postDelayed(meterRunnable, meterStep);
			    		try{
				    		// Expects the shared player in its idle state, as left by stop and
				    		// reset.
				    		MainActivity.mPlayer.setDataSource(MainActivity.mRootPath+MainActivity.fileDirectory+values[position]);
				    		MainActivity.mPlayer.prepare();
				    		MainActivity.mPlayer.start();
				    		// The stop fires after the sound's length and restores the row when it
				    		// ends.
				    		handler.postDelayed(stopRunnable, MainActivity.mPlayer.getDuration());
			    		}catch(Exception e){
			    			// The file cannot be played, so the row ends at once, as at the sound's end.
			    			stopRunnable.run();
			    		}
			    	}else{
			    		// The tag is "pause", so this row is the active one: both timers are
			    		// cancelled, the row restored and the player stopped.
			    		handler.removeCallbacks(stopRunnable);
			    		handler.removeCallbacks(meterRunnable);
			    		activeView.setTag("play");
			    		activeView.setImageResource(R.drawable.play);
			    		activeView=null;
			    		activePos=-1;
			    		activeMeterView.setText(activeMeter);
			    		if(MainActivity.mPlayer!=null){
			    			if(MainActivity.mPlayer.isPlaying()){
			    				MainActivity.mPlayer.stop();
			    				MainActivity.mPlayer.reset();
			    			}
			    		}
			    	}
			    }
					
				// Returning true consumes the press, which is what lets the later ACTION_UP reach
				// this listener.
				return true;
			}
		});
		more.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					
					
			    } else if(event.getAction() == MotionEvent.ACTION_UP) {
			    	// MoreListActivity receives the full path and copies it into the static song
			    	// field for the chosen action.
			    	String song = MainActivity.mRootPath+MainActivity.fileDirectory+values[position];
			    	Intent myIntent = new Intent(context,MoreListActivity.class);
					myIntent.putExtra(MoreListActivity.RESULT_SONGNAME, song);
					context.startActivity(myIntent);
					// Starts polling right after launching the menu; choiceRunnable waits until
					// MoreListActivity sets state.
					handler.postDelayed(choiceRunnable,0);
			    }
					
				return true;
			}
		});
		
		// Takes the name up to its first dot and splits it on underscores. Field 0 is the effect,
		// fields 1 to 5 are year, month, day, hour and minute, and field 7 is the icon index;
		// field 6 is not read.
		String baseName = values[position].split("\\.")[0];
		String[] infos = baseName.split("_");
		
		// A name without underscores shows only its base name and leaves the date, length and icon
		// empty.
		if(infos.length == 1){
			name.setText(infos[0]);
		}else{
			String effect = infos[0];
			String yearText = infos[1];
			String monthText = infos[2];
			String dayText = infos[3];
			String hourText = infos[4];
			String minuteText = infos[5];
			// Any name with an underscore must have at least eight fields, with an integer in
			// field 7.
			int imageName = Integer.parseInt(infos[7]);
			if(hourText.length()==1)
				hourText="0"+hourText;
			if(minuteText.length()==1)
				minuteText="0"+minuteText;
			// Shown as hour:minute followed by day/month/year; hour 9 and minute 5 give "09:05" at
			// the front.
			String dateText = hourText+":"+minuteText+" "+dayText+"/"+monthText+"/"+yearText;
			// Uses the length probed above for this row, or 0 if the probe failed.
			String meterText = CalculateText(duration);
			name.setText(effect);
			date.setText(dateText);
			time.setText(meterText);
			// Indexes 0 to 23 each pick an effect icon; any other value leaves the mic image
			// unset.
			if(imageName==0)
				mic.setImageResource(R.drawable.normal);
			else if(imageName==1)
				mic.setImageResource(R.drawable.drunk);
			else if(imageName==2)
				mic.setImageResource(R.drawable.squirrel);
			else if(imageName==3)
				mic.setImageResource(R.drawable.backwards);
			else if(imageName==4)
				mic.setImageResource(R.drawable.cave);
			else if(imageName==5)
				mic.setImageResource(R.drawable.helium);
			else if(imageName==6)
				mic.setImageResource(R.drawable.hexafloride);
			else if(imageName==7)
				mic.setImageResource(R.drawable.robot);
			else if(imageName==8)
				mic.setImageResource(R.drawable.lowbattery);
			else if(imageName==9)
				mic.setImageResource(R.drawable.telephone);
			else if(imageName==10)
				mic.setImageResource(R.drawable.alien);
			else if(imageName==11)
				mic.setImageResource(R.drawable.monster);
			else if(imageName==12)
				mic.setImageResource(R.drawable.kid);
			else if(imageName==13)
				mic.setImageResource(R.drawable.bathroom);
			else if(imageName==14)
				mic.setImageResource(R.drawable.oldradio);
			else if(imageName==15)
				mic.setImageResource(R.drawable.death);
			else if(imageName==16)
				mic.setImageResource(R.drawable.smurf);
			else if(imageName==17)
				mic.setImageResource(R.drawable.chorus);
			else if(imageName==18)
				mic.setImageResource(R.drawable.underwater);
			else if(imageName==19)
				mic.setImageResource(R.drawable.fast);
			else if(imageName==20)
				mic.setImageResource(R.drawable.wolf);
			else if(imageName==21)
				mic.setImageResource(R.drawable.bee);
			else if(imageName==22)
				mic.setImageResource(R.drawable.fan);
			else if(imageName==23)
				mic.setImageResource(R.drawable.space);
				
		}
	    return rowView;
	  }
}
