/*
 * Wraps a title-less Dialog with a transparent window background that shows the recordsound_dialog
 * layout; callers open it with show(), close it with dismiss() and ask isShowing() for its state.
 */
package com.gardefen.voicechange.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.gardefen.voicechange.R;

public class SaveSoundDialog {
	Context context;
	MainActivity activity;
	Dialog dialog;
	ViewGroup view;

	public SaveSoundDialog(Activity ctx) {
		// The constructor requires a MainActivity, and any other Activity fails this cast.
		activity = (MainActivity) ctx;
		context = ctx.getApplicationContext();

		dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view = (ViewGroup) ctx.getLayoutInflater().inflate(
				R.layout.recordsound_dialog, null);
		dialog.setContentView(view);

	}

	public void show() {
		// Back presses and outside taps cannot close the dialog, so it stays up until dismiss() is
		// called.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

}
