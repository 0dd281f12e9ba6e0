/*
 * Turns a colour resource id into its colour value with Context.getColor.
 */
package compat;

import android.content.Context;

/**
 * Reads colour resources.
 */
public class ColorUtils {

    public static int getColor(Context context, int colorId) {
        return context.getColor(colorId);
    }
}
