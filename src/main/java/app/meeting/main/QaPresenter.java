/*
 * Shows the meeting Q&A web page in QaView and polls the server for Q&A updates. The page URL is
 * built with signed query parameters, and urlLoaded stops further loads until resetUrlLoaded. Each
 * poll message calls updateQA and reschedules itself 10 s later, so the chain runs until hideQa,
 * showing the fragment in onHiddenChange, or a restart in startPolling or onMaxQTimeReceived
 * removes it. A role change rebuilds the URL and, when the page is loaded, reloads it.
 */
package app.meeting.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.xmeeting.common.HttpUtils;
import com.cynonex.xmeeting.network.HttpMange;

import app.common.Logger;
import app.common.AppPreferences;

import app.meeting.MeetingData;

import app.util.AppLog;

import app.view.QaView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能描述: 问答Fragment Presenter
 */

public class QaPresenter {
    private static final int MSG_POLL_QA_UPDATE = 0;

    private Context context;
    private QaView view;
    private MeetingData conferenceState;

    private String qaUrl;
    private boolean urlLoaded = false;
    /**
     * Sent as userType in the URL and to updateQA. It starts at 1 and is refreshed from
     * getSelfRole on every onHiddenChange.
     */
    private int meRole = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == MSG_POLL_QA_UPDATE) {
                pollQaUpdate();
                handler.sendEmptyMessageDelayed(MSG_POLL_QA_UPDATE, 10000L);
            }
        }
    };

    public QaPresenter(Context context, QaView view) {
        this.context = context;
        this.view = view;
        conferenceState = MeetingData.getInstance();
    }

    /**
     * 构建 QA URL（自动签名）。
     */
    private String buildUrl() {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        Logger.debug("QAFragPresenter", "language==============" + language);
        // Copies the shared header map, so the entries added below leave HttpUtils.mHeaders
        // unchanged.
        HashMap<String, String> mapParams = new HashMap<>(HttpUtils.mHeaders);
        mapParams.put("timeStamp", HttpUtils.getUTCTimeStr());
        mapParams.put("confSerNum", conferenceState.getMeetingInfo().getSerialNum());
        mapParams.put("userid", conferenceState.getSelfId());
        mapParams.put("email", AppPreferences.getVoipAddress(context));
        mapParams.put("language", language);
        mapParams.put("userType", meRole + "");
        mapParams.put("displayName", AppPreferences.getVoipName(context));
        // The signature is computed over the raw email and display name, and only afterwards are
        // those two entries replaced with URI-encoded values for the query string.
        String sign = HttpUtils.getSignatureStr(mapParams);
        mapParams.put("signature", sign);
        mapParams.put("email", Uri.encode(AppPreferences.getVoipAddress(context), "UTF-8"));
        mapParams.put("displayName", Uri.encode(AppPreferences.getVoipName(context), "UTF-8"));
        // Also stored in qaUrl, which loadUrl logs.
        qaUrl = HttpMange.instance(context).getWebrtcUrl() + "/api/mqa/access?" + HttpUtils.getUrlStr(mapParams);

        Logger.debug("QAFragPresenter", "setUrl:" + qaUrl);
        return qaUrl;
    }

    /**
     * 检查当前QA是否启用
     */
    private boolean isQaEnabled() {
        // On a legacy API server, the meeting info flag decides; otherwise the live QA flag does.
        return conferenceState.isLegacyApi()
                ? conferenceState.getMeetingInfo().isOpenQA()
                : conferenceState.isQaOpen();
    }

    /**
     * 加载 QA 页面（如果未加载过）。
     */
    private void loadUrl() {
        // Loads at most once until resetUrlLoaded clears the flag.
        if (!urlLoaded) {
            String url = buildUrl();
            view.loadPage(url);
            urlLoaded = true;
            AppLog.infoFormat("QAFragPresenter", " loadUrl: %s", qaUrl);
        }
    }

    /**
     * 从服务器轮询 QA 更新状态。
     */
    private void pollQaUpdate() {
        AppLog.infoFormat("QAFragPresenter", "mMeRole: %d", meRole);
        HttpMange.instance(context).updateQA(meRole + "", new HttpMange.IRequestResult() {
            @Override
            public void onRequestSuccess(JSONObject response, int errorCode) {
                if (errorCode == 0) {
                    // A missing key gives -1. The tip appears only while the fragment is hidden
                    // and the server reports 1; request errors are ignored.
                    int isUpdate = response.optInt("isUpdate", -1);
                    if (view.isFragmentHidden() && isUpdate == 1) {
                        view.showUpdateTip(true);
                    }
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
            }
        });
    }

    /**
     * 重置 URL 加载状态。
     */
    public void resetUrlLoaded() {
        this.urlLoaded = false;
    }

    /**
     * 角色变更回调。
     */
    public void onRoleChanged(int role) {
        Logger.debug("QAFragPresenter", "notifyChangeRole as==============");
        // While Q&A is off the new role is not stored, so a later call with the same role still
        // counts as a change.
        if (!isQaEnabled()) {
            return;
        }
        Logger.debug("QAFragPresenter", "roleEnum :" + role + "         mMeRole :" + meRole);
        if (meRole == role) {
            return;
        }
        meRole = role;
        Logger.debug("QAFragPresenter", "notifyChangeRole=====");
        // The result is not used here, but the call refreshes qaUrl.
        buildUrl();
        if (urlLoaded) {
            // When the page is loaded, the polling script runs first, then the page reloads with a
            // freshly built URL carrying a new timestamp.
            String js = "javascript:UiQueAn.polling()";
            view.loadPage(js);
            view.loadPage(buildUrl());
        }
    }

    /**
     * 隐藏 QA 界面：清除WebView内容。
     */
    public void hideQa() {
        // Polling stops even when Q&A is off or the page was never loaded.
        handler.removeMessages(MSG_POLL_QA_UPDATE);
        if (isQaEnabled() && urlLoaded) {
            String hideJs = "javascript:UiQueAn.clearQaBox()";
            view.loadPage(hideJs);
            view.removeJsInterface("qa");
        }
    }

    /**
     * Fragment Hidden 状态变化时触发。
     */
    @SuppressLint("NewApi")
    public void onHiddenChange() {
        // The role is refreshed before the enabled check, so it is current even when Q&A is off.
        meRole = conferenceState.getSelfRole();
        AppLog.infoFormat("QAFragPresenter", "onHiddenChange update me role %d", meRole);
        if (!isQaEnabled()) {
            return;
        }

        // When shown, the page loads once, the Q&A box is shown and polling stops; when hidden,
        // the hide script runs through evaluateScript.
        if (!view.isFragmentHidden()) {
            view.animateIn();
            loadUrl();
            String js = "javascript:UiQueAn.showQaBox()";
            view.loadPage(js);
            handler.removeMessages(MSG_POLL_QA_UPDATE);
        } else {
            String js = "javascript:UiQueAn.hideQaBox()";
            view.evaluateScript(js);
        }
    }

    /**
     * 处理 evaluateJavascript 返回的 maxQTime。
     */
    public void onMaxQTimeReceived(String value) {
        Logger.debug("QAFragPresenter", "onReceiveValue :" + value);

        // An empty or literal "null" result is ignored. Otherwise the quotes are stripped, the
        // value is stored and polling restarts 200 ms later.
        if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
            value = value.replace("\"", "");
            handler.removeMessages(MSG_POLL_QA_UPDATE);
            HttpMange.instance(context).setMaxQTime(value);
            handler.sendEmptyMessageDelayed(MSG_POLL_QA_UPDATE, 200L);
        }
    }

    /**
     * 启动轮询。
     */
    public void startPolling() {
        // One polling chain at a time, and none while Q&A is off (it is called on every toggle).
        handler.removeMessages(MSG_POLL_QA_UPDATE);
        if (isQaEnabled()) {
            handler.sendEmptyMessage(MSG_POLL_QA_UPDATE);
        }
    }

}
