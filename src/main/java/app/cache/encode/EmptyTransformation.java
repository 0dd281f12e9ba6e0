/*
 * Provides one shared transformation that returns the given resource unchanged, whatever width and
 * height are requested, and has an empty id; getInstance() returns that instance cast to the
 * caller's type.
 */
package app.cache.encode;

import app.engine.Resource;

import app.image.codec.Transformation;

public class EmptyTransformation<T> implements Transformation<T> {

    private static final Transformation<?> INSTANCE = new EmptyTransformation<>();

    public static <T> EmptyTransformation<T> getInstance() {
        return (EmptyTransformation<T>) INSTANCE;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }
}
