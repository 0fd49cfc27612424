/* Rule tests of PlaylistHelper: the name prefix, export numbering and reading members of real files. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Playlists;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks PlaylistHelper against the media store's playlist tables, with two songs a and b added
 * through Device.addSong: the prefix on exported playlist names, how an export numbers its members
 * and replaces an earlier export of the same name, and how reading a playlist orders, filters and
 * de-duplicates its members.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistHelperTest {
    Application app = RuntimeEnvironment.getApplication();
    ContentResolver cr = app.getContentResolver();
    /**
     * Paths of the two songs, and their media store ids parsed from the uris that addSong returns.
     */
    String a, b;
    long idA, idB;

    @Before
    public void songs() throws Exception {
        Device.setup();
        a = app.getCacheDir() + "/a.mp3";
        b = app.getCacheDir() + "/b.mp3";
        idA = ContentUris.parseId(Device.addSong(a, "A", "al", "ar", "g", 1000));
        idB = ContentUris.parseId(Device.addSong(b, "B", "al", "ar", "g", 1000));
    }

    /**
     * Songs carrying only a path; the final list comparison holds only because Song equality does
     * not depend on the missing title and other fields.
     */
    static Song song(String path) { return new Song(path, null, null, null, 0, 0); }

    @Test
    public void prefixIsAddedOnceAndRemoved() {
        String p = PlaylistHelper.addPrefix("x");
        // The prefix is non-empty and goes in front, adding it again changes nothing, and removing
        // it from an unprefixed name returns the name unchanged.
        assertTrue(p.length() > 1 && p.endsWith("x"));
        assertEquals(p, PlaylistHelper.addPrefix(p));
        assertEquals("x", PlaylistHelper.removePrefix(p));
        assertEquals("x", PlaylistHelper.removePrefix("x"));
    }

    /**
     * Reads the members in play_order as a letter plus its order, so "b1a2" means b at 1 then a at
     * 2, and an unknown audio id shows as "?".
     */
    String members(long pid) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = cr.query(Playlists.Members.getContentUri("external", pid), new String[]{"audio_id", "play_order"}, null, null, "play_order")) {
            while (c.moveToNext()) s.append(c.getLong(0) == idA ? "a" : c.getLong(0) == idB ? "b" : "?").append(c.getInt(1));
        }
        return s.toString();
    }

    @Test
    public void exportNumbersKnownSongsWithoutGaps() {
        // /none.mp3 is not in the media store, so it is dropped and b and a are numbered 1 and 2
        // with no gap.
        PlaylistHelper.exportPlaylist(app, new Playlist("mix", new ArrayList<>(Arrays.asList(song(b), song("/none.mp3"), song(a)))));
        ArrayList<PlaylistHelper.PlaylistInfo> pl = PlaylistHelper.getPlaylists(app);
        assertEquals(1, pl.size());
        assertEquals(PlaylistHelper.addPrefix("mix"), pl.get(0).name);
        assertEquals("b1a2", members(pl.get(0).id));
        // Exporting the same name again keeps one playlist under the same id and replaces its
        // members, leaving only a at 1.
        PlaylistHelper.exportPlaylist(app, new Playlist("mix", new ArrayList<>(Arrays.asList(song(a)))));
        assertEquals(1, PlaylistHelper.getPlaylists(app).size());
        assertEquals("a1", members(pl.get(0).id));
    }

    @Test
    public void playlistSongsSkipMissingFilesAndRepeats() throws Exception {
        String gone = app.getCacheDir() + "/gone.mp3";
        long idGone = ContentUris.parseId(Device.addSong(gone, "G", "al", "ar", "g", 1000));
        new File(gone).delete();
        ContentValues v = new ContentValues();
        v.put("name", "p");
        long pid = ContentUris.parseId(cr.insert(Playlists.EXTERNAL_CONTENT_URI, v));
        Uri m = Playlists.Members.getContentUri("external", pid);
        // play_order runs 4, 3, 2, 1 down this array, so in play order the members are a, gone, a,
        // b; the deleted file and the repeated a are skipped, leaving a then b.
        long[] ids = {idB, idA, idGone, idA};
        for (int i = 0; i < ids.length; i++) {
            v = new ContentValues();
            v.put("audio_id", ids[i]);
            v.put("play_order", 4 - i);
            cr.insert(m, v);
        }
        // The playlist inserted above is the only one, so it is at index 0.
        ArrayList<Song> songs = PlaylistHelper.getPlaylistSongs(app, PlaylistHelper.getPlaylists(app).get(0));
        assertEquals(Arrays.asList(song(a), song(b)), songs);
    }
}
