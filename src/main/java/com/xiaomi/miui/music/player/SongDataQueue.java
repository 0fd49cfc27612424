/*
 * Keeps an ordered, serializable list of SongData with the index of the playing entry, a name and
 * a mode value. Adding, removing, sorting, shuffling and selecting all move currentIndex with the
 * list so it stays on the same song. Matching goes through SongData.equals, which compares paths.
 */
package com.xiaomi.miui.music.player;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

@Keep
public class SongDataQueue implements Serializable
{
	public ArrayList<SongData> songs;
	public int                 currentIndex;
	public String              queueName;


	public int mode = 0;

	/**
	 * Copies the list into a new one holding the same SongData objects; current is not checked.
	 */
	public SongDataQueue(ArrayList<SongData> songs, int current, String queueName)
	{
		if (songs == null)
			throw new IllegalArgumentException("Passed SongQueue as null!");
		this.songs = new ArrayList<>(songs.size());
		for (SongData song : songs)
		{
			this.songs.add(song);
		}
		this.currentIndex = current;
		this.queueName = queueName;
		this.mode = 0;
	}

	/**
	 * Without indexFix an existing copy is removed first, so the song moves instead of repeating.
	 * A current song that is not last goes back at currentIndex: [A,B,C] at B becomes [A,C], then
	 * [A,B,C]. A current last song is appended and currentIndex follows it; other songs are
	 * appended, and currentIndex drops by one if an earlier copy was removed.
	 */
	private void insertSong(SongData song, boolean indexFix)
	{

		boolean lastPlaying = (!isEmpty() && songs.size() - 1 == currentIndex);
		boolean songIsCurrent = (!isEmpty() && song.equals(songs.get(currentIndex)));

		if (!indexFix) removeSong(song);

		if (songIsCurrent && !lastPlaying)
			songs.add(currentIndex, song);
		else
			songs.add(song);

		if (songIsCurrent && !indexFix && lastPlaying)
			currentIndex = songs.size() - 1;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}


	public void removeSong(SongData song)
	{
		// Removes every match, leaving i in place after a removal because the next element shifts
		// into it. Each removal before currentIndex lowers it by one; removing the current last
		// song moves it to the new last, or to 0 if the list empties.
		int i = 0;
		while (i < songs.size())
		{
			if (songs.get(i).equals(song))
			{
				boolean plusMinusOne = currentIndex == i && i == songs.size() - 1;
				songs.remove(i);
				if (i < currentIndex)
					currentIndex--;
				if (plusMinusOne) // should be at last
				{
					currentIndex = songs.size() - 1;
				}
				continue;
			}
			i++;
		}
		if (isEmpty()) currentIndex = 0;
	}

	public void addSongs(ArrayList<SongData> songs, boolean indexFix)
	{
		for (SongData song : songs)
		{
			insertSong(song, indexFix);
		}
	}

	public void sortByTitle(boolean descending)
	{
		if (isEmpty()) return;
		// Remembers the playing object and finds it again by identity after the stable sort, so
		// currentIndex follows the same entry even among equal titles.
		final SongData current = songs.get(currentIndex);
		Collections.sort(songs, new Comparator<SongData>()
		{
			@Override
			public int compare(SongData songLeft, SongData songRight)
			{
				final int i = songLeft.title.compareToIgnoreCase(songRight.title);
				return descending ? -i : i;
			}
		});

		for (int i = 0; i < songs.size(); i++)
		{
			if (songs.get(i) == current)
			{
				currentIndex = i;
				break;
			}
		}

	}

	public boolean isEmpty()
	{
		return songs.size() == 0;
	}

	/**
	 * Overwrites the path of each chosen song with a marker, then removes every entry equal to a
	 * song with that path. The marked objects themselves are changed, and the result tells whether
	 * the playing song was chosen.
	 */
	public boolean removeSongsAt(ArrayList<Integer> indexes)
	{
		boolean currentWasASelectedIndex = false;
		for (int i : indexes)
		{
			songs.get(i).path = "delete";
			if (i == currentIndex)
				currentWasASelectedIndex = true;
		}
		removeSong(new SongData("delete", null, null, null, 0, 0));
		return currentWasASelectedIndex;
	}

	/**
	 * Puts the current song first and draws the rest at random, so playback continues from index
	 * 0.
	 */
	public void shuffle()
	{
		if (isEmpty()) return;

		final ArrayList<SongData> shuffledSongs = new ArrayList<>(songs.size());
		final Random random = new Random();
		shuffledSongs.add(songs.remove(currentIndex));
		for (int i = 1, len = songs.size(); i <= len; i++)
			shuffledSongs.add(songs.remove(random.nextInt(songs.size())));
		songs = shuffledSongs;
		currentIndex = 0;
	}

	public void selectSong(SongData songToSelect)
	{
		if (songs != null)
			for (int i = 0; i < songs.size(); i++)
			{
				if (songs.get(i).equals(songToSelect))
				{
					currentIndex = i;
					break;
				}
			}
	}

	public void sortByArtist(boolean descending)
	{
		if (isEmpty()) return;
		final SongData current = songs.get(currentIndex);
		Collections.sort(songs, new Comparator<SongData>()
		{
			@Override
			public int compare(SongData songLeft, SongData songRight)
			{
				final int i = songLeft.artist.compareToIgnoreCase(songRight.artist);
				return descending ? -i : i;
			}
		});

		for (int i = 0; i < songs.size(); i++)
		{
			if (songs.get(i) == current)
			{
				currentIndex = i;
				break;
			}
		}

	}

	public void sortByAlbum(boolean descending)
	{
		if (isEmpty()) return;
		final SongData current = songs.get(currentIndex);
		Collections.sort(songs, new Comparator<SongData>()
		{
			@Override
			public int compare(SongData songLeft, SongData songRight)
			{
				final int i = songLeft.album.compareToIgnoreCase(songRight.album);
				return descending ? -i : i;
			}
		});

		for (int i = 0; i < songs.size(); i++)
		{
			if (songs.get(i) == current)
			{
				currentIndex = i;
				break;
			}
		}

	}
}
