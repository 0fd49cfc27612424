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
    public SongQueue3(ArrayList<Song> arrayList, int i, String str) {
        if (arrayList == null) {
            throw new IllegalArgumentException("Passed SongQueue as null!");
        }
        this.songs = new ArrayList(arrayList.size());
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            this.songs.add((Song) it.next());
        }
        this.position = i;
        this.name = str;
        this.mode = 0;
    }

    /**
     * z true permits a duplicate. A song equal to the current one is placed at position, unless
     * the current song was last; in that case it is appended and position follows it there.
     * Example: [A,B] with position 1, adding B with z false: removal leaves [A] with position 0, B
     * is appended and position becomes 1.
     */
    private void insertSong(Song song, boolean z) {
        boolean z2 = !isEmpty() && this.songs.size() + -1 == this.position;
        boolean z3 = !isEmpty() && song.equals(this.songs.get(this.position));
        if (!z) {
            removeSong(song);
        }
        if (!z3 || z2) {
            this.songs.add(song);
        } else {
            this.songs.add(this.position, song);
        }
        if (z3 && !z && z2) {
            this.position = this.songs.size() - 1;
        }
    }

    public void setMode(int i) {
        this.mode = i;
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
                boolean remove = this.position == i && i == this.songs.size() + -1;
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

    public void addSongs(ArrayList<Song> arrayList, boolean z) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            insertSong((Song) it.next(), z);
        }
    }

    /**
     * The comparator negates its result when z is true, giving descending order. Afterwards an
     * identity search restores position to the object that was current before the sort.
     */
    public void sortByTitle(final boolean z) {
        if (!isEmpty()) {
            Song song = (Song) this.songs.get(this.position);
            Collections.sort(this.songs, new Comparator<Song>() {
                @Override
                public int compare(Song song, Song song2) {
                    int compareToIgnoreCase = song.title.compareToIgnoreCase(song2.title);
                    return z ? 0 - compareToIgnoreCase : compareToIgnoreCase;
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
    public boolean markDeleted(ArrayList<Integer> arrayList) {
        Iterator it = arrayList.iterator();
        boolean z = false;
        while (it.hasNext()) {
            int intValue = ((Integer) it.next()).intValue();
            ((Song) this.songs.get(intValue)).path = "delete";
            if (intValue == this.position) {
                z = true;
            }
        }
        removeSong(new Song("delete", null, null, null, 0, 0L));
        return z;
    }

    /**
     * Example: [A,B,C] with position 1 gives B first, then A and C in random order, with position
     * 0.
     */
    public void shuffle() {
        if (!isEmpty()) {
            ArrayList arrayList = new ArrayList(this.songs.size());
            Random random = new Random();
            arrayList.add(this.songs.remove(this.position));
            int size = this.songs.size();
            for (int i = 1; i <= size; i++) {
                arrayList.add(this.songs.remove(random.nextInt(this.songs.size())));
            }
            this.songs = arrayList;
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

    public void sortByArtist(final boolean z) {
        if (!isEmpty()) {
            Song song = (Song) this.songs.get(this.position);
            Collections.sort(this.songs, new Comparator<Song>() {
                @Override
                public int compare(Song song, Song song2) {
                    int compareToIgnoreCase = song.artist.compareToIgnoreCase(song2.artist);
                    return z ? 0 - compareToIgnoreCase : compareToIgnoreCase;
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

    public void sortByAlbum(final boolean z) {
        if (!isEmpty()) {
            Song song = (Song) this.songs.get(this.position);
            Collections.sort(this.songs, new Comparator<Song>() {
                @Override
                public int compare(Song song, Song song2) {
                    int compareToIgnoreCase = song.album.compareToIgnoreCase(song2.album);
                    return z ? 0 - compareToIgnoreCase : compareToIgnoreCase;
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
