/*
 * Edits a duration in minutes and seconds, stored as total seconds under "I_E_D_SEC_SCN" in the
 * "PP" preferences. The constructor loads the saved value into the two fields, watchers clamp the
 * input while the user types, and the button callback adds up the fields and writes the result
 * only when it changed.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

@SuppressWarnings("deprecation")
public class ExcludeDurationDialog extends com.afollestad.materialdialogs.MaterialDialog.Builder {

	EditText secondsEdit, minutesEdit;
	SharedPreferences prefs;
	private final int savedDurationSec;
	
	public ExcludeDurationDialog(Context ctxt) {
		super(ctxt);
		prefs = ctxt.getSharedPreferences("PP", Context.MODE_PRIVATE);
		customView(R.layout.dialog_exclude_duration, true);
		secondsEdit = (EditText) customView.findViewById(R.id.et_durationSS);
		minutesEdit = (EditText) customView.findViewById(R.id.et_durationMM);
		// Example: a saved value of 125 shows 2 minutes and 5 seconds. A zero or missing value
		// leaves both fields empty.
		savedDurationSec = prefs.getInt("I_E_D_SEC_SCN", 0 );
		if(savedDurationSec > 0) {
			int min = savedDurationSec / 60;
			int sec = savedDurationSec % 60;
			minutesEdit.setText(String.valueOf(min));
			secondsEdit.setText(String.valueOf(sec));
		}
		positiveText(R.string.save);
		negativeText(R.string.cancel);
		minutesEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence txt, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence txt, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				int mm = 0;
				try {
					mm = Integer.parseInt(minutesEdit.getText().toString().trim());
				} catch(NumberFormatException e) {
					e.printStackTrace();
					mm = 0;
				}
				if(mm < 0)
					mm = 0;
				if(mm > 9)
					mm = 9;
				minutesEdit.removeTextChangedListener(this);
				if(mm > 0) {
					String mms = String.valueOf(mm);
					minutesEdit.setText(mms);
					if(mms.length() > 0)
						minutesEdit.setSelection(mms.length());
				}
				minutesEdit.addTextChangedListener(this);
			}
		});
		secondsEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence txt, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence txt, int arg1, int arg2, int arg3) {
			}

			// The same pattern as the minutes watcher but with a range of 0..59, so typing "75"
			// becomes "59".
			@Override
			public void afterTextChanged(Editable arg0) {
				int seconds = 0;
				try {
					seconds = Integer.parseInt(secondsEdit.getText().toString().trim());
				} catch(NumberFormatException e) {
					e.printStackTrace();
					seconds = 0;
				}
				if(seconds < 0)
					seconds = 0;
				if(seconds > 59)
					seconds = 59;
				secondsEdit.removeTextChangedListener(this);
				if(seconds > 0) {
					String secondsText = String.valueOf(seconds);
					secondsEdit.setText(secondsText);
					if(secondsText.length() > 0)
						secondsEdit.setSelection(secondsText.length());
				}
				secondsEdit.addTextChangedListener(this);
			}
		});
		onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {

			@Override
			public void onClick(com.afollestad.materialdialogs.MaterialDialog arg0, DialogAction arg1) {
				int ss = 0;
				{
					try {
						ss += (60 * Integer.parseInt(minutesEdit.getText().toString().trim()));
					} catch(NumberFormatException e) {
						e.printStackTrace();
						ss = 0;
					}
					try {
						ss += Integer.parseInt(secondsEdit.getText().toString().trim());
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// Writes only when the total differs from the value loaded at construction.
				if(ss != savedDurationSec)
					prefs.edit().putInt("I_E_D_SEC_SCN", ss).apply();
			}
		});
	}
}
