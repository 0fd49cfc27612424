/* Job tests of song rows, playback through the queues, the queue tab, fades and media browser ids. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.CheckBox;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

/**
 * Plays the four songs from Jobs through the activity and checks the title bar, the queue list and
 * the player: row taps and row options, next and previous, the queue kept across a stopped
 * service, swiping and dragging queue rows, fade in and fade out, and starting songs from media
 * browser ids with and without a running service.
 */
public class PlaybackJobsTest extends Jobs {
    @Test
    public void songRowsPlayEnqueueAndAddToThePlaylist() {
        // Tapping a row in the songs tab queues the whole list and plays the tapped song, as the
        // queue check below shows.
        tap(a.songsFragment.list, "Charlie");
        assertEquals("Charlie", bar());
        assertTrue(MusicService.mediaPlayer.isPlaying());
        longTap(a.songsFragment.list, "Alpha");
        // Add to queue appends even a song that is already queued, so Alpha appears twice.
        tap(dialog(), "Add to queue");
        assertEquals("Alpha|Bravo|Charlie|Delta|Alpha|", titles(a.queueFragment.list));
        tap(row(a.songsFragment.list, "Bravo").findViewById(R.id.iv_options));
        tap(dialog(), "Add to playlist");
        // Opening Favourites, which now holds only Bravo, replaces the queue with it and plays it.
        tap(a.playlistsFragment.getView(), "Favourites");
        assertEquals("Bravo", bar());
        assertEquals("Bravo|", titles(a.queueFragment.list));
    }

    @Test
    public void playbackMovesThroughTheQueueAndIsRestoredAfterAStop() {
        tap(a.songsFragment.list, "Alpha");
        // Alpha, next to Bravo, next to Charlie, then previous lands back on Bravo.
        tap(a.findViewById(R.id.b_next));
        tap(a.findViewById(R.id.b_next));
        tap(a.findViewById(R.id.b_prev));
        assertEquals("Bravo", bar());
        assertEquals("Pause", a.playButton.getText().toString());
        tap(a.playButton);
        // The pause fades out first, and the player is still playing right after the tap, so the
        // clock must run before it stops.
        clock(600);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        // Destroying the paused activity also ends the service, yet the current song can still be
        // read, and a new launch restores both the song and the queue.
        ac.pause().stop().destroy();
        settle();
        assertNull(MusicService.instance);
        assertEquals("Bravo", CurrentSongHelper.getCurrentSong(app).title);
        launch();
        assertEquals("Bravo", bar());
        assertEquals("Alpha|Bravo|Charlie|Delta|", titles(a.queueFragment.list));
        tap(a.playButton);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals("Bravo", s.getCurrentSong().title);
    }

    @Test
    public void queueRowsAreSwipedAwayAndDragged() throws Exception {
        tap(a.songsFragment.list, "Bravo");
        RecyclerView rv = a.queueFragment.list;
        // ItemTouchHelper holds its callback in a private field, so it is read by reflection to
        // swipe and move rows without touch events.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback cb = (ItemTouchHelper.Callback) f.get(a.queueFragment.adapter.dragHelper);
        // Swiping the first row removes Alpha, while Bravo stays the playing song.
        cb.onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        settle();
        assertEquals("Bravo|Charlie|Delta|", titles(rv));
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(0);
        // The same holder h is moved twice, to position 1 and then to 2, so Bravo ends last and
        // stays current; previous from there gives Delta, the song now before it.
        cb.onMove(rv, h, rv.findViewHolderForAdapterPosition(1));
        settle();
        cb.onMove(rv, h, rv.findViewHolderForAdapterPosition(2));
        settle();
        assertEquals("Charlie|Delta|Bravo|", titles(rv));
        assertEquals("Bravo", s.getCurrentSong().title);
        tap(a.findViewById(R.id.b_prev));
        assertEquals("Delta", bar());
    }

    @Test
    public void fadesFollowTheFadeEffectsDialog() {
        tap(a.songsFragment.list, "Alpha");
        // Fade-in starts playback at volume 0 and reaches 100 within 600 ms; the pause below
        // likewise waits for its fade-out.
        assertEquals(0, MusicService.mediaPlayer.getVolume());
        clock(600);
        assertEquals(100, MusicService.mediaPlayer.getVolume());
        tap(a.playButton);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        clock(600);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        menu(R.string.menu_fade_effects);
        // With both boxes unchecked, play starts at full volume and pause stops at once, without
        // running the clock.
        tap(dialog().findViewById(R.id.cb_fadeIn));
        tap(dialog().findViewById(R.id.cb_fadeOut));
        assertFalse(((CheckBox) dialog().findViewById(R.id.cb_fadeIn)).isChecked());
        tap(a.playButton);
        assertEquals(100, MusicService.mediaPlayer.getVolume());
        tap(a.playButton);
        assertFalse(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void mediaBrowserIdsPlayWithOrWithoutTheService() {
        MediaBrowserServiceImpl b = new MediaBrowserServiceImpl();
        // 4_1 is Album B, whose second song is Delta; playing that id through the session callback
        // queues the album and starts Delta.
        List<MediaItem> album = b.buildChildren(MusicService.MEDIA_ID + "4_1", app.getResources());
        LibraryManager.getInstance(app).callback.onPlayFromMediaId(album.get(1).getMediaId(), null);
        settle();
        assertEquals("Delta", bar());
        assertEquals("Charlie|Delta|", titles(a.queueFragment.list));
        tap(a.playButton);
        clock(600);
        ac.pause().stop().destroy();
        settle();
        assertNull(MusicService.instance);
        // With no service running, the all-songs list is asked for its third entry, Charlie in
        // title order, and playing it starts a service that plays.
        LibraryManager.getInstance(app).callback.onPlayFromMediaId(b.buildChildren(MusicService.MEDIA_ID + "3", app.getResources()).get(2).getMediaId(), null);
        settle();
        assertEquals("Charlie", MusicService.instance.getCurrentSong().title);
        assertTrue(MusicService.mediaPlayer.isPlaying());
    }
}
