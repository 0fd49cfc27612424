/*
 * Holds the views of one song row and forwards its taps to a SongActionListener, passing getAdapterPosition() with
 * each call.
 */
package com.xiaomi.miui.music.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.krosbits.theme.ThemeUtils;

public class SongViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    TextView albumView;
    TextView artistView;
    TextView badgeView;
    ImageView checkboxView;
    TextView durationView;
    SongActionListener listener;
    TextView titleView;
    ImageView thumbnailView;

    /**
     * The row and the options icon share one click handler, told apart by view id in onClick. In
     * delete mode the row gets the theme's selected_background drawable once, when the holder is
     * created.
     */
    public SongViewHolder2(View view, SongActionListener songActionListener, boolean isDeleteMode) {
        super(view);
        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        this.albumView = (TextView) view.findViewById(R.id.tv_album);
        this.artistView = (TextView) view.findViewById(R.id.tv_artist);
        this.durationView = (TextView) view.findViewById(R.id.tv_duration);
        this.badgeView = (TextView) view.findViewById(R.id.tv_badge);
        this.thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        this.checkboxView = (ImageView) view.findViewById(R.id.iv_checkbox);
        ImageView optionsView = (ImageView) view.findViewById(R.id.iv_options);
        this.listener = songActionListener;
        view.setOnClickListener(this);
        optionsView.setOnClickListener(this);
        view.setOnLongClickListener(this);
        if (isDeleteMode) {
            view.setBackgroundDrawable(ThemeUtils.getAttrDrawable(view.getContext(), R.attr.selected_background));
        }
    }

    /**
     * Any click whose view is not iv_options, which here means the row itself, goes to
     * onItemClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_options:
                this.listener.onOptionsClick(getAdapterPosition());
                return;
            default:
                this.listener.onItemClick(getAdapterPosition());
                return;
        }
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        this.listener.onItemLongClick(getAdapterPosition());
        return true;
    }
}
