/*
 * Tells the screens that show the queue or the current song that they changed: the queue tab of
 * MusicActivity (when it is added) and the music lock screen (when it exists).
 */
package com.xiaomi.miui.music.player;

public class QueueNotifier {
    static final QueueNotifier instance = new QueueNotifier();

    void notifyChanged() {
        MusicActivity activity = MusicActivity.instance;
        if (activity != null && activity.queueFragment != null && activity.queueFragment.isAdded()) {
            activity.queueFragment.refreshQueue();
        }
        if (LockScreenActivity.instance != null) LockScreenActivity.instance.refresh();
    }
}
