/* What SongQueue2 does differently from SongQueue. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SongQueue2Test {
    @Test
    public void sharesSongsKeepsStartIndexAndShufflesTheList() {
        Song a = new Song("A", "a", "", "", 0, 0), b = new Song("B", "b", "", "", 0, 0), c = new Song("C", "c", "", "", 0, 0);
        // The start index 7 is kept as given, and the list holds the passed song objects
        // themselves.
        SongQueue2 q = new SongQueue2(new ArrayList<>(Arrays.asList(a, b, c)), 7, "n");
        assertEquals(7, q.currentIndex);
        assertEquals("n", q.queueName);
        assertSame(a, q.songs.get(0));
        q.currentIndex = 2;
        // With C current at 2, shuffle moves it to the front and sets currentIndex to 0, keeping
        // all three songs.
        q.shuffle();
        assertSame(c, q.songs.get(0));
        assertEquals(0, q.currentIndex);
        assertEquals(3, q.songs.size());
        // Removing indexes 0 and 1 returns true and sets the removed C's path to "delete".
        assertTrue(q.removeSongsAt(new ArrayList<>(Arrays.asList(0, 1))));
        assertEquals("delete", c.path);
        q.removeSong(q.songs.get(0));
        assertEquals(0, q.currentIndex);
        q.addSongs(new ArrayList<>(Arrays.asList(a, b)), false);
        assertEquals(0, q.currentIndex);
    }
}
