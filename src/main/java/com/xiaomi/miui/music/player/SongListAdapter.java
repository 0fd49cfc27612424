/*
 * The adapter of every song list (SongViewHolder2 rows). In the queue tab it is also the
 * TouchAdapter of QueueTouchCallback: a swipe removes the song from the current queue and a drag
 * moves it, keeping the queue's current index on the same song.
 */
package com.xiaomi.miui.music.player;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter<SongViewHolder2> implements TouchAdapter {
    ArrayList<Song> songs = new ArrayList<>();
    SongActionListener listener;
    /** Set in the queue tab: there the checkbox icon of a row is its drag handle. */
    ItemTouchHelper dragHelper;

    public SongListAdapter(SongActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongViewHolder2 onCreateViewHolder(ViewGroup parent, int type) {
        SongViewHolder2 h = new SongViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_song, parent, false), listener, false);
        h.badgeView.setVisibility(View.GONE);
        if (dragHelper == null) h.checkboxView.setVisibility(View.GONE);
        else h.checkboxView.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) dragHelper.startDrag(h);
            return true;
        });
        return h;
    }

    @Override
    public void onBindViewHolder(SongViewHolder2 h, int i) {
        Song s = songs.get(i);
        h.titleView.setText(Utils.getTitle(s));
        h.albumView.setText(s.album);
        h.artistView.setText(s.artist);
        h.durationView.setText(Utils.formatTime(s.durationMils, false, 0));
        MyApplication.imageLoader.load(Utils.getArtworkUri(s.albumId)).fit().centerCrop().into(h.thumbnailView);
    }

    @Override
    public void onItemSwiped(int i) {
        MusicService s = MusicService.instance;
        ArrayList<Integer> idx = new ArrayList<>();
        idx.add(i);
        s.removeSongs(idx, s.currentQueueIdx);
        MusicActivity.instance.onQueuesChanged();
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        SongQueue q = MusicService.instance.playlist;
        int f = from.getAdapterPosition(), t = to.getAdapterPosition(), c = q.currentIndex;
        q.songs.add(t, q.songs.remove(f));
        if (c == f) q.currentIndex = t;
        else if (f < c && t >= c) q.currentIndex--;
        else if (f > c && t <= c) q.currentIndex++;
        q.shuffleDirty = true;
        notifyItemMoved(f, t);
    }
}
