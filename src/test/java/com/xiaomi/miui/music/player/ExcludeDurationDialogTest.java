/* Rule tests of ExcludeDurationDialog: field clamps and saving only a changed duration. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks ExcludeDurationDialog against a duration in seconds stored under I_E_D_SEC_SCN: the two
 * fields split it into minutes and seconds, typed values are clamped, and confirming writes only a
 * changed value.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcludeDurationDialogTest {
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PP", 0);

    @Test
    public void clampsFieldsAndSavesOnlyAChange() {
        // 125 s shows as 2 min and 5 s.
        prefs.edit().putInt("I_E_D_SEC_SCN", 125).commit();
        ExcludeDurationDialog b = new ExcludeDurationDialog(RuntimeEnvironment.getApplication());
        assertEquals("2", b.minutesEdit.getText().toString());
        assertEquals("5", b.secondsEdit.getText().toString());
        // The stored value is changed after the dialog is built, so confirming unchanged fields
        // must leave 30 in place rather than writing 125 back.
        prefs.edit().putInt("I_E_D_SEC_SCN", 30).commit();
        b.show().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(30, prefs.getInt("I_E_D_SEC_SCN", 0));
        b = new ExcludeDurationDialog(RuntimeEnvironment.getApplication());
        // Typed values are clamped as they are entered, 15 to 9 and 75 to 59, so the saved value
        // is 9 × 60 + 59 = 599.
        b.minutesEdit.setText("15");
        b.secondsEdit.setText("75");
        assertEquals("9", b.minutesEdit.getText().toString());
        assertEquals("59", b.secondsEdit.getText().toString());
        b.show().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(599, prefs.getInt("I_E_D_SEC_SCN", 0));
    }
}
