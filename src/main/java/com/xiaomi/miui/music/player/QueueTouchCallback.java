/*
 * An ItemTouchHelper callback that forwards drags and swipes to a TouchAdapter, leaving the list
 * edits to that adapter.
 */
package com.xiaomi.miui.music.player;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class QueueTouchCallback extends ItemTouchHelper.Callback {
	TouchAdapter adapter;

	public QueueTouchCallback(TouchAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder holder, int arg1) {
		// The swiped row's index is read from the holder and passed to onItemSwiped.
		int i = holder.getAdapterPosition();
		adapter.onItemSwiped(i);
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView arg0, RecyclerView.ViewHolder holder) {
		// drag up and down, swipe right
		return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.UP | ItemTouchHelper.DOWN) | makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN) | makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.RIGHT);
	}

	@Override
	public boolean onMove(RecyclerView lv, RecyclerView.ViewHolder holderSource, RecyclerView.ViewHolder holderTarget) {
		// Every move is passed to the adapter and reported as accepted.
		adapter.onItemMoved(holderSource, holderTarget);
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}
}
