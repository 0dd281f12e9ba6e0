/*
 * Contract for writing T to an OutputStream, with an identifier.
 */
package app.image.codec;

import java.io.OutputStream;

public interface Encoder<T> {
    boolean encode(T data, OutputStream os);

    String getId();
}
