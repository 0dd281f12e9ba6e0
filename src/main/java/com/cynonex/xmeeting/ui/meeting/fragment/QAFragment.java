/*
 * Hosts the meeting's Q&A web page in a MeetingWebView while QaPresenter drives it: the presenter
 * polls, picks URLs and calls back through QaView to load pages, run scripts and flag unread
 * questions. The web client reports load and SSL failures back here, and those reset the
 * presenter's loaded state. Polling starts at view creation only if MeetingData reports Q&A as
 * open; otherwise startQa starts it later. The view must be created before startQa, evaluateScript
 * or loadPage are called, since they use the presenter or web view built in initViews.
 */
package com.cynonex.xmeeting.ui.meeting.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.common.view.ChatSimpleOptionView;
import com.cynonex.xmeeting.common.view.MeetingWebView;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;
import com.cynonex.xmeeting.ui.meeting.view.MeetingToastView;

import app.chat.ConferenceWebViewClient;
import app.common.Logger;
import app.common.ViewAnimator;
import app.meeting.MeetingData;
import app.meeting.main.QaPresenter;
import app.util.AppLog;

import app.view.MeetingViewListener;
import app.view.QaView;

import compat.ColorUtils;

public class QAFragment extends Fragment implements QaView, MeetingViewListener {
    private static final String TAG = "QAFragment";
    private MeetingWebView webView;
    private QaPresenter presenter;
    private View rootView;
    /**
     * Screen orientation recorded each time the fragment is shown; onConfigurationChanged compares
     * against it.
     */
    private int orientation;
    private MeetingToastView toastView;

    private void initViews() {
        presenter = new QaPresenter(getActivity(), this);
        ChatSimpleOptionView actionBar = (ChatSimpleOptionView) rootView.findViewById(R.id.qa_actionbar);
        toastView = (MeetingToastView) rootView.findViewById(R.id.qa_toast_view);
        actionBar.setTitle(R.string.qa);
        actionBar.setTitleColor(ColorUtils.getColor(getActivity(), R.color.color_222222));
        actionBar.setBackIcon(R.drawable.nav_back_icon_grey, this::onBackClick);
        webView = (MeetingWebView) rootView.findViewById(R.id.qa_webview);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.qa_loading);
        webView.applyWebSettings();
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(QAFragment::consumeLongClick);
        // The fragment passes itself so the client can call back into it through
        // MeetingViewListener.
        webView.setWebViewClient(new ConferenceWebViewClient(getActivity(), progressBar, this));
        AppLog.infoFormat(TAG, "onCreateView:[isAllowQA:%b]", MeetingData.getInstance().isQaOpen());

        // When Q&A is closed at creation, the page is left idle until startQa is called.
        if (!MeetingData.getInstance().isQaOpen()) {
            return;
        }
        presenter.startPolling();
    }

    private void onJsResult(String result) {
        // The string returned by evaluateScript is handed to the presenter unparsed.
        presenter.onMaxQTimeReceived(result);
    }

    private static boolean consumeLongClick(View view) {
        return true;
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    private void onBackClick(View v) {
        ((ConfActivity) getActivity()).switchPage(0);
    }

    @Override
    public void onSslErrorCancel() {
        // Both an SSL cancel and a load error clear the presenter's url-loaded state.
        presenter.resetUrlLoaded();
    }

    public void onStateChange(boolean isLandscape) {
        ((ConfActivity) getActivity()).setMeetingMode(true);
    }

    /** The tip is the Q&A mark on the meeting page's more button and menu. */
    @Override
    public void showUpdateTip(boolean show) {
        ((MeetingFragment) getFragmentManager().findFragmentByTag("meeting_tag")).updateUnreadQA(show);
    }

    @Override
    @SuppressLint("NewApi")
    public void evaluateScript(String script) {
        // The script result arrives later on the callback, which routes it to onJsResult.
        webView.evaluateJavascript(script, this::onJsResult);
    }

    @Override
    public boolean isFragmentHidden() {
        return isHidden();
    }

    @Override
    public void removeJsInterface(String interfaceName) {
        webView.removeJavascriptInterface(interfaceName);
    }

    @Override
    public void animateIn() {
        ViewAnimator.playEnterAnimation(rootView, 200);
    }

    @Override
    public void loadPage(String url) {
        AppLog.infoFormat(TAG, "loadUrl: %s", url);
        webView.loadUrl(url);
    }

    public MeetingToastView getToastView() {
        return toastView;
    }

    @Override
    public void onReceivedError() {
        presenter.resetUrlLoaded();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A reload happens only when the orientation differs from the one seen at the last show.
        // For example, shown in portrait and then rotated to landscape, the page reloads.
        if (orientation != newConfig.orientation) {
            if (webView != null) {
                webView.reload();
                AppLog.infoWithTag(TAG, "reload webView");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.new_qa_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is told to hide Q&A before the web view is destroyed.
        presenter.hideQa();
        webView.destroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.infoWithTag(TAG, "onHiddenChanged ---- ");
        // The presenter is told of hide/show changes only while resumed, but the orientation is
        // recorded on every show.
        if (isResumed()) {
            presenter.onHiddenChange();
        }
        if (!hidden) {
            orientation = getResources().getConfiguration().orientation;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateRole(int role) {
        // This can be called before onCreateView has created the presenter; the role change is
        // then dropped.
        if (presenter == null) {
            return;
        }
        presenter.onRoleChanged(role);
    }

    public void startQa() {
        // Requires the presenter from initViews, so the view must already be created.
        presenter.startPolling();
    }
}
