/*
 * The playback service. It holds the song queues (loaded from and saved to the QueueStore), plays
 * the current queue's current song through one VolumeMediaPlayer, fades the volume in on start and
 * out before a pause when the k_b_fdi / k_b_fdo preferences say so, runs the sleep timer, listens
 * for screen on/off for the music lock screen, plays the media browser's ids and redraws the 4x1
 * widget. After every change of song or state the queue tab, the activity, the lock screen and the
 * widget are told. The song is loaded lazily: play() loads it when the player holds another one.
 */
package com.xiaomi.miui.music.player;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import in.krosbits.utils.store.queue.QueueStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class MusicService extends Service implements SleepTimerDialog.TimerListener {
    static final String EXTRA_MEDIA_ID = "mediaId";
    /** the start of every media id that MediaBrowserServiceImpl hands out */
    static final String MEDIA_ID = "musicolet.media.r.";
    static final String ACTION_PREVIOUS = "com.xiaomi.miui.music.player.PREVIOUS";
    static final String ACTION_PLAY_PAUSE = "com.xiaomi.miui.music.player.PLAY_PAUSE";
    static final String ACTION_NEXT = "com.xiaomi.miui.music.player.NEXT";
    /** a fade takes FADE_STEPS steps of FADE_STEP_MS each */
    private static final int FADE_STEPS = 10;
    private static final int FADE_STEP_MS = 50;

    static MusicService instance;
    /** true once playback has started in this service instance */
    static boolean playbackStarted;
    static VolumeMediaPlayer mediaPlayer;
    Stack<SongQueue> queues;
    int currentQueueIdx;
    /** the current queue: always queues.get(currentQueueIdx) */
    SongQueue playlist;
    boolean locked;
    /** end of the sleep timer in System.currentTimeMillis() terms, 0 when no timer runs */
    long sleepTimerEnd;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver();
    private SharedPreferences prefs;
    private boolean fadeIn, fadeOut, fadingOut;
    /** the queue entry the player holds, null when it holds none */
    private Song loadedSong;

    /** One volume step of a fade; a finished fade-out pauses. */
    private final Runnable fader = new Runnable() {
        @Override
        public void run() {
            int volume = mediaPlayer.getVolume() + (fadingOut ? -100 : 100) / FADE_STEPS;
            if (fadingOut && volume <= 0) {
                mediaPlayer.setVolumeLevel(0);
                pauseNow();
            } else if (!fadingOut && volume >= 100) {
                mediaPlayer.setVolumeLevel(100);
            } else {
                mediaPlayer.setVolumeLevel(volume);
                handler.postDelayed(this, FADE_STEP_MS);
            }
        }
    };

    private final Runnable sleepTimer = new Runnable() {
        @Override
        public void run() {
            sleepTimerEnd = 0;
            pause();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("PP", MODE_PRIVATE);
        onPreferencesChanged();
        QueueStore store = QueueStore.load(this);
        queues = store.queues;
        currentQueueIdx = store.currentQueueIndex;
        if (queues.isEmpty()) {
            addQueue(new ArrayList<Song>());
        }
        if (currentQueueIdx < 0 || currentQueueIdx >= queues.size()) currentQueueIdx = 0;
        playlist = queues.get(currentQueueIdx);
        mediaPlayer = new VolumeMediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playlist.position = 0;
                if (!playlist.isEmpty() && !playlist.hasNext(false)) {
                    playlist.next(false);
                    playCurrent(true);
                } else {
                    playOrUnload();
                }
            }
        });
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(lockScreenReceiver, filter);
        instance = this;
        changed();
    }

    /** Handles the widget's buttons and media ids handed over by the media session. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_PREVIOUS.equals(intent.getAction())) previous();
            else if (ACTION_PLAY_PAUSE.equals(intent.getAction())) playPause();
            else if (ACTION_NEXT.equals(intent.getAction())) next();
            else if (intent.getStringExtra(EXTRA_MEDIA_ID) != null) playMediaId(intent.getStringExtra(EXTRA_MEDIA_ID));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        WidgetProvider4x1.draw(this, getCurrentSong(), false);
        saveQueues();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(lockScreenReceiver);
        mediaPlayer.release();
        mediaPlayer = null;
        playbackStarted = false;
        instance = null;
        super.onDestroy();
    }

    Song getCurrentSong() {
        if (playlist == null || playlist.isEmpty() || playlist.currentIndex >= playlist.songs.size()) return null;
        return playlist.songs.get(playlist.currentIndex);
    }

    /** Playing, and not fading out towards a pause. */
    boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying() && !fadingOut;
    }

    void playPause() {
        if (isPlaying()) pause();
        else play();
    }

    void play() {
        Song song = getCurrentSong();
        if (song == null) return;
        if (song != loadedSong) playCurrent(true);
        else start();
    }

    void pause() {
        if (fadeOut && isPlaying()) {
            fadingOut = true;
            handler.removeCallbacks(fader);
            handler.postDelayed(fader, FADE_STEP_MS);
            changed();
        } else if (!fadingOut) {
            pauseNow();
        }
    }

    void next() {
        if (playlist.isEmpty() || playlist.hasNext(false)) return;
        playlist.next(false);
        playlist.position = 0;
        playOrUnload();
    }

    void previous() {
        if (playlist.isEmpty()) return;
        if (!playlist.hasPrevious(false)) playlist.previous(false);
        playlist.position = 0;
        playOrUnload();
    }

    /** The current queue takes a copy of songs and plays the one at index. */
    void playSongs(ArrayList<Song> songs, int index) {
        SongQueue q = new SongQueue(songs, index, playlist.name);
        playlist.songs = q.songs;
        playlist.currentIndex = q.currentIndex;
        playlist.position = 0;
        playlist.shuffleDirty = true;
        playCurrent(true);
    }

    void playQueueSong(int index) {
        playlist.currentIndex = index;
        playlist.position = 0;
        playCurrent(true);
    }

    void enqueue(ArrayList<Song> songs) {
        playlist.addSongs(songs, true);
        changed();
    }

    /** Adds a queue of songs after the others, named with the first free number. */
    void addQueue(ArrayList<Song> songs) {
        int n = queues.size() + 1;
        while (Utils.queueNameExists(getString(R.string.service_queue_name, n), queues)) n++;
        queues.add(new SongQueue(songs, 0, getString(R.string.service_queue_name, n)));
    }

    /** Makes queue idx current; it resumes at its own song and position. */
    void selectQueue(int idx) {
        storePosition();
        currentQueueIdx = idx;
        playlist = queues.get(idx);
        refreshCurrentSong();
    }

    /**
     * Takes queue i out, unless it is the last one, which is emptied and kept.
     * @return true when the queue stayed, false when it was taken out
     */
    boolean removeQueue(int i) {
        if (queues.size() == 1) {
            SongQueue q = queues.get(0);
            q.songs.clear();
            q.currentIndex = 0;
            q.position = 0;
            afterRemoval();
            return true;
        }
        queues.remove(i);
        if (i < currentQueueIdx || currentQueueIdx >= queues.size()) currentQueueIdx--;
        playlist = queues.get(currentQueueIdx);
        afterRemoval();
        return false;
    }

    /**
     * Deletes the songs at idx from queue queueIdx; a queue left empty is removed as removeQueue does.
     * @return true when the queue was taken out
     */
    boolean removeSongs(ArrayList<Integer> idx, int queueIdx) {
        SongQueue q = queues.get(queueIdx);
        if (!idx.isEmpty()) q.deleteSongs(idx);
        if (q.isEmpty()) return !removeQueue(queueIdx);
        afterRemoval();
        return false;
    }

    /** LibraryUpdateTask removes on its background thread and then calls refreshCurrentSong itself. */
    private void afterRemoval() {
        if (Looper.myLooper() == Looper.getMainLooper()) refreshCurrentSong();
    }

    void onLibraryUpdateStarted() {
        storePosition();
    }

    /** When the current song is no longer the loaded one, loads it (playing on if it played). */
    void refreshCurrentSong() {
        if (getCurrentSong() == loadedSong) changed();
        else playOrUnload();
    }

    void stopIfIdle() {
        if (!mediaPlayer.isPlaying() && MyApplication.startedActivities == 0) {
            saveQueues();
            stopSelf();
        }
    }

    void refreshWidget() {
        WidgetProvider4x1.draw(this, getCurrentSong(), isPlaying());
    }

    /** Saves the queues and, as the queue playlist, a copy of the current queue's songs. */
    void saveQueues() {
        storePosition();
        new QueueStore(queues, currentQueueIdx).save(this);
        Playlist queuePlaylist = PlaylistStore.getQueuePlaylist(this);
        queuePlaylist.songs.clear();
        for (Song s : playlist.songs) queuePlaylist.songs.add(s.cloneSelf());
        PlaylistStore.saveQueuePlaylist(this);
    }

    /** Pauses at now + ms (a fade-out starts early enough to end then); -1 cancels. */
    @Override
    public long startTimer(long ms) {
        handler.removeCallbacks(sleepTimer);
        if (ms == -1) {
            sleepTimerEnd = 0;
            return 0;
        }
        sleepTimerEnd = System.currentTimeMillis() + ms;
        handler.postDelayed(sleepTimer, fadeOut ? Math.max(0, ms - FADE_STEPS * FADE_STEP_MS) : ms);
        return sleepTimerEnd;
    }

    void onPreferencesChanged() {
        fadeIn = prefs.getBoolean("k_b_fdi", true);
        fadeOut = prefs.getBoolean("k_b_fdo", true);
    }

    /**
     * Plays an id of MediaBrowserServiceImpl: r.1 resumes, r.2 shuffles all songs, r.3.s_i plays all
     * songs from i, r.4/5/6.s_g_i plays album/artist/genre g from i.
     */
    void playMediaId(String mediaId) {
        if (mediaId == null) return;
        MusicLibrary library = MyApplication.library;
        try {
            if (mediaId.equals(MEDIA_ID + "1")) {
                play();
            } else if (mediaId.equals(MEDIA_ID + "2")) {
                ArrayList<Song> songs = new ArrayList<>(library.getAllSongs());
                Collections.shuffle(songs);
                playSongs(songs, 0);
            } else if (mediaId.startsWith(MEDIA_ID + "3.s_")) {
                playSongs(library.getAllSongs(), Integer.parseInt(mediaId.substring((MEDIA_ID + "3.s_").length())));
            } else if (mediaId.startsWith(MEDIA_ID + "4.s_") || mediaId.startsWith(MEDIA_ID + "5.s_") || mediaId.startsWith(MEDIA_ID + "6.s_")) {
                String[] parts = mediaId.substring((MEDIA_ID + "4.s_").length()).split("_");
                int group = Integer.parseInt(parts[0]);
                int index = Integer.parseInt(parts[1]);
                ArrayList<Song> songs;
                if (mediaId.startsWith(MEDIA_ID + "4.")) songs = library.getAlbumSongs(library.getAlbums().get(group).name, "COL_TITLE");
                else if (mediaId.startsWith(MEDIA_ID + "5.")) songs = library.getArtistSongs(library.getArtists().get(group).name, "COL_TITLE");
                else songs = library.getGenreSongs(library.getGenres().get(group).name, "COL_TITLE");
                playSongs(songs, index);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /** Loads the current song at the queue's position and starts it if start is true. */
    private void playCurrent(boolean start) {
        unload();
        Song song = getCurrentSong();
        if (song != null) {
            try {
                mediaPlayer.setDataSource(song.path);
                mediaPlayer.prepare();
                mediaPlayer.seekTo(playlist.position);
                loadedSong = song;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        if (start && loadedSong != null) start();
        else changed();
    }

    /** After a change of current song: load and play it if playing, else just drop the old one. */
    private void playOrUnload() {
        if (isPlaying()) {
            playCurrent(true);
        } else {
            unload();
            changed();
        }
    }

    /** Stops any fade and empties the player. */
    private void unload() {
        handler.removeCallbacks(fader);
        fadingOut = false;
        mediaPlayer.reset();
        loadedSong = null;
    }

    private void start() {
        handler.removeCallbacks(fader);
        fadingOut = false;
        if (fadeIn) {
            if (!mediaPlayer.isPlaying()) mediaPlayer.setVolumeLevel(0);
            handler.postDelayed(fader, FADE_STEP_MS);
        } else {
            mediaPlayer.setVolumeLevel(100);
        }
        mediaPlayer.start();
        playbackStarted = true;
        changed();
    }

    private void pauseNow() {
        handler.removeCallbacks(fader);
        fadingOut = false;
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        storePosition();
        changed();
    }

    private void storePosition() {
        if (loadedSong != null && loadedSong == getCurrentSong()) {
            try {
                playlist.setPosition(mediaPlayer.getCurrentPosition());
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private void changed() {
        QueueNotifier.instance.notifyChanged();
        if (MusicActivity.instance != null) MusicActivity.instance.onPlaybackChanged();
        refreshWidget();
        LibraryManager.setPlaying(isPlaying());
    }
}
