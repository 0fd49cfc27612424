/*
 * Moves playlists between the app and the system MediaStore playlist tables through a
 * ContentResolver. Reading lists the playlists sorted by name and loads a playlist's members in
 * play order, skipping duplicate or missing files. Exporting finds or creates the prefixed
 * playlist, maps each song path to its MediaStore audio id, clears the old members and
 * bulk-inserts the new ones numbered from 1. Playlist names are matched with SQL LIKE, and
 * addPrefix and removePrefix add and strip the same fixed prefix.
 */
package com.xiaomi.miui.music.player;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PlaylistHelper {

    /**
     * Returns the id of the first playlist whose name matches, or -1. Because the match uses LIKE,
     * % and _ in the name act as wildcards.
     */
    private static long getPlaylistId(ContentResolver cr, String name) {
        long id = -1;
        Cursor ppc = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.PlaylistsColumns.NAME + " like ? ",
                new String[]{name}, null);
        if (ppc.moveToNext()) {
            id = ppc.getLong(0);
        }
        ppc.close();
        return id;
    }

    public static String addPrefix(String name) {
        // Adds the prefix only once, so calling this on an already prefixed name returns it
        // unchanged.
        if (!name.startsWith("Musicolet_")) name = "Musicolet_" + name;
        return name;

    }

    public static ArrayList<PlaylistInfo> getPlaylists(Context c) {
        ArrayList<PlaylistInfo> list = new ArrayList<>();
        try {
            ContentResolver cr = c.getContentResolver();
            Cursor ppc = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.PlaylistsColumns.NAME,
                            MediaStore.Audio.PlaylistsColumns.DATA}, null, null, MediaStore.Audio.PlaylistsColumns.NAME);
            while (ppc.moveToNext()) {
                String name = ppc.getString(1);
                // Rows with a null name are skipped. On any failure, the playlists gathered so far
                // are still returned.
                if (name == null) continue;
                list.add(new PlaylistInfo(ppc.getLong(0), name));
            }
            ppc.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return list;
    }

    public static
    ArrayList<Song> getPlaylistSongs(Context c, PlaylistInfo pInfo) {
        ArrayList<Song> songs = new ArrayList<>();
        HashSet<String> pathSet = new HashSet<>();
        try {
            ContentResolver cr = c.getContentResolver();
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pInfo.id);
            Cursor pc = cr.query(uri, new String[]{MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION},
                    null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            while (pc.moveToNext()) {
                String path = pc.getString(0);
                String title = pc.getString(1);
                String album = pc.getString(2);
                String artist = pc.getString(3);
                int dur = pc.getInt(4);
                // Skips empty paths, paths already seen, and files that no longer exist on disk.
                // Only the first occurrence of a repeated track is kept.
                if (path == null || path.length() == 0 || pathSet.contains(path) || !new File(path).exists())
                    continue;
                Song s = new Song(path, title, album, artist, dur, 0L);
                pathSet.add(path);
                songs.add(s);

            }
            pc.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return songs;
    }

    private static HashMap<String, Long> buildPathIdMap(ContentResolver cr) {
        HashMap<String, Long> m = new HashMap<>();
        Cursor cur = null;
        try {
            cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, null, null, null);
            while (cur.moveToNext()) {
                long id = cur.getLong(0);
                String path = cur.getString(1);
                // Maps each path to its MediaStore audio id. If a path occurs more than once, the
                // last row's id wins.
                if (path != null) m.put(path, id);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (cur != null) cur.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return m;
    }

    public static void exportPlaylist(Context c, Playlist playlist) {
        // Exports a shallow copy of the list, so changes made to playlist.songs during the export
        // do not affect it.
        ArrayList<Song> songs = (ArrayList<Song>) playlist.songs.clone();
        ContentResolver cr = c.getContentResolver();
        String name = addPrefix(playlist.name);
        long pid = getPlaylistId(cr, name);
        if (pid < 0) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Audio.Playlists.NAME, name);
            cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv);

            // The insert result is not used. The id is looked up again by name, and the export
            // stops if the playlist still cannot be found.
            pid = getPlaylistId(cr, name);
            if (pid < 0) return;
        }
        Uri newpl = MediaStore.Audio.Playlists.Members.getContentUri("external", pid);

        HashMap<String, Long> idMap = buildPathIdMap(cr);

        ArrayList<ContentValues> inserts = new ArrayList<>(songs.size());
        // Only songs with a known audio id are added, and play order stays continuous. For
        // example, if only the 1st and 3rd songs are found, they get orders 1 and 2.
        int pcount = 1;
        for (int i = 0; i < songs.size(); i++) {
            Long id = idMap.get(songs.get(i).path);
            if (id != null) {
                ContentValues cv = new ContentValues(2);
                cv.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
                cv.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, pcount++);
                inserts.add(cv);
            }
        }

        ContentValues[] dst_array = new ContentValues[inserts.size()];
        // Existing members are deleted first, so exporting again replaces the playlist's contents
        // instead of appending to them.
        cr.delete(newpl, "audio_id>0", null);
        cr.bulkInsert(newpl, inserts.toArray(dst_array));
        Utils.showToast(R.string.playlist_exported_Success, Toast.LENGTH_SHORT);
    }

    /**
     * Uses the name exactly as given, with no prefix added. The members are cleared before the
     * playlist row itself is deleted.
     */
    public static void deletePlaylist(Context c, String name) {
        ContentResolver cr = c.getContentResolver();
        long id = getPlaylistId(cr, name);
        if (id >= 0) {
            cr.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                    "audio_id>0", null);
        }
        int del = cr.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.PlaylistsColumns.NAME + " like ? ",
                new String[]{name});
        // The toast is shown only when exactly one playlist row was deleted.
        if (del == 1) Utils.showToast(R.string.external_playlist_deleted, Toast.LENGTH_SHORT);
    }

    public static String removePrefix(String name) {
        return name.startsWith("Musicolet_") ? name.substring("Musicolet_".length()) : name;
    }

    /**
     * Pairs a MediaStore playlist id with its name.
     */
    static class PlaylistInfo {
        String name;
        long id;

        public PlaylistInfo(long id, String name) {
            this.name = name;
            this.id = id;
        }
    }
}
