/* Job tests of the start, the tabs, the library update and the exclusion of short songs. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import android.graphics.Typeface;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import host.Device;

import org.junit.Test;

/**
 * Checks the library side of MusicActivity on the four songs from Jobs: the tab strip and both
 * folder views, grouping into albums, artists and genres, and how updating the library handles
 * songs added to or removed from the media store and the short-song exclusion. Playing from a
 * folder or group replaces the queue with that folder's or group's songs.
 */
public class LibraryJobsTest extends Jobs {
    @Test
    public void startShowsTabsFoldersAndTheFolderTree() {
        assertNotNull(s);
        assertEquals("Queue|Songs|Folders|Folder tree|Albums|Artists|Genres|Playlists|", texts(a.findViewById(R.id.ll_tabs), 0));
        // Folders is the third tab, so the pager moves to index 2 and that tab's label turns bold.
        tap(a.findViewById(R.id.ll_tabs), "Folders");
        assertEquals(2, a.pager.getCurrentItem());
        assertEquals(Typeface.BOLD, a.tabs[2].getTypeface().getStyle());
        assertEquals("Alpha|Bravo|Charlie|Delta|", titles(a.songsFragment.list));
        assertEquals("pop|rock|", texts(a.folderListFragment.getView(), 0));
        tap(a.folderTreeFragment.getView(), "rock/");
        // Inside rock/ the tree lists ".." for going up, then the folder's files.
        assertEquals("..|a.mp3|b.mp3|", texts(a.folderTreeFragment.getView(), 0));
        // Playing a file from the tree queues the files of its folder, Alpha and Bravo, and starts
        // the tapped one.
        tap(a.folderTreeFragment.getView(), "b.mp3");
        assertEquals("Bravo", bar());
        assertEquals("Alpha|Bravo|", titles(a.queueFragment.list));
    }

    @Test
    public void updateLibraryAddsNewSongsAndPrunesGoneOnes() throws Exception {
        tap(a.songsFragment.list, "Alpha");
        // While Alpha plays, Echo is added to the media store and Bravo deleted from it; the
        // update must take Echo into the songs tab and drop Bravo from both the tab and the
        // current queue, without adding Echo to the queue.
        Device.addSong(dir + "e.mp3", "Echo", "Album E", "Artist Z", "Jazz", 100000);
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title = ?", new String[]{"Bravo"});
        menu(R.string.menu_update_library);
        assertEquals(app.getString(R.string.song_lib_updated_success), toast());
        assertEquals("Alpha|Charlie|Delta|Echo|", titles(a.songsFragment.list));
        assertEquals("Alpha|Charlie|Delta|", titles(a.queueFragment.list));
        // Artist Z comes only from Echo, so this shows that the group lists are rebuilt as well.
        assertEquals("Artist X|Artist Y|Artist Z|", texts(a.artistsFragment.getView(), 0));
    }

    @Test
    public void groupTabsShowTheirGroupsAndPlayThem() {
        RecyclerView albums = (RecyclerView) a.albumsFragment.getView();
        // Albums use a grid, and artist rows have a thumbnail that genre rows lack.
        assertTrue(albums.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Album A|Album B|", texts(albums, 0));
        assertEquals("Artist X|Artist Y|", texts(a.artistsFragment.getView(), 0));
        assertNotNull(a.artistsFragment.getView().findViewById(R.id.iv_thumbnail));
        assertEquals("Pop|Rock|", texts(a.genresFragment.getView(), 0));
        assertNull(a.genresFragment.getView().findViewById(R.id.iv_thumbnail));
        // Each group tap replaces the queue: Album B gives Charlie and Delta, Artist Y gives Bravo
        // and Delta, and Rock gives Alpha and Bravo.
        tap(albums, "Album B");
        assertEquals("Charlie", bar());
        assertEquals("Charlie|Delta|", titles(a.queueFragment.list));
        tap(a.artistsFragment.getView(), "Artist Y");
        assertEquals("Bravo|Delta|", titles(a.queueFragment.list));
        tap(a.genresFragment.getView(), "Rock");
        assertEquals("Alpha|Bravo|", titles(a.queueFragment.list));
    }

    @Test
    public void excludedShortSongsLeaveTabsAndQueuesOnUpdate() {
        tap(a.songsFragment.list, "Alpha");
        menu(R.string.menu_exclude_short);
        ((EditText) dialog().findViewById(R.id.et_durationSS)).setText("30");
        tap(dialog(), "Save");
        menu(R.string.menu_update_library);
        assertEquals("Alpha|Bravo|Charlie|", titles(a.songsFragment.list));
        assertEquals("Alpha|Bravo|Charlie|", titles(a.queueFragment.list));
        assertEquals("Album A|Album B|", texts(a.albumsFragment.getView(), 0));
    }
}
