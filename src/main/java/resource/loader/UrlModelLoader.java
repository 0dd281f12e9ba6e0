/*
 * Adapts URL models by wrapping each in a UrlModel and delegating to the url loader with the same
 * requested size.
 */
package resource.loader;

import java.net.URL;

import app.image.data.DataFetcher;

public class UrlModelLoader<T> implements ModelLoader<URL, T> {

    private final ModelLoader<UrlModel, T> urlLoader;

    public UrlModelLoader(ModelLoader<UrlModel, T> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public DataFetcher<T> getResourceFetcher(URL model, int width, int height) {
        return urlLoader.getResourceFetcher(new UrlModel(model), width, height);
    }
}
