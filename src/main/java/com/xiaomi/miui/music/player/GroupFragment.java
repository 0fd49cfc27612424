/*
 * A tab of named song groups shown through SongAdapter: albums (mode 2, grid), artists (mode 1, list
 * with thumbnail) or genres (mode 0, text). A tap plays the group's songs, a long press opens the
 * song menu for all of them. Subclasses fill the rows in their own way.
 */
package com.xiaomi.miui.music.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GroupFragment extends Fragment implements ItemListener {
    SongAdapter adapter;
    ArrayList<ListEntry> entries = new ArrayList<>();
    /** The songs of each row. */
    ArrayList<ArrayList<Song>> lists = new ArrayList<>();

    static GroupFragment make(GroupFragment f, int mode) {
        Bundle b = new Bundle();
        b.putInt("mode", mode);
        f.setArguments(b);
        return f;
    }

    int mode() {
        return getArguments() == null ? 0 : getArguments().getInt("mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(mode() == 2 ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
        adapter = new SongAdapter(getContext(), entries, mode());
        adapter.setListener(this);
        load();
        list.setAdapter(adapter);
        return list;
    }

    /** Fills entries and lists. */
    void fill() {
        MusicLibrary l = MyApplication.library;
        int m = mode();
        for (MediaGroup g : m == 2 ? l.getAlbums() : m == 1 ? l.getArtists() : l.getGenres()) add(g, g.songs);
    }

    void add(ListEntry e, ArrayList<Song> songs) {
        entries.add(e);
        lists.add(songs);
    }

    void load() {
        entries = new ArrayList<>();
        lists = new ArrayList<>();
        fill();
        adapter.setItems(entries);
    }

    /** Reloads the rows on the UI thread; callable from any thread. */
    void refresh() {
        if (adapter != null && getActivity() != null) getActivity().runOnUiThread(this::load);
    }

    @Override
    public void onItemClick(int i) {
        MusicActivity.play(lists.get(i), 0);
    }

    @Override
    public void onItemLongClick(View view, int i) {
        if (lists.get(i) != null) ((MusicActivity) getActivity()).showSongMenu(entries.get(i).name, lists.get(i));
    }
}
