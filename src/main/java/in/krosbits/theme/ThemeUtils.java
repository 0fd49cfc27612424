/*
 * Reads values of the current theme.
 */
package in.krosbits.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class ThemeUtils {
    /** The drawable that the theme attribute attr points at. */
    public static Drawable getAttrDrawable(Context ctx, int attr) {
        TypedArray a = ctx.obtainStyledAttributes(new int[]{attr});
        Drawable d = a.getDrawable(0);
        a.recycle();
        return d;
    }
}
