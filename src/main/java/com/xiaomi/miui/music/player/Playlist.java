/*
 * A named list of songs, stored by PlaylistStore.
 */
package com.xiaomi.miui.music.player;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pairs a name with a song list and is serialized whole; isEmpty treats a null list, as in the
 * name-only lookup key PlaylistStore builds, as empty.
 */
public class Playlist implements Serializable {
    public String name;
    public ArrayList<Song> songs;

    public Playlist(String name, ArrayList<Song> songs) {
        this.name = name;
        this.songs = songs;
    }

    public boolean isEmpty() {
        return songs == null || songs.isEmpty();
    }
}
