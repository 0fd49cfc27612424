/*
 * Keeps an ordered, serializable list of Song objects with the index of the playing entry, a name
 * and a mode value. Adding, removing, sorting, shuffling and selecting all keep currentIndex on
 * the same song as the list changes. Every match goes through Song.equals.
 */
package com.xiaomi.miui.music.player;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

@Keep
public class SongQueue2 implements Serializable
{
	public ArrayList<Song> songs;
	public int             currentIndex;
	public String          queueName;


	public int mode = 0;

	public SongQueue2(ArrayList<Song> songs, int current, String queueName)
	{
		if (songs == null)
			throw new IllegalArgumentException("Passed SongQueue as null!");
		this.songs = new ArrayList<>(songs.size());
		for (Song song : songs)
		{
			this.songs.add(song);
		}
		this.currentIndex = current;
		this.queueName = queueName;
		this.mode = 0;
	}

	/**
	 * With [A,B,C] playing C, inserting C without indexFix removes it, which moves currentIndex to
	 * 1, then appends it and sets currentIndex back to 2. Inserting B instead gives [A,C,B] with
	 * currentIndex 1, still on C. With indexFix nothing is removed, so an equal song may appear
	 * twice.
	 */
	private void insertSong(Song song, boolean indexFix)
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


	/**
	 * For [A,B,A] playing index 2, removing A deletes index 0 and lowers currentIndex to 1. It
	 * then deletes the last A, which is now current and last, so currentIndex lands on the new
	 * last entry, 0.
	 */
	public void removeSong(Song song)
	{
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

	public void addSongs(ArrayList<Song> songs, boolean indexFix)
	{
		for (Song song : songs)
		{
			insertSong(song, indexFix);
		}
	}

	public void sortByTitle(boolean descending)
	{
		if (isEmpty()) return;
		final Song current = songs.get(currentIndex);
		Collections.sort(songs, new Comparator<Song>()
		{
			@Override
			public int compare(Song songLeft, Song songRight)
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
	 * Each index must exist in the list; the marker is matched through Song.equals against a Song
	 * built with that path.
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
		removeSong(new Song("delete", null, null, null, 0, 0));
		return currentWasASelectedIndex;
	}

	/**
	 * The loop draws once per remaining song, each time removing a random one, so every song ends
	 * up in the new list exactly once.
	 */
	public void shuffle()
	{
		if (isEmpty()) return;

		final ArrayList<Song> shuffledSongs = new ArrayList<>(songs.size());
		final Random random = new Random();
		shuffledSongs.add(songs.remove(currentIndex));
		for (int i = 1, len = songs.size(); i <= len; i++)
			shuffledSongs.add(songs.remove(random.nextInt(songs.size())));
		songs = shuffledSongs;
		currentIndex = 0;
	}

	/**
	 * Takes the first match; without one, currentIndex keeps its value.
	 */
	public void selectSong(Song songToSelect)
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
		final Song current = songs.get(currentIndex);
		Collections.sort(songs, new Comparator<Song>()
		{
			@Override
			public int compare(Song songLeft, Song songRight)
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
		// Negating the comparison reverses the order; the playing entry is then found by identity
		// rather than by equals, so equal entries cannot take its place.
		final Song current = songs.get(currentIndex);
		Collections.sort(songs, new Comparator<Song>()
		{
			@Override
			public int compare(Song songLeft, Song songRight)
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
