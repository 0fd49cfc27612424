/*
 * Base activity that wraps its context with LocaleUtils, reports start and stop to MyApplication,
 * and asks the music service to stop when nothing is playing.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.content.res.Configuration;

import in.krosbits.utils.LocaleUtils;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleUtils.applyLocale(context));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LocaleUtils.applyLocale(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApplication.onActivityStarted();
    }

    /**
     * stopIfIdle is called when playback never started, or when the player is absent or not
     * playing. Errors in this check are printed and swallowed, so they never escape onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.onActivityStopped();
        try {
            MusicService musicService = MusicService.instance;
            if (musicService != null) {
                if (!MusicService.playbackStarted) {
                    musicService.stopIfIdle();
                } else if (MusicService.mediaPlayer == null || !MusicService.mediaPlayer.isPlaying()) {
                    musicService.stopIfIdle();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
