package app.image.codec;

import app.engine.Resource;

/**
 * Converts some data of type T into a resource of type Z.
 *
 * @param <T> The type of the data that the resource will be decoded from.
 * @param <Z> The type of resource that will be decoded.
 */
public interface ResourceDecoder<T, Z> {
    /**
     * Decodes the given data into a resource.
     *
     * @param source The data the resource should be decoded from.
     * @param width  The target width in pixels.
     * @param height The target height in pixels.
     */
    Resource<Z> decode(T source, int width, int height);

    /**
     * An identifier for this decoder.
     */
    String getId();
}
