/* What SongQueue3 does differently from SongQueue. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SongQueue3Test {
    @Test
    public void positionNamesTheCurrentSongAndSongsAreShared() {
        Song a = new Song("A", "b", "", "", 0, 0), b = new Song("B", "a", "", "", 0, 0);
        SongQueue3 q = new SongQueue3(new ArrayList<>(Arrays.asList(a, b)), 5, "n");
        assertEquals(5, q.position);
        // A new Song with path A makes index 0 current, so setCurrent matches by path.
        q.setCurrent(new Song("A", null, null, null, 0, 0));
        assertEquals(0, q.position);
        // Titles b (for A) and a (for B) put A second, and position follows it from 0 to 1.
        q.sortByTitle(false);
        assertSame(a, q.songs.get(1));
        assertEquals(1, q.position);
        // Marking index 1, the current song, returns true, sets its path to "delete" and moves
        // position to 0.
        assertTrue(q.markDeleted(new ArrayList<>(Arrays.asList(1))));
        assertEquals("delete", a.path);
        assertEquals(0, q.position);
        q.removeSong(b);
        assertEquals(0, q.position);
        q.addSongs(new ArrayList<>(Arrays.asList(a, b)), false);
        assertEquals(0, q.position);
    }
}
