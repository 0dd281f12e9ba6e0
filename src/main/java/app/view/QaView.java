package app.view;

/**
 * What QaPresenter asks of the Q&A page.
 */
public interface QaView {
    /** Loads a URL or a javascript: URL in the page's WebView. */
    void loadPage(String url);

    boolean isFragmentHidden();

    /** Called with true when the server reports new Q&A content while the page is hidden. */
    void showUpdateTip(boolean show);

    void removeJsInterface(String interfaceName);

    /** The page is shown. */
    void animateIn();

    /** Runs a script; its result goes to QaPresenter.onMaxQTimeReceived. */
    void evaluateScript(String script);
}
