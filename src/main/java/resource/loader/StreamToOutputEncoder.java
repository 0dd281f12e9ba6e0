/*
 * Copies an input stream to an output stream through a pooled byte buffer. It returns true only
 * when the input was read to its end without an IOException.
 */
package resource.loader;

import android.util.Log;

import app.image.codec.Encoder;
import app.image.pool.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamToOutputEncoder implements Encoder<InputStream> {

    @Override
    public boolean encode(InputStream data, OutputStream os) {
        boolean success = false;
        byte[] buffer = ByteArrayPool.get().getBytes();
        try {
            int n = 0;
            while ((n = data.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            // The buffer goes back to the pool on success and on failure alike. Neither stream is
            // closed here.
            ByteArrayPool.get().releaseBytes(buffer);
        }
        return success;
    }

    @Override
    public String getId() {
        return "";
    }
}
