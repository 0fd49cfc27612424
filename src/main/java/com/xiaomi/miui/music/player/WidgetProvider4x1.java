/*
 * The 4x1 home screen widget. draw() is shared with MusicService.refreshWidget: it picks the light
 * or dark layout per THMR_WT, the background alpha per I_WIDTRS (opacity percent), shows the song
 * and wires the buttons to the service. Updates read the song through CurrentSongHelper.
 */
package com.xiaomi.miui.music.player;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

/**
 * Renders every placed 4x1 widget instance from one RemoteViews built per call, so all instances
 * show the same song and state. draw is static and needs only a Context, so it runs without a
 * provider instance, and it keeps no state between calls.
 */
public class WidgetProvider4x1 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ignores appWidgetIds and redraws all instances; the button reads play unless the service
        // exists and reports playing.
        draw(context, CurrentSongHelper.getCurrentSong(context), MusicService.instance != null && MusicService.instance.isPlaying());
    }

    static void draw(Context ctx, Song song, boolean playing) {
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        int[] ids = manager.getAppWidgetIds(new ComponentName(ctx, WidgetProvider4x1.class));
        // With no widgets placed, returns before reading preferences or building views.
        if (ids == null || ids.length == 0) return;
        SharedPreferences prefs = ctx.getSharedPreferences("PP", Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(ctx.getPackageName(), prefs.getBoolean("THMR_WT", true) ? R.layout.widget_4x1 : R.layout.widget_4x1_dark);
        // Integer math maps percent to alpha: 100 gives 255, 50 gives 12750 / 100 = 127.
        views.setInt(R.id.v_backgroundHack, "setAlpha", prefs.getInt("I_WIDTRS", 100) * 255 / 100);
        // A null song blanks both text fields instead of leaving the previous song shown.
        views.setTextViewText(R.id.tv_widgetTitle, song == null ? "" : Utils.getTitle(song));
        views.setTextViewText(R.id.tv_widgetArtist, song == null ? "" : song.artist);
        views.setTextViewText(R.id.b_widgetPlayPause, ctx.getString(playing ? R.string.service_pause : R.string.service_play));
        views.setOnClickPendingIntent(R.id.b_widgetPrev, serviceIntent(ctx, MusicService.ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.b_widgetPlayPause, serviceIntent(ctx, MusicService.ACTION_PLAY_PAUSE));
        views.setOnClickPendingIntent(R.id.b_widgetNext, serviceIntent(ctx, MusicService.ACTION_NEXT));
        manager.updateAppWidget(ids, views);
    }

    private static PendingIntent serviceIntent(Context ctx, String action) {
        // All three share request code 0 but stay distinct PendingIntents because their actions
        // differ.
        return PendingIntent.getService(ctx, 0, new Intent(ctx, MusicService.class).setAction(action), PendingIntent.FLAG_IMMUTABLE);
    }
}
