/*
 * Provides one shared resource encoder that ignores both the resource and the stream, always
 * returns false from encode and reports an empty id; empty() hands out that instance under any
 * type parameter.
 */
package app.cache.encode;

import app.engine.Resource;

import app.image.codec.ResourceEncoder;

import java.io.OutputStream;

public class EmptyResourceEncoder<T> implements ResourceEncoder<T> {

    private static final EmptyResourceEncoder<?> INSTANCE = new EmptyResourceEncoder<>();

    public static <T> EmptyResourceEncoder<T> empty() {
        return (EmptyResourceEncoder<T>) INSTANCE;
    }

    @Override
    public boolean encode(Resource<T> resource, OutputStream os) {
        return false;
    }

    @Override
    public String getId() {
        return "";
    }
}
