/* Rule tests of SleepTimerDialog: the minute clamp and an empty entry. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {
    @Test
    public void minutesStopAt59AndAnEmptyEntryStartsNothing() {
        ArrayList<Long> asked = new ArrayList<>();
        // The callback records each value it is given and returns 0.
        SleepTimerDialog t = new SleepTimerDialog(RuntimeEnvironment.getApplication(), 0, ms -> {
            asked.add(ms);
            return 0;
        });
        // Typing 75 is clamped to 59 as the text changes.
        t.minutesEdit.setText("75");
        assertEquals("59", t.minutesEdit.getText().toString());
        t.setTimerButton.performClick();
        // 59 minutes is 3,540,000 ms; the callback receives 1000 more, 3,541,000, and the field is
        // then cleared.
        assertEquals(Arrays.asList(59 * 60000L + 1000), asked);
        assertEquals("", t.minutesEdit.getText().toString());
        // With the field empty, a second press calls nothing, so one request remains.
        t.setTimerButton.performClick();
        assertEquals(1, asked.size());
    }
}
