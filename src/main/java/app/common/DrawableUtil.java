package app.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Gives drawables in another colour.
 */
public class DrawableUtil {

    /** A copy of the drawable tinted with the colour, e.g. "#ffffff". */
    public static Drawable getTintedDrawable(Context context, int drawableId, String color) {
        Drawable drawable = context.getDrawable(drawableId).mutate();
        drawable.setTint(Color.parseColor(color));
        return drawable;
    }
}
