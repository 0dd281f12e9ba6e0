/*
 * Wraps a non-null value as a resource that returns the same object from each get, frees nothing
 * on recycle and always reports a size of one.
 */
package app.cache.encode;

import app.engine.Resource;

public class SimpleResource<T> implements Resource<T> {

    protected final T value;

    public SimpleResource(T data) {
        if(data == null) {
            throw new NullPointerException("Data must not be null");
        }
        value = data;
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public void recycle() {
        // Do nothing
    }

    @Override
    public final int getSize() {
        return 1;
    }
}
