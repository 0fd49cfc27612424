/*
 * Holds one song's path, tags, track number and duration as a serializable value whose equality
 * rests on the path alone, so two entries for the same file match even if their tags differ.
 */
package com.xiaomi.miui.music.player;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class SongData implements Serializable
{
    public String path, album, artist, title;
    public int trackNumber = 0;
    public long duration = 0;
    boolean pending = false;

    public SongData(String path, String title, String album, String artist, int trackNumber, long duration)
    {
        this.path = path;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.pending = false;
        this.trackNumber = trackNumber;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (obj instanceof SongData)
        {
            SongData SongData = (SongData) obj;
            return path.equals(SongData.path);
        }
        else
            return false;

    }

    // Equal entries (same path) must hash alike for HashSet and HashMap.
    @Override
    public int hashCode()
    {
        return path.hashCode();
    }
}
