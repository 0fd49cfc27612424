/*
 * The music library read from MediaStore: the music rows no shorter than the I_E_D_SEC_SCN
 * seconds saved in the "PP" preferences, all songs sorted by title, and the albums, artists and
 * genres grouped by name and sorted by name. The lists are scanned on first use and renewed by
 * loadSongsByPath.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import in.krosbits.utils.SongListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * All lists come from one scan and are replaced together; each getter is synchronized and scans
 * first while allSongs is still null.
 */
public class MusicLibrary {
    private final Context ctx;
    private ArrayList<Song> allSongs;
    private ArrayList<MediaGroup> albums, artists, genres;

    public MusicLibrary(Context ctx) {
        // Keeps the application context when there is one, so the library does not hold on to the
        // context it was given.
        this.ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Reads MediaStore and replaces all the lists at once. */
    private synchronized void scan() {
        // The preference is in seconds and DURATION in milliseconds: a value of 30 gives 30000,
        // and the default 0 keeps songs of any length.
        int minMs = ctx.getSharedPreferences("PP", Context.MODE_PRIVATE).getInt("I_E_D_SEC_SCN", 0) * 1000;
        ArrayList<Song> songs = new ArrayList<>();
        // The genre is read in the same query but kept in this map beside each song, and read back
        // when the groups are built.
        HashMap<Song, String> genreOf = new HashMap<>();
        Cursor c = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.AudioColumns.GENRE},
                MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.DURATION + " >= ?",
                new String[]{String.valueOf(minMs)}, null);
        if (c != null) {
            while (c.moveToNext()) {
                // Indices follow the projection: 1 path, 2 title, 3 album, 4 artist, 5 duration, 6
                // album id; the _ID column at 0 is not read.
                Song s = new Song(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5), c.getLong(6));
                songs.add(s);
                genreOf.put(s, c.getString(7));
            }
            c.close();
        }
        // Sorted before grouping, so each group's songs come in this order and its artwork album
        // id comes from the first of them.
        SongListUtils.sort(ctx, songs, 0);
        // Linked maps hold each group once by name, in the order its first song appears.
        LinkedHashMap<String, MediaGroup> al = new LinkedHashMap<>(), ar = new LinkedHashMap<>(), ge = new LinkedHashMap<>();
        for (Song s : songs) {
            addTo(al, s.album, s);
            addTo(ar, s.artist, s);
            addTo(ge, genreOf.get(s), s);
        }
        albums = sorted(al);
        artists = sorted(ar);
        genres = sorted(ge);
        // allSongs is set last; the getters take its null as not yet scanned.
        allSongs = songs;
    }

    private static void addTo(HashMap<String, MediaGroup> groups, String name, Song s) {
        // Songs with no name for the group share the MediaStore unknown-name group.
        if (name == null) name = MediaStore.UNKNOWN_STRING;
        MediaGroup g = groups.get(name);
        if (g == null) {
            groups.put(name, g = new MediaGroup(name));
            // Only a new group takes an album id, so the first song added decides it.
            g.albumId = s.albumId;
        }
        g.songs.add(s);
    }

    private static ArrayList<MediaGroup> sorted(HashMap<String, MediaGroup> groups) {
        ArrayList<MediaGroup> l = new ArrayList<>(groups.values());
        // Compares names ignoring case; the sort is stable, so names that tie keep their insertion
        // order.
        Collections.sort(l, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name));
        return l;
    }

    public synchronized ArrayList<Song> getAllSongs() {
        if (allSongs == null) scan();
        return allSongs;
    }

    public synchronized ArrayList<MediaGroup> getAlbums() {
        if (allSongs == null) scan();
        return albums;
    }

    public synchronized ArrayList<MediaGroup> getArtists() {
        if (allSongs == null) scan();
        return artists;
    }

    public synchronized ArrayList<MediaGroup> getGenres() {
        if (allSongs == null) scan();
        return genres;
    }

    /** The songs of the group with that name (none when there is no such group). */
    private ArrayList<Song> groupSongs(ArrayList<MediaGroup> groups, String name, String sortCol) {
        ArrayList<Song> l = new ArrayList<>();
        for (MediaGroup g : groups) {
            // Names are the map keys, so at most one group matches; the match is exact and
            // case-sensitive, and the result is a new list.
            if (g.name.equals(name)) l.addAll(g.songs);
        }
        // Only COL_TITLE sorts again; any other value keeps the group's order from the scan.
        if ("COL_TITLE".equals(sortCol)) SongListUtils.sort(ctx, l, 0);
        return l;
    }

    public ArrayList<Song> getAlbumSongs(String name, String sortCol) {
        return groupSongs(getAlbums(), name, sortCol);
    }

    public ArrayList<Song> getArtistSongs(String name, String sortCol) {
        return groupSongs(getArtists(), name, sortCol);
    }

    public ArrayList<Song> getGenreSongs(String name, String sortCol) {
        return groupSongs(getGenres(), name, sortCol);
    }

    /** A fresh scan keyed by path; it also renews the lists. */
    public synchronized HashMap<String, Song> loadSongsByPath(boolean forceRefresh) {
        // Always scans afresh; when two songs share a path, the later one in title order is the
        // one kept in the map.
        scan();
        HashMap<String, Song> m = new HashMap<>();
        for (Song s : allSongs) m.put(s.path, s);
        return m;
    }
}
