/*
 * Rescans the music library on a background thread and brings the player's queues, the saved queue
 * playlist and every saved playlist in line with it. updateLibrary builds a path-to-Song map and
 * drops entries whose path is gone. On a forced refresh it also copies fresh values into the
 * surviving Song objects. finishUpdate then refreshes the visible fragments and saves queues on
 * the UI thread. The static currentTask lets a new task cancel the previous one, and reset clears
 * all references once the task finishes or is cancelled.
 */
package com.xiaomi.miui.music.player;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class LibraryUpdateTask extends AsyncTask {
    static LibraryUpdateTask currentTask;
    Context context;
    boolean forceRefresh = false;
    MusicService musicService;
    boolean needsReload = false;
    boolean playlistsChanged = false;
    com.afollestad.materialdialogs.MaterialDialog progressDialog;
    boolean queueChanged = false;

    /**
     * Starting all change flags at forceRefresh means a forced run always saves queues and
     * playlists, even if nothing was removed. The task cancels itself when there is no application
     * context, or when a dialog is wanted without an activity to host it.
     */
    public LibraryUpdateTask(Context context, Activity activity, boolean createProgressDialog, boolean forceRefresh) {
        this.context = context.getApplicationContext();
        try {
            if (this.context == null) {
                cancel(true);
                return;
            } else if (createProgressDialog && activity == null) {
                cancel(true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (createProgressDialog && activity != null) {
            // The dialog is only built here; onPreExecute shows it.
            this.progressDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity).content(R.string.updating_library).cancelable(false).progress(true, 0).positiveText(R.string.do_in_background).build();
        }
        this.musicService = MusicService.instance;
        this.forceRefresh = forceRefresh;
        this.playlistsChanged = forceRefresh;
        this.queueChanged = forceRefresh;
        this.needsReload = forceRefresh;
    }

    /**
     * Clears the static currentTask and drops the references to the context, service and dialog,
     * so the task object holds nothing after it ends.
     */
    private void reset() {
        this.needsReload = false;
        currentTask = null;
        this.musicService = null;
        this.context = null;
        this.progressDialog = null;
        this.musicService = null;
    }

    /**
     * Runs from doInBackground. Any Throwable, including OutOfMemoryError, cancels the task, so
     * AsyncTask calls onCancelled instead of onPostExecute and the UI updates in finishUpdate are
     * skipped.
     */
    protected String updateLibrary(String... strArr) {
        MusicActivity musicActivity = MusicActivity.instance;
        if (this.musicService == null || this.context == null) {
            cancel(true);
            return null;
        }
        currentTask = this;
        HashMap<String, Song> songsByPath = null;
        try {
            this.musicService.onLibraryUpdateStarted();
            // Songs are matched by path only; a queued song whose path is not in this map counts
            // as removed from the library.
            songsByPath = MyApplication.library.loadSongsByPath(this.forceRefresh);
            Stack<SongQueue> queues = this.musicService.queues;
            for (int queueIndex = 0; queueIndex < queues.size(); queueIndex++) {
                SongQueue songQueue = queues.get(queueIndex);
                if (!songQueue.isEmpty()) {
                    // Indices of missing songs are gathered first and passed to removeSongs in one
                    // call, so the loop over queueSongs never sees the list shrink under it.
                    ArrayList<Integer> missingIndexes = new ArrayList<>();
                    ArrayList<Song> queueSongs = songQueue.songs;
                    for (int i = 0; i < queueSongs.size(); i++) {
                        Song song = queueSongs.get(i);
                        Song librarySong = songsByPath.get(song.path);
                        if (librarySong == null) {
                            this.needsReload = true;
                            missingIndexes.add(i);
                        } else if (this.forceRefresh) {
                            song.loadValuesFrom(librarySong);
                        }
                    }
                    // the index only advances when removeSongs returns false
                    if (this.musicService.removeSongs(missingIndexes, queueIndex)) {
                        queueIndex--;
                    }
                } else {
                    // An empty queue is always passed to removeQueue and sets needsReload.
                    this.needsReload = true;
                    // the index only advances when removeQueue returns true
                    if (!this.musicService.removeQueue(queueIndex)) {
                        queueIndex--;
                    }
                }
            }
            // Queue-playlist and playlist cleanup runs only when an activity instance exists; with
            // none, only the service's queues are updated.
            if (!isCancelled() && musicActivity != null) {
                Playlist queuePlaylist = PlaylistStore.getQueuePlaylist(this.context);
                // Iterates over a copy of the names because missing playlists are removed from the
                // stored list inside the loop, which would otherwise throw
                // ConcurrentModificationException.
                ArrayList<String> playlistNames = (ArrayList<String>) PlaylistStore.getPlaylistNames(this.context).clone();
                musicActivity.allSongs = MyApplication.library.getAllSongs();
                musicActivity.onSongsLoaded();
                int i2 = 0;
                // Example: songs [X,Y,Z] with Y missing: index 1 is removed and i2 stays at 1, so
                // Z, which moved into that slot, is checked next.
                while (i2 < queuePlaylist.songs.size()) {
                    Song song = queuePlaylist.songs.get(i2);
                    Song librarySong = songsByPath.get(song.path);
                    if (librarySong == null) {
                        queuePlaylist.songs.remove(i2);
                        this.queueChanged = true;
                        continue;
                    }
                    if (this.forceRefresh) {
                        this.queueChanged = true;
                        song.loadValuesFrom(librarySong);
                    }
                    i2++;
                }
                if (this.queueChanged) {
                    PlaylistStore.saveQueuePlaylist(this.context);
                    if (musicActivity.queueFragment != null && musicActivity.queueFragment.isAdded()) {
                        musicActivity.queueFragment.refreshQueue();
                    }
                }
                if (!isCancelled()) {
                    for (String name : playlistNames) {
                        Playlist playlist = PlaylistStore.getPlaylist(this.context, name);
                        if (playlist == null) {
                            this.playlistsChanged = true;
                            PlaylistStore.getPlaylistNames(this.context).remove(name);
                            continue;
                        }
                        ArrayList<Song> playlistSongs = playlist.songs;
                        boolean changed = false;
                        int i = 0;
                        while (i < playlistSongs.size()) {
                            Song song3 = playlistSongs.get(i);
                            Song librarySong = songsByPath.get(song3.path);
                            if (librarySong == null) {
                                playlistSongs.remove(i);
                                changed = true;
                            } else {
                                if (this.forceRefresh) {
                                    song3.loadValuesFrom(librarySong);
                                    changed = true;
                                }
                                i++;
                            }
                        }
                        // A playlist left empty after pruning is deleted rather than saved.
                        if (changed) {
                            this.playlistsChanged = true;
                            if (playlist.isEmpty()) {
                                PlaylistStore.deletePlaylist(this.context, playlist);
                            } else {
                                PlaylistStore.savePlaylist(this.context, playlist);
                            }
                        }
                    }
                    if (this.playlistsChanged) {
                        PlaylistStore.savePlaylistNames(this.context);
                    }
                }
            }
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            cancel(true);
        } catch (Throwable th) {
            th.printStackTrace();
            cancel(true);
        } finally {
            // The map is cleared in every outcome before System.gc is requested.
            if (songsByPath != null) {
                songsByPath.clear();
            }
            System.gc();
        }
        return null;
    }

    /**
     * Runs on the UI thread after a successful scan. Each fragment is refreshed only when it is
     * present and isAdded() is true. Saving queues, the change notice and refreshCurrentSong happen only
     * when needsReload was set. Errors are printed and swallowed, and reset runs either way.
     */
    protected void finishUpdate(String str) {
        super.onPostExecute(str);
        if (!isCancelled()) {
            try {
                MusicActivity musicActivity = MusicActivity.instance;
                if (musicActivity != null) {
                    if (musicActivity.folderListFragment != null && musicActivity.folderListFragment.isAdded()) {
                        musicActivity.folderListFragment.reload(new Object[]{false});
                    }
                    if (musicActivity.folderTreeFragment != null && musicActivity.folderTreeFragment.isAdded()) {
                        musicActivity.folderTreeFragment.reload(new Object[]{false});
                    }
                    if (musicActivity.albumsFragment != null && musicActivity.albumsFragment.isAdded()) {
                        musicActivity.albumsFragment.refresh();
                    }
                    if (musicActivity.artistsFragment != null && musicActivity.artistsFragment.isAdded()) {
                        musicActivity.artistsFragment.refresh();
                    }
                    if (musicActivity.genresFragment != null && musicActivity.genresFragment.isAdded()) {
                        musicActivity.genresFragment.refresh();
                    }
                    if (musicActivity.playlistsFragment != null && musicActivity.playlistsFragment.isAdded()) {
                        musicActivity.playlistsFragment.update();
                    }
                    if (this.needsReload) {
                        musicActivity.onQueuesChanged();
                    }
                }
                if (this.needsReload) {
                    this.musicService.saveQueues();
                    QueueNotifier.instance.notifyChanged();
                    this.musicService.refreshCurrentSong();
                }
                // The success toast goes with the dialog, so a run started without one finishes
                // silently.
                if (this.progressDialog != null) {
                    try {
                        this.progressDialog.dismiss();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    Utils.showToast(R.string.song_lib_updated_success, Toast.LENGTH_SHORT);
                }
            } catch (Throwable th2) {
                th2.printStackTrace();
            }
        }
        reset();
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return updateLibrary((String[]) objArr);
    }

    /**
     * Mirrors the success path with a different toast and also calls reset, so a cancelled task
     * releases its references too.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            Utils.showToast(R.string.library_not_updated_completely, Toast.LENGTH_SHORT);
        }
        reset();
    }

    @Override
    protected void onPostExecute(Object obj) {
        finishUpdate((String) obj);
    }

    /**
     * currentTask is assigned only once updateLibrary starts, so the task cancelled here is the
     * latest one to have begun its background work.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }
}
