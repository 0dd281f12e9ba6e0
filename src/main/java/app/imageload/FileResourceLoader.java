/*
 * Decoder that turns a File into a FileResource holding that same File, ignoring the requested
 * width and height; its id is empty.
 */
package app.imageload;

import app.engine.Resource;
import app.image.codec.ResourceDecoder;

import java.io.File;

public class FileResourceLoader implements ResourceDecoder<File, File> {
    @Override // app.image.codec.ResourceDecoder
    public Resource<File> decode(File source, int inputWidth, int inputHeight) {
        return new FileResource(source);
    }

    @Override // app.image.codec.ResourceDecoder
    public String getId() {
        return "";
    }
}
