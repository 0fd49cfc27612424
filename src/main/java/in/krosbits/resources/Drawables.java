/*
 * Drawable resources named for the code that shows them.
 */
package in.krosbits.resources;

import com.xiaomi.miui.music.player.R;

public class Drawables {
    /** Shown instead of the device wallpaper when that cannot be loaded. */
    public static final int wallpaperFallback = R.drawable.wallpaper_fallback;
}
