/*
 * Keeps an ordered, serializable list of Song objects plus a position index for the current one,
 * and reorders it by insertion, removal, sorting and shuffling. Methods that move entries also
 * move position, so it keeps naming the same song where that song still exists. addSongs goes
 * through insertSong per song, and markDeleted marks entries by index before letting removeSong
 * drop them.
 */
package com.xiaomi.miui.music.player;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

@Keep
public class SongQueue3 implements Serializable {
    public int mode;
    public String name;
    public int position;
    public ArrayList<Song> songs;

    /**
     * A null list is rejected; otherwise the song references are copied into a fresh list, and
     * mode always starts at 0.
     */
    public SongQueue3(ArrayList<Song> songs, int position, String name) {
        if (songs == null) {
            throw new IllegalArgumentException("Passed SongQueue as null!");
        }
        this.songs = new ArrayList<>(songs.size());
        Iterator<Song> it = songs.iterator();
        while (it.hasNext()) {
            this.songs.add(it.next());
        }
        this.position = position;
        this.name = name;
        this.mode = 0;
    }

    /**
     * isEnqueue true permits a duplicate. A song equal to the current one is placed at position, unless
     * the current song was last; in that case it is appended and position follows it there.
     * Example: [A,B] with position 1, adding B with isEnqueue false: removal leaves [A] with position 0, B
     * is appended and position becomes 1.
     */
    private void insertSong(Song song, boolean isEnqueue) {
        boolean last = !isEmpty() && this.songs.size() - 1 == this.position;
        boolean keepCurrent = !isEmpty() && song.equals(this.songs.get(this.position));
        if (!isEnqueue) {
            removeSong(song);
        }
        if (!keepCurrent || last) {
            this.songs.add(song);
        } else {
            this.songs.add(this.position, song);
        }
        if (keepCurrent && !isEnqueue && last) {
            this.position = this.songs.size() - 1;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Removal is by equals and covers all matches. Example: [A,B,C,B] with position 2 (C),
     * removing B: index 1 goes and position drops to 1. Then the last B goes with no change,
     * leaving [A,C] with position 1 on C.
     */
    public void removeSong(Song song) {
        int i = 0;
        while (i < this.songs.size()) {
            if (this.songs.get(i).equals(song)) {
                boolean remove = this.position == i && i == this.songs.size() - 1;
                this.songs.remove(i);
                if (i < this.position) {
                    this.position--;
                }
                if (remove) {
                    this.position = this.songs.size() - 1;
                }
                // the next element has moved to index i
                continue;
            }
            i++;
        }
        if (isEmpty()) this.position = 0;
    }

    public void addSongs(ArrayList<Song> songs, boolean isEnqueue) {
        Iterator<Song> it = songs.iterator();
        while (it.hasNext()) {
            insertSong(it.next(), isEnqueue);
        }
    }

    /**
     * The comparator negates its result when descending is true, giving descending order. Afterwards an
     * identity search restores position to the object that was current before the sort.
     */
    public void sortByTitle(final boolean descending) {
        if (!isEmpty()) {
            Song song = this.songs.get(this.position);
            Collections.sort(this.songs, new Comparator<Song>() {
                @Override
                public int compare(Song song, Song song2) {
                    int compareToIgnoreCase = song.title.compareToIgnoreCase(song2.title);
                    return descending ? -compareToIgnoreCase : compareToIgnoreCase;
                }
            });
            for (int i = 0; i < this.songs.size(); i++) {
                if (this.songs.get(i) == song) {
                    this.position = i;
                    return;
                }
            }
        }
    }

    public boolean isEmpty() {
        return this.songs.size() == 0;
    }

    /**
     * Each listed index must lie within the list. The returned flag is true when one of the
     * indices was position.
     */
    public boolean markDeleted(ArrayList<Integer> indexes) {
        Iterator<Integer> it = indexes.iterator();
        boolean currentWasMarked = false;
        while (it.hasNext()) {
            int index = it.next();
            this.songs.get(index).path = "delete";
            if (index == this.position) {
                currentWasMarked = true;
            }
        }
        removeSong(new Song("delete", null, null, null, 0, 0L));
        return currentWasMarked;
    }

    /**
     * Example: [A,B,C] with position 1 gives B first, then A and C in random order, with position
     * 0.
     */
    public void shuffle() {
        if (!isEmpty()) {
            ArrayList<Song> shuffledSongs = new ArrayList<>(this.songs.size());
            Random random = new Random();
            shuffledSongs.add(this.songs.remove(this.position));
            int size = this.songs.size();
            for (int i = 1; i <= size; i++) {
                shuffledSongs.add(this.songs.remove(random.nextInt(this.songs.size())));
            }
            this.songs = shuffledSongs;
            this.position = 0;
        }
    }

    /**
     * Uses equals rather than identity, unlike the sorts. Position is left alone when songs is
     * null or no entry matches.
     */
    public void setCurrent(Song song) {
        if (this.songs != null) {
            for (int i = 0; i < this.songs.size(); i++) {
                if (this.songs.get(i).equals(song)) {
                    this.position = i;
                    return;
                }
            }
        }
    }

    public void sortByArtist(final boolean descending) {
        if (!isEmpty()) {
            Song song = this.songs.get(this.position);
            Collections.sort(this.songs, new Comparator<Song>() {
                @Override
                public int compare(Song song, Song song2) {
                    int compareToIgnoreCase = song.artist.compareToIgnoreCase(song2.artist);
                    return descending ? -compareToIgnoreCase : compareToIgnoreCase;
                }
            });
            for (int i = 0; i < this.songs.size(); i++) {
                if (this.songs.get(i) == song) {
                    this.position = i;
                    return;
                }
            }
        }
    }

    public void sortByAlbum(final boolean descending) {
        if (!isEmpty()) {
            Song song = this.songs.get(this.position);
            Collections.sort(this.songs, new Comparator<Song>() {
                @Override
                public int compare(Song song, Song song2) {
                    int compareToIgnoreCase = song.album.compareToIgnoreCase(song2.album);
                    return descending ? -compareToIgnoreCase : compareToIgnoreCase;
                }
            });
            for (int i = 0; i < this.songs.size(); i++) {
                if (this.songs.get(i) == song) {
                    this.position = i;
                    return;
                }
            }
        }
    }
}
