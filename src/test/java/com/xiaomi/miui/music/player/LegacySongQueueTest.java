/* What LegacySongQueue does differently from SongQueue: SongRecord entries and an unchecked position. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Checks LegacySongQueue on SongRecord entries, where the first constructor argument is the path
 * and the second the title: the constructor keeps an out-of-range position, re-adding a queued
 * path does not grow the queue, markDeleted flags a record by its path, and position is followed
 * through removal and sorting.
 */
public class LegacySongQueueTest {
    @Test
    public void holdsSongRecordsMatchedByPath() {
        SongRecord a = new SongRecord("A", "x", "", "", 1, 0), b = new SongRecord("B", "y", "", "", 2, 0);
        LegacySongQueue q = new LegacySongQueue(new ArrayList<>(Arrays.asList(a, b)), 9, "n");
        assertEquals(9, q.position);
        q.position = 1;
        // Path A is already queued, so the size stays 2: the record titled "other" ends up last, b
        // moves to index 0 and position moves with it.
        q.addSongs(new ArrayList<>(Arrays.asList(new SongRecord("A", "other", null, null, 0, 0))), false);
        assertEquals(2, q.songs.size());
        assertEquals("other", q.songs.get(1).title);
        assertSame(b, q.songs.get(q.position));
        // Index 0 is b here, so b's path becomes "delete".
        assertTrue(q.markDeleted(new ArrayList<>(Arrays.asList(0))));
        assertEquals("delete", b.path);
        q.removeSong(q.songs.get(0));
        assertEquals(0, q.position);
        q.addSongs(new ArrayList<>(Arrays.asList(new SongRecord("C", "c", "", "", 0, 0), new SongRecord("D", "a", "", "", 0, 0))), false);
        // The titles are "other", "c" and "a", so C sits in the middle whichever way they are
        // sorted, and position ends on it.
        q.sortByTitle(false);
        assertEquals("C", q.songs.get(q.position).path);
    }

    @Test
    public void recordsWithOnePathAreOneKey() {
        // Two records with path A but different titles and numbers make one set entry, so equality
        // and hash go by the path.
        assertEquals(1, new HashSet<>(Arrays.asList(new SongRecord("A", "x", "", "", 1, 0), new SongRecord("A", "y", "", "", 2, 0))).size());
    }
}
