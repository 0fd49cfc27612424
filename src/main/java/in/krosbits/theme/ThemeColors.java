/*
 * The app's colours: primary text, secondary text, background, surface, primary, accent.
 */
package in.krosbits.theme;

public class ThemeColors {
    /** Index 5 is the accent colour. */
    public static int[] colors = {0xFF212121, 0xFF757575, 0xFFFFFFFF, 0xFFF5F5F5, 0xFF3F51B5, 0xFFFF4081};
}
