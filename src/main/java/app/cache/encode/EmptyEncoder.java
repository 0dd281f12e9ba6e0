/*
 * Supplies one shared, stateless encoder that writes nothing to the stream, always reports failure
 * and has an empty id.
 */
package app.cache.encode;

import app.image.codec.Encoder;

import java.io.OutputStream;

public class EmptyEncoder<T> implements Encoder<T> {

    private static final EmptyEncoder<?> INSTANCE = new EmptyEncoder<>();

    public static <T> Encoder<T> empty() {
        return (Encoder<T>) INSTANCE;
    }

    @Override
    public boolean encode(T data, OutputStream os) {
        return false;
    }

    @Override
    public String getId() {
        return "";
    }
}
