/* Shared start of the job tests: four songs on the device, MusicActivity started, and taps as a user makes them. */
package com.xiaomi.miui.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import host.Device;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base for the job tests: before each test it resets static state left by the last one, fills the
 * fake device with four songs in rock/ and pop/ folders and starts MusicActivity; after each test
 * it tears the activity and the service down. The helpers find views by their shown text, climb to
 * the clickable row and click it, open options-menu items and read shown texts as "|"-joined
 * strings. Each action ends with settle, so queued main-thread work has run before the asserts.
 */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of the lists is laid out
@Config(qualifiers = "h2000dp")
public abstract class Jobs {
    Application app = RuntimeEnvironment.getApplication();
    String dir = app.getCacheDir() + "/m/";
    ActivityController<MusicActivity> ac;
    MusicActivity a;
    MusicService s;

    @Before
    public void start() throws Exception {
        // These statics live on between tests in one JVM, so they are cleared first, or a service,
        // task or activity count from the last test would carry over.
        MusicService.instance = null;
        LockScreenActivity.instance = null;
        LibraryUpdateTask.currentTask = null;
        MyApplication.startedActivities = 0;
        LibraryManager.release();
        Device.setup();
        Device.addSong(dir + "rock/a.mp3", "Alpha", "Album A", "Artist X", "Rock", 180000);
        Device.addSong(dir + "rock/b.mp3", "Bravo", "Album A", "Artist Y", "Rock", 200000);
        Device.addSong(dir + "pop/c.mp3", "Charlie", "Album B", "Artist X", "Pop", 150000);
        // Delta, at 20000 ms, is the only song under 30 s, which the exclusion test relies on.
        Device.addSong(dir + "pop/d.mp3", "Delta", "Album B", "Artist Y", "Pop", 20000);
        launch();
    }

    /**
     * Kept apart from start so that a test can launch again after destroying the activity; s is
     * read only after settle, once pending work has run.
     */
    void launch() {
        ac = Robolectric.buildActivity(MusicActivity.class).setup();
        a = ac.get();
        settle();
        s = MusicService.instance;
    }

    @After
    public void end() {
        // A test may already have destroyed the activity itself, so it is torn down here only
        // while still alive.
        if (!a.isDestroyed()) ac.pause().stop().destroy();
        Device.stopService();
        settle();
        LibraryManager.release();
    }

    static void settle() {
        Device.settle();
    }

    /** Runs the main looper's clock ms forward. */
    static void clock(long ms) {
        // idleFor also runs every task that falls due in that span, so delayed fades, timers and
        // popup closes fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void menu(int id) {
        // A fresh menu is built on each call and the item is handed to the activity directly.
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        a.onOptionsItemSelected(m.findItem(id));
        settle();
    }

    static View dialog() {
        // The latest dialog shown, so once a second dialog opens from the first, this returns the
        // newer one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String bar() {
        return a.titleView.getText().toString();
    }

    /**
     * Depth-first in child order: returns the first TextView whose whole text equals t, or null.
     */
    static View find(View v, String t) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(t)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), t);
            if (f != null) return f;
        }
        return null;
    }

    /** The list row (or the clickable view) showing t. */
    static View row(View root, String t) {
        // From the matching text it climbs until it reaches a direct child of a RecyclerView or a
        // clickable view; t must be shown under root, since a null result cannot be climbed.
        View v = find(root, t);
        while (!(v.getParent() instanceof RecyclerView) && !v.isClickable()) v = (View) v.getParent();
        return v;
    }

    static void tap(View root, String t) {
        tap(row(root, t));
    }

    static void longTap(View root, String t) {
        row(root, t).performLongClick();
        settle();
    }

    static void tap(View v) {
        v.performClick();
        settle();
    }

    /** The shown texts under v (only of views with that id unless id is 0), each followed by "|". */
    static String texts(View v, int id) {
        // Hidden views add nothing for themselves or their children, and TextViews with empty text
        // are skipped.
        if (!v.isShown()) return "";
        if (v instanceof TextView && (id == 0 || v.getId() == id) && ((TextView) v).length() > 0) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i), id));
        return b.toString();
    }

    /** The song titles of a list in adapter order. */
    static String titles(RecyclerView rv) {
        StringBuilder b = new StringBuilder();
        // Each position's holder must exist, so every row has to be laid out, which the tall
        // screen in the Config provides.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) b.append(texts(rv.findViewHolderForAdapterPosition(i).itemView, R.id.tv_title));
        return b.toString();
    }
}
