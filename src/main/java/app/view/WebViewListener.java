package app.view;

/**
 * URL changes of the page in a WebView.
 */
public interface WebViewListener {
    /** A resource of the page is loading. */
    void onUrlChanged(String url);

    /** A page finished loading. */
    void onPageChanged(String url);
}
