/*
 * The application: holds the music library, the image loader and the count of started
 * activities, and reads the stored queues.
 */
package com.xiaomi.miui.music.player;

import android.app.Application;

import com.squareup.picasso.Picasso;

import in.krosbits.utils.store.queue.QueueStore;

public class MyApplication extends Application {
    static MyApplication instance;
    static MusicLibrary library;
    static Picasso imageLoader;
    static int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        library = new MusicLibrary(this);
        imageLoader = Picasso.with(this);
    }

    /** Reads the stored queues afresh on each call. */
    static QueueStore getSongQueues() {
        return QueueStore.load(instance);
    }

    static void onActivityStarted() {
        startedActivities++;
    }

    static void onActivityStopped() {
        startedActivities--;
    }
}
