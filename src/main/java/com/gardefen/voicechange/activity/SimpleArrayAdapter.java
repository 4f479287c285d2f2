/*
 * Builds one list row per voice effect in code and wires its play and save icons to the hosting
 * MainActivity. getView lays out an effect icon, the name, a play icon and a save icon, all sized
 * from MainActivity.heightInPixels, and picks the effect icon and an expected playback length from
 * the row position. PlayTouchListener tracks the playing row through the shared activeView and
 * activePos fields and posts stopRunnable to reset it once that length has passed.
 * SaveTouchListener starts a save that the static MainActivity.saving flag guards. The context
 * passed in must be a MainActivity, because the listeners and getView cast it.
 */
package com.gardefen.voicechange.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardefen.voicechange.R;

public class SimpleArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	/**
	 * Schedules stopRunnable; the no-argument Handler binds to the looper of the thread that
	 * builds the adapter.
	 */
	Handler handler = new Handler();

	/**
	 * The play icon of the row marked as playing and its position, or null and -1 when none; every
	 * row's listeners read and change them.
	 */
	ImageView activeView = null;
	int activePos = -1;

	public SimpleArrayAdapter(Context context, String[] values) {
		super(context, R.layout.rowlayout, values);
		this.context = context;
		this.values = values;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 1つのLayoutをつくる
		RelativeLayout rowView = new RelativeLayout(context);
		// convertView is not used, so every call builds a fresh row with new child views and new
		// listeners.
		rowView.setId(position);
		rowView.setBackgroundResource(R.drawable.color2);

		// All sizes scale from padding, which is two fifteenths of the screen height; with
		// heightInPixels 1500, padding is 200, margin 20, picSize 160, millMargin 5, millSize 53,
		// saveSize 100 and saveMargin 13.
		int padding = MainActivity.heightInPixels * 2 / 15;
		int margin = padding / 10;
		int picSize = padding * 4 / 5;
		int millMargin = padding / 40;
		int millSize = padding * 8 / 30;
		int saveSize = padding / 2;
		int saveMargin = padding / 15;

		RelativeLayout saveBack = new RelativeLayout(context);
		// Every row reuses the fixed ids 201 to 205; RelativeLayout rules resolve ids only among
		// siblings, so the same ids in different rows do not collide.
		saveBack.setId(201);
		saveBack.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color2));
		ImageView iconView = new ImageView(context);
		iconView.setId(202);

		TextView nameView = new TextView(context);
		nameView.setId(203);
		// The text size is set in raw pixels, so the name scales with screen height in the same
		// way as the icons.
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, millSize);
		nameView.setTextColor(context.getResources().getColor(R.color.grey));
		nameView.setTypeface(MainActivity.tf);
		nameView.setGravity(Gravity.CENTER);

		ImageView saveView = new ImageView(context);
		saveView.setId(204);
		saveView.setImageResource(R.drawable.save);

		ImageView playView = new ImageView(context);
		playView.setId(205);
		playView.setImageResource(R.drawable.play);
		// The tag holds the icon's state, "play" or "pause", which PlayTouchListener and
		// StopPlayRunnable read and switch.
		playView.setTag("play");

		RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		leftParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(
				picSize, picSize);
		iconParam.setMargins(margin, margin, margin, margin);
		iconParam.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		nameParam.setMargins(millMargin, 0, 0, 0);
		nameParam.addRule(RelativeLayout.CENTER_VERTICAL);
		// This depends on iconView keeping id 202.
		nameParam.addRule(RelativeLayout.RIGHT_OF, iconView.getId());

		RelativeLayout.LayoutParams saveParam = new RelativeLayout.LayoutParams(
				saveSize, saveSize);
		saveParam.setMargins(saveMargin, 0, saveMargin, 0);
		saveParam.addRule(RelativeLayout.CENTER_VERTICAL);
		saveParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams playParam = new RelativeLayout.LayoutParams(
				saveSize, saveSize);
		playParam.addRule(RelativeLayout.CENTER_VERTICAL);
		// The play icon sits left of the save icon, so it depends on saveView's id 204.
		playParam.addRule(RelativeLayout.LEFT_OF, saveView.getId());

		iconView.setLayoutParams(iconParam);
		// saveBack and saveView share the same saveParam object, so changing it moves both.
		saveBack.setLayoutParams(saveParam);
		nameView.setLayoutParams(nameParam);
		saveView.setLayoutParams(saveParam);
		playView.setLayoutParams(playParam);

		// 生成したViewをまとめる
		rowView.addView(iconView);
		rowView.addView(nameView);
		// saveBack is added before saveView and fills the same box, so it is drawn behind the save
		// icon.
		rowView.addView(saveBack);
		rowView.addView(saveView);
		rowView.addView(playView);

		// 2. 位置ごとに再生時間とアイコンを決める
		// ストリームデータの時間
		long stmTime = 0L;
		// stmTime is the expected length in milliseconds, as later given to postDelayed, scaled to
		// each effect's speed; with recordTime 3000, row 2 gives 1800, row 7 gives 3333, row 21
		// gives 1666 and row 4 gives 3003.
		int pos = position;
		String name = values[position];
		// Positions above 23 match no branch, so stmTime stays 0 and no effect icon is set.
		if (pos == 0) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.normal);
		} else if (pos == 1) {
			stmTime = MainActivity.recordTime * 2L;
			iconView.setImageResource(R.drawable.drunk);
		} else if (pos == 2) {
			stmTime = MainActivity.recordTime * 3L / 5L;// 0.6倍
			iconView.setImageResource(R.drawable.squirrel);
		} else if (pos == 3) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.backwards);
		} else if (pos == 4) {
			stmTime = MainActivity.recordTime + 3L;
			iconView.setImageResource(R.drawable.cave);
		} else if (pos == 5) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.helium);
		} else if (pos == 6) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.hexafloride);
		} else if (pos == 7) {
			stmTime = MainActivity.recordTime * 10L / 9L;
			iconView.setImageResource(R.drawable.robot);
		} else if (pos == 8) {
			// Row 8 takes its length from the activity's timeBattery field, not from recordTime.
			stmTime = (long) ((MainActivity) context).timeBattery;
			iconView.setImageResource(R.drawable.lowbattery);
		} else if (pos == 9) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.telephone);
		} else if (pos == 10) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.alien);
		} else if (pos == 11) {
			stmTime = MainActivity.recordTime * 2L;
			iconView.setImageResource(R.drawable.monster);
		} else if (pos == 12) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.kid);
		} else if (pos == 13) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.bathroom);
		} else if (pos == 14) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.oldradio);
		} else if (pos == 15) {
			stmTime = MainActivity.recordTime * 3L / 2L;// 1.5倍
			iconView.setImageResource(R.drawable.death);
		} else if (pos == 16) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.smurf);
		} else if (pos == 17) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.chorus);
		} else if (pos == 18) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.underwater);
		} else if (pos == 19) {
			stmTime = MainActivity.recordTime / 2L;// 0.5倍
			iconView.setImageResource(R.drawable.fast);
		} else if (pos == 20) {
			stmTime = MainActivity.recordTime * 2L;
			iconView.setImageResource(R.drawable.wolf);
		} else if (pos == 21) {
			stmTime = MainActivity.recordTime * 5L / 9L;
			iconView.setImageResource(R.drawable.bee);
		} else if (pos == 22) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.fan);
		} else if (pos == 23) {
			stmTime = MainActivity.recordTime;
			iconView.setImageResource(R.drawable.space);
		}

		// The listeners keep the position, name and length fixed when the row was built; a later
		// change to recordTime is seen only after the row is rebuilt.
		saveView.setOnTouchListener(new SaveTouchListener(pos, name, stmTime));

		// 3. 再生ボタンにTouchListenerをセット
		playView.setOnTouchListener(new PlayTouchListener(playView, pos, stmTime));

		nameView.setText(values[position]);

		// 5. 最後に生成したViewを戻す
		return rowView;
	}

	/**
	 * Starts saving one row's effect when a touch on its save icon is released.
	 */
	class SaveTouchListener implements View.OnTouchListener {
		private final int pos;
		private final String name;
		private final long time;

		SaveTouchListener(int pos, String name, long time) {
			this.pos = pos;
			this.name = name;
			this.time = time;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

				// saving is static. While it is true, further save taps do nothing, and
				// saveDoneTask is posted after the row's playback time.
				if (!MainActivity.saving) {
					// The flag is set before the dialog opens and the save starts. The save call
					// passes pos + 100, so row 3 is sent as 103, while play calls pass the bare
					// position.
					MainActivity.saving = true;
					((MainActivity) context).saveDialog.show();
					((MainActivity) context).callSaveSound(pos + 100, name);
					((MainActivity) context).handler.postDelayed(((MainActivity) context).saveDoneTask, time);
				}

			}
			// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture,
			// and so the ACTION_UP, coming to this listener.
			return true;
		}
	}

	/**
	 * Toggles playback of one row; starting a row first resets the row tracked in activeView.
	 */
	class PlayTouchListener implements View.OnTouchListener {
		private final ImageView playView;
		private final int pos;
		private final long time;

		PlayTouchListener(ImageView playView, int pos, long time) {
			this.playView = playView;
			this.pos = pos;
			this.time = time;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

				// Starting: if a different row is still tracked, its icon goes back to play,
				// callPlaySound(activePos) is called for it and its pending stop is cancelled;
				// then this row shows pause, becomes the tracked row and schedules stopRunnable
				// after its own length.
				if (playView.getTag() == "play") {
					if (activeView != null && pos != activePos) {
						activeView.setTag("play");
						activeView.setImageResource(R.drawable.play);
						((MainActivity) context).callPlaySound(activePos);
						handler.removeCallbacks(stopRunnable);
					}
					playView.setTag("pause");
					playView.setImageResource(R.drawable.pause);
					((MainActivity) context).callPlaySound(pos);
					activeView = playView;
					activePos = pos;
					handler.postDelayed(stopRunnable, time);
				} else {
					playView.setTag("play");
					playView.setImageResource(R.drawable.play);
					((MainActivity) context).callPlaySound(pos);
					activeView = null;
					activePos = -1;
					handler.removeCallbacks(stopRunnable);
				}
				Log.i("play", Integer.toString(pos));
			}
			return true;
		}
	}

	/**
	 * 再生後に状態を戻すRunnable
	 */
	public final Runnable stopRunnable = new StopPlayRunnable();

	/**
	 * Runs once a row's length has passed and, unless MainActivity.released is set, puts the
	 * tracked row back to the play icon, calls callPlaySound(activePos) and stops tracking that
	 * view.
	 */
	class StopPlayRunnable implements Runnable {
		@Override
		public void run() {
			if (!MainActivity.released) {
				if (activeView != null) {
					activeView.setTag("play");
					activeView.setImageResource(R.drawable.play);
					((MainActivity) context).callPlaySound(activePos);
					activeView = null;
				}
			}
		}
	}

}
