/*
 * Small helpers shared by the screens, dialogs and services: toasts, artwork URIs, tinting, time
 * text, the volume icon, queue names and song titles.
 */
package com.xiaomi.miui.music.player;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class Utils {
    static void showToast(int res, int length) {
        Toast.makeText(MyApplication.instance, res, length).show();
    }

    /** Lets the running service re-read the preferences. */
    static void notifyPreferencesChanged(Context ctx) {
        if (MusicService.instance != null) MusicService.instance.onPreferencesChanged();
    }

    /** The album art of the group's album id. */
    static Uri getArtworkUri(ListEntry entry) {
        return getArtworkUri(((MediaGroup) entry).albumId);
    }

    static Uri getArtworkUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    static Drawable tintDrawable(int color, Drawable d) {
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }

    /** "m:ss" (minutes padded to minuteDigits), or "h:mm:ss" past an hour or when forceHours is set. */
    static String formatTime(long ms, boolean forceHours, int minuteDigits) {
        long s = ms / 1000, h = s / 3600, m = s / 60 % 60;
        if (h > 0 || forceHours) return String.format(Locale.US, "%d:%02d:%02d", h, m, s % 60);
        return String.format(Locale.US, "%0" + Math.max(1, minuteDigits) + "d:%02d", m, s % 60);
    }

    static int getVolumeIconRes(int volume, int max) {
        if (volume <= 0) return R.drawable.ic_volume_off;
        return volume * 2 <= max ? R.drawable.ic_volume_low : R.drawable.ic_volume_high;
    }

    static boolean queueNameExists(String name, List<SongQueue> queues) {
        for (SongQueue q : queues) if (name.equals(q.name)) return true;
        return false;
    }

    /** The song's title, else its file name. */
    static String getTitle(Song song) {
        return song.title != null && song.title.length() > 0 ? song.title : new FilePath(song.path).fileName;
    }
}
