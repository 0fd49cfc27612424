/*
 * Extends MediaPlayer with a stored volume level scaled to channel gains, a playback-speed read
 * that falls back to 1, and a flag recording whether any data source has been given. Each
 * setDataSource overload sets the flag only after the parent call returns without throwing, and
 * reset passes through to MediaPlayer only once the flag is set.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

public class VolumeMediaPlayer extends MediaPlayer
{
    /**
     * Divisors that turn the level into a gain per channel; at the default 100, a level of 50
     * becomes 0.5 on both sides.
     */
    private int leftScale = 100;
    private int rightScale = 100;
    private int volume = 100;
    private boolean dataSourceSet = false;

    public int getVolume()
    {
        return volume;
    }

    /**
     * The level is stored even when setVolume throws, so getVolume returns the last requested
     * value.
     */
    public void setVolumeLevel(int volume)
    {
        this.volume = volume;
        float left = volume / ((float)leftScale);
        float right = volume / ((float)rightScale);
        try{setVolume(left, right);}catch (Throwable e){e.printStackTrace();}
    }

    /*
    current playback speed, 1 when it cannot be read
     */
    public float getPlaybackSpeed()
    {
        // getPlaybackParams exists from API 23 (M); older systems skip straight to the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                return getPlaybackParams().getSpeed();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return 1;
    }



    @Override
    public void reset() {
        // Before any data source is set the call is skipped; nothing here clears the flag again,
        // so later resets go through.
        if(dataSourceSet)
        super.reset();
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        super.setDataSource(context, uri);
        dataSourceSet = true;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        super.setDataSource(context, uri, headers);
        dataSourceSet = true;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies) throws IOException {
        super.setDataSource(context, uri, headers, cookies);
        dataSourceSet = true;
    }

    @Override
    public void setDataSource(AssetFileDescriptor afd) throws IOException {
        super.setDataSource(afd);
        dataSourceSet = true;
    }

    @Override
    public void setDataSource(MediaDataSource dataSource) {
        super.setDataSource(dataSource);
        dataSourceSet = true;
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        super.setDataSource(fd);
        dataSourceSet = true;
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        super.setDataSource(fd, offset, length);
        dataSourceSet = true;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        super.setDataSource(path);
        dataSourceSet = true;
    }
}
