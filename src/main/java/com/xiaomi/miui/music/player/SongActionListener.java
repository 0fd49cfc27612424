/*
 * The listener type of SongViewHolder2: the same calls as SongItemListener.
 */
package com.xiaomi.miui.music.player;

public interface SongActionListener extends SongItemListener {
}
