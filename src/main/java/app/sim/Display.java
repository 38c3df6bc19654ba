/*
 * Holds the screen size and orientation in static fields, with helpers that scale a value by a
 * landscape or a portrait factor.
 */
package app.sim;

public class Display {
    public static float height;
    public static boolean landscape = true;
    public static float width;

    public static float scaledHeight(float landscapeFactor, float portraitFactor) {
        return height * (landscape ? landscapeFactor : portraitFactor);
    }

    public static float scaledWidth(float baseWidth, float landscapeFactor, float portraitFactor) {
        return baseWidth * (landscape ? landscapeFactor : portraitFactor);
    }

    // replaces the alpha byte of an ARGB color
    public static int withAlpha(int color, int alpha) {
        // The alpha is masked to 0..255 first, so for example 300 becomes 44.
        return (alpha & 255) << 24 | (16777215 & color);
    }
}
