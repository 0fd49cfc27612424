/*
 * A named row of a list, such as an album, artist or genre.
 */
package com.xiaomi.miui.music.player;

public class ListEntry {
    public String name;

    public ListEntry(String name) {
        this.name = name;
    }
}
