/*
 * Holds the app's one media session. MediaBrowserServiceImpl hands its token to browser clients
 * (getSessionToken), and the session's callback plays through MusicService, starting the service with the
 * media id when it is not running. The session's playback state follows the service.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public class LibraryManager {
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
    private static LibraryManager instance;
    MediaSessionCompat session;
    /** the session's callback (kept so that a test can drive it: Robolectric's sessions pass no calls on) */
    MediaSessionCompat.Callback callback;

    private LibraryManager(final Context ctx) {
        session = new MediaSessionCompat(ctx, "MusicService");
        callback = new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play(ctx, MusicService.MEDIA_ID + "1");
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                play(ctx, mediaId);
            }

            @Override
            public void onPause() {
                if (MusicService.instance != null) MusicService.instance.pause();
            }

            @Override
            public void onSkipToNext() {
                if (MusicService.instance != null) MusicService.instance.next();
            }

            @Override
            public void onSkipToPrevious() {
                if (MusicService.instance != null) MusicService.instance.previous();
            }
        };
        session.setCallback(callback);
        setState(MusicService.instance != null && MusicService.instance.isPlaying());
        session.setActive(true);
    }

    private static void play(Context ctx, String mediaId) {
        if (MusicService.instance != null) MusicService.instance.playMediaId(mediaId);
        else ctx.startService(new Intent(ctx, MusicService.class).putExtra(MusicService.EXTRA_MEDIA_ID, mediaId));
    }

    private void setState(boolean playing) {
        session.setPlaybackState(new PlaybackStateCompat.Builder().setActions(ACTIONS)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f).build());
    }

    static LibraryManager getInstance(Context ctx) {
        if (instance == null) instance = new LibraryManager(ctx.getApplicationContext());
        return instance;
    }

    /** the session's token (MediaBrowserServiceImpl passes it to setSessionToken) */
    MediaSessionCompat.Token getSessionToken() {
        return session.getSessionToken();
    }

    /** MusicService reports play/pause here; nothing happens while no session exists. */
    static void setPlaying(boolean playing) {
        if (instance != null) instance.setState(playing);
    }

    static void release() {
        if (instance != null) {
            instance.session.release();
            instance = null;
        }
    }
}
