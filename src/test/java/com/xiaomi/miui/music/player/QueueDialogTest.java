/* Rule tests of QueueDialog: one-step drag moves and the rename checks. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric so QueueDialog gets an Application and a service made by
 * Robolectric.buildService; each test starts from a fresh service and dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueDialogTest {
    Application app = RuntimeEnvironment.getApplication();
    MusicService s;
    SongQueue one, two, three;
    /**
     * Every index the dialog passes to onQueueSelected, in call order.
     */
    ArrayList<Integer> reported = new ArrayList<>();
    QueueDialog d;

    @Before
    public void open() {
        s = Robolectric.buildService(MusicService.class).create().get();
        // Clearing first makes the list exactly one, two, three, whatever queues the new service
        // already held.
        s.queues.clear();
        s.queues.addAll(Arrays.asList(one = queue("one"), two = queue("two"), three = queue("three")));
        s.currentQueueIdx = 0;
        s.playlist = one;
        d = new QueueDialog(app, s, 0, new QueueDialog.QueueListener() {
            public void onQueueSelected(int qid) { reported.add(qid); }
            public void onDialogClosed() { }
        });
    }

    static SongQueue queue(String name) { return new SongQueue(new ArrayList<Song>(), 0, name); }

    @Test
    public void aDragMovesOnePlaceAndTheCurrentIndexFollows() throws Exception {
        RecyclerView rv = d.queueList;
        // Layout at 800 by 1600 pixels creates the row view holders; before it,
        // findViewHolderForAdapterPosition finds none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 1600);
        // The callback sits in ItemTouchHelper's private mCallback; reflection lets the test call
        // onMove without touch events.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback cb = (ItemTouchHelper.Callback) f.get(d.touchHelper);
        // Moving row 0 onto row 2 only swaps one with its neighbour, giving two, one, three; the
        // current index follows one from 0 to 1.
        assertTrue(cb.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2)));
        assertEquals(Arrays.asList(two, one, three), s.queues);
        assertEquals(1, s.currentQueueIdx);
        // Row 2 toward row 0 also goes one place: three passes one, giving two, three, one, and
        // the current index follows one to 2.
        assertTrue(cb.onMove(rv, rv.findViewHolderForAdapterPosition(2), rv.findViewHolderForAdapterPosition(0)));
        assertEquals(Arrays.asList(two, three, one), s.queues);
        assertEquals(2, s.currentQueueIdx);
        assertEquals(Arrays.asList(1, 2), reported);
    }

    @Test
    public void deletingARowKeepsTheDialogOnALiveQueue() {
        s.currentQueueIdx = 1;
        s.playlist = two;
        d = new QueueDialog(app, s, 1, d.l);
        RecyclerView rv = d.queueList;
        // Each pass lays the list out again, since after the first delete row 0 shows another
        // queue.
        for (int row : new int[] {0, 0}) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 800, 1600);
            ((QueueDialog.QueueViewHolder) rv.findViewHolderForAdapterPosition(row)).deleteButton.performClick();
        }
        assertEquals(Arrays.asList(three), s.queues);
        // Deleting one moves the current queue two from 1 to 0; deleting two leaves three at 0, so
        // both reports are 0.
        assertEquals(Arrays.asList(0, 0), reported);
        assertEquals(4, d.adapter.getItemViewType(0));
    }

    String rename(SongQueue q, String input) {
        d.queueToRename = q;
        d.showRenameDialog();
        MaterialDialog md = (MaterialDialog) ShadowDialog.getLatestDialog();
        md.getInputEditText().setText(input);
        md.getActionButton(DialogAction.POSITIVE).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() {
        // Spaces alone count as empty; the name is unchanged and queueToRename stays set, unlike
        // the refusal of a taken name below, which clears it.
        assertEquals(app.getString(R.string.cant_be_empty), rename(two, "  "));
        assertEquals("two", two.name);
        assertSame(two, d.queueToRename);
        assertEquals(app.getString(R.string.already_a_queue_with_name_x, "three"), rename(two, "three"));
        assertEquals("two", two.name);
        assertNull(d.queueToRename);
        // Surrounding spaces are trimmed before the name is stored.
        rename(two, " four ");
        assertEquals("four", two.name);
    }
}
