/* Rule tests of VolumeMediaPlayer: the reset guard and the stored volume level. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VolumeMediaPlayerTest {
    @Test
    public void resetIsSkippedUntilADataSourceIsSet() throws Exception {
        VolumeMediaPlayer p = new VolumeMediaPlayer();
        p.release();
        // On a released player with no data source, reset is skipped, so the shadow stays in END.
        p.reset();
        assertEquals(State.END, shadowOf(p).getState());
        // Media info for "f" with duration 1000 lets the shadow player accept setDataSource("f").
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("f"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        p = new VolumeMediaPlayer();
        p.setDataSource("f");
        // With a data source set, reset runs and the player is back in IDLE.
        p.reset();
        assertEquals(State.IDLE, shadowOf(p).getState());
    }

    @Test
    public void setVolumeLevelStoresTheLevelAsGain() {
        VolumeMediaPlayer p = new VolumeMediaPlayer();
        p.setVolumeLevel(40);
        // Level 40 reads back as 40 and is applied as gain 0.4, the level divided by 100.
        assertEquals(40, p.getVolume());
        assertEquals(0.4f, shadowOf(p).getLeftVolume(), 1e-6);
    }
}
