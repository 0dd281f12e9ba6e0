package app.image.codec;

import app.engine.Resource;

/**
 * A resource transformation.
 *
 * @param <T> The type of {@link Resource} that will be transformed.
 */
public interface Transformation<T> {
    /**
     * Returns a resource containing the transformed data.
     *
     * @param resource The resource to transform
     * @param outWidth The ideal width the transformation should return a resource for
     * @param outHeight The ideal height the transformation should return a resource for
     */
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);

    /**
     * An identifier for this transformation.
     */
    String getId();
}
