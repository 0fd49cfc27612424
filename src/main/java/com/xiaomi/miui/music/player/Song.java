/*
 * One song of the library: its file path, tags, duration and album id. Two songs are equal when
 * their paths are, so a song rescanned from the library matches the copies held in queues and
 * playlists.
 */
package com.xiaomi.miui.music.player;

import java.io.Serializable;

public class Song implements Serializable {
    public String path, title, album, artist;
    public int durationMils;
    public long albumId;

    public Song(String path, String title, String album, String artist, int durationMils, long albumId) {
        this.path = path;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.durationMils = durationMils;
        this.albumId = albumId;
    }

    public Song cloneSelf() {
        return new Song(path, title, album, artist, durationMils, albumId);
    }

    /** Takes the tags of a rescanned copy of this song; the path stays. */
    public void loadValuesFrom(Song s) {
        title = s.title;
        album = s.album;
        artist = s.artist;
        durationMils = s.durationMils;
        albumId = s.albumId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Song)) return false;
        String p = ((Song) o).path;
        return path == null ? p == null : path.equals(p);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
