/* Rule tests of MediaBrowserServiceImpl: the media ids of the tree and bad ids. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import android.app.Application;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Builds the browse tree of MediaBrowserServiceImpl over three songs and checks its media ids:
 * MEDIA_ID plus "0" is the root, a single digit names a top-level node, "n_i" names the i-th group
 * of node n, and song ids repeat the group or list they came from, as in "4.s_1_0" or "3.s_0". Ids
 * that do not resolve give no children.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserServiceImplTest {
    /**
     * Every id carries this prefix, and children strips it off before printing.
     */
    static final String R_ = MusicService.MEDIA_ID;
    Application app = RuntimeEnvironment.getApplication();
    MediaBrowserServiceImpl m = new MediaBrowserServiceImpl();

    @Before
    public void songs() throws Exception {
        Device.setup();
        Device.addSong(app.getCacheDir() + "/1", "T1", "AlbB", "ArtX", "Rock", 1000);
        Device.addSong(app.getCacheDir() + "/2", "T2", "AlbA", "ArtY", "Pop", 1000);
        Device.addSong(app.getCacheDir() + "/3", "T0", "AlbB", "ArtY", "Rock", 1000);
    }

    /** "id:title:subtitle:flags|" of each child. */
    String children(String id) {
        StringBuilder s = new StringBuilder();
        for (MediaItem i : m.buildChildren(id, app.getResources()))
            s.append(i.getMediaId().substring(R_.length())).append(':').append(i.getDescription().getTitle())
                    .append(':').append(i.getDescription().getSubtitle()).append(':').append(i.getFlags()).append('|');
        return s.toString();
    }

    @Test
    public void idsNameRootGroupsAndSongs() {
        assertEquals(R_ + "0", m.onGetRoot("any", 1, null).getRootId());
        // The regex keeps each root child's id and flags digit, so "12" is node 1 with flags 2
        // (playable) and "41" is node 4 with flags 1 (browsable); node 1 is the only playable
        // child.
        assertEquals("12 22 31 41 51 61 ", children(R_ + "0").replaceAll(":[^|]*:(\\d)\\|", "$1 "));
        // Albums are sorted by name, AlbA before AlbB, so 4_1 is AlbB.
        assertEquals("4_0:AlbA:null:1|4_1:AlbB:null:1|", children(R_ + "4"));
        // AlbB's songs come in title order, T0 then T1, with the artist as subtitle; likewise 5_1
        // is ArtY with album subtitles and 6_1 is Rock.
        assertEquals("4.s_1_0:T0:ArtY:2|4.s_1_1:T1:ArtX:2|", children(R_ + "4_1"));
        assertEquals("5.s_1_0:T0:AlbB:2|5.s_1_1:T2:AlbA:2|", children(R_ + "5_1"));
        assertEquals("6.s_1_0:T0:ArtY:2|6.s_1_1:T1:ArtX:2|", children(R_ + "6_1"));
        assertEquals("3.s_0:T0:ArtY:2|3.s_1:T1:ArtX:2|3.s_2:T2:ArtY:2|", children(R_ + "3"));
    }

    @Test
    public void badIdsGiveNoChildren() {
        // Covers a non-numeric group index, an index past the last artist, an empty index, a song
        // id, the playable node 1, an id without the prefix and null.
        for (String id : new String[]{R_ + "4_x", R_ + "5_9", R_ + "6_", R_ + "4.s_1_0", R_ + "1", "other", null})
            assertEquals(id, "", children(id));
    }
}
