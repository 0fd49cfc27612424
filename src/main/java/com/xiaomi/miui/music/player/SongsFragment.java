/*
 * The songs tab: every song of the library. A tap plays the list from that row; a long press or the
 * options icon opens the song menu.
 */
package com.xiaomi.miui.music.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SongsFragment extends Fragment implements SongActionListener {
    RecyclerView list;
    SongListAdapter adapter;

    ArrayList<Song> songs() {
        return ((MusicActivity) getActivity()).allSongs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SongListAdapter(this);
        load();
        list.setAdapter(adapter);
        return list;
    }

    void load() {
        adapter.songs = songs();
        adapter.notifyDataSetChanged();
    }

    /** Reloads the rows on the UI thread; callable from any thread. */
    void refresh() {
        if (adapter != null && getActivity() != null) getActivity().runOnUiThread(this::load);
    }

    @Override
    public void onItemClick(int i) {
        MusicActivity.play(adapter.songs, i);
    }

    @Override
    public void onItemLongClick(int i) {
        onOptionsClick(i);
    }

    @Override
    public void onOptionsClick(int i) {
        ArrayList<Song> one = new ArrayList<>();
        one.add(adapter.songs.get(i));
        ((MusicActivity) getActivity()).showSongMenu(Utils.getTitle(one.get(0)), one);
    }
}
