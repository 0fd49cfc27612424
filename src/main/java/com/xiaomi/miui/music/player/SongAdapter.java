/*
 * Recycler adapter that shows named ListEntry items in one of three layouts and passes taps from
 * SimpleViewHolder to an ItemListener. layoutMode picks the layout: 1 is a list with thumbnail, 2
 * a grid with thumbnail, and 0 or any other value text only. getItemViewType returns layoutMode,
 * so all holders share one type.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter {
    ItemListener callback;
    Context context;
    LayoutInflater inflater;
    ArrayList<ListEntry> items;
    int layoutMode = 0;
    int thumbnailHeight;

    public SongAdapter(Context context, ArrayList<ListEntry> arrayList, int i) {
        this.context = context;
        this.items = arrayList;
        this.layoutMode = i;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The viewType argument is ignored; the layout comes from layoutMode as it stands when the
     * holder is created.
     */
    public SimpleViewHolder createHolder(ViewGroup viewGroup, int i) {
        int i2 = R.layout.layout_item_simple_textview;
        if (this.layoutMode == 1) {
            i2 = R.layout.layout_item_list_with_thumbnail;
        } else if (this.layoutMode == 2) {
            i2 = R.layout.layout_item_grid_with_thumbnail;
        }
        return new SimpleViewHolder(this.inflater.inflate(i2, viewGroup, false), this);
    }

    /**
     * Clicks and long clicks are ignored while no listener is set.
     */
    public void notifyItemSelected(int i) {
        if (this.callback != null) {
            this.callback.onItemClick(i);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((SimpleViewHolder) viewHolder, i);
    }

    public void setListener(ItemListener itemListener) {
        this.callback = itemListener;
    }

    /**
     * The image request is skipped when boundText already equals the entry name, so a rebind of
     * the same entry keeps its loaded thumbnail. Text-only layouts have no thumbnailView and skip
     * this block.
     */
    public void bindItem(SimpleViewHolder simpleViewHolder, int i) {
        ListEntry listEntry = this.items.get(i);
        simpleViewHolder.albumOrArtistView.setText(listEntry.name);
        if (simpleViewHolder.thumbnailView != null) {
            // only reload the thumbnail when the holder shows a different entry
            if (!listEntry.name.equals(simpleViewHolder.boundText)) {
                MyApplication.imageLoader.load(Utils.getArtworkUri(listEntry)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit().centerCrop().tag("s").noFade().into(simpleViewHolder.thumbnailView);
            }
            simpleViewHolder.boundText = listEntry.name;
        }
    }

    public void setItems(ArrayList<ListEntry> arrayList) {
        this.items = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public int getItemViewType(int i) {
        return this.layoutMode;
    }

    /**
     * Always returns true, consuming the long press even when there is no listener; the listener
     * gets null as its first argument.
     */
    public boolean onItemLongClicked(int i) {
        if (this.callback != null) {
            this.callback.onItemLongClick(null, i);
        }
        return true;
    }

    /**
     * Read by SimpleViewHolder only in its constructor, so it must be set before holders are
     * created to affect them.
     */
    public void setThumbnailHeight(int i) {
        this.thumbnailHeight = i;
    }
}
