/* Rule test of WidgetSettingsDialog: transparency bar position <-> stored opacity and its label. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsDialogTest {
    @Test
    public void transparencyMapsToOpacity() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PP", 0);
        // Stores 60 under I_WIDTRS in the PP preferences before the dialog reads them.
        prefs.edit().putInt("I_WIDTRS", 60).commit();
        WidgetSettingsDialog w = new WidgetSettingsDialog(RuntimeEnvironment.getApplication());
        // Each bar step is 5% transparency, and the stored value is 100 minus that: 60 stored
        // gives 40% at bar position 8.
        assertEquals(8, w.transparencySeekBar.getProgress());
        assertEquals("40%", w.transparencyText.getText().toString());
        w.transparencySeekBar.setProgress(4);
        // The listener is called directly with fromUser true, as a user drag would call it.
        shadowOf(w.transparencySeekBar).getOnSeekBarChangeListener().onProgressChanged(w.transparencySeekBar, 4, true);
        // Position 4 is 20%, stored as 80.
        assertEquals(80, prefs.getInt("I_WIDTRS", 0));
        assertEquals("20%", w.transparencyText.getText().toString());
    }
}
