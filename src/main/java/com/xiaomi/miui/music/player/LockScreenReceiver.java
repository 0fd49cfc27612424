/*
 * Shows or refreshes the music lock screen when the screen turns on or off. It acts only if
 * preference B_MLCKSN is true, the music service exists and is not locked, and its playlist mode
 * is 0. Any failure is printed and swallowed.
 */
package com.xiaomi.miui.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockScreenReceiver extends BroadcastReceiver {
    private void startLockScreen(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        // A new activity is started only when no instance is live; otherwise the existing one is
        // refreshed, so no second copy is stacked.
        if (LockScreenActivity.instance == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(intent);
            return;
        }
        LockScreenActivity.instance.refresh();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context.getSharedPreferences("PP", Context.MODE_PRIVATE).getBoolean("B_MLCKSN", false) && MusicService.instance != null && !MusicService.instance.locked && MusicService.instance.playlist != null && MusicService.instance.playlist.getMode() == 0) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) || Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    startLockScreen(context);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
