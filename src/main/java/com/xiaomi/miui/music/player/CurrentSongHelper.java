/*
 * Returns the song now playing, asking the running MusicService when there is one and otherwise
 * reading the current entry of the stored current queue.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;

import in.krosbits.utils.store.queue.QueueStore;

public class CurrentSongHelper
{
	static Song getCurrentSong(Context ctx)
	{
		Song currentSong = null;
		MusicService service = MusicService.instance;
		if (service != null)
		{
			currentSong = service.getCurrentSong();
		}
		else
		{
			// Any failure, such as an index out of range, yields null.
			try
			{
				QueueStore songQueues = MyApplication.getSongQueues();
				SongQueue q = songQueues.queues.get(songQueues.currentQueueIndex);
				currentSong = q.songs.get(q.currentIndex);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		return currentSong;
	}
}
