/*
 * Turns a Uri into a data fetcher. File, content and android.resource URIs go to the subclass, by
 * path when UriPathParser finds one and by the URI itself otherwise. http and https URIs are
 * wrapped as UrlModel and handed to the url loader.
 */
package resource.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import app.image.data.DataFetcher;

public abstract class BaseUriLoader<T> implements ModelLoader<Uri, T> {

    private final Context context;
    /**
     * May be null, in which case web URIs get no fetcher.
     */
    private final ModelLoader<UrlModel, T> urlLoader;


    protected abstract DataFetcher<T> fetchFromPath(Context context, String path);

    protected abstract DataFetcher<T> fetchFromUri(Context context, Uri uri);

    public BaseUriLoader(Context context, ModelLoader<UrlModel, T> urlLoader) {
        this.context = context;
        this.urlLoader = urlLoader;
    }

    @Override
    public final DataFetcher<T> getResourceFetcher(Uri uri, int width, int height) {
        DataFetcher dataFetcher = null;
        String scheme = uri.getScheme();
        if (isLocalScheme(scheme)) {
            //本地图片
            if (UriPathParser.hasPath(uri)) {
                String path = UriPathParser.toPath(uri);
                dataFetcher = fetchFromPath(context, path);
            } else {
                dataFetcher = fetchFromUri(context, uri);
            }
        } else if (urlLoader != null && ("http".equals(scheme) || "https".equals(scheme))) {
            //网络图片
            dataFetcher = urlLoader.getResourceFetcher(new UrlModel(uri.toString()), width, height);
        }
        // Null for any other scheme, or for a web URI with no url loader, so callers must handle a
        // null fetcher.
        return dataFetcher;
    }

    /**
     * Returns {@code true} if the uri is of local scheme.
     */
    private static boolean isLocalScheme(String scheme) {
        return ContentResolver.SCHEME_FILE.equals(scheme)
                || ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
    }
}
