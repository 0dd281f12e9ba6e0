/*
 * Decodes a File by opening it as a stream and handing that stream, with the same width and
 * height, to a wrapped stream decoder. The stream opener is a field, so the package-private
 * constructor can take another opener; the public constructor uses one shared default. The stream
 * is closed after decoding, whether decoding returns or throws.
 */
package app.imageload;

import app.engine.Resource;
import app.image.codec.ResourceDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StreamFileLoader<T> implements ResourceDecoder<File, T> {
    private static final FileInputStreamOpener defaultOpener = new FileInputStreamOpener();
    private final FileInputStreamOpener opener;
    private ResourceDecoder<InputStream, T> streamLoader;

    public StreamFileLoader(ResourceDecoder<InputStream, T> streamLoader) {
        this(streamLoader, defaultOpener);
    }

    StreamFileLoader(ResourceDecoder<InputStream, T> streamLoader, FileInputStreamOpener opener) {
        this.streamLoader = streamLoader;
        this.opener = opener;
    }

    @Override // app.image.codec.ResourceDecoder
    public Resource<T> decode(File source, int inputWidth, int inputHeight) {
        InputStream inputStream = null;
        try {
            inputStream = this.opener.openStream(source);
            return this.streamLoader.decode(inputStream, inputWidth, inputHeight);
        } finally {
            // The stream is null when opening threw, so there is nothing to close; an IOException
            // from close is dropped so it cannot replace the decode result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    @Override // app.image.codec.ResourceDecoder
    public String getId() {
        return "";
    }

    static class FileInputStreamOpener {
        FileInputStreamOpener() {
        }

        public InputStream openStream(File source) {
            try {
                return new FileInputStream(source);
            } catch (FileNotFoundException ex) {
                // FileNotFoundException escapes unchecked even though openStream declares no
                // checked exception; the throw keyword only satisfies the compiler, since
                // sneakyThrow never returns.
                throw sneakyThrow(ex);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T) t;
        }
    }
}
