/*
 * A serializable play queue of SongRecord entries whose position field marks the current song.
 * Each mutator tries to keep position on the same song: insertSong and removeSong shift it as
 * entries move, the sorts find the current object again afterwards, and shuffle moves it to index
 * 0. addSongs feeds insertSong one record at a time, and markDeleted tags entries by index and
 * then reuses removeSong to drop them.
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
public class LegacySongQueue implements Serializable {
    public int mode;
    public String name;
    public int position;
    public ArrayList<SongRecord> songs;

    /**
     * Copies the references into a new list, so later edits to the queue leave the caller's list
     * untouched; position is stored without a range check.
     */
    public LegacySongQueue(ArrayList<SongRecord> songs, int position, String name) {
        if (songs == null) {
            throw new IllegalArgumentException("Passed SongQueue as null!");
        }
        this.songs = new ArrayList<>(songs.size());
        Iterator<SongRecord> it = songs.iterator();
        while (it.hasNext()) {
            this.songs.add(it.next());
        }
        this.position = position;
        this.name = name;
        this.mode = 0;
    }

    /**
     * With isEnqueue false, equal entries are removed first so the song ends up in the queue once.
     * Example: [A,B,C] with position 1, adding B: removal leaves [A,C] with position 1, B goes
     * back in at index 1 and position names B again. If the current song was last, the record is
     * appended and position moves to the new last index.
     */
    private void insertSong(SongRecord songRecord, boolean isEnqueue) {
        // Both flags are read before removeSong can shift position.
        boolean last = !isEmpty() && this.songs.size() - 1 == this.position;
        boolean keepCurrent = !isEmpty() && songRecord.equals(this.songs.get(this.position));
        if (!isEnqueue) {
            removeSong(songRecord);
        }
        if (!keepCurrent || last) {
            this.songs.add(songRecord);
        } else {
            this.songs.add(this.position, songRecord);
        }
        if (keepCurrent && !isEnqueue && last) {
            this.position = this.songs.size() - 1;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Removes every equal entry, and each removal before position pulls position back by one.
     * Dropping the current song mid-list leaves position on the song that followed it. Dropping it
     * as the last entry moves position to the new last index, or 0 once the list is empty.
     */
    public void removeSong(SongRecord songRecord) {
        int i = 0;
        while (i < this.songs.size()) {
            if (this.songs.get(i).equals(songRecord)) {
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

    public void addSongs(ArrayList<SongRecord> songs, boolean isEnqueue) {
        Iterator<SongRecord> it = songs.iterator();
        while (it.hasNext()) {
            insertSong(it.next(), isEnqueue);
        }
    }

    /**
     * descending reverses the case-insensitive order. The current song is found again by identity, so
     * among equal duplicates position follows the very object that was current.
     */
    public void sortByTitle(final boolean descending) {
        if (!isEmpty()) {
            SongRecord songRecord = this.songs.get(this.position);
            Collections.sort(this.songs, new Comparator<SongRecord>() {
                @Override
                public int compare(SongRecord songRecord, SongRecord songRecord2) {
                    int compareToIgnoreCase = songRecord.title.compareToIgnoreCase(songRecord2.title);
                    return descending ? -compareToIgnoreCase : compareToIgnoreCase;
                }
            });
            for (int i = 0; i < this.songs.size(); i++) {
                if (this.songs.get(i) == songRecord) {
                    this.position = i;
                    return;
                }
            }
        }
    }

    public boolean isEmpty() {
        return this.songs.size() == 0;
    }

    public boolean markDeleted(ArrayList<Integer> indexes) {
        Iterator<Integer> it = indexes.iterator();
        boolean currentWasMarked = false;
        while (it.hasNext()) {
            // The record object itself gets the marker path, so other lists holding it see the
            // change. removeSong then drops entries equal to a probe record with that path, which
            // depends on how SongRecord.equals compares.
            int index = it.next();
            this.songs.get(index).path = "delete";
            // The result reports whether the current song was among those marked.
            if (index == this.position) {
                currentWasMarked = true;
            }
        }
        removeSong(new SongRecord("delete", null, null, null, 0, 0L));
        return currentWasMarked;
    }

    /**
     * The current song is taken out first and becomes index 0. The rest are drawn at random one by
     * one from what remains. The old list is drained empty and replaced, and position becomes 0.
     */
    public void shuffle() {
        if (!isEmpty()) {
            ArrayList<SongRecord> shuffledSongs = new ArrayList<>(this.songs.size());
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
     * Points position at the first equal entry; with no match it stays unchanged.
     */
    public void setCurrent(SongRecord songRecord) {
        if (this.songs != null) {
            for (int i = 0; i < this.songs.size(); i++) {
                if (this.songs.get(i).equals(songRecord)) {
                    this.position = i;
                    return;
                }
            }
        }
    }

    public void sortByArtist(final boolean descending) {
        if (!isEmpty()) {
            SongRecord songRecord = this.songs.get(this.position);
            Collections.sort(this.songs, new Comparator<SongRecord>() {
                @Override
                public int compare(SongRecord songRecord, SongRecord songRecord2) {
                    int compareToIgnoreCase = songRecord.artist.compareToIgnoreCase(songRecord2.artist);
                    return descending ? -compareToIgnoreCase : compareToIgnoreCase;
                }
            });
            for (int i = 0; i < this.songs.size(); i++) {
                if (this.songs.get(i) == songRecord) {
                    this.position = i;
                    return;
                }
            }
        }
    }

    public void sortByAlbum(final boolean descending) {
        if (!isEmpty()) {
            SongRecord songRecord = this.songs.get(this.position);
            Collections.sort(this.songs, new Comparator<SongRecord>() {
                @Override
                public int compare(SongRecord songRecord, SongRecord songRecord2) {
                    int compareToIgnoreCase = songRecord.album.compareToIgnoreCase(songRecord2.album);
                    return descending ? -compareToIgnoreCase : compareToIgnoreCase;
                }
            });
            for (int i = 0; i < this.songs.size(); i++) {
                if (this.songs.get(i) == songRecord) {
                    this.position = i;
                    return;
                }
            }
        }
    }
}
