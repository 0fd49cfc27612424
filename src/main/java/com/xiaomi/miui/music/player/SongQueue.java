/*
 * Holds a named, serializable play queue: the songs (each stored through cloneSelf), the index of
 * the current song, and a playback position within that song. Insertion, removal, deletion and
 * rearranging change the list and then correct currentIndex, so it still points at the same song
 * or moves to the new end. Navigation uses either list order or a shuffle order of indexes. The
 * shuffle order is built lazily, starts with the song that was current when it was built, and is
 * rebuilt when its size differs from the list's or when shuffleDirty is set.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;

import in.krosbits.utils.SongListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SongQueue implements Serializable {
    public String name;
    public ArrayList<Song> songs;
    public int currentIndex;
    public int position;
    public int mode;
    boolean shuffleDirty;
    private ArrayList<Integer> shuffleOrder;

    public SongQueue(ArrayList<Song> songs, int startAt, String name) {
        if(songs == null){throw new IllegalArgumentException("Passed SongQueue as null!");}
        if (songs == null) songs = new ArrayList<>();
        this.songs = new ArrayList<>(songs.size());
        for (Song s : songs) this.songs.add(s.cloneSelf());
        // Clamps the start index into range. For example, 3 songs with startAt 7 give 2, and an
        // empty list gives 0.
        if (isEmpty()) startAt = 0;
        else if (this.songs.size() <= startAt) startAt = this.songs.size() - 1;
        this.currentIndex = startAt;
        this.name = name;
        position = 0;
    }

    /**
     * Without isEnqueue, every equal entry is removed first, so the song ends up in the queue
     * once. With isEnqueue, duplicates are kept.
     */
    private void insertSong(Song song, boolean isEnqueue) {
        if (song == null) return;
        song = song.cloneSelf();

        boolean last = !isEmpty() && songs.size() - 1 == currentIndex;
        // Worked out before removeSong runs, because removeSong may take the current song out of
        // the list.
        final boolean keepCurrent = !isEmpty() && song.equals(songs.get(currentIndex));
        if(!isEnqueue) removeSong(song);

        // Example: [A,B,C] with current 1, inserting B without enqueue. removeSong gives [A,C]
        // with current still 1, and B goes back at index 1, so current still points at B.
        if (keepCurrent && !last)
            songs.add(currentIndex, song);
        else
            songs.add(song);

        if (keepCurrent) {
            // Example: [A,B,C] with current 2, inserting C. removeSong drops current to 1 and C is
            // appended, so current is moved back to the new last index, 2.
            if (!isEnqueue && last) currentIndex = songs.size() - 1;
        }
    }

    /**
     * Linear search for currentIndex inside the shuffle order, which may rebuild that order.
     * Returns 0 if the index is not found or an error occurs.
     */
    private int getShufflePosition() {
        int ret = 0;
        try {
            ArrayList<Integer> so = getShuffleOrder();
            for (int i = 0; i < so.size(); i++) {
                if (so.get(i) == currentIndex) {
                    ret = i;
                    break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    public void setPosition(int pos) {
        try {
            // A position past the current song's duration, or any position on an empty queue,
            // restarts from 0.
            if (isEmpty()) pos = 0;
            else if (pos > songs.get(currentIndex).durationMils) pos = 0;
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            pos = 0;
        }
        this.position = pos;
    }

    public void rearrange(Context c, int mode) {
        // Shifts the mode so that 0 moves the current song to the front, 1 reverses the list, and
        // any other value goes to SongListUtils.sort as mode minus 2.
        mode -= 2;
        if (isEmpty()) return;
        if (mode == -2) {
            SongListUtils.moveToFront(songs, currentIndex);
            currentIndex = 0;
            return;
        }
        if (mode == -1) {
            Collections.reverse(songs);
            // Reversing maps index i to size-1-i. For example, current 1 in 5 songs becomes 3.
            if (songs.size() > 0) currentIndex = songs.size() - 1 - currentIndex;
            return;
        }

        Song old = songs.get(currentIndex);

        SongListUtils.sort(c, songs, mode);

        for (int index = 0; index < songs.size(); index++) {
            // Matches by reference, not equals, so the same entry is found even when equal
            // duplicates exist.
            if (old == songs.get(index)) {
                currentIndex = index;
                break;
            }
        }
    }

    /**
     * Removes every entry equal to song. Removals before the current entry shift currentIndex down
     * by one. Removing the current entry in mid-list leaves currentIndex on the song that followed
     * it.
     */
    public void removeSong(Song song) {
        int index = 0;
        while (index < songs.size()) {
            if (songs.get(index).equals(song)) {
                boolean last = (currentIndex == index);
                last = last && index == songs.size() - 1;

                songs.remove(index);

                if (index < currentIndex) currentIndex--;

                // The removed entry was both current and last, so the new last entry becomes
                // current. For example, removing C from [A,B,C] with current 2 gives current 1.
                if (last) currentIndex = songs.size() - 1;
                // the next song has moved into this index
                continue;
            }
            index++;
        }
        // Resets currentIndex, which can reach -1 when the list empties.
        if (isEmpty()) currentIndex = 0;
    }

    public void addSongs(ArrayList<Song> songs, boolean isEnqueue) {
        if (songs == null) return;
        for (Song s : songs) {
            insertSong(s, isEnqueue);
        }
    }

    public int getMode() { return mode; }

    public boolean isEmpty() {
        return songs == null || songs.size() == 0;
    }

    /**
     * Every index must be valid. Each chosen entry's path is overwritten with a marker, and one
     * removeSong call with a Song carrying that marker then takes them all out. Returns true, and
     * resets position, when the current song was among them.
     */
    public boolean deleteSongs(ArrayList<Integer> indexes) {
        boolean currentExists = false;
        for (int i : indexes) {
            songs.get(i).path = "delete";
            if (i == currentIndex) currentExists = true;
        }
        removeSong(new Song("delete", null, null, null, 0, 0L));
        if (currentExists) position = 0;
        return currentExists;
    }

    public boolean hasNext(boolean shuffle) {
        if (shuffle) {
            // True when the current song is the last entry of the shuffle order.
            return (getShufflePosition()) + 1 == getShuffleOrder().size();
        } else {
            // True when the current song is the last entry in list order.
            return (currentIndex) + 1 == songs.size();
        }
    }

    public ArrayList<Integer> getShuffleOrder() {
        // Rebuilds when no order exists yet, when the song count has changed, or when a rebuild
        // was requested.
        if (shuffleOrder == null || shuffleOrder.size() != songs.size() || shuffleDirty) {
            shuffleDirty = false;
            ArrayList<Integer> indexes = new ArrayList<>(songs.size());
            for (int i = 0; i < songs.size(); i++) {
                indexes.add(i);
            }
            shuffleOrder = new ArrayList<>(indexes.size());
            try {
                // The current song always comes first and the rest are drawn at random. For
                // example, 4 songs with current 2 give 2 followed by 0, 1 and 3 in random order.
                shuffleOrder.add(indexes.remove(currentIndex));
                Random random = new Random();
                while (!indexes.isEmpty()) {
                    shuffleOrder.add(indexes.remove(random.nextInt(indexes.size())));
                }
            } catch (Throwable t) {
                // An out-of-range currentIndex lands here. The remaining indexes are appended in
                // plain order, and the order is rebuilt on the next call.
                shuffleDirty = true;  // we want to retry
                shuffleOrder.addAll(indexes);
                t.printStackTrace();
            }
        }
        return shuffleOrder;
    }

    public void selectSong(Song song) {
        if(songs == null)return;
        for (int index = 0; index < songs.size(); index++) {
            // Selects the first equal entry. If there is no match, currentIndex is left unchanged.
            if (songs.get(index).equals(song)) {
                currentIndex = index;
                break;
            }
        }
    }

    public boolean removeSongs(ArrayList<Song> songs) {
        boolean keepCurrent = false;
        for (Song s : songs) {
            // Compared before each removal, because removeSong moves currentIndex as entries go;
            // once the queue is empty there is no current song left to compare.
            if (!isEmpty() && s.equals(this.songs.get(currentIndex))) keepCurrent = true;
            removeSong(s);
        }
        if (keepCurrent) position = 0;
        return keepCurrent;
    }

    public boolean hasPrevious(boolean shuffle) {
        if (shuffle) {
            return (getShufflePosition()) - 1 < 0;
        } else {
            return (currentIndex) - 1 < 0;
        }
    }

    public void first(boolean shuffle) {
        if (shuffle) {
            // A rebuilt order begins with the current song, so this keeps currentIndex and
            // reshuffles the songs after it.
            shuffleDirty = true;
            try {
                currentIndex = getShuffleOrder().get(0);
            } catch (Throwable t) {
                t.printStackTrace();
                currentIndex = 0;
            }

        } else currentIndex = 0;
    }

    public void last(boolean shuffle) {
        if (shuffle) {
            shuffleDirty = true;
            try {
                ArrayList<Integer> o = getShuffleOrder();
                currentIndex = o.get(o.size() - 1);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Marked again so the next access builds a new order starting from the song just
            // chosen.
            shuffleDirty = true;
        } else currentIndex = songs.size() - 1;
    }

    public void next(boolean shuffle) {
        // No bounds check is made: at the end of the order, get throws. Callers must check the
        // position first.
        if (shuffle) currentIndex = getShuffleOrder().get(getShufflePosition() + 1);
        else currentIndex++;
    }

    public void previous(boolean shuffle) {
        if (shuffle) currentIndex = getShuffleOrder().get(getShufflePosition() - 1);
        else currentIndex--;
    }
}
