/*
 * Holds a non-null drawable as a resource whose get builds a fresh drawable from the held
 * drawable's constant state on each call, leaving size and recycling to subclasses.
 */
package app.drawable.resource;

import android.graphics.drawable.Drawable;

import app.engine.Resource;

public abstract class DrawableResource<T extends Drawable> implements Resource<T> {

    protected final T drawable;

    public DrawableResource(T d) {
        if(d == null) {
            throw new NullPointerException("Drawable must not be null!");
        }

        drawable = d;
    }

    /**
     * Uses the {@link android.graphics.drawable.Drawable.ConstantState}
     * to create new Drawable instances.
     */
    @Override
    public final T get() {
        return (T) drawable.getConstantState().newDrawable();
    }
}
