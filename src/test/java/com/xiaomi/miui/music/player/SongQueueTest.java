/* Rule tests of SongQueue: insert, remove, delete, shuffle order, rearrange and position clamp. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongQueueTest {
    static Song s(String p) { return new Song(p, "t" + p, "al" + p, "ar" + p, 1000, 0); }

    static SongQueue q(int cur, String... paths) {
        ArrayList<Song> l = new ArrayList<>();
        for (String p : paths) l.add(s(p));
        return new SongQueue(l, cur, "q");
    }

    static String paths(SongQueue q) {
        StringBuilder b = new StringBuilder();
        for (Song x : q.songs) b.append(x.path);
        // Paths in order, then @ and currentIndex, e.g. "ABC@1", so one string checks both the
        // order and the current song.
        return b + "@" + q.currentIndex;
    }

    static ArrayList<Song> list(String... paths) {
        ArrayList<Song> l = new ArrayList<>();
        for (String p : paths) l.add(s(p));
        return l;
    }

    @Test
    public void insertMovesOrDuplicatesAndKeepsCurrentOnItsSong() {
        SongQueue q = q(1, "A", "B", "C");
        q.addSongs(list("B"), false);
        assertEquals("ABC@1", paths(q));
        // A, already present, moves to the end instead of being copied: ABC@1 becomes BCA, and the
        // current B follows from 1 to 0.
        q.addSongs(list("A"), false);
        assertEquals("BCA@0", paths(q));
        q = q(2, "A", "B", "C");
        ArrayList<Song> c = list("C");
        q.addSongs(c, false);
        assertEquals("ABC@2", paths(q));
        // The queue keeps its own C object, not the one passed in.
        assertNotSame(c.get(0), q.songs.get(2));
        // With true, A and B are appended as duplicates, and the current C stays at 2.
        q.addSongs(list("A", "B"), true);
        assertEquals("ABCAB@2", paths(q));
    }

    @Test
    public void removeSongTakesEveryCopyAndKeepsCurrent() {
        SongQueue q = q(3, "A", "A", "B", "C");
        // Both copies of A go, and the current C moves from 3 to 1.
        q.removeSong(s("A"));
        assertEquals("BC@1", paths(q));
        q = q(1, "A", "B", "C");
        // Removing the current B leaves the index at 1, which now names C.
        q.removeSong(s("B"));
        assertEquals("AC@1", paths(q));
        q.removeSong(s("C"));
        assertEquals("A@0", paths(q));
        q.removeSong(s("A"));
        assertEquals("@0", paths(q));
        q = q(0, "A");
        assertTrue(q.removeSongs(list("A", "B")));
        assertEquals("@0", paths(q));
    }

    @Test
    public void deleteSongsTellsWhetherTheCurrentSongWent() {
        SongQueue q = q(2, "A", "B", "C", "D");
        q.position = 500;
        // Deleting 0, before the current C, returns false, shifts current from 2 to 1 and keeps
        // position 500.
        assertFalse(q.deleteSongs(new ArrayList<>(Arrays.asList(0))));
        assertEquals("BCD@1", paths(q));
        assertEquals(500, q.position);
        // Indexes 1 and 2 are C, now current, and D: the call returns true, only B is left and
        // position resets to 0.
        assertTrue(q.deleteSongs(new ArrayList<>(Arrays.asList(1, 2))));
        assertEquals("B@0", paths(q));
        assertEquals(0, q.position);
    }

    @Test
    public void shuffleOrderStartsWithTheCurrentSong() {
        SongQueue q = q(2, "A", "B", "C", "D", "E");
        ArrayList<Integer> o = new ArrayList<>(q.getShuffleOrder());
        // The order begins at current index 2 and, once sorted, holds every index from 0 to 4
        // once.
        assertEquals(2, (int) o.get(0));
        Collections.sort(o);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), o);
        q.currentIndex = 4;
        q.shuffleDirty = true;
        assertEquals(4, (int) q.getShuffleOrder().get(0));
        q.addSongs(list("F"), true);
        assertEquals(6, q.getShuffleOrder().size());
        assertEquals(4, (int) q.getShuffleOrder().get(0));
    }

    @Test
    public void rearrangeKeepsCurrentOnItsSong() {
        SongQueue q = q(2, "A", "B", "C", "D");
        q.rearrange(RuntimeEnvironment.getApplication(), 0);
        // rearrange with 0 puts the current C first: CABD@0.
        assertEquals("CABD@0", paths(q));
        q.currentIndex = 1;
        q.rearrange(RuntimeEnvironment.getApplication(), 1);
        // With 1, CABD comes out reversed as DBAC, and the current A moves from 1 to 2.
        assertEquals("DBAC@2", paths(q));
        q = q(0, "B", "C", "A", "B");
        q.songs.get(0).title = "z";
        q.songs.get(3).title = "z";
        q.songs.get(3).album = "0";
        q.currentIndex = 3;
        Song cur = q.songs.get(3);
        // With 2 the result is in title order tA, tC, z, z; of the two B songs titled z, the
        // current object stays at 3.
        q.rearrange(RuntimeEnvironment.getApplication(), 2);
        assertEquals("ACBB@3", paths(q));
        assertSame(cur, q.songs.get(3));
    }

    @Test
    public void setPositionRestartsPastTheSongOrOnAnEmptyQueue() {
        SongQueue q = q(0, "A");
        // Position 1000 equals the song's 1000 ms and is kept; 1001, and 10 on an empty queue,
        // reset to 0.
        q.setPosition(1000);
        assertEquals(1000, q.position);
        q.setPosition(1001);
        assertEquals(0, q.position);
        q = q(0);
        q.setPosition(10);
        assertEquals(0, q.position);
    }
}
