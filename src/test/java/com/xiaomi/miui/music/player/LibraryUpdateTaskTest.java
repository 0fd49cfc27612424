/* Rule test of LibraryUpdateTask: pruning the queues visits each queue once. */
package com.xiaomi.miui.music.player;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Gives a MusicService subclass four queues whose songs partly no longer exist, runs a library
 * update directly and checks that each queue holding a gone song is pruned by one removeSongs
 * call, that empty queues are dropped from the list, and that the update is not cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTaskTest {
    /** Records the queue of each removeSongs call; a loop ends after 10 calls. */
    public static class Service extends MusicService {
        ArrayList<SongQueue> visits = new ArrayList<>();

        @Override
        boolean removeSongs(ArrayList<Integer> idx, int queueIdx) {
            visits.add(queues.get(queueIdx));
            // The tenth visit throws, so a prune that keeps repeating makes the test fail instead
            // of running on.
            if (visits.size() > 9) throw new IllegalStateException("loop");
            return super.removeSongs(idx, queueIdx);
        }
    }

    static SongQueue queue(String... paths) {
        ArrayList<Song> l = new ArrayList<>();
        // Each path doubles as the title, so the asserts can build equal songs with the same
        // helper.
        for (String p : paths) l.add(new Song(p, p, "al", "ar", 1000, 0));
        return new SongQueue(l, 0, "q");
    }

    @Test
    public void pruningVisitsEachQueueOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.setup();
        String a = app.getCacheDir() + "/a", b = app.getCacheDir() + "/b";
        Device.addSong(a, "a", "al", "ar", "g", 1000);
        Device.addSong(b, "b", "al", "ar", "g", 1000);
        Service s = Robolectric.buildService(Service.class).create().get();
        // Only a and b exist on the device and /x does not: q1 and q4 each lose /x and keep one
        // song, q2 holds only /x and ends up empty, and q3 is empty from the start. So q1, q2 and
        // q4 are visited once each, and only q1 and q4 remain.
        SongQueue q1 = queue(a, "/x"), q2 = queue("/x"), q3 = queue(), q4 = queue("/x", b);
        s.queues.clear();
        s.queues.addAll(Arrays.asList(q1, q2, q3, q4));
        s.playlist = q1;
        s.currentQueueIdx = 0;
        MusicActivity.instance = null;
        LibraryUpdateTask t = new LibraryUpdateTask(app, null, false, false);
        t.updateLibrary();
        assertFalse(t.isCancelled());
        assertEquals(Arrays.asList(q1, q2, q4), s.visits);
        assertEquals(Arrays.asList(q1, q4), s.queues);
        assertEquals(Arrays.asList(queue(a).songs.get(0)), q1.songs);
        assertEquals(Arrays.asList(queue(b).songs.get(0)), q4.songs);
    }
}
