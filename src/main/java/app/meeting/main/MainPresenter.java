/*
 * Runs the join flow on the meeting entry screen, from user input to opening the conference
 * screen. joinMeeting checks input, network and permissions, then calls the join API. On success
 * it starts the meeting-info request and registerAccount, which sets up the SIP account if needed
 * and prepares the call. callStateReceiver turns account, network, number-error, reconnect and
 * call-state broadcasts into error dialogs, teardown or the start of the user-list timer.
 * enterMeeting runs only when both the meeting-info reply and the all-users timer callback have
 * succeeded, whichever comes second. Broadcasts are handled only between registerCallReceiver and
 * unregisterCallReceiver.
 */
package app.meeting.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.cynonex.xmeeting.BaseService;
import com.cynonex.xmeeting.XMeetingApplication;
import com.cynonex.xmeeting.common.NetWorkStatusHelper;
import com.cynonex.xmeeting.json.entity.VoipEntity;
import com.cynonex.xmeeting.network.HttpMange;

import app.account.AccountManager;
import app.account.AccountStorage;
import app.audio.CallStatusInfo;
import app.audio.CallStatusManager;
import app.audio.PhoneUtils;
import app.audio.PhoneAudioManager;
import app.audio.PhoneEventDispatcher;
import app.call.CallInfo;
import app.call.CallType;
import app.call.CallStatus;
import app.common.AppPreferences;
import app.common.AppUtils;
import app.common.CodeEncoder;
import app.common.ErrorCodeUtil;
import app.common.Logger;
import app.common.MeetingTimer;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import app.callback.InputCallback;
import app.util.AppLog;

import org.json.JSONObject;

/**
 * Both of its timers are built with this presenter as their listener, so onLimitReached and
 * onAllUsersReady can be reached from either one. The join flags below are shared by the HTTP
 * callbacks, the broadcast receiver and those timer callbacks.
 */
public class MainPresenter implements MeetingTimer.TimerListener {

    private static final String TAG = "MainPresenter";

    /**
     * 注册与呼叫事件
     */
    public enum CallEvent {REGISTER_SUCCESS, REGISTER_FAIL, CALLING}

    // Fragment
    private InputCallback view;

    // Data
    private Activity activity;
    /**
     * Call data taken from PhoneCallData.getInstance(activity). Holds the conference number,
     * password, session error code, the call-started and call-ready state and the in-meeting flag
     * that the receiver checks.
     */
    private PhoneCallData meetingManager;
    /**
     * Meeting data used here for the VoIP entity, the host passcode and the all-users list, which
     * joinMeeting clears.
     */
    private MeetingData userManager;

    // 定时器
    private MeetingTimer sipTimer;

    // Variable
    private BrowseState browseState = new BrowseState();

    private String meetingPassword = null;
    /**
     * Read from the view on each joinMeeting; a non-empty value makes the join a host join.
     */
    private String hostCode = null;
    /**
     * Chooses which host code and which password registerAccount uses.
     */
    private boolean isHostMeeting = false;

    /**
     * Set only by cancelMeeting; cleared by joinMeeting and by the next connected call-state
     * broadcast.
     */
    private boolean isCanceled = false;

    /**
     * True only after a meeting-info reply with code 0; one of the two conditions for
     * enterMeeting.
     */
    private boolean isMeetingInfoSuccess = false;
    /**
     * Set from the onAllUsersReady callback; the other condition for enterMeeting.
     */
    private boolean isGetAllUser = false;
    /**
     * Set by enterMeeting so that a later meeting-info success does not enter a second time.
     */
    private boolean isToMeeting = false;
    /**
     * Counts meeting-info retries. It starts at 0 and retries happen while it is below RETRY_MAX,
     * so one request plus five retries gives six attempts in all; a sixth failure only resets the
     * UI.
     */
    private int retryNum = 0;
    private static final int RETRY_MAX = 5;

    private MeetingTimer meetingTimer; // 定时器：检测在规定时间内获取用户列表的情况
    /**
     * Registered with the activity in registerCallReceiver. Every branch reads the current flags
     * and browse state at the moment the broadcast arrives.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Membership is read from the in-meeting flag, which enterMeeting sets to true before
            // opening the meeting screen. From then on every broadcast below is ignored, so this
            // screen no longer reacts to call or account changes.
            boolean isInMeeting = meetingManager.isInMeeting();
            boolean isIntentNull = (intent == null);
            AppLog.infoFormat(TAG, "isInMeeting:%b, isIntentNull:%b, errorCode:%s", isInMeeting, isIntentNull, meetingManager.getSession().getCode());
            // 不在会议中且intent不为空
            if (!isIntentNull && !isInMeeting) {
                String action = intent.getAction();
                AppLog.errorWithTag(TAG, "intent cation: " + action);
                // A switch on a null String throws NullPointerException. The empty string matches
                // no case, so a broadcast without an action is ignored.
                if (action == null) action = "";
                switch (action) {
                    // 账号状态发生变化
                    case "com.action.xmeeting.account.change":
                        // An account_code of 0 means success and any other value, including the -1
                        // default, means failure. The event is raised only when the status extra
                        // is true.
                        int accountstate = intent.getIntExtra("account_code", -1);
                        if (intent.getBooleanExtra("status", false)) {
                            CallEvent event = accountstate == 0 ?
                                    CallEvent.REGISTER_SUCCESS : CallEvent.REGISTER_FAIL;
                            handleCallEvent(event, accountstate);
                        }
                        break;

                    // 网络变化
                    case "com.action.xmeeting.network.change":
                        int networkState = intent.getIntExtra("net_state", -1);
                        // A net_state of 0 becomes error 902 only while the view is visible, the
                        // account is inactive and no call has started. A drop during a started
                        // call is left to the call-state handling.
                        if (networkState == 0 && view.isVisible()
                                && ! AccountManager.getInstance().isActive()
                                && ! meetingManager.isCallStarted()) {
                            handleJoinError(902);
                            AppLog.infoWithTag(TAG, "initCall 666666");
                        }
                        break;

                    // Number error.
                    case "com.action.xmeeting.number.error":
                        // Uses the same code 1000004 that onLimitReached reports.
                        handleJoinError(1000004);
                        AppLog.infoWithTag(TAG, "initCall 777777");
                        break;

                    // 重新连接
                    case "com.action.xmeeting.reconnect":
                        // Rejoins with no password; joinMeeting returns at once after enterMeeting
                        // has cleared defaultEnabled.
                        joinMeeting(null);
                        break;

                    // 呼叫状态变化
                    case "com.action.xmeeting.call.state.change":
                        // A missing extra gives null, which is not TYPE_CALL, so the broadcast
                        // does nothing.
                        CallType lineType = (CallType) intent.getSerializableExtra("call_type");
                        AppLog.infoWithTag(TAG, "line type state: "+lineType);

                        if (lineType == CallType.TYPE_CALL) {
                            CallInfo lineInfo = CallStatusManager.getInstance(context).getLine(0);
                            int state = lineInfo.state;

                            if (XMeetingApplication.initialized && lineInfo.accepted) {
                                AppLog.infoWithTag(TAG, "accept called by host ！！！");
                                return;
                            }

                            AppLog.infoFormat(TAG, "line state: %d", state);

                            // 空闲：-->发起..-->失败.
                            if (state == CallStatus.STATUS_IDLE.getValue()) { // -->Failure -->call_failed
                                // A null code means no error has been recorded in the session.
                                Integer callErrorCode = meetingManager.getSession().getCode();
                                AppLog.infoFormat(TAG, "meetingNum：%s, code:%s ", meetingManager.getConfNumber(), callErrorCode);
                                // 有错误码时则处理
                                if (callErrorCode != null && ! TextUtils.isEmpty(meetingManager.getConfNumber())) {
                                    stopTimers();
                                    // While sharing, no error is shown, but the timers, UI and
                                    // call data are still reset below.
                                    if (! view.isSharing()) {
                                        if (meetingManager.isCallErrorCode(callErrorCode)) {
                                            view.setMeetingNum("");
                                        }
                                        // 浏览模式
                                        if (browseState.isBrowse
                                                && (callErrorCode == 901 || callErrorCode == 902)) {
                                            meetingManager.setSession(new CallStatusInfo(null, null));
                                            view.showRetryDialog();
                                        } else {
                                            int errorCodeSip = callErrorCode;
                                            // The text for 20036 is a format string; the session's
                                            // own message fills its placeholder.
                                            if (errorCodeSip == 20036) {
                                                String message = ErrorCodeUtil.getErrorResult(activity, errorCodeSip);
                                                String errorMessage = meetingManager.getSession().getMessage();
                                                view.onError(String.format(message, errorMessage));
                                            } else {
                                                view.onCodeError(callErrorCode);
                                            }
                                            // Replacing the session with empty values means a
                                            // later IDLE broadcast finds a null code and does not
                                            // report the same error twice.
                                            meetingManager.setSession(new CallStatusInfo(null, null));
                                        }
                                        if (browseState.isBrowse) {
                                            browseState.isBrowse = false;
                                        }
                                    }
                                    resetUi();
                                    meetingManager.reset();
                                    return;
                                } else {
                                    // This path leaves timers, progress and call data as they are.
                                    if (!browseState.isBrowse && callErrorCode != null) {
                                        int errorCodeSip = callErrorCode;
                                        if (errorCodeSip == 20036) {
                                            String message = ErrorCodeUtil.getErrorResult(activity, errorCodeSip);
                                            String errorMessage = meetingManager.getSession().getMessage();
                                            view.onError(String.format(message, errorMessage));
                                        } else {
                                            view.onCodeError(callErrorCode);
                                        }
                                        meetingManager.setSession(new CallStatusInfo(null, null));
                                    }
                                }
                            }
                            else if (state == CallStatus.STATUS_CONNECTED.getValue()) {//--> 通话建立 --> call_start
                                AppLog.infoWithTag(TAG, "StartGetUserTimer ######## " + isCanceled);
                                // A cancel suppresses the user-list timer for the next connected
                                // state only. isCanceled then stays true until that connected
                                // broadcast arrives or a new join starts, and while it is true
                                // getMeetingInfo results are ignored.
                                if (! isCanceled) {
                                    startGetUserTimer();
                                }
                                isCanceled = false;
                            }
                            else if (state == CallStatus.STATUS_FAILED.getValue()) {//--> 呼叫失败 --> call_failed
                                // Timers stop and the progress hides before failReason is
                                // classified, so every failure below begins from a stopped join.
                                stopTimers();
                                view.onHideProgress();
                                int errorCodeSip = lineInfo.failReason;
                                // These codes dispatch an event and offer a retry without hanging
                                // up or resetting the call data.
                                if (errorCodeSip == 1004 || errorCodeSip == 3053) {

                                    if (errorCodeSip == 1004 || errorCodeSip == 3053) {
                                        PhoneEventDispatcher.dispatch(2, 0);
                                        view.showRetryDialog();
                                    }

                                } else if (errorCodeSip == 5015) {
                                    // Password missing or wrong: the password dialog (a wrong one shown again with the error).
                                    view.onNetworkChanged(!TextUtils.isEmpty(meetingManager.getPassword()));
                                } else {
                                    // Any other reason hangs up and resets the call data before
                                    // the message is shown. For example, 901 outside browse mode
                                    // clears the browse flag and shows the text from
                                    // ErrorCodeUtil.
                                    PhoneUtils.hangUpCall();
                                    meetingManager.reset();
                                    AppLog.infoWithTag(TAG, "initCall 999999");

                                    if (browseState.isBrowse &&
                                            (errorCodeSip == 901 || errorCodeSip == 902)) {
                                        view.showRetryDialog();
                                    } else {
                                        browseState.isBrowse = false;
                                        String message = ErrorCodeUtil.getErrorResult(activity, errorCodeSip);
                                        view.onError(message);
                                    }
                                }
                            }

                        }
                        break;
                }
            }
        }
    };

    /**
     * Builds the timers but does not register the receiver; registerCallReceiver must be called
     * for broadcasts to reach this presenter.
     */
    public MainPresenter(InputCallback view, Activity activity) {
        this.view = view;
        this.meetingManager = PhoneCallData.getInstance(activity);
        this.userManager = MeetingData.getInstance();
        this.activity = activity;
        this.sipTimer = new MeetingTimer(false, this);
        this.meetingTimer = new MeetingTimer(true, this);
    }

    /**
     * 注册SIP账号
     */
    public void registerSipAccount() {
        // Resolves the server location first; only an errCode of 0 continues to account setup.
        // Request errors are only logged.
        final HttpMange http = HttpMange.instance(activity);
        http.proServerLocation(http.getProServer(), false, new HttpMange.IRequestResult() {
            @Override
            public void onRequestSuccess(JSONObject obj, int errCode) {
                if (errCode == 0) {
                    // Credentials come from stored preferences here, not from the VoIP entity that
                    // registerAccount uses.
                    String kServer = http.getKServer();
                    String displayName = AppPreferences.getDisplayName(activity);
                    String sipId = AppPreferences.getSipId(activity);
                    String sipPassword = AppPreferences.getSipPassword(activity);
                    String email = AppPreferences.getEmail(activity);

                    // An active account is reset and marked inactive before the new setup, the
                    // same order registerAccount uses.
                    if (AccountManager.getInstance().isActive()) {
                        AccountManager.getInstance().reset();
                        AccountManager.getInstance().updateAccountActive(0, false);
                    }
                    // Sets up the account with an empty host code, unlike registerAccount.
                    PhoneUtils.setupAccount(displayName, sipId, kServer, sipPassword, email, "", activity);
                }
            }

            @Override
            public void onRequestError(String error) {
                AppLog.errorFormat(TAG, "registerSipAccount error %s", error);
            }
        });
    }

    /**
     * 注册呼叫变化广播
     */
    public void registerCallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.xmeeting.account.change");
        intentFilter.addAction("com.action.xmeeting.call.state.change");
        intentFilter.addAction("com.action.xmeeting.network.change");
        intentFilter.addAction("com.action.xmeeting.number.error");
        intentFilter.addAction("com.action.xmeeting.reconnect");
        // The RECEIVER_NOT_EXPORTED flag exists from API 33. It stops broadcasts from other apps
        // reaching this receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(callStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(callStateReceiver, intentFilter);
        }
    }

    /**
     * 注销呼叫变化广播
     */
    public void unregisterCallReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this call must be paired with registerCallReceiver. Only the user-list
        // timer is stopped here.
        activity.unregisterReceiver(callStateReceiver);
        stopMeetingTimer();
    }

    /**
     * Browse-mode data. Its isBrowse flag turns the 901 and 902 errors, and network and join
     * failures, into a retry dialog. Its password and hostCode feed registerAccount.
     */
    public static class BrowseState {
        boolean isBrowse = false;
        boolean allowJoin = true;
        String password = "";
        String hostCode = "";
        String meetingId = "";
        boolean autoConnect = true;
    }

    /**
     * Clears only the flag; the stored password, host code and meeting id remain.
     */
    public void clearBrowseState() {
        browseState.isBrowse = false;
    }

    @Override
    public void onLimitReached() {
        resetUi();
        PhoneUtils.hangUpCall();
        meetingManager.reset();
        AppLog.infoWithTag(TAG, "initCall 33333");
        if (browseState.isBrowse) {
            view.showRetryDialog();
        } else {
            view.onCodeError(1000004);
        }
    }

    @Override
    public void onAllUsersReady(boolean isAllUser) {
        AppLog.error("isGetAllUser: " + isAllUser);
        AppLog.error("isMeetingInfoSuccess: " + isMeetingInfoSuccess);
        isGetAllUser = isAllUser;

        if (!isAllUser || !isMeetingInfoSuccess) return;

        enterMeeting();
    }

    /**
     * Reset join state when join meeting.
     */
    private void resetJoinState() {
        // Called at the start of each join and on cancel, so results from an earlier attempt
        // cannot satisfy the entry conditions.
        isToMeeting = false;
        isGetAllUser = false;
        isMeetingInfoSuccess = false;
        retryNum = 0;
    }

    /**
     * Example: after five retries retryNum is 5, so the next failure resets the UI and stops, with
     * no error shown.
     */
    private void retryMeetingInfo(String meetingId, String email) {
        AppLog.infoFormat(TAG, "retryMeetingInfo mRetryNum: %d", retryNum);
        if (retryNum >= RETRY_MAX) {
            resetUi();
            return;
        }
        retryNum++;
        getMeetingInfo(meetingId, email);
    }

    private void stopTimers() {
        stopMeetingTimer();
        stopSipTimer();
    }

    private void stopMeetingTimer() {
        meetingTimer.stop();
    }

    private void stopSipTimer() {
        sipTimer.stop();
    }

    /**
     * Enter meeting platform.
     */
    private synchronized void enterMeeting() {
        // Synchronized because it can be reached from both the timer callback and the meeting-info
        // callback.
        AppLog.infoWithTag(TAG, " 111111111111111111 >>>>>>>>>>>>>>>>>>>>>");
        // Makes joinMeeting return early from now on, which also blocks the reconnect broadcast.
        XMeetingApplication.defaultEnabled = false;
        isToMeeting = true;
        // From here on the receiver ignores all broadcasts.
        meetingManager.setInMeeting(true);
        BaseService.start(activity);

        if (browseState.isBrowse) {
            browseState.isBrowse = false;
        }

        // With no phone call active, this activity's task is brought to the front, if it is not
        // already on top, before the conference screen opens.
        if (! PhoneAudioManager.getInstance().isInCall()) {
            String currentActivityName = activity.getClass().getName();
            boolean isOnTop = AppUtils.isTopActivity(activity, currentActivityName);
            if (!isOnTop) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClass(activity, activity.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        }

        // The conference activity class is supplied by the view.
        Intent meetingIntent = new Intent(activity, view.getConfClass());
        activity.startActivity(meetingIntent);
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        resetUi();
    }

    private void startGetUserTimer() {
        meetingTimer.start();
    }

    /**
     * Shared by every path that ends or leaves a join attempt.
     */
    private void resetUi() {
        view.onHideProgress();
        view.dismissInputDialog();
        view.setJoining(false);
    }

    /**
     * 处理注册及呼叫事件
     */
    private void handleCallEvent(CallEvent state, Integer errorCode) {
        // errorCode is null only for CALLING, which never reads it. The REGISTER_FAIL comparisons
        // unbox it.
        switch (state) {
            case CALLING: // 正在呼叫
                AppLog.errorWithTag(TAG, "Calling ready");
                // Marks the call ready on the call data; registerAccount and startCall both raise
                // this after preparing the call.
                meetingManager.setCallReady(true);
                break;

            case REGISTER_FAIL: // 注册失败
                // Registration failures after the call has started are ignored.
                if(! meetingManager.isCallStarted()) {
                    resetUi();
                    if (browseState.isBrowse &&
                            (errorCode == 901 || errorCode == 902)) {
                        view.showRetryDialog();
                    } else {
                        browseState.isBrowse = false;
                        view.onCodeError(errorCode);
                    }
                    meetingManager.reset();
                    sipTimer.stop();
                    AppLog.infoWithTag(TAG, "initCall 222222");
                }
                break;

            case REGISTER_SUCCESS: // 注册成功
                // The SIP timer started in registerAccount ends here; starting the call is left to
                // startCallIfReady on the call data.
                sipTimer.stop();
                AppLog.errorWithTag(TAG, "register success ");
                meetingManager.startCallIfReady();
                break;

            default:
                break;
        }
    }


    private void getMeetingInfo(final String meetingId, final String email) {
        HttpMange
            .instance(activity)
            .joinMeetingTouristInfo(meetingId, email, new HttpMange.IRequestResult() {
                @Override
                public void onRequestSuccess(JSONObject obj, int retCode) {
                    AppLog.infoFormat(
                        TAG,
                        "getMeetingInfo onRequestSuccess retCode: %d, isGetMeetingAllUser: %b, isToMeeting: %b",
                        retCode, isGetAllUser, isToMeeting);
                    // After a cancel, successful or failed replies are ignored; transport errors
                    // still go to retryMeetingInfo.
                    if (!isCanceled) {
                        isMeetingInfoSuccess = (retCode == 0);
                        if (isMeetingInfoSuccess) {
                            // Enters only if the users callback already arrived and enterMeeting
                            // has not run yet.
                            if (isGetAllUser && !isToMeeting) {
                                enterMeeting();
                            }
                        } else if (retCode != 20012){
                            retryMeetingInfo(meetingId, email);
                        }
                    }
                }

                @Override
                public void onRequestError(String error) {
                    AppLog.errorFormat(TAG, "getMeetingInfo onRequestError: %s", error);
                    retryMeetingInfo(meetingId, email);
                }
            });
    }

    /**
     * Shared teardown for network and number errors. In browse mode a retry dialog replaces the
     * error code.
     */
    private void handleJoinError(int errorCode) {
        resetUi();

        if (browseState.isBrowse) {
            view.showRetryDialog();
        } else {
            view.onCodeError(errorCode);
        }

        meetingManager.reset();
        stopSipTimer();
    }

    /**
     * 注册呼叫账号
     * @param password 会议密码
     */
    private void registerAccount(String password) {
        view.onShowProgress();
        // The SIP timer runs until a register result stops it, or until the already-registered
        // branch below stops it.
        sipTimer.start();

        // Example: a host join uses hostCode, a browse join uses browseState.hostCode, and a plain
        // join passes an empty string.
        String reHostCode = isHostMeeting? hostCode : (browseState.isBrowse? browseState.hostCode : "");

        PhoneUtils.updateHostRole(
                reHostCode,
                view.getMeetingName(),
                AppPreferences.isMuteSelf(activity)
        );

        VoipEntity voipEntity = userManager.getVoipEntity();

        //是否改变了App环境
        String registeredSipId = AccountStorage.getAccountUsername();
        boolean isSameSipServer = HttpMange.instance(activity).isSameSipServer();
        boolean isRegistered = AccountManager.getInstance().isRegistered();
        AppLog.infoFormat(TAG, "register account [username:%s, sipID:%s, sipDomain:%s, " +
                        "pwd:%s, email:%s, hostCode:%s, isHost:%b, isBrowse:%b, registered:%b, sameServer:%b, registeredSipId:%s]",
                view.getMeetingName(),
                voipEntity.getVoipNum(),
                voipEntity.getSipDomain(),
                "***",
                view.getEmail(),
                reHostCode,
                isHostMeeting,
                browseState.isBrowse,
                isRegistered,
                isSameSipServer,
                registeredSipId);
        // The account is set up again when it is not registered, when its SIP id differs from the
        // VoIP number, or when the SIP server has changed.
        if(! isRegistered || !registeredSipId.equals(voipEntity.getVoipNum()) ||!isSameSipServer) {
            AccountManager.getInstance().reset();
            AccountManager.getInstance().updateAccountActive(0, false);
            PhoneUtils.setupAccount(
                    view.getMeetingName(),
                    voipEntity.getVoipNum(),
                    voipEntity.getSipDomain(),
                    voipEntity.getPassword(),
                    view.getEmail(),
                    reHostCode,
                    activity
            );
        } else {
            //已经注册账号，先判断账号
            sipTimer.stop();
        }

        // Password source: for a host, the decoded passcode if it is not empty; in browse mode,
        // the browse password; otherwise the argument, unchanged.
        if (isHostMeeting || browseState.isBrowse) {
            Logger.debug(TAG, "mIsHostMeeting :" + isHostMeeting);
            Logger.debug(TAG, "decryptBASE64 :***, mBrowseData.passWord :***");
            // 主持人解密结果为空时沿用传入的密码
            if (isHostMeeting) {
                String realPassword = CodeEncoder.decode(userManager.getPasscode());
                if (!TextUtils.isEmpty(realPassword)) {
                    password = realPassword;
                }
            } else {
                password = browseState.password;
            }
            meetingManager.prepareCall(view.getMeetingNum(), password);
        } else {
            meetingManager.prepareCall(view.getMeetingNum(), password);
        }

        // The call is marked ready whether or not registration has finished.
        handleCallEvent(CallEvent.CALLING, null);
        view.onShowProgress();
    }

    @SuppressLint("NewApi")
    public void joinMeeting(String password) {
        // Cleared by enterMeeting, so no new join starts once a meeting has been entered.
        if (!XMeetingApplication.defaultEnabled) {
            AppLog.warn(TAG, "the meeting is join");
            return;
        }
        String userName = view.getMeetingName();
        String emailAddress = view.getEmail();

        // Reset join state. A new join also ends an earlier cancel.
        resetJoinState();
        isCanceled = false;

        meetingPassword = password;
        Logger.debug(TAG, "joinMeeting mPassWord :***");

        // 防止连点
        if (AppUtils.isDoubleClick()) return; // 双击监听
        // Earlier call data and user list are cleared before validation, so a failed validation
        // still leaves them empty.
        meetingManager.reset();
        userManager.setAllUser(null);
        hostCode = view.getHostCode();
        // Any non-empty host code from the view makes this a host join.
        isHostMeeting = !TextUtils.isEmpty(hostCode);

        AppLog.debugFormat(TAG, "meetingId: %s, hostCode: %s, userName: %s, email: %s, mIsHostMeeting: %b",
            view.getMeetingNum(), hostCode, userName, emailAddress, isHostMeeting);
        // A validation failure returns before any progress is shown.
        if (!AppUtils.validateMeetingInput(activity, view,
            view.getMeetingNum(), hostCode, userName, emailAddress, isHostMeeting)) {
            return;
        }
        // Read after the check, which strips leading zeros.
        String meetingId = view.getMeetingNum();


        // 存储用
        AppPreferences.setVoipId(activity, meetingId);
        // The meeting id, name and email are stored before the network check.
        AppPreferences.setVoipName(activity, userName);
        AppPreferences.setVoipAddress(activity, emailAddress);

        // Update meeting data.
        meetingManager.prepareCall(meetingId, null);

        // Checked before permissions and the HTTP call; 1000013 is the no-network code used
        // throughout this class.
        if (!NetWorkStatusHelper.isNetAvailable(activity)) {
            if (browseState.isBrowse) {
                view.showRetryDialog();
            } else {
                view.onCodeError(1000013);
            }
            return;
        }

        // 更换不同的会议房间号，重新获取浏览模式信息
        if (browseState.isBrowse && ! meetingId.equals(browseState.meetingId)) {
            // A fresh state has isBrowse false, so the old browse password and host code are
            // dropped.
            browseState = new BrowseState();
        }

        // A true result ends this attempt; nothing here resumes it.
        if (AppUtils.requestMissingPermissions(activity)) return;

        // Progress and the joining state are set before the request; the failure paths below hide
        // the progress.
        view.onShowProgress();
        view.setJoining(true);

        HttpMange http = HttpMange.instance(activity);
        // The API domain comes from preferences before each join request.
        http.setAPIDomain(AppPreferences.getApiServer(activity));
        HttpMange.instance(activity)
                .joinMeeting(meetingId, userName, emailAddress, hostCode, isHostMeeting,
                        new HttpMange.IRequestResult() {
                            @Override
                            public void onRequestSuccess(JSONObject object, int code) {
                                // Any failed reply, with or without a body, shows its error,
                                // hides the progress and clears browse mode.
                                if (object == null || code != 0) {
                                    view.onCodeError(code);
                                    view.onHideProgress();
                                    browseState.isBrowse = false;
                                    return;
                                }

                                // The network is checked again because it may have dropped while
                                // the request was in flight.
                                if (!NetWorkStatusHelper.isNetAvailable(activity)) {
                                    if (browseState.isBrowse) {
                                        view.showRetryDialog();
                                    } else {
                                        view.onCodeError(1000013);
                                    }
                                    view.onHideProgress();
                                    return;
                                }

                                // The meeting-info request runs while the account registers, so
                                // its reply can arrive in any order relative to the call-state
                                // broadcasts.
                                getMeetingInfo(meetingId, emailAddress);
                                registerAccount(password);
                                // Cleared only after registerAccount has read the browse host code
                                // and password.
                                browseState.isBrowse = false;
                            }

                            @Override
                            public void onRequestError(String error) {
                                view.onHideProgress();
                                // With the network up the failure is reported as 1000004,
                                // otherwise as 1000013.
                                boolean isNetValid = NetWorkStatusHelper.isNetAvailable(activity);
                                if(browseState.isBrowse){
                                    view.showRetryDialog();
                                } else {
                                    view.onCodeError(isNetValid ?
                                            1000004 : 1000013);
                                }
                            }
                        });
    }

    /**
     * 从邮箱发送的链接加入房间
     */
    public void joinFromEmailLink() {
        // Opens the conference screen directly, without any join request, flags or timers.
        Intent meetingIntent = new Intent(activity, view.getConfClass());
        activity.startActivity(meetingIntent);
        AppLog.debug(TAG, " ------------------- join meeting from click email meeting link  --------------------  ");
    }

    /**
     * 取消入会
     */
    public void cancelMeeting() {
        // 停止入会流程与注册流程
        meetingTimer.stop();
        sipTimer.stop();
        // Cancels pending HTTP requests through HttpMange before the call is hung up.
        HttpMange.instance(activity).cancel();
        PhoneUtils.hangUpCall();
        resetUi();
        meetingManager.reset();
        if (browseState.isBrowse) {
            browseState.isBrowse = false;
        }
        // Set after the hang-up, so a late meeting-info success or the next connected state is
        // ignored until a new join starts. resetJoinState leaves this flag untouched.
        isCanceled = true;
        resetJoinState();
        // 输出日志
        AppLog.infoWithTag(TAG, "cancel ");
    }

    /**
     * Prepares and readies the call with a new password without registering again or starting the
     * SIP timer.
     */
    public void startCall(String password) {
        // An active phone call aborts the attempt with code 1000003 after hanging up and clearing
        // the call data.
        if (PhoneAudioManager.getInstance().isInCall()) {
            meetingManager.reset();
            AppLog.infoWithTag(TAG, "initCall 101010");
            PhoneUtils.hangUpCall();
            view.dismissInputDialog();
            view.onCodeError(1000003);
            return;
        }
        // Unlike joinMeeting, no retry dialog is offered here in browse mode.
        if (!NetWorkStatusHelper.isNetAvailable(activity)) {
            view.onCodeError(1000013);
            return;
        }

        // 更新Call Data
        meetingManager.prepareCall(view.getMeetingNum(), password);

        handleCallEvent(CallEvent.CALLING, null);
        view.dismissInputDialog();
        view.onShowProgress();
    }
}
