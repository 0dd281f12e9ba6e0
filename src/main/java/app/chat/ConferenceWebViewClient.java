/*
 * Drives a conference web view. It shows a loading view while a page loads and hides it when the
 * page finishes or fails. It forwards resource and page URLs to an optional listener, and sends
 * errors, URL overrides and SSL cancellations to a meeting callback. On the first finished page
 * whose URL ends in "enter", it injects a JavaScript call carrying the time zone, language and a
 * version string, then sets a flag so later loads skip it. SSL errors open at most one blocking
 * dialog at a time, tracked by a volatile flag.
 */
package app.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynonex.xmeeting.R;

import app.common.AppUtils;
import app.common.Logger;

import app.view.WebViewListener;
import app.view.MeetingViewListener;

import app.util.AppLog;

import java.util.TimeZone;

public class ConferenceWebViewClient extends WebViewClient {

    private View loadingView;
    /**
     * Set once the init script has run and never reset, so the script is injected at most once per
     * client instance.
     */
    private boolean pageLoaded = false;
    private Context context;
    private AlertDialog dialog;
    /**
     * True from the moment an SSL dialog opens until either of its buttons is pressed; while it is
     * true, further SSL errors are cancelled at once without a new dialog.
     */
    private volatile boolean isCertificate = false;
    /**
     * The error and URL-override handlers call this without a null check; only the SSL cancel path
     * checks it for null.
     */
    private MeetingViewListener callback;
    /**
     * Optional: the three-argument constructor leaves it null, and every use checks for null.
     */
    private WebViewListener listener;

    public ConferenceWebViewClient(Context context, View loadingView, MeetingViewListener callback) {
        this.context = context;
        this.loadingView = loadingView;
        this.callback = callback;
    }

    public ConferenceWebViewClient(Context context, View loadingView, MeetingViewListener callback, WebViewListener listener) {
        this.context = context;
        this.loadingView = loadingView;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * 提醒用户系统安全警告对话框
     */
    private void showSslWarning(final SslErrorHandler handler) {
        AppLog.infoWithTag(TAG, "isCertificate: " + isCertificate);
        // A second SSL error that arrives while a dialog is showing or pending is cancelled
        // immediately, so its request does not wait and dialogs never stack.
        if ((dialog != null && dialog.isShowing()) || isCertificate) {
            AppLog.infoWithTag(TAG, "has process ssl error handler ");
            handler.cancel();
            return;
        }

        isCertificate = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context); // 新建对话框
        builder.setTitle(R.string.security_title);                      // 设置标题
        builder.setMessage(R.string.security_warning);                  // 设置提醒对话框内容
        // The dialog cannot be dismissed without a choice, so the user must press a button, and
        // each button clears the flag, which lets a later SSL error show a fresh dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.continue_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 确定继续按钮: the page is not loaded over an untrusted connection
                handler.cancel();
                // Both buttons cancel the handler, so the request never continues past the
                // certificate error; the only difference is that the negative button also notifies
                // the callback.
                isCertificate = false;
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消按钮
                handler.cancel(); // 取消请求
                isCertificate = false;
                if (callback != null) {
                    callback.onSslErrorCancel();
                }
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (listener != null) {
            listener.onUrlChanged(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Runs only on the first matching URL. For example, the first ".../enter" page runs the
        // script and sets pageLoaded, and a later ".../enter" page does nothing.
        if (url.endsWith("enter") && !pageLoaded) {
            String timeZone = TimeZone.getDefault().getID();
            String language = AppUtils.getSupportedLanguage();
            AppLog.errorFormat(TAG, "javascript initLocalMsg() timeZone %s, language %s, version %s",
                    timeZone, language, version);
            // Builds a JSON object with timeZone, language, version and firstAccess set to "1",
            // and passes it to initLocalMsg as a single-quoted string argument.
            view.loadUrl("javascript:initLocalMsg('{\"timeZone\":\"" + timeZone
                    + "\",\"language\":\"" + language + "\",\"version\":\"" + version
                    + "\",\"firstAccess\":\"1\"}')");
            pageLoaded = true;
        }
        // listener
        if (listener != null) {
            // Runs for every finished page, after any injection, so the listener sees each URL
            // whether or not the script was sent.
            listener.onPageChanged(url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        Logger.debug(TAG, "onReceivedError  failingUrl= " + failingUrl + "===" + errorCode);
        // There is no null check here, so both constructors must be given a non-null callback.
        callback.onReceivedError();
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
        Logger.debug(TAG, "onReceivedLoginRequest  realm= " + realm + "//" + account + "//" + args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The handler is always answered, either cancelled at once or cancelled when a dialog
        // button is pressed; the error is logged afterwards.
        showSslWarning(handler);
        AppLog.errorFormat(TAG, "error %s", error.toString());
    }

    @Override
    @Deprecated
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Leaves the decision entirely to the callback; under WebViewClient rules, returning true
        // stops the web view from loading the URL itself.
        return callback.shouldOverrideUrl(view, url);
    }

    private static final String TAG = "MyWebViewClient";
    private static final String version = "1.0.1.46";
}
