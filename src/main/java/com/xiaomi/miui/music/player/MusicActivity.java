/*
 * The main screen: two rows of tab buttons over a ViewPager of the tabs (queue, songs, folders, folder
 * tree, albums, artists, genres, playlists) and a bar with the current song, previous / play-pause /
 * next and a volume icon that opens VolumePopup. The options menu opens the app's dialogs. Starting
 * it starts MusicService and a library update without dialog.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/**
 * Keeps a field for each tab's fragment as the pager creates or restores it, so menu actions and
 * playback callbacks reach the live tab; the static instance lets MusicService redraw the bar.
 */
public class MusicActivity extends BaseActivity implements View.OnClickListener {
    static MusicActivity instance;
    /**
     * The order here must match TabAdapter: index 0 queue, 1 songs, 2 and 3 the two folder tabs, 4
     * to 6 the group tabs, 7 playlists.
     */
    static final int[] TABS = {R.string.tab_queue, R.string.tab_songs, R.string.tab_folders, R.string.tab_folder_tree,
            R.string.tab_albums, R.string.tab_artists, R.string.tab_genres, R.string.tab_playlists};
    /** Options menu titles; each item's id is its title's resource id. */
    static final int[] MENU = {R.string.menu_queues, R.string.menu_sleep_timer, R.string.menu_fade_effects,
            R.string.menu_exclude_short, R.string.menu_widget_settings, R.string.menu_export_playlist,
            R.string.menu_import_playlist, R.string.menu_delete_playlist, R.string.menu_update_library,
            R.string.menu_rearrange_queue, R.string.menu_lock_screen};
    /**
     * Taken from the library when the activity is created; both folder tabs build their rows from
     * it on every fill.
     */
    ArrayList<Song> allSongs;
    QueueFragment queueFragment;
    SongsFragment songsFragment;
    FolderFragment folderListFragment, folderTreeFragment;
    GroupFragment albumsFragment, artistsFragment, genresFragment;
    PlaylistsFragment playlistsFragment;
    ViewPager pager;
    /**
     * One label per page, laid out four to a row; markTab bolds the label of the shown page.
     */
    TextView[] tabs = new TextView[TABS.length];
    TextView titleView;
    Button playButton;
    ImageView volumeView;
    VolumePopup volumePopup;
    AudioManager audioManager;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        prefs = getSharedPreferences("PP", Context.MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        allSongs = MyApplication.library.getAllSongs();
        setContentView(R.layout.activity_music);
        titleView = (TextView) findViewById(R.id.tv_barTitle);
        playButton = (Button) findViewById(R.id.b_playPause);
        volumeView = (ImageView) findViewById(R.id.iv_barVolume);
        playButton.setOnClickListener(this);
        findViewById(R.id.b_prev).setOnClickListener(this);
        findViewById(R.id.b_next).setOnClickListener(this);
        volumeView.setOnClickListener(this);
        // row starts null but is set before its first use, because i = 0 always opens a row.
        LinearLayout tabRows = (LinearLayout) findViewById(R.id.ll_tabs), row = null;
        // The dp10 dimension is the horizontal padding of each label, half of it the vertical
        // padding.
        int p = (int) getResources().getDimension(R.dimen.dp10);
        for (int i = 0; i < TABS.length; i++) {
            // Every fourth tab (i = 0 and i = 4) starts a new horizontal row, so the eight tabs
            // form two rows of four.
            if (i % 4 == 0) tabRows.addView(row = new LinearLayout(this));
            TextView t = tabs[i] = new TextView(this);
            t.setText(TABS[i]);
            t.setPadding(p, p / 2, p, p / 2);
            // A final copy of i for the lambda; the tap jumps to that page without the scroll
            // animation.
            final int page = i;
            t.setOnClickListener(v -> pager.setCurrentItem(page, false));
            row.addView(t);
        }
        pager = (ViewPager) findViewById(R.id.vp_tabs);
        // Keeps all eight pages alive, so the tab fields stay attached and each tab keeps its rows
        // while another is shown.
        pager.setOffscreenPageLimit(TABS.length);
        pager.setAdapter(new TabAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                markTab(i);
            }
        });
        // The page listener does not fire for the first page, so tab 0 is bolded by hand.
        markTab(0);
        instance = this;
        // Until the service's own onCreate sets MusicService.instance, the bar buttons and play do
        // nothing, since both check it.
        startService(new Intent(this, MusicService.class));
        // The same task the menu's library update runs, here with a null second argument and both
        // flags false, where the menu passes the activity and true, true.
        new LibraryUpdateTask(this, null, false, false).execute((Object[]) new String[0]);
    }

    /**
     * Visits every label, so the one that was bold before returns to normal.
     */
    void markTab(int page) {
        for (int i = 0; i < tabs.length; i++)
            tabs[i].setTypeface(null, i == page ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The volume can change while the activity is away, so the icon is redrawn from the
        // stream's current and maximum volume on each resume, along with the bar.
        volumeView.setImageResource(Utils.getVolumeIconRes(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
        onPlaybackChanged();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the popup's window does not outlive the activity.
        if (volumePopup != null) volumePopup.dismiss();
        // Cleared only while it still names this activity, so a newer instance created first keeps
        // its registration.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /** The library scan renewed allSongs (called from its background thread). */
    void onSongsLoaded() {
        // Only the songs tab is reloaded; its refresh posts the reload to the UI thread and does
        // nothing before the tab has its view.
        if (songsFragment != null) songsFragment.refresh();
    }

    /**
     * A queue switch or rearrangement changes the current song and the queue tab, both of which
     * onPlaybackChanged redraws.
     */
    void onQueuesChanged() {
        onPlaybackChanged();
    }

    /** Shows the current song and the play state in the bar and reloads the queue tab; callable from any thread. */
    void onPlaybackChanged() {
        // Posted to the UI thread because the service and background tasks call this;
        // runOnUiThread runs the block at once when already on that thread.
        runOnUiThread(() -> {
            Song s = CurrentSongHelper.getCurrentSong(this);
            titleView.setText(s == null ? "" : Utils.getTitle(s));
            boolean playing = MusicService.instance != null && MusicService.instance.isPlaying();
            playButton.setText(playing ? R.string.bar_pause : R.string.bar_play);
            if (queueFragment != null) queueFragment.refreshQueue();
        });
    }

    /** Makes the service's current queue the given list and plays it from row i. */
    static void play(ArrayList<Song> songs, int i) {
        // i indexes songs, the list to play; for example the folder tree passes the tapped row
        // minus firstFile, so row 5 with firstFile 3 plays its file list from index 2.
        if (MusicService.instance != null && !songs.isEmpty()) MusicService.instance.playSongs(songs, i);
    }

    /** The menu of a song row or a group: add the songs to the queue or to the default playlist. */
    void showSongMenu(String title, final ArrayList<Song> songs) {
        // The callback branches on the item position (0 queue, 1 default playlist, 2 new queue),
        // so these three strings must stay in this order.
        new MaterialDialog.Builder(this).title(title).items(getString(R.string.song_add_to_queue), getString(R.string.song_add_to_playlist), getString(R.string.song_add_to_new_queue))
                .itemsCallback((d, v, pos, text) -> {
                    if (pos == 0) {
                        if (MusicService.instance != null) MusicService.instance.enqueue(songs);
                    } else if (pos == 2) {
                        if (MusicService.instance != null) MusicService.instance.addQueue(songs);
                    } else {
                        // Songs are appended to the default playlist, saved at once, and the
                        // playlists tab, if it exists, is updated.
                        Playlist pl = PlaylistStore.getDefaultPlaylist(this);
                        pl.songs.addAll(songs);
                        PlaylistStore.savePlaylist(this, pl);
                        if (playlistsFragment != null) playlistsFragment.update();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // The volume icon is handled before the service check, so the popup opens even with no
        // running service.
        if (v == volumeView) {
            showVolumePopup();
            return;
        }
        MusicService s = MusicService.instance;
        if (s == null) return;
        // Only the four bar views share this listener and the volume icon returned above, so the
        // final else is the next button.
        if (v == playButton) s.playPause();
        else if (v.getId() == R.id.b_prev) s.previous();
        else s.next();
        // The bar is redrawn at once after the service call.
        onPlaybackChanged();
    }

    void showVolumePopup() {
        // Created once and reused; its callback redraws the icon with each volume the popup sets.
        if (volumePopup == null) {
            volumePopup = new VolumePopup(this, audioManager, volume -> volumeView.setImageResource(
                    Utils.getVolumeIconRes(volume, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
        }
        // The level is read only when the popup opens, while scheduleHide runs on every call,
        // whether it was already showing or not.
        if (!volumePopup.isShowing()) {
            volumePopup.setVolumeLevel(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumePopup.showAtLocation(pager, Gravity.CENTER, 0, 0);
        }
        volumePopup.scheduleHide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super keeps the default volume-key handling from running;
        // the popup changes the volume instead.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            showVolumePopup();
            volumePopup.adjustVolumeByKey(keyCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id and title are the same string resource, and its order is its index in
        // MENU; that is why the cases below are string resources.
        for (int i = 0; i < MENU.length; i++) menu.add(0, MENU[i], i, MENU[i]);
        // The lock-screen item is a checkbox mirroring the B_MLCKSN preference, false when unset.
        menu.findItem(R.string.menu_lock_screen).setCheckable(true).setChecked(prefs.getBoolean("B_MLCKSN", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read once; the items that need the service do nothing when it is not running.
        final MusicService s = MusicService.instance;
        switch (item.getItemId()) {
            case R.string.menu_queues:
                // The dialog starts at the current queue; closing it redraws the bar and the queue
                // tab.
                if (s != null) new QueueDialog(this, s, s.currentQueueIdx, new QueueDialog.QueueListener() {
                    @Override
                    public void onQueueSelected(int qid) {
                        s.selectQueue(qid);
                    }

                    @Override
                    public void onDialogClosed() {
                        onQueuesChanged();
                    }
                }).d.show();
                break;
            case R.string.menu_sleep_timer:
                if (s != null) new SleepTimerDialog(this, s.sleepTimerEnd, s).dialog.show();
                break;
            case R.string.menu_fade_effects:
                new FadeEffectsDialog(this).show();
                break;
            case R.string.menu_exclude_short:
                new ExcludeDurationDialog(this).show();
                break;
            case R.string.menu_widget_settings:
                new WidgetSettingsDialog(this).show();
                break;
            case R.string.menu_export_playlist:
                new ExportPlaylistDialog(this).show();
                break;
            case R.string.menu_import_playlist:
            // Import and delete share one handler, which tells them apart by the item id.
            case R.string.menu_delete_playlist:
                showSystemPlaylists(item);
                break;
            case R.string.menu_update_library:
                // The user's update passes the activity and both flags true, unlike the update
                // started with the activity.
                new LibraryUpdateTask(this, this, true, true).execute((Object[]) new String[0]);
                break;
            case R.string.menu_rearrange_queue:
                if (s != null) new MaterialDialog.Builder(this).title(item.getTitle()).items(R.array.rearrange_modes)
                        .itemsCallback((d, v, pos, text) -> {
                            // pos is the index of the chosen entry in rearrange_modes and goes
                            // straight to the current queue's rearrange.
                            s.playlist.rearrange(this, pos);
                            onQueuesChanged();
                        }).show();
                break;
            case R.string.menu_lock_screen:
                // The checkbox is flipped by hand and the new state is saved with apply.
                item.setChecked(!item.isChecked());
                prefs.edit().putBoolean("B_MLCKSN", item.isChecked()).apply();
                break;
            default:
                // Any other id goes to the default handling.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Lists the system playlists; the chosen one is imported as a playlist (without prefix) or deleted. */
    void showSystemPlaylists(MenuItem item) {
        final boolean delete = item.getItemId() == R.string.menu_delete_playlist;
        final ArrayList<PlaylistHelper.PlaylistInfo> infos = PlaylistHelper.getPlaylists(this);
        ArrayList<String> names = new ArrayList<>();
        // names keeps the order of infos, so the dialog's position indexes infos directly.
        for (PlaylistHelper.PlaylistInfo info : infos) names.add(info.name);
        new MaterialDialog.Builder(this).title(item.getTitle()).items(names).itemsCallback((d, v, pos, text) -> {
            PlaylistHelper.PlaylistInfo info = infos.get(pos);
            if (delete) {
                // A delete returns here, so nothing is imported.
                PlaylistHelper.deletePlaylist(this, info.name);
                return;
            }
            // The imported playlist takes the system name with its prefix removed.
            Playlist p = new Playlist(PlaylistHelper.removePrefix(info.name), PlaylistHelper.getPlaylistSongs(this, info));
            PlaylistStore.savePlaylist(this, p);
            // The name is added only when missing, so importing the same playlist twice lists its
            // name once.
            if (!PlaylistStore.getPlaylistNames(this).contains(p.name)) PlaylistStore.getPlaylistNames(this).add(p.name);
            PlaylistStore.savePlaylistNames(this);
            if (playlistsFragment != null) playlistsFragment.update();
        }).show();
    }

    /**
     * Builds each page's fragment from its position in TABS.
     */
    class TabAdapter extends FragmentPagerAdapter {
        TabAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0: return new QueueFragment();
                case 1: return new SongsFragment();
                case 2: case 3: return FolderFragment.make(i == 3);
                case 7: return new PlaylistsFragment();
                // Covers positions 4 to 6: 6 - i gives mode 2 for albums, 1 for artists and 0 for
                // genres, the modes GroupFragment reads.
                default: return GroupFragment.make(new GroupFragment(), 6 - i);
            }
        }

        /** Also called for tabs that the fragment manager restored, so the fields always name the shown tabs. */
        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            Fragment f = (Fragment) super.instantiateItem(container, i);
            switch (i) {
                case 0: queueFragment = (QueueFragment) f; break;
                case 1: songsFragment = (SongsFragment) f; break;
                case 2: folderListFragment = (FolderFragment) f; break;
                case 3: folderTreeFragment = (FolderFragment) f; break;
                case 4: albumsFragment = (GroupFragment) f; break;
                case 5: artistsFragment = (GroupFragment) f; break;
                case 6: genresFragment = (GroupFragment) f; break;
                // Position 7, the playlists tab.
                default: playlistsFragment = (PlaylistsFragment) f;
            }
            return f;
        }
    }
}
