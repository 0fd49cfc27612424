/*
 * An album, artist or genre of the library: its name, its songs, and the album id of its first
 * song for artwork.
 */
package com.xiaomi.miui.music.player;

import java.util.ArrayList;

public class MediaGroup extends ListEntry {
    public ArrayList<Song> songs = new ArrayList<>();
    public long albumId;

    public MediaGroup(String name) {
        super(name);
    }
}
