package common;

import android.webkit.JavascriptInterface;

/**
 * A JavaScript bridge of a web page: the page calls postMessage on the object it is added under,
 * and the message is handed on with the action number that object was made with.
 */
public abstract class BaseJsBridge {

    private final int action;

    public BaseJsBridge(int action) {
        this.action = action;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        onPostMessage(action, message);
    }

    public abstract void onPostMessage(int action, String message);
}
