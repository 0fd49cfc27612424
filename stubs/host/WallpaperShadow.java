/*
 * Stand-in for the device's wallpaper. Robolectric 4.18.1's own WallpaperManager shadow names a
 * class of SDK 36 and cannot load at SDK 35, so this shadow takes its place (robolectric.properties
 * names it) and hands out a plain colour as the wallpaper.
 */
package host;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class WallpaperShadow {
    @Implementation
    protected Drawable getDrawable() {
        return new ColorDrawable(0xFF5C6BC0);
    }
}
