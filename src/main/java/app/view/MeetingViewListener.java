package app.view;

import android.webkit.WebView;

/**
 * What a screen hosting a web page hears from its WebViewClient.
 */
public interface MeetingViewListener {
    /** True when the screen handles the URL itself. */
    boolean shouldOverrideUrl(WebView view, String url);

    /** The user refused to go on past an SSL error. */
    default void onSslErrorCancel() {
    }

    /** The page failed to load. */
    default void onReceivedError() {
    }
}
