/*
 * Stores the playlists as serialized files in the app's files dir: the default playlist, the named
 * playlists (one file each, the name URL-encoded in the file name) with the list of their names,
 * and the queue playlist, the stored copy of the current queue's songs. The default playlist, the
 * name list and the queue playlist are read once and kept; callers change them and then save.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PlaylistStore {
    private static File dir;
    private static Playlist defaultPlaylist, queuePlaylist;
    private static ArrayList<String> playlistNames;

    /** The files dir; the kept copies are dropped when it is not the one they were read from. */
    private static File dir(Context ctx) {
        File d = ctx.getFilesDir();
        if (!d.equals(dir)) {
            dir = d;
            defaultPlaylist = queuePlaylist = null;
            playlistNames = null;
        }
        return d;
    }

    private static Object read(File f) {
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void write(File f, Serializable o) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The default playlist is the kept object; any other playlist is found by its name. */
    private static File playlistFile(Context ctx, Playlist p) {
        File d = dir(ctx);
        if (p == defaultPlaylist) return new File(d, "playlist_default");
        try {
            return new File(d, "playlist_" + URLEncoder.encode(p.name, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    static Playlist getDefaultPlaylist(Context ctx) {
        File d = dir(ctx);
        if (defaultPlaylist == null) {
            defaultPlaylist = (Playlist) read(new File(d, "playlist_default"));
            if (defaultPlaylist == null) defaultPlaylist = new Playlist(ctx.getString(R.string.default_playlist), new ArrayList<Song>());
        }
        return defaultPlaylist;
    }

    @SuppressWarnings("unchecked")
    static ArrayList<String> getPlaylistNames(Context ctx) {
        File d = dir(ctx);
        if (playlistNames == null) {
            playlistNames = (ArrayList<String>) read(new File(d, "playlist_names"));
            if (playlistNames == null) playlistNames = new ArrayList<>();
        }
        return playlistNames;
    }

    static void savePlaylistNames(Context ctx) {
        write(new File(dir(ctx), "playlist_names"), getPlaylistNames(ctx));
    }

    static Playlist getPlaylist(Context ctx, String name) {
        return (Playlist) read(playlistFile(ctx, new Playlist(name, null)));
    }

    static void savePlaylist(Context ctx, Playlist p) {
        write(playlistFile(ctx, p), p);
    }

    /** Deletes the file and takes the name out of the kept name list; callers save the names. */
    static void deletePlaylist(Context ctx, Playlist p) {
        playlistFile(ctx, p).delete();
        if (p == defaultPlaylist) defaultPlaylist = null;
        getPlaylistNames(ctx).remove(p.name);
    }

    static Playlist getQueuePlaylist(Context ctx) {
        File d = dir(ctx);
        if (queuePlaylist == null) {
            queuePlaylist = (Playlist) read(new File(d, "playlist_queue"));
            if (queuePlaylist == null) queuePlaylist = new Playlist(ctx.getString(R.string.queue_playlist), new ArrayList<Song>());
        }
        return queuePlaylist;
    }

    static void saveQueuePlaylist(Context ctx) {
        write(new File(dir(ctx), "playlist_queue"), getQueuePlaylist(ctx));
    }
}
