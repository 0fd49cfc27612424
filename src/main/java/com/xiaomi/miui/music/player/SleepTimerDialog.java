/*
 * Runs a sleep-timer dialog with two states chosen by endTime: when it is positive, a countdown is
 * shown and refreshed once a second through handler; otherwise, hour and minute fields are shown.
 * The constructor inflates the views, fills the countdown once, builds the dialog and then calls
 * updateState, which swaps visibility and rebinds the set-timer button. Starting or stopping a
 * timer always goes through TimerListener.startTimer, and its return value becomes the new
 * endTime, which decides the state shown next.
 */
package com.xiaomi.miui.music.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.krosbits.theme.ThemeColors;

@SuppressWarnings("deprecation")
@SuppressLint("InflateParams")
public class SleepTimerDialog {

	/** time at which the timer will end (in millis). a value that is not positive means that no timer is on */
	long endTime;
	com.afollestad.materialdialogs.MaterialDialog dialog;
	TextView timerText, minutesText, explainText, minutes2Text;
	EditText hoursEdit, minutesEdit;
	Button doneButton, setTimerButton;
	TimerListener listener;
	
	interface TimerListener {
		/** start a timer for <code>milliseconds</code>. if <code>milliseconds</code> is -1, timer will be stopped 
		 * @return the time at which the timer will end ; a value that is not positive to indicate that the timer was stopped */
		long startTimer(long milliseconds);
	}

	public SleepTimerDialog(Context ctxt, long endTime, TimerListener listener) {
		com.afollestad.materialdialogs.MaterialDialog.Builder dB = new com.afollestad.materialdialogs.MaterialDialog.Builder(ctxt);
		this.listener = listener;
		LayoutInflater inflater = LayoutInflater.from(ctxt);
		dB.title(R.string.sleep_timer);
		Drawable s = ctxt.getResources().getDrawable(R.drawable.ic_sleep_timer_dark).mutate();
		Utils.tintDrawable(ThemeColors.colors[5], s);
		dB.icon(s);

		View dv = inflater.inflate(R.layout.layout_dialog_sleep_timer, null);
		timerText = (TextView) dv.findViewById(R.id.tv_timer);
		minutesText = (TextView) dv.findViewById(R.id.tv_minutes);
		explainText = (TextView) dv.findViewById(R.id.md_content);
		minutes2Text = (TextView) dv.findViewById(R.id.tv_minutes2);
		hoursEdit = (EditText) dv.findViewById(R.id.et_timer_hh);
		minutesEdit = (EditText) dv.findViewById(R.id.et_timer_mm);
		// Caps typed minutes at 59. Text that is not an integer, including empty text, is left
		// alone; writing "59" fires the watcher again, but 59 passes the check, so it does not
		// loop.
		minutesEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence txt, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence txt, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable txt) {
				try {
					int i = Integer.parseInt(txt.toString());
					if(i>59) {
						minutesEdit.setText("59");
					}
				} catch(NumberFormatException e) {
				}
			}
		});
		doneButton = (Button) dv.findViewById(R.id.b_done);
		setTimerButton = (Button) dv.findViewById(R.id.b_setTimer);
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is assigned near the end of the constructor, before any click can reach
				// this listener.
				dialog.dismiss();
			}
		});

		this.endTime = endTime;
		dB.customView(dv, false);
		// However the dialog goes away, the countdown stops with it.
		dB.dismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				handler.removeCallbacks(countdownRunnable);
			}
		});

		if(endTime > 0) {
			// When the timer has already passed, the difference is negative and the countdown text
			// stays unset.
			int milliTillEnd = (int) (endTime - System.currentTimeMillis());
			if(milliTillEnd >= 0) {
				timerText.setText(Utils.formatTime(milliTillEnd, false, 0));
			}
		}
		dialog = dB.build();
		updateState();
	}
	
	private void updateState() {
		// In the on state, the inputs are hidden and the first countdown tick is scheduled one
		// second later. The reset button asks the listener to stop with -1 and re-renders with
		// whatever endTime it returns.
		if(endTime > 0) {
			explainText.setText(R.string.sleep_timer_explain_when_on);
			minutesText.setVisibility(View.GONE);
			minutes2Text.setVisibility(View.GONE);
			hoursEdit.setVisibility(View.GONE);
			minutesEdit.setVisibility(View.GONE);
			timerText.setVisibility(View.VISIBLE);
			handler.postDelayed(countdownRunnable, 1000);
			setTimerButton.setText(R.string.reset_timer);
			setTimerButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					endTime = listener.startTimer(-1);
					updateState();
				}
			});
		} else {
			explainText.setText(R.string.sleep_timer_explain_when_off);
			// In the off state, any pending tick is removed so the countdown stops, and the inputs
			// are cleared for a fresh entry.
			handler.removeCallbacks(countdownRunnable);
			timerText.setVisibility(View.GONE);
			hoursEdit.setText("");
			minutesEdit.setText("");
			hoursEdit.setVisibility(View.VISIBLE);
			minutesEdit.setVisibility(View.VISIBLE);
			minutesText.setVisibility(View.VISIBLE);
			minutes2Text.setVisibility(View.VISIBLE);
			hoursEdit.requestFocus();
			setTimerButton.setText(R.string.set_timer);
			setTimerButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int minutes = 0;
					try {
						int mt = Integer.parseInt(minutesEdit.getText().toString());
						// Minutes over 59 are clamped and unparsable text counts as 0; hours are
						// not clamped.
						minutes = mt<=59?mt:59 ;
					} catch(NumberFormatException e) {
						minutes = 0;
					}
					int hours = 0;
					try {
						hours = Integer.parseInt(hoursEdit.getText().toString());
					} catch(NumberFormatException e) {
						hours = 0;
					}
					// When both fields are zero or empty, nothing happens. Example: 1 h 30 min
					// requests 3600000 + 1800000 + 1000 = 5401000 ms.
					if(hours != 0 || minutes != 0) {
						endTime = listener.startTimer((hours * 60L * 60 * 1000) + (minutes * 60L * 1000) + 1000);
						updateState();
						// Renders the remaining time right away, so the text is filled before the
						// first scheduled tick.
						if(endTime > 0) {
							int milliTillEnd = (int) (endTime - System.currentTimeMillis());
							if(milliTillEnd >= 0) {
								timerText.setText(Utils.formatTime(milliTillEnd, false, 0));
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Created without a Looper argument, so ticks run on the thread that constructed the dialog.
	 */
	final Handler handler = new Handler();

	/**
	 * Reschedules itself every second until the remaining time goes negative or the dialog is
	 * dismissed, then stops posting.
	 */
	final Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			int milliTillEnd = (int) (endTime - System.currentTimeMillis());
			if(milliTillEnd >= 0) {
				timerText.setText(Utils.formatTime(milliTillEnd, false, 0));
				handler.postDelayed(countdownRunnable, 1000);
			}
		}
	};
}
