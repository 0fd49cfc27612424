/*
 * The queue tab: the songs of the service's current queue. A tap plays that row; rows are swiped
 * away and dragged through QueueTouchCallback.
 */
package com.xiaomi.miui.music.player;

import android.os.Bundle;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class QueueFragment extends SongsFragment {
    @Override
    ArrayList<Song> songs() {
        MusicService s = MusicService.instance;
        return s == null ? new ArrayList<Song>() : s.playlist.songs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View v = super.onCreateView(inflater, container, state);
        ItemTouchHelper helper = new ItemTouchHelper(new QueueTouchCallback(adapter));
        helper.attachToRecyclerView(list);
        adapter.dragHelper = helper;
        return v;
    }

    void refreshQueue() {
        refresh();
    }

    @Override
    public void onItemClick(int i) {
        MusicService.instance.playQueueSong(i);
    }
}
