/*
 * Receives taps and long presses on SongAdapter rows, by row index.
 */
package com.xiaomi.miui.music.player;

import android.view.View;

public interface ItemListener {
    void onItemClick(int i);

    void onItemLongClick(View view, int i);
}
