/*
 * Hosts the main screen, which is a bundled web page in a WebView that talks to native code in
 * both directions. The page posts JSON to JsBridge objects, and their action codes route each
 * message to a handler that stores login, join, register or config data, then calls the
 * MainPresenter or changes preferences. Native code answers by loading javascript: addresses that
 * call page functions such as autoJoinMeeting, syncRegister and getMeetingSetting. Meeting links
 * come from the launch or new intent, from the clipboard, or from dispatch URLs the page navigates
 * to, and all of them end in autoJoinMeeting or MainPresenter.joinMeeting. At startup a logo frame
 * animation and a fade-in run first, and joins that arrive during them wait on pendingJoin until
 * the fade ends.
 */
package com.cynonex.xmeeting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import support.app.ActivityCompat;
import support.app.NotificationManagerCompat;
import support.content.ContextCompat;

import com.cynonex.xmeeting.common.NetWorkStatusHelper;
import com.cynonex.xmeeting.common.view.CommonProgressDialog;
import com.cynonex.xmeeting.common.view.ConfirmDialog;
import com.cynonex.xmeeting.common.view.InputDialog;
import com.cynonex.xmeeting.common.view.MeetingWebView;
import com.cynonex.xmeeting.common.view.PermissionDialog;
import com.cynonex.xmeeting.network.HttpMange;
import com.cynonex.xmeeting.ui.meeting.BaseConfActivity;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import app.account.AccountManager;
import app.client.ClientDatabase;
import app.client.ClientInfo;
import app.common.AppPreferences;
import common.BaseJsBridge;
import app.common.ClipboardHelper;
import app.common.CodeEncoder;
import app.common.ErrorCodeUtil;
import app.common.FrameAnimator;
import app.common.Logger;
import app.common.ShareUtil;
import app.common.ToastUtil;
import app.callback.InputCallback;
import app.view.MeetingViewListener;
import app.view.WebViewListener;
import app.util.AppLog;
import app.meeting.main.MainPresenter;
import app.meeting.main.PermissionManager;
import app.meeting.PhoneCallData;
import app.chat.ConferenceWebViewClient;

import java.util.List;

import org.json.JSONObject;

/**
 * @brief: 主界面
 */
public class MainActivity extends BaseConfActivity implements MeetingViewListener, InputCallback, WebViewListener {
    private static final String TAG = "MainActivity";
    /**
     * 权限请求码
     */
    private static final int REQUEST_PERMISSION = 1;

    /**
     * Static so other screens can ask for a reload; onResume reloads the page only while logged
     * in, then clears this flag.
     */
    public static boolean needsReload = false;
    private boolean isLoaded = false;
    /**
     * Stays false until the first connectivity broadcast, so only later network changes reload the
     * page.
     */
    private boolean hasNetworkChanged = false;
    /**
     * Set through setJoining; while true, onError and onCodeError show even the generic
     * unknown-error text.
     */
    private boolean isJoining = false;
    /**
     * Set when the page reaches the download search path during the intro animation, so the
     * fade-in's end runs the clipboard check and the launch intent.
     */
    private boolean pendingJoin = false;
    /**
     * True while the WebView shows an http or https page; the back key then goes through WebView
     * history instead of the local page's backToPrePage.
     */
    private boolean isHttpPage = false;
    private boolean isWebLoaded = false;
    private long lastClickTime = 0;
    /**
     * The last clipboard text that matched as a web URL, kept after parsing.
     */
    private Uri pendingUri = null;

    /**
     * 当前会议号
     */
    private String meetingNum;
    /**
     * 入会名称
     */
    private String meetingName;
    /**
     * 主持人码
     */
    private String hostCode;
    /**
     * 当前会议密码
     */
    private String meetingPassword;
    /**
     * 从注册页获取
     */
    private String userName;
    /**
     * 从注册页获取
     */
    private String userEmail;
    /**
     * 邮箱地址
     */
    private String email;
    /**
     * 注册地址
     */
    private String registerUrl;
    /**
     * Meeting password sent back to the page by syncRegister, along with userName and userEmail.
     */
    private String joinPassword;

    private PhoneCallData callData;
    private MainPresenter meetingController;
    /**
     * The intent the activity was created with; onNewIntent handles later intents directly and
     * leaves this one unchanged.
     */
    private Intent launchIntent;

    private FrameAnimator logoAnimator;

    private RelativeLayout homeLayout;
    private View webLayout;
    private MeetingWebView webView;

    private InputDialog passwordDialog;
    private PermissionDialog permissionDialog;
    private CommonProgressDialog progressDialog;
    private ImageView logoView;

    /**
     * True from the start of the logo animation until the fade-in ends; while true, clipboard
     * checks and showLoginUi wait for fadeInListener.
     */
    private boolean animationRunning;
    private ConfirmDialog retryDialog;

    private AlphaAnimation fadeAnimation;

    /**
     * 网络改变监听
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first broadcast after registration only sets hasNetworkChanged; each later one
            // reloads the page if the network is up.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                //开机时不执行
                if (hasNetworkChanged && webView != null) {
                    if (NetWorkStatusHelper.isNetAvailable(MainActivity.this)) {
                        AppLog.infoWithTag(TAG, "reload web ");
                        webView.reload();
                    }
                }
                hasNetworkChanged = true;
            }
        }
    };



    public View.OnClickListener onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel drops the presenter's browse state; Retry instead rejoins with the stored
            // meetingPassword.
            meetingController.clearBrowseState();
            retryDialog.dismiss();
        }
    };
    public View.OnClickListener onRetryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retryDialog.dismiss();
            meetingController.joinMeeting(meetingPassword);
        }
    };

    private InputDialog.InputListener onInputListener = new InputDialog.InputListener() {

        @Override
        public void onInputSubmitted(String inputText) {
            if (meetingController != null) {
                // The text typed into the password dialog goes straight to the presenter's
                // startCall.
                meetingController.startCall(inputText);
            }
        }
    };

    private FrameAnimator.AnimationListener logoAnimationListener = new FrameAnimator.AnimationListener() {
        @Override
        public void onStart() {
            animationRunning = true;
        }

        @Override
        public void onRepeat() {

        }

        @Override
        public void onEnd() {
            // The same UI switch that showLoginUi performs, followed by fading the web layout in;
            // showLoginUi then does nothing, because the home layout is already hidden.
            homeLayout.setVisibility(View.GONE);
            View rootView = findViewById(R.id.root_layout);
            rootView.setBackgroundResource(R.drawable.main_background);
            rootView.requestApplyInsets();
            webLayout.startAnimation(fadeAnimation);
        }
    };

    private Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Animation finished: the app is marked as in use, and a join queued by pendingJoin
            // now runs, with the clipboard read only when no call is active.
            AppPreferences.setInApplication(MainActivity.this, true);
            animationRunning = false;
            if (pendingJoin) {
                if (!callData.isInMeeting()) {
                    postClipboardCheck();
                }
                handleIntent(launchIntent);
            }
        }
    };

    private DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Backing out of the progress dialog also cancels the meeting join in the presenter.
            dialog.dismiss();
            meetingController.cancelMeeting();
        }
    };

    /**
     * Handles the AccountRegister bridge (action 9); optString gives an empty string for a missing
     * key, so an absent name or email clears the stored value that syncRegister later sends.
     */
    private void parseUserInfo(String jsonStr) {
        try {
            final JSONObject message = new JSONObject(jsonStr);
            AppLog.infoFormat(TAG, "message %s", message.toString(1));


            userName = message.optString("name");

            userEmail = message.optString("email");

        } catch (Throwable throwable) {
            // JSON errors reach the caller unwrapped through sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }


    private void startLogoAnimation() {
        // Fade of the web layout from 30% to full opacity over 1200 ms; fillAfter keeps it opaque
        // once done.
        fadeAnimation = new AlphaAnimation(0.3f, 1.0f);
        fadeAnimation.setDuration(1200);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(fadeInListener);

        // Outside a call the logo animation is set up and animationRunning is set here, before any
        // listener fires; during a call showLoginUi runs at once and skips the animation.
        if (!this.callData.isInMeeting()) {
            animationRunning = true;
            logoAnimator = new FrameAnimator(this.logoView, getLogoFrameIds(), 40, false);
            logoAnimator.setListener(logoAnimationListener);
        } else {
            //通话状态下不要显示key animation
            showLoginUi();
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void initViews() {
        // callData and meetingController must exist before startLogoAnimation, because in a call
        // it goes through showLoginUi to handleIntent, which uses both.
        logoView = findViewById(R.id.join_meeting_logo);
        webView = findViewById(R.id.home_webview);
        homeLayout = findViewById(R.id.home_layout_main);
        webLayout = findViewById(R.id.home_layout_web);

        launchIntent = getIntent();

        callData = PhoneCallData.getInstance(this);
        meetingController = new MainPresenter(this, this);
        meetingController.registerCallReceiver();
        startLogoAnimation();

        permissionDialog = new PermissionDialog(this);
        // Retry dialog for a failed join; Retry and Cancel use onRetryClick and onCancelClick.
        retryDialog = new ConfirmDialog(this, onRetryClick, onCancelClick, true)
                .setTitleResId(R.string.retry_content)
                .setOkText(R.string.retry);
        progressDialog = new CommonProgressDialog(this);
        progressDialog.setOnCancelListener(progressCancelListener);
        passwordDialog = new InputDialog(this, true, onInputListener);

        webView.applyWebSettings();
        webView.setWebViewClient(new ConferenceWebViewClient(this, null, this, this));

        // Loads the bundled home page; the page's navigation and errors come back through
        // ConferenceWebViewClient to this activity's WebViewListener methods.
        webView.loadUrlWithoutUniversalAccess("file:///android_asset/meeting/index.html");

        // Each bridge object carries its own action code, and the name is how the page reaches it;
        // JsBridge.onPostMessage maps codes to handlers, so a new bridge needs a matching name
        // here and a case there.
        webView.addJavascriptInterface(new JsBridge(1), "updateSipConfigEvent");
        webView.addJavascriptInterface(new JsBridge(5), "UpdateAppConfigEvent");
        webView.addJavascriptInterface(new JsBridge(2), "JoinMeeting");
        webView.addJavascriptInterface(new JsBridge(3), "JoinRegister");
        webView.addJavascriptInterface(new JsBridge(6), "openThirdBrower");
        webView.addJavascriptInterface(new JsBridge(7), "Share");
        webView.addJavascriptInterface(new JsBridge(8), "syncMeetingSetting");
        webView.addJavascriptInterface(new JsBridge(9), "AccountRegister");
        webView.addJavascriptInterface(new JsBridge(4), "appMinimize");


        // Connectivity receiver for the page reload; onDestroy unregisters it.
        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectFilter);

    }

    /**
     * Reads the drawable ids of the logo frames from a typed array in order; an entry with no
     * resource gives -1, and the array is recycled once read.
     */
    private int[] getLogoFrameIds() {
        TypedArray ta = getResources().obtainTypedArray(R.array.logo_animation);
        int len = ta.length();
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = ta.getResourceId(i, -1);
        }
        ta.recycle();
        return ids;
    }

    /**
     * Caches email: when it is empty, the client database is searched by meetingName, and the
     * stored address is used; if no client or no stored address exists, a new address is made from
     * the current millisecond count and a fixed suffix.
     */
    private String getOrCreateEmail() {
        if (TextUtils.isEmpty(email)) {
            ClientDatabase clientDatabase = ClientDatabase.getInstance(this);
            ClientInfo clientInfo = clientDatabase.getClientByUserName(meetingName);
            if (null != clientInfo) {
                AppLog.errorFormat(TAG, "clientInfo %s", clientInfo.toString());
                if (TextUtils.isEmpty(clientInfo.getEmail())) {
                    email = System.currentTimeMillis() + "@gs.com";
                } else {
                    email = clientInfo.getEmail();
                }
            } else {
                email = System.currentTimeMillis() + "@gs.com";
            }
        }

        return email;
    }

    /**
     * Builds and loads a javascript:autoJoinMeeting call for the page; explicit hostCode and
     * password win over values carried in sn.
     */
    private void autoJoinMeeting(String server, String meetingNum, String userName, String email, String hostCode,
                                 String password, String sn) {
        // sn is decoded and split on '&'; a decoded value with no '&' adds nothing. For example
        // "roleCode=12&password=ab" sets hostCode to "12" and password to "ab" when both were
        // empty.
        if (!TextUtils.isEmpty(sn)) {
            String value = CodeEncoder.decode(sn);
            AppLog.infoFormat(TAG, "sn %s", value);
            if (value.contains("&")) {
                String[] params = value.split("&");
                for (String entry : params) {
                    if (!TextUtils.isEmpty(entry)) {
                        if (entry.startsWith("roleCode=") && TextUtils.isEmpty(hostCode)) {
                            hostCode = entry.replace("roleCode=", "");
                            AppLog.debugFormat(TAG, " roleCode: %s", hostCode);
                        } else if (entry.startsWith("register=")) {
                            AppLog.debug(TAG, "now is not deal");
                        } else if (entry.startsWith("password=") && TextUtils.isEmpty(password)) {
                            password = entry.replace("password=", "");
                            AppLog.debugFormat(TAG, "password: %s", password);
                        }
                    }
                }
            }
        }
        // These three are stored before the server and meeting checks, so syncRegister can use
        // them even when no join is sent.
        this.userName = userName;
        this.userEmail = email;
        this.joinPassword = password;


        // The payload is a JSON object inside a single-quoted JS string; every value goes through
        // escapeForJs, and optional fields are left out when empty.
        StringBuilder jsContent = new StringBuilder();
        jsContent.append("javascript:autoJoinMeeting('")
                .append("{")
                .append("\"urlServer\":\"").append(escapeForJs(server)).append("\"")
                .append(",\"urlMeetingNum\":\"").append(escapeForJs(meetingNum)).append("\"");
        if (!TextUtils.isEmpty(password)) {
            jsContent.append(",\"urlPassword\":\"").append(escapeForJs(password)).append("\"");
        }
        if (!TextUtils.isEmpty(userName)) {
            jsContent.append(",\"urlName\":\"").append(escapeForJs(userName)).append("\"");
        }
        if (!TextUtils.isEmpty(email)) {
            jsContent.append(",\"urlEmail\":\"").append(escapeForJs(email)).append("\"");
        }
        if (!TextUtils.isEmpty(hostCode)) {
            jsContent.append(",\"urlHostCode\":\"").append(escapeForJs(hostCode)).append("\"");
        }
        jsContent.append("}')");
        AppLog.infoFormat(TAG, "autoJoinMeeting: \n%s", jsContent.toString());

        // No server or meeting number means no join, and the meeting fields below stay as they
        // were.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(meetingNum)) {
            return;
        }
        String sipId = AppPreferences.getSipId(this);
        // isLogin is computed for the log only; the join goes ahead either way.
        boolean isLogin = true;
        if (TextUtils.isEmpty(AppPreferences.getEmail(this)) || TextUtils.isEmpty(sipId)) {
            isLogin = false;
        }
        AppLog.warn(TAG, "isLogin " + isLogin);

        this.meetingPassword = password;
        this.hostCode = hostCode;
        this.meetingName = userName;
        this.email = email;
        this.meetingNum = meetingNum;
        // The page receives the payload only after the fields are stored, so the getters answer
        // with this join's values.
        webView.loadUrl(jsContent.toString());
    }

    /**
     * 转义值，使其可放入 javascript: 地址中单引号字符串里的 JSON 字符串
     */
    private static String escapeForJs(String value) {
        if (value == null) {
            return null;
        }
        // JSONObject.quote escapes the value for JSON, and its outer quotes are stripped.
        // Backslashes are doubled so that the JS single-quoted string gives them back, apostrophes
        // are escaped, and % becomes %25 so percent-decoding of the address gives it back. For
        // example he"y becomes he\\"y, which the page reads as he"y.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("%", "%25");
    }

    /**
     * 日志中隐藏 SIP 密码
     */
    private static String maskSipPassword(String json) {
        if (json == null) {
            return null;
        }
        // Replaces the sipPassword value up to its closing quote, e.g. {"sipPassword":"abc"} is
        // logged as {"sipPassword":"***"}.
        return json.replaceAll("(\"sipPassword\"\\s*:\\s*\")[^\"]*", "$1***");
    }

    /**
     * True for any text other than the localized unknown-error string, null included.
     */
    private boolean isKnownError(String error) {
        boolean unknownError = getString(R.string.unknownerror).equals(error);
        AppLog.infoWithTag(TAG, "unknown: " + unknownError);
        return !unknownError;
    }


    /**
     * Handles the JoinMeeting bridge (action 2): every meeting field is overwritten from the
     * page's JSON, so a missing key becomes an empty string, and an empty email is filled in by
     * getOrCreateEmail before the join.
     */
    private void handleJoinResult(String result) {
        try {
            AppLog.infoFormat(TAG, "JoinMeeting result %s ", result);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            JSONObject joinValue = new JSONObject(result);
            this.meetingNum = joinValue.optString("meetingNum", "");
            this.meetingName = joinValue.optString("name", "");
            this.email = joinValue.optString("email", "");
            this.hostCode = joinValue.optString("hostCode", "");
            this.meetingPassword = joinValue.optString("meetingPW", "");
            this.email = getOrCreateEmail();
            meetingController.joinMeeting(meetingPassword);

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * @return: void
     * @fuction: 显示进度条
     */
    private void showProgressDialog() {
        try {
            // Showing is skipped while the activity finishes, and window exceptions are caught and
            // printed instead of crashing.
            if (progressDialog != null && !progressDialog.isShowing() && !this.isFinishing()) {
                progressDialog.show();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkClipboard() {
        CharSequence charSequence = ClipboardHelper.getInstance().getClipboardText(this);
        handleClipboardText(charSequence);
    }

    /**
     * Positive button of the notification dialog: it opens the system notification settings for
     * this app.
     */
    private void onPermissionDialogConfirm(DialogInterface dialog, int which) {
        openNotificationSettings(this);
    }

    private static void onDialogDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * @return: void
     * @fuction: 进度条消失
     */
    private void dismissProgressDialog() {
        try {
            // Same guards as showProgressDialog, here for dismissal.
            if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleUrlPath(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        AppLog.infoFormat(TAG, "path %s", path);
        // Only this path queues a join; during the intro animation it waits on pendingJoin, and
        // otherwise showLoginUi runs at once.
        if ("/pro/download/search".equals(path)) {
            pendingJoin = true;
            if (!animationRunning) {
                showLoginUi();
            }
        }
    }

    /**
     * Handles the updateSipConfigEvent bridge (action 1); an empty sipID counts as logged out, so
     * the account is reset and the values for syncRegister are cleared.
     */
    private void handleLoginResult(String result) {
        try {
            AppLog.warnFormat(TAG, "LoginMeeting result %s", maskSipPassword(result));
            final JSONObject loginValue = new JSONObject(result);

            String sipId = loginValue.optString("sipID", "");
            String sipPassword = loginValue.optString("sipPassword", "");
            String userName = loginValue.optString("disPlayName", "");
            String email = loginValue.optString("email", "");

            boolean isLogin = true;
            if (TextUtils.isEmpty(sipId)) {
                isLogin = false;
                AccountManager.getInstance().reset();
                AccountManager.getInstance().updateAccountActive(0, false);
                this.userName = "";
                this.joinPassword = "";
                this.userEmail = "";
            }

            AppLog.debugFormat(TAG, "the account is login " + isLogin + ", sipId %s sipPassword %s displayName %s email %s",
                    sipId, TextUtils.isEmpty(sipPassword) ? "" : "***", userName, email);
            // The SIP account is registered only for a logged-in user; the preferences below are
            // then written in both cases, empty values included.
            if (isLogin) {
                meetingController.registerSipAccount();
            }
            AppPreferences.setLogin(this, isLogin);
            AppPreferences.setSipId(this, sipId);
            AppPreferences.setDisplayName(this, userName);
            AppPreferences.setEmail(this, email);
            AppPreferences.setSipPassword(this, sipPassword);

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Turns a VIEW intent into a join. During a call it hands over to joinFromEmailLink and reads
     * nothing from the intent.
     */
    private void handleIntent(Intent intent) {

        boolean inMeeting = callData.isInMeeting();
        AppLog.debug(TAG, "onClickMeetingLink inMeeting: " + inMeeting);

        if (inMeeting) {
            meetingController.joinFromEmailLink();
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();

            if (uri == null) {
                return;
            }
            try {
                String scheme = uri.getScheme();
                String host = uri.getAuthority();
                List<String> segments = uri.getPathSegments();
                String meetingNum = "";
                // The first path segment is taken as the meeting number, digits or not; with no
                // segments it stays empty, and autoJoinMeeting then stops.
                if (segments != null && segments.size() > 0) {
                    meetingNum = segments.get(0);
                }

                String urlName = uri.getQueryParameter("userName");
                String urlEmail = uri.getQueryParameter("email");
                String urlSn = uri.getQueryParameter("sn");
                String hostName = uri.getQueryParameter("hostName");
                String server = scheme + "://" + host;
                // A hostName parameter replaces the link's own scheme and authority with https
                // plus that host.
                if (!TextUtils.isEmpty(hostName)) {
                    server = "https://" + hostName;
                }


                String isAutoParam = uri.getQueryParameter("isAuto");
                boolean isAuto = false;
                // Auto-join is on when isAuto is missing or exactly "true"; any other value, such
                // as "false" or "TRUE", ends handling here.
                if (TextUtils.isEmpty(isAutoParam) || "true".equals(isAutoParam)) {
                    isAuto = true;
                }
                AppLog.debug(TAG, "onClickMeetingLink isAuto: " + isAuto);
                AppLog.debugFormat(TAG, "\n scheme:%s,\n authority:%s, \n server: %s,\n meetingId: %s,\n userName: %s," +
                                "\n email: %s,\n sn: %s,\n isAuto1: %s,\n hostName:%s",
                        scheme, host, server, meetingNum, urlName, urlEmail, urlSn, isAutoParam, hostName);
                if (!isAuto) {
                    return;
                }

                // hostCode and password are passed empty, so both can come only from sn.
                autoJoinMeeting(server, meetingNum, urlName, urlEmail, "", "", urlSn);

            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the openThirdBrower bridge (action 6): the url field is opened with an ACTION_VIEW
     * intent, and an empty url does nothing.
     */
    private void openExternalBrowser(String jsonStr) {
        try {
            AppLog.infoFormat(TAG, "open browser json: %s", jsonStr);

            final JSONObject message = new JSONObject(jsonStr);
            String url = message.optString("url");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    /**
     * Reads a meeting link from the clipboard and hands its parts to autoJoinMeeting.
     */
    private void handleClipboardText(CharSequence charSequence) {
        if (null == charSequence) {
            return;
        }
        String value = String.valueOf(charSequence).trim();
        AppLog.infoFormat(TAG, "value %s", value);

        try {
            // The text must match as a whole web URL; surrounding words make it fail.
            if (Patterns.WEB_URL.matcher(value).matches()) {
                pendingUri = Uri.parse(value);
                if (null != pendingUri) {
                    boolean validUri = pendingUri.isHierarchical();
                    if (validUri) {
                        String scheme = pendingUri.getScheme();
                        String host = pendingUri.getAuthority();
                        List<String> segments = pendingUri.getPathSegments();
                        AppLog.errorWithTag(TAG, "segments: " + segments);
                        String meetingId = "";
                        // A meeting link's path starts with the meeting number.
                        if (segments != null && segments.size() > 0 && TextUtils.isDigitsOnly(segments.get(0))) {
                            meetingId = segments.get(0);
                        }
                        String server = "";
                        // Text with no scheme, such as a bare host and path, leaves server empty,
                        // so autoJoinMeeting only stores the name, email and password.
                        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {
                            server = scheme + "://" + host;
                        }
                        String password = pendingUri.getQueryParameter("meetingPwd");
                        String userName = pendingUri.getQueryParameter("userName");
                        String email = pendingUri.getQueryParameter("email");
                        String hostCode = pendingUri.getQueryParameter("hostCode");
                        String sn = pendingUri.getQueryParameter("sn");
                        autoJoinMeeting(server, meetingId, userName, email, hostCode, password, sn);
                        // The clipboard is cleared only when a join was actually sent, so text
                        // that could not start a join stays there.
                        if (!TextUtils.isEmpty(server) && !TextUtils.isEmpty(meetingId)) {
                            ClipboardHelper.getInstance().clearClipboard(this);
                        }
                    }
                }

            } else {
                AppLog.warn(TAG, "is not url");
            }

        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void logDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // Lists the ABIs with a trailing comma, e.g. "[arm64-v8a,armeabi-v7a,]".
        for (String abi : Build.SUPPORTED_ABIS) {
            builder.append(abi).append(",");
        }
        builder.append("]");
        AppLog.infoFormat(TAG, "mobile model: %s, product: %s, board: %s, brand: %s, hardware: %s," +
                        " support abi: %s, tags: %s, type: %s, user: %s",
                Build.MODEL, Build.PRODUCT, Build.BOARD, Build.BRAND, Build.HARDWARE, builder.toString(),
                Build.TAGS, Build.TYPE, Build.USER);
    }

    private void postClipboardCheck() {
        // Posting to the decor view runs the read later on the UI thread, not inside the current
        // callback.
        getWindow().getDecorView().post(() -> checkClipboard());
    }

    /**
     * Handles the JoinRegister bridge (action 3). The meeting fields are overwritten first, and
     * registerUrl changes only when the target passes the check below.
     */
    private void handleRegisterResult(String result) {
        try {
            AppLog.infoFormat(TAG, "join register %s", result);
            final JSONObject joinValue = new JSONObject(result);
            this.meetingNum = joinValue.optString("meetingNum", "");
            this.meetingName = joinValue.optString("name", "");
            this.email = joinValue.optString("email", "");
            this.hostCode = joinValue.optString("hostCode", "");
            this.meetingPassword = joinValue.optString("meetingPW", "");
            String url = joinValue.optString("registerUrl", "");
            String scheme = Uri.parse(url).getScheme();
            // The page gets the bridges, so only the app's own servers are loaded here.
            String host = Uri.parse(url).getAuthority();
            HttpMange http = HttpMange.instance(this);
            // The host must equal, ignoring case, the authority of the API domain or of the WebRTC
            // URL, and the scheme must be http or https; anything else is only logged.
            boolean ownServer = host != null && (host.equalsIgnoreCase(Uri.parse(http.getAPIDomain()).getAuthority())
                    || host.equalsIgnoreCase(Uri.parse(http.getWebrtcUrl()).getAuthority()));
            if (ownServer && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                this.registerUrl = url;
                webView.loadUrlWithoutUniversalAccess(registerUrl);
            } else {
                AppLog.warnFormat(TAG, "ignore register url %s", url);
            }

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Handles the Share bridge (action 7); the share title is the text up to the first CRLF, or
     * all of it when there is none.
     */
    private void handleMeetingShare(String content) {
        try {
            AppLog.infoFormat(TAG, "meeting share %s", content);
            final JSONObject message = new JSONObject(content);
            String meetingInfo = message.optString("meetingInfo");
            if (!TextUtils.isEmpty(meetingInfo)) {
                String title = "";
                String[] split = meetingInfo.split("\r\n");
                if (split.length > 0) {
                    title = split[0];
                }
                ShareUtil.shareText(this, title, meetingInfo);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Acts only while the home layout is visible, so after the first switch, or after the logo
     * animation has hidden it, later calls do nothing.
     */
    private void showLoginUi() {
        if (this.homeLayout.getVisibility() == View.VISIBLE) {
            this.homeLayout.setVisibility(View.GONE);
            View rootView = findViewById(R.id.root_layout);
            rootView.setBackgroundResource(R.drawable.main_background);
            rootView.requestApplyInsets();
            AppLog.infoWithTag(TAG, " ----------------------- join meeting showLoginUI");
            AppLog.debug(TAG, "isInMeeting: " + callData.isInMeeting());
            // During a call the clipboard is not read, and handleIntent goes straight to the call
            // screen.
            if (!callData.isInMeeting()) {
                postClipboardCheck();
            }
            handleIntent(launchIntent);
        }
    }

    /**
     * Constrcut a intent to link notification setting page.
     *
     * @param context context
     */
    private void openNotificationSettings(Context context) {
        try {
            // Asks for the app notification settings with both standard and extra package and uid
            // values; if starting it throws, the app details settings page opens instead.
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);


            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }


    /**
     * Handles the syncMeetingSetting bridge (action 8) by sending the frame-rate setting back to
     * the page as the quoted string "true" or "false", not as a JSON boolean.
     */
    private void sendMeetingSettings() {
        String content = AppPreferences.isFrameRateEnabled(this) ? "true" : "false";
        StringBuilder jsContent = new StringBuilder();
        jsContent.append("javascript:getMeetingSetting('")
                .append("{")
                .append("\"isFrame30Mode\":").append("\"").append(content)
                .append("\"")
                .append("}')");
        AppLog.debugFormat(TAG, "getMeetingSetting js\uff1a %s", jsContent.toString());
        webView.loadUrl(jsContent.toString());
    }


    /**
     * Fills the page's registration form after a join. Null values become empty strings first, and
     * the call is sent only for a user who is not logged in and has a name.
     */
    private void syncRegister() {

        userName = TextUtils.isEmpty(userName) ? "" : userName;
        userEmail = TextUtils.isEmpty(userEmail) ? "" : userEmail;
        joinPassword = TextUtils.isEmpty(joinPassword) ? "" : joinPassword;
        AppLog.infoFormat(TAG, "joinUsername: %s, joinEmail: %s, mJoinMeetingPw: %s",
                userName, userEmail, joinPassword);
        boolean isLogin = AppPreferences.isLogin(this);


        if (!TextUtils.isEmpty(userName) && !isLogin) {
            StringBuilder jsContent = new StringBuilder();
            jsContent.append("javascript:syncRegister('")
                    .append("{")
                    .append("\"name\":").append("\"").append(escapeForJs(userName)).append("\"")
                    .append(",\"email\":").append("\"").append(escapeForJs(userEmail)).append("\"")
                    .append(",\"meetingPW\":").append("\"").append(escapeForJs(joinPassword)).append("\"")
                    .append("}')");
            AppLog.infoFormat(TAG, "synchronizeRegister: %s", jsContent.toString());
            webView.loadUrl(jsContent.toString());

        } else {
            AppLog.warn(TAG, "that's login user or user name is empty ");
        }
    }

    /**
     * Handles the UpdateAppConfigEvent bridge (action 5); only keys present in the JSON change
     * preferences, so {"isMuteUponJoining":true} updates mute alone.
     */
    private void handleConfigResult(final String result) {
        try {
            AppLog.infoFormat(TAG, "ConfigMeeting result %s ", result);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            final JSONObject joinValue = new JSONObject(result);
            String server = joinValue.optString("server", "");
            boolean isAutoCamera = joinValue.optBoolean("isAutoCamera", false);
            boolean isMuteUponJoining = joinValue.optBoolean("isMuteUponJoining", false);
            boolean isFrame30Mode = joinValue.optBoolean("isFrame30Mode", false);

            // A new non-empty server also switches the HTTP client's domain and resets the
            // account, which must then log in again.
            if (joinValue.has("server") && !TextUtils.isEmpty(server)) {
                AppLog.infoFormat(TAG, "update server ip: %s", server);
                AppPreferences.setApiServer(this, server);
                HttpMange.instance(this).setAPIDomain(server);
                AccountManager.getInstance().reset();
                AccountManager.getInstance().updateAccountActive(0, false);
            }
            if (joinValue.has("isMuteUponJoining")) {
                AppLog.infoWithTag(TAG, "update mute default value: " + isMuteUponJoining);
                AppPreferences.setMuteSelf(this, isMuteUponJoining);
            }
            if (joinValue.has("isFrame30Mode")) {
                AppLog.infoWithTag(TAG, "update frame mode value: " + isFrame30Mode);
                AppPreferences.setFrameRateEnabled(this, isFrame30Mode);
            }
            if (joinValue.has("isAutoCamera")) {
                AppLog.infoWithTag(TAG, "update is auto camera value: " + isAutoCamera);
                AppPreferences.setCameraVideoSelf(this, isAutoCamera);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void hideRetryDialog() {
        retryDialog.dismiss();
    }

    /**
     * Copies the current meeting's name, email and password into the registration values before
     * sending them to the page.
     */
    @Override
    public void retrySyncRegister() {
        this.userName = this.meetingName;
        this.userEmail = this.email;
        this.joinPassword = this.meetingPassword;
        syncRegister();
    }

    @Override
    public String getMeetingName() {
        return meetingName;
    }

    @Override
    public String getHostCode() {
        return hostCode;
    }

    @Override
    public void onSslErrorCancel() {
        AppLog.errorWithTag(TAG, "onWebViewSslErrorCancel");
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void onUrlChanged(String url) {
        handleUrlPath(url);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Each navigation is checked for the download search path first; anything that is not a
        // dispatch URL then loads as normal.
        AppLog.infoFormat(TAG, "shouldOverrideUrlLoading url: %s", url);
        handleUrlPath(url);
        if (!url.contains("/rtc/dispatch?")) {
            return false;
        }

        String registerOrigin = "";
        if (!TextUtils.isEmpty(registerUrl) && registerUrl.contains(":")) {
            Uri uri = Uri.parse(registerUrl);
            if (null != uri) {
                registerOrigin = uri.getScheme() + "://" + uri.getAuthority();
            }
        }
        AppLog.errorFormat(TAG, "registerOrigin: %s", registerOrigin);
        boolean isMatch = false;
        if (url.startsWith(registerUrl + "/rtc/dispatch?")
                || (!TextUtils.isEmpty(registerOrigin) && url.startsWith(registerOrigin + "/rtc/dispatch?"))) {
            isMatch = true;
        }
        if (isMatch) {
            Uri uri = Uri.parse(url);
            meetingNum = uri.getQueryParameter("meetingNum");
            email = uri.getQueryParameter("email");
            meetingName = uri.getQueryParameter("userName");
            String sn = uri.getQueryParameter("sn");
            // Cleared before the sn is read, so a password from an earlier meeting is never
            // reused; if several password= entries appear, the last one wins.
            meetingPassword = "";

            if (!TextUtils.isEmpty(sn)) {
                String decodedSn = CodeEncoder.decode(sn);
                if (decodedSn.contains("&")) {
                    String[] params = decodedSn.split("&");
                    for (String entry : params) {
                        if (!TextUtils.isEmpty(entry)) {
                            if (entry.startsWith("password=")) {
                                meetingPassword = entry.replace("password=", "");
                            }
                        }
                    }
                }
            }
            // The local join page is loaded and the join starts; returning true keeps the WebView
            // from loading the dispatch URL itself.
            webView.loadUrlWithoutUniversalAccess("file:///android_asset/meeting/index.html#/join");
            meetingController.joinMeeting(meetingPassword);
            return true;
        }

        return false;
    }

    @Override
    public void setJoining(boolean isJoining) {
        this.isJoining = isJoining;
    }

    @Override
    public void setMeetingNum(String meetingNum) {
        this.meetingNum = meetingNum;
    }

    /**
     * 是否授予通知权限
     *
     * @param context 上下文
     */
    public boolean hasNotificationPermission(Context context) {
        // From Android 13, POST_NOTIFICATIONS is a runtime permission; older versions check
        // whether notifications are enabled for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            return manager.areNotificationsEnabled();
        }
    }

    @Override
    public void onPageChanged(String url) {
        // Arriving on the join route sends the registration values to the page.
        if (url.endsWith("join")) {
            syncRegister();
        }
        // Any http or https page counts, whatever its host; file pages give false.
        isHttpPage = url.startsWith("https") || url.startsWith("http");
    }

    @Override
    public void dismissInputDialog() {
        if (null != passwordDialog) {
            passwordDialog.dismiss();
        }
    }

    @Override
    public void onStateChanged(int state) {

    }

    /**
     * Stored in the preference_launch file under firstRun; isFirstRun reads it with a default of
     * true.
     */
    public void setFirstRun(boolean isFirstRun) {
        getSharedPreferences("preference_launch", Context.MODE_PRIVATE).edit()
                .putBoolean("firstRun", isFirstRun).apply();
    }

    @Override
    public Class<?> getConfClass() {
        return ConfActivity.class;
    }

    /**
     * Judge whether current app is first run.
     */
    public boolean isFirstRun() {
        return getSharedPreferences("preference_launch", Context.MODE_PRIVATE)
                .getBoolean("firstRun", true);
    }

    @Override
    public void onShowProgress() {
        runOnUiThread(() -> showProgressDialog());
    }

    @Override
    public void onInputCancel() {
        // Cancelling the password input closes the error dialog and ends the join attempt.
        errorDialog.dismiss();
        isJoining = false;
    }

    @Override
    public void onCodeError(int error) {
        AppLog.infoFormat(TAG, "code %d", error);
        // The error code becomes a message; outside a join, the generic unknown-error message is
        // not shown.
        String errorResult = ErrorCodeUtil.getErrorResult(this, error);
        if (isJoining || isKnownError(errorResult)) {
            errorDialog.setContent(errorResult);
        }
    }

    @Override
    public void onMeetingStarted() {

    }

    @Override
    public void onMeetingMessage(String msg) {

    }

    @Override
    public void onNetworkChanged(boolean isOnline) {
        if (passwordDialog != null) {
            // The password dialog is shown again with its cached input; the toast below appears
            // whether isOnline is true or false.
            passwordDialog.showWithCachedValue(isOnline);
        }
        ToastUtil.showToastText(getResources().getString(R.string.code_1004), this);
    }

    @Override
    public String getMeetingNum() {
        return meetingNum;
    }

    @Override
    public void onHideProgress() {
        // Presenter callbacks can come off the UI thread, so both progress changes are posted to
        // it.
        runOnUiThread(() -> dismissProgressDialog());
    }

    @Override
    public void onReceivedError() {
        AppLog.errorWithTag(TAG, "onReceivedError");
    }

    @Override
    public void onError(String error) {
        if (isJoining || isKnownError(error)) {
            errorDialog.setContent(error);
        }
    }

    @Override
    public void showRetryDialog() {
        retryDialog.show();
    }

    @Override
    public boolean isSharing() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return getWindow().getDecorView().isShown();
    }

    @Override
    public boolean shouldShowControls() {
        return false;
    }

    /**
     * Asks for notification access only when it is missing. On Android 13 and later the system
     * prompt is used; on older versions the first run only records that it has passed, and later
     * runs show a dialog that leads to settings.
     */
    public void requestNotificationPermission(Context context){
        Logger.debug(TAG, "requestNotificationPermission");
        if (hasNotificationPermission(context)) {
            Logger.debug(TAG, "requestNotificationPermission: has post notifications permission");
            return;
        }
        // Android 13 has permissions for notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request code 100 is not REQUEST_PERMISSION, so onRequestPermissionsResult does not
            // start a join for this result.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, 100);
        } else {
            boolean isFirst = isFirstRun();
            Logger.debug(TAG, "requestNotificationPermission firstRun: " + isFirst);
            if (isFirst) {
                setFirstRun(false);
                return;
            }

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_request_permission_title))
                    .setMessage(String.format(getString(R.string.dialog_request_permission_content),
                            getString(R.string.app_name),
                            getString(R.string.user_permission_notification)))
                    .setPositiveButton(getString(R.string.dialog_request_permission_ok), this::onPermissionDialogConfirm)
                    .setNegativeButton(getString(R.string.dialog_request_permission_cancel), MainActivity::onDialogDismiss)
                    .create()
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_meeting);
        initViews();
        //设备信息
        logDeviceInfo();
        // Runs after initViews, so the web page and dialogs exist before any permission prompt
        // appears.
        requestNotificationPermission(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The foreground flag is set back to true as this screen goes away; onResume reads it with
        // foregroundFlag to decide on returning to the call.
        XMeetingApplication.runningInForeground = true;
        meetingController.unregisterCallReceiver();
        webView.destroyView();
        if (null != permissionDialog && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (null != connectivityReceiver) {
            // The receiver is registered unconditionally in initViews, so it is paired with this
            // unregister.
            unregisterReceiver(connectivityReceiver);
        }
        if (null != logoAnimator) {
            logoAnimator.stop();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the activity: on a web page it steps back through WebView history, if
        // any, and on the local page it calls the page's backToPrePage.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isHttpPage) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            } else {
                webView.loadUrl("javascript:backToPrePage()");
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is handled directly; launchIntent keeps the original intent for later
        // deferred handling.
        handleIntent(intent);
        AppLog.infoWithTag(TAG, "onNewIntent");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {

            // The phone permission manager is told whenever READ_PHONE_STATE was part of the
            // request, whatever its result.
            for (String permission : permissions) {
                Logger.debug(TAG, "onRequestPermissionsResult :" + permission);
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    PermissionManager.getInstance().onPhonePermissionGranted();
                }
            }
            boolean granted = true;
            // All results must be granted for the join to go on; an empty result array leaves
            // granted true, and the join starts.
            for (int i : grantResults) {
                if (granted && i != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            AppLog.infoWithTag(TAG, "granted " + granted);
            if (granted) {
                meetingController.joinMeeting(meetingPassword);
            } else {
                if (null != permissionDialog) {
                    permissionDialog.show();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(TAG, "isAnimationRunning " + animationRunning);
        AppLog.debug(TAG, "isInMeeting " + callData.isInMeeting());


        // While the animation runs, the clipboard is read later by fadeInListener instead of here.
        if (!animationRunning) {
            postClipboardCheck();
        }

        if (needsReload && AppPreferences.isLogin(this)) {
            webView.reload();
            needsReload = false;
        }

        // With a call active and the intro done, the call screen comes back only when
        // foregroundFlag is false and runningInForeground is true.
        if (callData.isInMeeting() && !animationRunning) {
            if (!XMeetingApplication.foregroundFlag && XMeetingApplication.runningInForeground) {
                meetingController.joinFromEmailLink();
            }
        }
        if (null != errorDialog) {
            errorDialog.refresh();
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns; the RuntimeException return type lets callers write throw sneakyThrow(t),
        // so the compiler treats the branch as ending.
        throw (T) thrown;
    }

    /**
     * 网页消息分发，按 action 处理
     */
    private class JsBridge extends BaseJsBridge {
        JsBridge(int action) {
            super(action);
        }

        @Override
        public void onPostMessage(int action, String message) {
            AppLog.infoFormat(TAG, "post message action: %d, message: %s", action, maskSipPassword(message));
            // Codes match the names registered in initViews; code 4 (appMinimize) moves the task
            // to the back without finishing, and unknown codes are ignored.
            switch (action) {
                case 1:
                    handleLoginResult(message);
                    break;
                case 2:
                    handleJoinResult(message);
                    break;
                case 3:
                    handleRegisterResult(message);
                    break;
                case 4:
                    moveTaskToBack(true);
                    break;
                case 5:
                    handleConfigResult(message);
                    break;
                case 6:
                    openExternalBrowser(message);
                    break;
                case 7:
                    handleMeetingShare(message);
                    break;
                case 8:
                    sendMeetingSettings();
                    break;
                case 9:
                    parseUserInfo(message);
                    break;
                default:
                    break;
            }
        }
    }

}
