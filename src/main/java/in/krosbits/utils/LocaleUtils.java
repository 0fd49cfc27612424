/*
 * Locale hook for the activities. The app has no language setting of its own, so the context
 * keeps the system locale and is returned as it is.
 */
package in.krosbits.utils;

import android.content.Context;

public class LocaleUtils {
    public static Context applyLocale(Context ctx) {
        return ctx;
    }
}
