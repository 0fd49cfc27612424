/*
 * Exposes the music library to media browser clients as a tree addressed by string media IDs. The
 * root lists two playable actions and four browsable categories. The categories list albums,
 * artists or genres by their position in the library lists. Each group lists its songs, whose IDs
 * encode the group and song positions. Every load request is answered at once by buildChildren,
 * which dispatches on the ID prefix to the add* helpers that fill one shared list.
 */
package com.xiaomi.miui.music.player;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;

import java.util.ArrayList;
import java.util.List;

public class MediaBrowserServiceImpl extends MediaBrowserServiceCompat {
    /**
     * Set true in onCreate and false in onDestroy, so it tells whether an instance of this service
     * is currently alive.
     */
    static boolean serviceRunning = false;

    private void addAlbums(List<MediaItem> list) {
        ArrayList<MediaGroup> albums = MyApplication.library.getAlbums();
        for (int i = 0; i < albums.size(); i++) {
            MediaGroup mediaGroup = albums.get(i);
            // An album's ID is its index in getAlbums(), e.g. the third album gets
            // "musicolet.media.r.4_2"; flag 1 marks it browsable, so a client asks for its
            // children next.
            list.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId("musicolet.media.r.4_" + i).setTitle(mediaGroup.name).build(), MediaItem.FLAG_BROWSABLE));
        }
    }

    private void addRootItems(List<MediaItem> list, Resources resources) {
        // Flag 2 marks resume and shuffle as playable entries with no children, while the four
        // category entries use flag 1 (browsable).
        list.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId("musicolet.media.r.1").setTitle(resources.getString(R.string.resume_playback)).build(), MediaItem.FLAG_PLAYABLE));
        list.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId("musicolet.media.r.2").setTitle(resources.getString(R.string.shuffle_and_play)).build(), MediaItem.FLAG_PLAYABLE));
        list.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId("musicolet.media.r.3").setTitle(resources.getString(R.string.all_songs)).build(), MediaItem.FLAG_BROWSABLE));
        list.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId("musicolet.media.r.4").setTitle(resources.getString(R.string.albums)).build(), MediaItem.FLAG_BROWSABLE));
        list.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId("musicolet.media.r.5").setTitle(resources.getString(R.string.artists)).build(), MediaItem.FLAG_BROWSABLE));
        list.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId("musicolet.media.r.6").setTitle(resources.getString(R.string.genres)).build(), MediaItem.FLAG_BROWSABLE));
    }

    private void addAlbumSongs(List<MediaItem> list, String str) {
        try {
            // Skip the group prefix and parse the rest as the album index, e.g.
            // "musicolet.media.r.4_3" gives 3 and song IDs "musicolet.media.r.4.s_3_0",
            // "musicolet.media.r.4.s_3_1" and so on. A non-numeric or out-of-range suffix throws,
            // which is printed and leaves the list with no songs added.
            int index = Integer.parseInt(str.substring("musicolet.media.r.4_".length()));
            addSongItems(list, MyApplication.library.getAlbumSongs(MyApplication.library.getAlbums().get(index).name, "COL_TITLE"), "musicolet.media.r.4.s_" + index + "_");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * A null song list or null prefix adds nothing. Each song's ID is the prefix plus its index in
     * the given list, and every entry is playable (flag 2).
     */
    private void addSongItems(List<MediaItem> list, ArrayList<Song> arrayList, String str) {
        if (arrayList != null) {
            if (str != null) {
                // Songs listed under an artist show the album as subtitle, others show the artist
                boolean startsWith = str.startsWith("musicolet.media.r.5.s_");
                for (int i = 0; i < arrayList.size(); i++) {
                    Song song = arrayList.get(i);
                    list.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId(str + i).setTitle(Utils.getTitle(song)).setSubtitle(startsWith ? song.album : song.artist).build(), MediaItem.FLAG_PLAYABLE));
                }
            }
        }
    }

    // Every client is given the root
    private boolean isClientAllowed(String str) {
        return true;
    }

    private void addArtists(List<MediaItem> list) {
        ArrayList<MediaGroup> artists = MyApplication.library.getArtists();
        for (int i = 0; i < artists.size(); i++) {
            MediaGroup mediaGroup = artists.get(i);
            list.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId("musicolet.media.r.5_" + i).setTitle(mediaGroup.name).build(), MediaItem.FLAG_BROWSABLE));
        }
    }

    private void addArtistSongs(List<MediaItem> list, String str) {
        try {
            // Same index scheme as addAlbumSongs, but the ".5.s_" prefix makes addSongItems show
            // each song's album instead of its artist.
            int index = Integer.parseInt(str.substring("musicolet.media.r.5_".length()));
            addSongItems(list, MyApplication.library.getArtistSongs(MyApplication.library.getArtists().get(index).name, "COL_TITLE"), "musicolet.media.r.5.s_" + index + "_");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void addGenres(List<MediaItem> list) {
        ArrayList<MediaGroup> genres = MyApplication.library.getGenres();
        for (int i = 0; i < genres.size(); i++) {
            MediaGroup mediaGroup = genres.get(i);
            list.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId("musicolet.media.r.6_" + i).setTitle(mediaGroup.name).build(), MediaItem.FLAG_BROWSABLE));
        }
    }

    private void addGenreSongs(List<MediaItem> list, String str) {
        try {
            int index = Integer.parseInt(str.substring("musicolet.media.r.6_".length()));
            // Genre songs keep the artist as subtitle because their prefix does not start with the
            // artist-song prefix.
            addSongItems(list, MyApplication.library.getGenreSongs(MyApplication.library.getGenres().get(index).name, "COL_TITLE"), "musicolet.media.r.6.s_" + index + "_");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void addAllSongs(List<MediaItem> list) {
        // All-song IDs carry no group index, e.g. the first song is "musicolet.media.r.3.s_0".
        addSongItems(list, MyApplication.library.getAllSongs(), "musicolet.media.r.3.s_");
    }

    @Override
    public BrowserRoot onGetRoot(String str, int i, Bundle bundle) {
        if (isClientAllowed(str)) {
            return new BrowserRoot("musicolet.media.r.0", null);
        }
        return new BrowserRoot("musicolet.media.r.-1", null);
    }

    public List<MediaItem> buildChildren(String str, Resources resources) {
        List<MediaItem> arrayList = new ArrayList<>();
        // A null ID, the playable IDs r.1 and r.2, and song IDs all return an empty list. Song IDs
        // contain ".s_", so they never match a group prefix ending in "_". Unknown IDs return an
        // empty list as well.
        if (str != null) {
            if ("musicolet.media.r.0".equals(str)) {
                addRootItems(arrayList, resources);
            } else if ("musicolet.media.r.3".equals(str)) {
                addAllSongs(arrayList);
            } else if ("musicolet.media.r.4".equals(str)) {
                addAlbums(arrayList);
            } else if ("musicolet.media.r.5".equals(str)) {
                addArtists(arrayList);
            } else if ("musicolet.media.r.6".equals(str)) {
                addGenres(arrayList);
            } else if (str.startsWith("musicolet.media.r.4_")) {
                addAlbumSongs(arrayList, str);
            } else if (str.startsWith("musicolet.media.r.5_")) {
                addArtistSongs(arrayList, str);
            } else if (str.startsWith("musicolet.media.r.6_")) {
                addGenreSongs(arrayList, str);
            }
        }
        return arrayList;
    }

    @Override
    public void onLoadChildren(String str, final Result<List<MediaItem>> result, Bundle bundle) {
        // The support library's default forwards the request to the two-argument overload below,
        // so requests with options get the same children.
        super.onLoadChildren(str, result, bundle);
    }

    @Override
    public void onLoadChildren(String str, Result<List<MediaItem>> result) {
        // The result is sent before returning, so the list is built on the calling thread rather
        // than detached for later delivery.
        result.sendResult(buildChildren(str, getResources()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceRunning = true;
        // The session token comes from the LibraryManager instance for the application context;
        // onDestroy releases that manager.
        setSessionToken(LibraryManager.getInstance(getApplicationContext()).getSessionToken());
    }

    @Override
    public void onDestroy() {
        // The flag is cleared and the manager released before the superclass tears the service
        // down.
        serviceRunning = false;
        LibraryManager.release();
        super.onDestroy();
    }
}
