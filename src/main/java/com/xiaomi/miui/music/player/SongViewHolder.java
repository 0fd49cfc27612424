/*
 * Binds one song row's views and passes user actions to a SongItemListener, each with the value of
 * getAdapterPosition(). A tap on the options icon calls onOptionsClick, a tap anywhere else on the row calls
 * onItemClick, and a long press calls onItemLongClick. Rows created with isSelected set get the
 * theme's selected_background drawable.
 */
package com.xiaomi.miui.music.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {
    ImageView thumbnailView, checkBoxView;
    TextView titleView, artistView, durationView, albumView;
    SongItemListener listener;

    public SongViewHolder(View v, SongItemListener listener, boolean isSelected) {
        super(v);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        albumView = (TextView) v.findViewById(R.id.tv_album);
        artistView = (TextView) v.findViewById(R.id.tv_artist);
        durationView = (TextView) v.findViewById(R.id.tv_duration);
        thumbnailView = (ImageView) v.findViewById(R.id.iv_thumbnail);
        checkBoxView = (ImageView) v.findViewById(R.id.iv_checkbox);
        ImageView moreView = (ImageView) v.findViewById(R.id.iv_options);
        this.listener = listener;

        // This holder is the click listener for both the row and the options icon, so onClick
        // tells them apart by view id.
        v.setOnClickListener(this);
        moreView.setOnClickListener(this);
        v.setOnLongClickListener(this);

        if (isSelected) {
            v.setBackgroundDrawable(in.krosbits.theme.ThemeUtils.getAttrDrawable(v.getContext(), R.attr.selected_background));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_options:
                listener.onOptionsClick(getAdapterPosition());
                break;
            default:
                listener.onItemClick(getAdapterPosition());
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        listener.onItemLongClick(getAdapterPosition());
        // Returning true consumes the long press, so Android does not also deliver a normal click.
        return true;
    }
}
