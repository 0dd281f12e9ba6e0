/*
 * Turns a string model into a Uri for the Uri loader. Empty strings yield null, absolute paths and
 * strings without a scheme become file URIs, and anything else is parsed as is.
 */
package resource.loader;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import app.image.data.DataFetcher;

public class StringModelLoader<T> implements ModelLoader<String, T> {

    private final ModelLoader<Uri, T> uriLoader;

    public StringModelLoader(ModelLoader<Uri, T> uriLoader) {
        this.uriLoader = uriLoader;
    }

    @Override
    public DataFetcher<T> getResourceFetcher(String model, int width, int height) {
        if (TextUtils.isEmpty(model)) return null;

        Uri uri;
        if (model.startsWith("/")) {
            uri = toFileUri(model);
        } else {
            uri = Uri.parse(model);
            // For example, "images/a.png" has no scheme, so it is treated as a file path.
            if (uri.getScheme() == null) {
                uri = toFileUri(model);
            }
        }
        return uriLoader.getResourceFetcher(uri, width, height);
    }


    private static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

}
