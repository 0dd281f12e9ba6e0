/*
 * Supplies the codecs for loading a File from an InputStream source. Cached data is read back as
 * the cache File itself, source streams are written out by StreamToOutputEncoder, and the resource
 * encoder comes from EmptyResourceEncoder.empty(). The source decoder cannot build a File from a
 * stream and throws an Error whenever it is called, so callers must either skip source decoding or
 * supply their own decoder. The default decoder is one shared static instance, while the file
 * loader and stream encoder are made for each provider.
 */
package app.imageload;

import app.cache.encode.EmptyResourceEncoder;
import app.engine.Resource;
import app.image.codec.Encoder;
import app.image.codec.ResourceDecoder;
import app.image.codec.ResourceEncoder;
import app.provider.DataLoadProvider;

import resource.loader.StreamToOutputEncoder;

import java.io.File;
import java.io.InputStream;

public class StreamToFileProvider implements DataLoadProvider<InputStream, File> {
    private static final DefaultStreamDecoder defaultDecoder = new DefaultStreamDecoder();
    private final ResourceDecoder<File, File> fileLoader = new FileResourceLoader();
    private final Encoder<InputStream> streamEncoder = new StreamToOutputEncoder();

    @Override // app.provider.DataLoadProvider
    public ResourceDecoder<File, File> getCacheDecoder() {
        return fileLoader;
    }

    @Override // app.provider.DataLoadProvider
    public Encoder<InputStream> getSourceEncoder() {
        return streamEncoder;
    }

    @Override // app.provider.DataLoadProvider
    public ResourceEncoder<File> getResourceEncoder() {
        return EmptyResourceEncoder.empty();
    }

    @Override // app.provider.DataLoadProvider
    public ResourceDecoder<InputStream, File> getSourceDecoder() {
        return defaultDecoder;
    }

    private static class DefaultStreamDecoder implements ResourceDecoder<InputStream, File> {
        @Override // app.image.codec.ResourceDecoder
        public Resource<File> decode(InputStream source, int inputWidth, int inputHeight) {
            throw new Error("You cannot decode a File from an InputStream by default, try either #diskCacheStratey(DiskCacheStrategy.SOURCE) to avoid this call or #decoder(ResourceDecoder) to replace this Decoder");
        }

        @Override // app.image.codec.ResourceDecoder
        public String getId() {
            return "";
        }
    }
}
