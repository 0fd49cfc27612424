/* Job tests of what the app shares with the system: the widget, system playlists and the lock screen. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Playlists;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app through helpers and fields inherited from Jobs; the songs checked here are not
 * created in this class.
 */
public class SystemJobsTest extends Jobs {
    ContentResolver cr = app.getContentResolver();

    /** The titles of the system playlist's members in play order, null when there is no such playlist. */
    String systemPlaylist(String name) {
        // The playlist is found by exact name, and its members are read ordered by play_order, so
        // the string follows play order with | after each title.
        try (Cursor c = cr.query(Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "name = ?", new String[]{name}, null)) {
            // No matching row gives null, which cannot be confused with the "" of an empty
            // playlist.
            if (!c.moveToNext()) return null;
            StringBuilder b = new StringBuilder();
            try (Cursor m = cr.query(Playlists.Members.getContentUri("external", c.getLong(0)), new String[]{"title"}, null, null, "play_order")) {
                while (m.moveToNext()) b.append(m.getString(0)).append('|');
            }
            return b.toString();
        }
    }

    @Test
    public void widgetShowsTheSongInTheLookChosenInWidgetSettings() {
        AppWidgetManager m = AppWidgetManager.getInstance(app);
        // Registers one 4x1 widget with the shadow AppWidgetManager so the app's updates have a
        // view to render into.
        int id = shadowOf(m).createWidget(WidgetProvider4x1.class, R.layout.widget_4x1);
        tap(a.songsFragment.list, "Bravo");
        menu(R.string.menu_widget_settings);
        View d = dialog();
        tap(d, "Dark");
        SeekBar sb = d.findViewById(R.id.sb_widgetTransparency);
        // Four DPAD_RIGHT presses move the transparency bar four steps, which the label shows as
        // 20%.
        for (int i = 0; i < 4; i++) sb.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("20%", ((TextView) d.findViewById(R.id.tv_widgetTransparencyPercentage)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing and settling lets the widget update run before its views are read.
        settle();
        View w = shadowOf(m).getViewFor(id);
        TextView title = w.findViewById(R.id.tv_widgetTitle);
        assertEquals("Bravo", title.getText().toString());
        assertEquals(app.getColor(R.color.widget_text_dark), title.getCurrentTextColor());
        // Alpha 204 is 80% of 255, the opacity left by 20% transparency.
        assertEquals(204, ((ImageView) w.findViewById(R.id.v_backgroundHack)).getImageAlpha());
        tap(w.findViewById(R.id.b_widgetNext));
        assertEquals("Charlie", bar());
    }

    @Test
    public void exportWritesTheDefaultPlaylistAsASystemPlaylist() {
        // Adds the songs of the library's second album to the default playlist; the export lists
        // them as Charlie then Delta.
        PlaylistStore.getDefaultPlaylist(a).songs.addAll(MyApplication.library.getAlbums().get(1).songs);
        menu(R.string.menu_export_playlist);
        tap(dialog(), "Favourites");
        assertEquals("Playlist exported", toast());
        // The system playlist carries the name with PlaylistHelper's prefix added.
        assertEquals("Charlie|Delta|", systemPlaylist(PlaylistHelper.addPrefix("Favourites")));
    }

    @Test
    public void systemPlaylistsAreImportedWithoutPrefixAndDeleted() {
        ContentValues v = new ContentValues();
        v.put("name", PlaylistHelper.addPrefix("mix"));
        // The new playlist's id is the last path segment of the returned row URI.
        long pid = Long.parseLong(cr.insert(Playlists.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
        for (int i = 1; i <= 2; i++) {
            v = new ContentValues();
            // Audio id 4 is inserted at play order 1 and audio id 1 at play order 2.
            v.put("audio_id", i == 1 ? 4 : 1);
            v.put("play_order", i);
            cr.insert(Playlists.Members.getContentUri("external", pid), v);
        }
        menu(R.string.menu_import_playlist);
        tap(dialog(), PlaylistHelper.addPrefix("mix"));
        // The imported playlist is listed as mix, without the prefix.
        tap(a.playlistsFragment.getView(), "mix");
        assertEquals("Delta|Alpha|", titles(a.queueFragment.list));
        assertEquals(2, PlaylistStore.getPlaylist(app, "mix").songs.size());
        menu(R.string.menu_delete_playlist);
        tap(dialog(), PlaylistHelper.addPrefix("mix"));
        assertEquals("System playlist deleted", toast());
        // Deleting removes the system playlist itself, so the lookup now gives null.
        assertNull(systemPlaylist(PlaylistHelper.addPrefix("mix")));
    }

    @Test
    public void lockScreenShowsThePlayingSongAndControlsIt() {
        tap(a.songsFragment.list, "Charlie");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        // Before the lock-screen menu item is chosen, a screen-off broadcast starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        menu(R.string.menu_lock_screen);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        // The activity is built from the intent that the second broadcast started.
        ActivityController<LockScreenActivity> c = Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        LockScreenActivity l = c.get();
        assertEquals("Charlie", l.titleText.getText().toString());
        assertEquals("Artist X", l.artistText.getText().toString());
        tap(l.nextButton);
        assertEquals("Delta", l.titleText.getText().toString());
        tap(l.playPauseButton);
        assertEquals("Play", l.playPauseButton.getText().toString());
        // Taken through pause, stop and destroy so the activity ends with the test.
        c.pause().stop().destroy();
    }
}
