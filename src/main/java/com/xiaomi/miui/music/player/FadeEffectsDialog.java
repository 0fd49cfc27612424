/*
 * Binds two checkboxes to the boolean preferences "k_b_fdi" and "k_b_fdo" in "PP". Each toggle is
 * written immediately, and Utils.notifyPreferencesChanged is then called.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

@SuppressWarnings("deprecation")
public class FadeEffectsDialog extends com.afollestad.materialdialogs.MaterialDialog.Builder implements OnCheckedChangeListener {

	CheckBox fadeInBox, fadeOutBox;
	SharedPreferences prefs;

	public FadeEffectsDialog(Context ctxt) {
		super(ctxt);
		prefs = ctxt.getSharedPreferences("PP" , Context.MODE_PRIVATE);
		title(R.string.fade_vol_effects_title);
		customView(R.layout.dialog_fade_effects_pref, false);
		fadeInBox = (CheckBox) customView.findViewById(R.id.cb_fadeIn);
		fadeOutBox = (CheckBox) customView.findViewById(R.id.cb_fadeOut);
		// Both options count as on when no value has been stored yet.
		fadeInBox.setChecked(prefs.getBoolean("k_b_fdi", true));
		fadeOutBox.setChecked(prefs.getBoolean("k_b_fdo", true));
		// Listeners are attached after the initial setChecked calls, so loading the saved values
		// does not write them back.
		fadeInBox.setOnCheckedChangeListener(this);
		fadeOutBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		if(arg0 == fadeInBox)
			prefs.edit().putBoolean("k_b_fdi", arg1).apply();
		else if(arg0 == fadeOutBox)
			prefs.edit().putBoolean("k_b_fdo", arg1).apply();
		Utils.notifyPreferencesChanged(getContext());
	}
}
