/*
 * The playlists tab: the default playlist and the named playlists. A tap plays the playlist.
 */
package com.xiaomi.miui.music.player;

public class PlaylistsFragment extends GroupFragment {
    @Override
    void fill() {
        Playlist d = PlaylistStore.getDefaultPlaylist(getContext());
        add(new ListEntry(d.name), d.songs);
        for (String n : PlaylistStore.getPlaylistNames(getContext())) {
            Playlist p = PlaylistStore.getPlaylist(getContext(), n);
            if (p != null) add(new ListEntry(n), p.songs);
        }
    }

    void update() {
        refresh();
    }
}
