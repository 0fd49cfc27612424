/* Rule test of VolumePopup: volume keys stop at 0 and at the stream maximum. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import android.app.Application;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumePopupTest {
    @Test
    public void keysClampAtZeroAndMaximum() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager am = app.getSystemService(AudioManager.class);
        // The maximum comes from AudioManager, so the test holds for whatever stream range the
        // shadow reports.
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ArrayList<Integer> told = new ArrayList<>();
        // Every level the popup reports goes into told; the checked indexes show that
        // setVolumeLevel reports none, so told reads 0, 0, max, max.
        VolumePopup p = new VolumePopup(app, am, told::add);
        p.setVolumeLevel(1, max);
        p.adjustVolumeByKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        p.adjustVolumeByKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        // From 1, the first down key gives 0 and the second stays at 0.
        assertEquals(0, (int) told.get(1));
        assertEquals("0", p.volumeText.getText().toString());
        // Both the label and the music stream show the clamp.
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        p.setVolumeLevel(max - 1, max);
        p.adjustVolumeByKey(KeyEvent.KEYCODE_VOLUME_UP);
        p.adjustVolumeByKey(KeyEvent.KEYCODE_VOLUME_UP);
        // From max minus 1, the first up key reaches max and the second stays there.
        assertEquals(max, (int) told.get(3));
        assertEquals("" + max, p.volumeText.getText().toString());
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
