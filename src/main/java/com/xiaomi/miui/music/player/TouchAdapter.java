/*
 * An adapter whose rows QueueTouchCallback swipes away and drags to other places.
 */
package com.xiaomi.miui.music.player;

import android.support.v7.widget.RecyclerView;

public interface TouchAdapter {
    void onItemSwiped(int i);

    void onItemMoved(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to);
}
