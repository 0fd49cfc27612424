/*
 * List helpers for songs: moving one entry to the front, and a stable sort by title (mode 0),
 * album (1) or artist (2), ignoring case.
 */
package in.krosbits.utils;

import android.content.Context;

import com.xiaomi.miui.music.player.Song;

import java.util.ArrayList;
import java.util.Collections;

public class SongListUtils {
    public static void moveToFront(ArrayList<Song> list, int i) {
        list.add(0, list.remove(i));
    }

    public static void sort(Context ctx, ArrayList<Song> list, final int mode) {
        Collections.sort(list, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(key(a, mode), key(b, mode)));
    }

    private static String key(Song s, int mode) {
        String k = mode == 1 ? s.album : mode == 2 ? s.artist : s.title;
        return k == null ? "" : k;
    }
}
