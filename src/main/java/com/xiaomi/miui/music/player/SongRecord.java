/*
 * Same shape as SongData: a serializable song with path, tags, track number and duration, where
 * two records are equal when their paths are equal and tags are ignored.
 */
package com.xiaomi.miui.music.player;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class SongRecord implements Serializable
{
	public String path, album, artist, title;
	public int    trackNumber = 0;
	public long duration = 0;
	boolean pending = false;

	public SongRecord(String path, String title, String album, String artist, int trackNumber,long duration)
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
		if(obj==this)
			return true;
		// Only another SongRecord can match, never a SongData with the same path.
		if(obj instanceof SongRecord)
		{
			SongRecord song =(SongRecord)obj;
			return path.equals(song.path);
		}
		else
			return false;

	}

	// Equal records (same path) must hash alike for HashSet and HashMap.
	@Override
	public int hashCode()
	{
		return path.hashCode();
	}
}
