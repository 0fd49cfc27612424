/* What SongDataQueue does differently from SongQueue: SongData entries, never equal to a SongRecord. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SongDataQueueTest {
    @Test
    public void holdsSongDataMatchedByPathOnly() {
        SongData a = new SongData("A", "x", "", "", 1, 0), b = new SongData("B", "y", "", "", 2, 0);
        // Equal when only the first argument matches, with every other argument different.
        assertEquals(a, new SongData("A", "other", null, null, 0, 5));
        assertNotEquals(a, new SongRecord("A", "x", "", "", 1, 0));
        // Checked in both directions.
        assertNotEquals(new SongRecord("A", "x", "", "", 1, 0), a);
        // The start index 4 is kept as given, although the list holds two songs.
        SongDataQueue q = new SongDataQueue(new ArrayList<>(Arrays.asList(a, b)), 4, "n");
        assertEquals(4, q.currentIndex);
        assertEquals("n", q.queueName);
        q.currentIndex = 0;
        // A new SongData with path B selects index 1, so the match is by path.
        q.selectSong(new SongData("B", null, null, null, 0, 0));
        assertEquals(1, q.currentIndex);
        // Removing index 1, the current song, returns true, sets that song's path to "delete" and
        // moves currentIndex back to 0.
        assertTrue(q.removeSongsAt(new ArrayList<>(Arrays.asList(1))));
        assertEquals("delete", b.path);
        assertEquals(0, q.currentIndex);
        assertEquals(1, new HashSet<>(Arrays.asList(a, new SongData("A", "other", null, null, 0, 5))).size());
    }

    @Test
    public void aQueueEmptiedAndRefilledCanBeSorted() {
        SongDataQueue q = new SongDataQueue(new ArrayList<>(Arrays.asList(new SongData("A", "a", "", "", 0, 0))), 0, "n");
        q.removeSong(q.songs.get(0));
        q.addSongs(new ArrayList<>(Arrays.asList(new SongData("B", "b", "", "", 0, 0), new SongData("C", "a", "", "", 0, 0))), false);
        q.sortByTitle(false);
        // After the queue is emptied and refilled, sorting by title puts C (title a) before B
        // (title b), and currentIndex still names B.
        assertEquals("B", q.songs.get(q.currentIndex).path);
    }
}
