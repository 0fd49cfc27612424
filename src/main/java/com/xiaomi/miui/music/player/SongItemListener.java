/*
 * Receives taps, long presses and options taps on song rows, by row index.
 */
package com.xiaomi.miui.music.player;

public interface SongItemListener {
    void onItemClick(int i);

    void onItemLongClick(int i);

    void onOptionsClick(int i);
}
