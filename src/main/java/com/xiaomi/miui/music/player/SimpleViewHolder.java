/*
 * View holder for SongAdapter rows: it finds the name and thumbnail views and hands clicks and
 * long clicks back to the adapter with getAdapterPosition().
 */
package com.xiaomi.miui.music.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    SongAdapter adapter;
    /**
     * Name last shown in this holder, compared by SongAdapter.bindItem to avoid reloading the same
     * thumbnail.
     */
    String boundText;
    TextView albumOrArtistView;
    ImageView thumbnailView;

    public SimpleViewHolder(View view, SongAdapter songAdapter) {
        super(view);
        this.albumOrArtistView = (TextView) view.findViewById(R.id.tv_albumOrArtist);
        this.thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        this.adapter = songAdapter;
        // In grid mode a positive thumbnailHeight overrides the inflated thumbnail height; zero or
        // an unset value keeps the layout's own height.
        if (songAdapter.layoutMode == 2 && songAdapter.thumbnailHeight > 0) {
            this.thumbnailView.getLayoutParams().height = songAdapter.thumbnailHeight;
        }
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        this.adapter.notifyItemSelected(getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View view) {
        return this.adapter.onItemLongClicked(getAdapterPosition());
    }
}
