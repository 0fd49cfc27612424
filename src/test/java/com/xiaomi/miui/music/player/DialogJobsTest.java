/* Job tests of the queues dialog, the sleep timer and the volume popup, opened from MusicActivity. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the queues dialog, the sleep timer and the volume popup through MusicActivity with the
 * taps inherited from Jobs, then checks the title bar, the lists, the player and the audio stream.
 */
public class DialogJobsTest extends Jobs {
    @Test
    public void queuesDialogSelectsRenamesAndDeletesQueues() {
        // Playing Alpha makes queue 1, and the two "Add to new queue" steps add queue 2 from Album
        // B and queue 3 from Bravo, so the dialog lists three names.
        tap(a.songsFragment.list, "Alpha");
        longTap(a.albumsFragment.getView(), "Album B");
        tap(dialog(), "Add to new queue");
        longTap(a.songsFragment.list, "Bravo");
        tap(dialog(), "Add to new queue");
        menu(R.string.menu_queues);
        tap(dialog(), "Queue 2");
        assertEquals("Charlie", bar());
        assertEquals("Charlie|Delta|", titles(a.queueFragment.list));
        menu(R.string.menu_queues);
        // The queues dialog is kept in d because the rename dialog then becomes the latest dialog,
        // and the later row lookups still need the queues dialog.
        View d = dialog();
        assertEquals("Queue 1|Queue 2|Queue 3|", texts(d, R.id.tv_queueName));
        tap(row(d, "Queue 3").findViewById(R.id.iv_rename));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("Mine");
        tap(dialog(), "Rename");
        // Deleting queue 1 while queue 2 plays leaves the playing queue and the title unchanged.
        tap(row(d, "Queue 1").findViewById(R.id.iv_queue_delete));
        assertEquals("Queue 2|Mine|", texts(d, R.id.tv_queueName));
        assertEquals("Queue 2", s.playlist.name);
        assertEquals("Charlie", bar());
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItEnds() {
        tap(a.songsFragment.list, "Alpha");
        menu(R.string.menu_sleep_timer);
        ((EditText) dialog().findViewById(R.id.et_timer_mm)).setText("1");
        tap(dialog(), "Set timer");
        assertEquals("Reset timer|", texts(dialog(), R.id.b_setTimer));
        // One minute is 60000 ms, so playback still runs at 59 s and has paused once 2 s more have
        // passed.
        clock(59000);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        clock(2000);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals("Play", a.playButton.getText().toString());
    }

    @Test
    public void volumeKeysAndTheBarIconOpenThePopup() {
        AudioManager am = app.getSystemService(AudioManager.class);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Volume up from 3 raises the stream to 4 and opens the popup showing the new level, which
        // has closed again after 4 s.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(a.volumePopup.isShowing());
        assertEquals("4", a.volumePopup.volumeText.getText().toString());
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        clock(4000);
        assertFalse(a.volumePopup.isShowing());
        tap(a.volumeView);
        assertTrue(a.volumePopup.isShowing());
        // Tapping the popup's icon drops the stream to 0, and the bar icon switches to the muted
        // drawable.
        tap(a.volumePopup.volumeIcon);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_off, shadowOf(a.volumeView.getDrawable()).getCreatedFromResId());
    }
}
