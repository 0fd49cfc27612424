/*
 * Callback for handling a back action; goBack reports a boolean result.
 */
package com.xiaomi.miui.music.player;

public interface BackHandler {
    boolean goBack();
}
