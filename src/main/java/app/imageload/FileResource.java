/*
 * Wraps a File as a cache resource through SimpleResource.
 */
package app.imageload;

import app.cache.encode.SimpleResource;

import java.io.File;

public class FileResource extends SimpleResource<File> {
    public FileResource(File file) {
        super(file);
    }
}
