/*
 * Base for drawables that can be started and stopped and also expose a settable loop count and a
 * looping state.
 */
package app.drawable.resource;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AnimatableDrawable extends Drawable implements Animatable {

    public abstract void setLoopCount(int loopCount);

    public abstract boolean isLooping();
}
