/*
 * Shows the service's song queues as a reorderable list inside a dialog. QueueAdapter picks a row
 * type from two facts: whether the row is at s.currentQueueIdx, and whether it holds currentQueue,
 * the queue the dialog was opened on. An ItemTouchHelper callback swaps neighbouring entries in
 * s.queues during drags, keeps currentQueueIdx on the same queue, and reports the dialog queue's
 * new index through QueueListener. Clicking a row reports its index and dismisses; the delete and
 * rename buttons edit s.queues in place. Cancel or dismiss calls the listener's onDialogClosed()
 * and drops every reference, so the object cannot be reused.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.krosbits.theme.ThemeColors;

public class QueueDialog implements OnCancelListener, OnDismissListener {

	/**
	 * View type for a row that is both at s.currentQueueIdx and holds currentQueue.
	 */
	private final int rowTypeDefault = 4;
	QueueAdapter adapter;
	Context ctxt;
	MusicService s;
	RecyclerView queueList;
	QueueDialog.QueueListener l;
	ItemTouchHelper touchHelper;
	private SongQueue currentQueue;
	LayoutInflater inflater;
	com.afollestad.materialdialogs.MaterialDialog d;

	public QueueDialog(Context ctxt, MusicService s, int currentQueueIdx, QueueListener l) {
		// With a null service, every field stays null and no dialog is built.
		if(s == null)
			return;
		this.ctxt = ctxt;
		com.afollestad.materialdialogs.MaterialDialog.Builder dB = new com.afollestad.materialdialogs.MaterialDialog.Builder(ctxt);
		this.l = l;
		this.s = s;
		// Kept by reference so the same queue can still be recognised after rows are reordered.
		currentQueue = s.queues.get(currentQueueIdx);
		inflater = LayoutInflater.from(ctxt);

		queueList = new RecyclerView(ctxt);
		int p = (int) ctxt.getResources().getDimension(R.dimen.dp5);
		queueList.setPadding(p, p * 2, p, p);
		adapter = new QueueAdapter();
		queueList.setAdapter(adapter);
		queueList.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(ctxt));
		dB.customView(queueList, false);
		dB.title(R.string.queues);
		Drawable s1 = ctxt.getResources().getDrawable(R.drawable.ic_queue).mutate();
		Utils.tintDrawable(ThemeColors.colors[5], s1);
		dB.icon(s1);
		dB.dismissListener(this);
		dB.cancelListener(this);
		touchHelper = new ItemTouchHelper(
				new ItemTouchHelper.Callback() {

					@Override
					public void onSwiped(RecyclerView.ViewHolder holder, int arg1) {
					}

					@Override
					public int getMovementFlags(RecyclerView arg0, RecyclerView.ViewHolder holder) {
						// rows can only be dragged up and down
						return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.UP | ItemTouchHelper.DOWN) | makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
					}

					@Override
					public boolean onMove(RecyclerView arg0, RecyclerView.ViewHolder holderSource, RecyclerView.ViewHolder holderTarget) {
						int from;
						int to;
						{
							// a row is only moved by one place at a time
							int fromi = holderSource.getAdapterPosition();
							int toi = holderTarget.getAdapterPosition();
							// Example: moving from 2 toward 5 yields to = 3, and moving from 5
							// toward 4 yields to = 4. Equal indexes give -1 and the move is
							// refused.
							if(fromi < toi) {
								from = fromi;
								to = toi - fromi > 1 ? fromi + 1 : toi;
							} else if(fromi > toi) {
								from = fromi;
								to = fromi - toi > 1 ? fromi - 1 : toi;
							} else {
								from = -1;
								to = -1;
							}
						}
						if(from == -1 || to == -1)
							return false;
						((QueueViewHolder) holderSource).queueNumText.setText(String.valueOf(to + 1));
						((QueueViewHolder) holderTarget).queueNumText.setText(String.valueOf(from + 1));

						int i2 = arg0.getChildCount();
						for(int i = 0; i < i2; i++) {
							QueueViewHolder c = (QueueViewHolder) arg0.getChildViewHolder(arg0.getChildAt(i));
							if(c == holderSource || c == holderTarget)
								continue;
							int ci = c.getAdapterPosition() + 1;
							c.queueNumText.setText(String.valueOf(ci));
						}

						// Because from and to differ by exactly one, both branches swap the two
						// neighbours. For example, from = 2 and to = 3 removes index 3 and
						// reinserts it at 2.
						if(from < to) { // a queue will be added at an index less than its
										// current one
							s.queues.add(from, s.queues.remove(to));
						} else {
							s.queues.add(to, s.queues.remove(from));
						}
						// currentQueueIdx follows its queue: if it sat at one of the swapped
						// indexes, it now points to the other.
						if(from == s.currentQueueIdx)
							s.currentQueueIdx = to;
						else if(to == s.currentQueueIdx)
							s.currentQueueIdx = from;
						// Reports the new index of the dialog's queue, but only when that queue
						// was one of the two swapped.
						if(s.queues.get(from) == currentQueue)
							l.onQueueSelected(from);
						else if(s.queues.get(to) == currentQueue)
							l.onQueueSelected(to);
						adapter.notifyItemMoved(from, to);
						return true;
					}
				});
		touchHelper.attachToRecyclerView(queueList);
		d = dB.build();
	}

	public void showRenameDialog() {
		(new com.afollestad.materialdialogs.MaterialDialog.Builder(ctxt)).title(R.string.rename_queue).input(ctxt.getString(R.string.new_name_here), queueToRename.name, false, new com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
			@Override
			public void onInput(com.afollestad.materialdialogs.MaterialDialog d, CharSequence arg1) {
				d.dismiss();
				CharSequence name = arg1.toString().trim();
				// Empty or whitespace-only input shows a toast and leaves queueToRename set.
				if(name.length() == 0) {
					Utils.showToast(R.string.cant_be_empty, Toast.LENGTH_SHORT);
				} else {
					if(queueToRename != null) {
						// A name already used by another queue is rejected with a toast naming it;
						// otherwise the queue is renamed in place and the rows are redrawn.
						if(!Utils.queueNameExists(name.toString(), s.queues)) {

							queueToRename.name = name.toString();
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(QueueDialog.this.d.getContext(), ctxt.getString(R.string.already_a_queue_with_name_x, name), Toast.LENGTH_LONG).show();
						}
					}
					// Cleared after any non-empty attempt, whether it succeeded or not.
					queueToRename = null;
				}
			}
		}).positiveText(R.string.rename).negativeText(R.string.cancel).show();
	}

	SongQueue queueToRename;

	@Override
	public void onCancel(DialogInterface arg0) {
		if(l != null) {
			l.onDialogClosed();
		}
		if(touchHelper != null) {
			touchHelper.attachToRecyclerView(null);
		}
		if(queueList != null) {
			queueList.setLayoutManager(null);
			queueList.setAdapter(null);
		}
		touchHelper = null;
		l = null;
		adapter = null;
		queueList = null;
		s = null;
		d = null;
		currentQueue = null;
		ctxt = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(l != null) {
			l.onDialogClosed();
		}
		if(touchHelper != null) {
			touchHelper.attachToRecyclerView(null);
		}
		if(queueList != null) {
			queueList.setLayoutManager(null);
			queueList.setAdapter(null);
		}
		touchHelper = null;
		l = null;
		queueList = null;
		adapter = null;
		s = null;
		// Unlike onCancel, this also clears inflater and queueToRename.
		inflater = null;
		queueToRename = null;
		d = null;
		currentQueue = null;
		ctxt = null;
	}

	static interface QueueListener {
		/** called when a queue on the dialog is clicked. OR <b>when 2 rows are moved</b>.
		 * (the queue on which the index was passed is taken care of while rearranging)*/
		void onQueueSelected(int qid);
		
		/** called on dialog dismiss(or on cancel) */
		void onDialogClosed();
	}

	class QueueViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
		AppCompatRadioButton radioButton;
		ImageView draggerHandle, renameButton, playIcon, deleteButton;
		TextView queueNumText, queueNameText;

		public QueueViewHolder(View itemView, int type) {
			super(itemView);
			draggerHandle = (ImageView) itemView.findViewById(R.id.iv_dragger);
			renameButton = (ImageView) itemView.findViewById(R.id.iv_rename);
			deleteButton = (ImageView) itemView.findViewById(R.id.iv_queue_delete);
			playIcon = (ImageView) itemView.findViewById(R.id.iv_playOrNot);
			radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.rb_radioButton);
			queueNumText = (TextView) itemView.findViewById(R.id.tv_queueNum);
			queueNameText = (TextView) itemView.findViewById(R.id.tv_queueName);

			int accentColor = ThemeColors.colors[5];
			radioButton.setSupportButtonTintList(ColorStateList.valueOf(accentColor));

			// The radio button is checked on rows holding currentQueue (types 2 and 4), and the
			// play icon stays visible only on the row at s.currentQueueIdx (types 1 and 4).
			switch(type) {
			case 2:
				playIcon.setVisibility(View.INVISIBLE);
				radioButton.setChecked(true);
				break;
			case rowTypeDefault:
				radioButton.setChecked(true);
				break;
			case 1:
				// nothing
				break;
			case 3:
				playIcon.setVisibility(View.INVISIBLE);
				break;
			}

			itemView.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			renameButton.setOnClickListener(this);
			radioButton.setOnClickListener(this);
			// Pressing the handle starts a drag at once; lifting it redraws every row so row types
			// match the new order. Returning true consumes the touch.
			draggerHandle.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if(MotionEvent.ACTION_DOWN == event.getAction()) {
						touchHelper.startDrag(QueueViewHolder.this);
					} else if(MotionEvent.ACTION_UP == event.getAction()) {
						adapter.notifyDataSetChanged();
					}
					return true;
				}

			});
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.iv_queue_delete: {
				// The index is checked against the list bounds before removing. If the removed
				// queue was the dialog's queue, the queue now at the row's index (or the last one,
				// when the index falls past the end) becomes currentQueue and is reported; removing
				// a queue above it reports its lowered index.
				if(getAdapterPosition() >= 0 && getAdapterPosition() < s.queues.size()) {
					SongQueue removedQueue = s.queues.get(getAdapterPosition());
					int currentIdx = s.queues.indexOf(currentQueue);
					s.removeQueue(getAdapterPosition());
					if(currentQueue == removedQueue) {
						if(getAdapterPosition() >= s.queues.size()) {
							currentQueue = s.queues.get(s.queues.size() - 1);
							l.onQueueSelected(s.queues.size() - 1);
						} else if(s.queues.get(getAdapterPosition()) != removedQueue) {
							currentQueue = s.queues.get(getAdapterPosition());
							l.onQueueSelected(getAdapterPosition());
						}
					} else if(getAdapterPosition() < currentIdx) {
						l.onQueueSelected(currentIdx - 1);
					}
					adapter.notifyDataSetChanged();
					return;
				}
				return;
			}
			case R.id.iv_rename: {
				queueToRename = s.queues.get(getAdapterPosition());
				showRenameDialog();
				return;
			}
			}
			// Any other click, whether on the row or on the radio button, selects that queue and
			// closes the dialog.
			l.onQueueSelected(getAdapterPosition());
			d.dismiss();
		}

	}

	class QueueAdapter extends RecyclerView.Adapter {
		@Override
		public int getItemCount() {
			return s.queues.size();
		}

		@Override
		public QueueViewHolder onCreateViewHolder(ViewGroup arg0, int viewType) {
			View convertView = inflater.inflate(R.layout.layout_item_queue_dialog_spinner, arg0, false);
			return new QueueViewHolder(convertView, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindQueue((QueueViewHolder) holder, position);
		}

		public void bindQueue(QueueViewHolder holder, int position) {
			holder.queueNameText.setText(s.queues.get(position).name);
			holder.queueNumText.setText(position + 1 + "");
		}

		@Override
		public int getItemViewType(int position) {
			int act;
			if(position == s.currentQueueIdx && s.queues.get(position) == currentQueue) {
				act = rowTypeDefault;
			} else if(position == s.currentQueueIdx) {
				act = 1;
			} else if(s.queues.get(position) == currentQueue) {
				act = 2;
			} else {
				act = 3;
			}
			return act;
		}

	}
}
