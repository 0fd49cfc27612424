/*
 * The music lock screen: shown over the keyguard by LockScreenReceiver, it shows the current song
 * (read through CurrentSongHelper) with previous, play/pause and next buttons that go to the
 * running MusicService. refresh() redraws it; the service calls it through QueueNotifier.
 */
package com.xiaomi.miui.music.player;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Other code reaches the shown lock screen through the static instance to redraw it, and the three
 * buttons send their taps to the running service through this activity's onClick.
 */
public class LockScreenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only at the end of onCreate, after every view is bound, so a caller that reaches refresh
     * through it never finds null views; onDestroy clears it again.
     */
    static LockScreenActivity instance;
    TextView titleText, artistText;
    Button prevButton, playPauseButton, nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 27 and above offer setShowWhenLocked on the activity; older versions get the same
        // effect from the window flag.
        if (Build.VERSION.SDK_INT >= 27) setShowWhenLocked(true);
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);
        titleText = (TextView) findViewById(R.id.tv_lockTitle);
        artistText = (TextView) findViewById(R.id.tv_lockArtist);
        prevButton = (Button) findViewById(R.id.b_lockPrev);
        playPauseButton = (Button) findViewById(R.id.b_lockPlayPause);
        nextButton = (Button) findViewById(R.id.b_lockNext);
        prevButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        instance = this;
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still names this activity, so a newer lock screen that registered
        // itself before this one was destroyed keeps its registration.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * Reads the current song and the service's state anew on every call, so it can be called after
     * any change; with no current song both texts are blank.
     */
    void refresh() {
        Song song = CurrentSongHelper.getCurrentSong(this);
        titleText.setText(song == null ? "" : Utils.getTitle(song));
        artistText.setText(song == null ? "" : song.artist);
        // MusicService.isPlaying is false during a fade-out, so the button already offers play
        // while the volume is still falling.
        boolean playing = MusicService.instance != null && MusicService.instance.isPlaying();
        playPauseButton.setText(playing ? R.string.service_pause : R.string.service_play);
    }

    @Override
    public void onClick(View v) {
        MusicService service = MusicService.instance;
        // With no running service every button does nothing.
        if (service == null) return;
        if (v == prevButton) service.previous();
        else if (v == playPauseButton) service.playPause();
        else if (v == nextButton) service.next();
    }
}
