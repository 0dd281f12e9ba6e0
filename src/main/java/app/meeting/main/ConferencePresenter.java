/*
 * Connects the in-meeting screen to meeting events. A broadcast receiver turns call-state,
 * voice-channel, network, unread-count and locale broadcasts into view callbacks, and turns a map
 * of changed meeting settings into one callback per setting. It also carries out user actions:
 * claiming host, inviting by number or email, and inviting prepared panelists. release tears down
 * the whole session. prepareProPanelists fills panelistIds, which inviteSelectedPanelists later
 * sends, so it must run first for that invite to include anyone.
 */
package app.meeting.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.audio.CallStatusManager;
import app.audio.PhoneUtils;
import app.client.MessageDB;
import app.common.AppPreferences;
import app.common.AppUtils;
import app.common.ErrorCodeUtil;
import app.common.Logger;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import app.call.CallType;
import app.call.CallStatus;
import app.meeting.ui.ConferenceCallback;
import app.util.AppLog;

import com.cynonex.xmeeting.BaseService;
import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.common.NetWorkStatusHelper;
import com.cynonex.xmeeting.json.entity.ProPanelists;
import com.cynonex.xmeeting.network.HttpMange;
import com.cynonex.xmeeting.xml.entity.AllUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConferencePresenter {

    /**
     * Filled by prepareProPanelists with panelists not yet among hosts and panelists, and sent
     * as-is by inviteSelectedPanelists.
     */
    private List<String> panelistIds = new ArrayList<>();

    private ConferenceCallback view;
    private Context context;
    private MeetingData confData;
    private PhoneCallData settings;

    public ConferencePresenter(ConferenceCallback view, Context context) {
        this.view = view;
        this.context = context;
        confData = MeetingData.getInstance();
        settings = PhoneCallData.getInstance(context);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context activity, Intent intent) {
            String action = intent.getAction();
            Logger.debug("ConfPresenter", "action : " + action);
            // A null action becomes the empty string, because switching on a null String throws;
            // it then falls to default.
            switch (action != null ? action : "") {
                case "com.action.xmeeting.call.state.change":
                    // Used without a null check, so every call-state broadcast must include
                    // call_type.
                    CallType state = (CallType) intent.getSerializableExtra("call_type");
                    AppLog.infoWithTag("ConfPresenter", " state : " + state);
                    if (state.equals(CallType.TYPE_CALL)) {
                        if (CallStatusManager.getInstance(activity).getLine(0).state == CallStatus.STATUS_IDLE.getValue()) {
                            view.onReconnect();
                            return;
                        }
                    } else if (state.equals(CallType.TYPE_PARSE_XML)) {
                            view.onUserInfoChanged();
                            showToast(intent);
                            view.onSearchDismiss();
                            // Unchecked cast of the extra to a map from integer keys to strings. A
                            // null or empty map is accepted and makes handleConfChange do nothing.
                            Map<Integer, String> change = (Map<Integer, String>) intent.getSerializableExtra("conf_change_s");
                            handleConfChange(change, intent);
                    } else if (state.equals(CallType.TYPE_MSG)) {
                            view.onNewMessage();
                            // The total unread count is read again from the message store, so the
                            // badge matches stored state rather than a running tally.
                            int unReadAllCount = MessageDB.getInstance(context).getUnReadAllCount();
                            view.onUnreadCountChanged(unReadAllCount);
                    } else if( state.equals(CallType.TYPE_EXIT_CODE)) {
                        boolean shareWhiteboard = intent.getBooleanExtra("isMeSharingWhiteboard", false);
                        Logger.debug("ConfPresenter", "aaaaaaaaccccccccccloseWhiteBoard ："+ shareWhiteboard);
                        view.onShareClosed(shareWhiteboard);
                    }
                    break;
                case "com.action.xmeeting.channel.change":
                    view.onVoiceChannelChanged();
                    break;
                case "com.action.xmeeting.network.change":
                    // -1 stands for an absent extra and is discarded by onNetworkStateChanged.
                    int netState = intent.getIntExtra("net_state", -1);
                    onNetworkStateChanged(netState);
                    break;
                case "com.action.xmeeting.message.count.change":
                    int unReadAllCount = MessageDB.getInstance(context).getUnReadAllCount();
                    view.onUnreadCountChanged(unReadAllCount);
                    break;
                // Registered below by its literal action string, which equals this constant.
                case Intent.ACTION_LOCALE_CHANGED:
                    view.onLocaleChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void onNetworkStateChanged(int netState) {
        Logger.debug("ConfPresenter", "netWorkChange!");
        // An absent state is dropped before any view call.
        if (netState == -1) return;
        view.onStateChanged(netState);
        // Views are rebuilt only for wifi and mobile; no network only updates the indicator.
        if (netState == NetWorkStatusHelper.NETWORK_STATE_WIFI || netState == NetWorkStatusHelper.NETWORK_STATE_MOBILE) {
            view.onErrorDismiss();
        }
    }

    /**
     * Every key is optional. An absent or empty value leaves its setting untouched. For example,
     * {2:"1"} turns recording on and changes nothing else. Keys are AllUser's flag positions.
     */
    private void handleConfChange(Map<Integer, String> changeMap, Intent intent) {
        if (changeMap != null && changeMap.size() != 0) {
            // If key 3, 11, 12 or 23 is present with any value, onSharingChanged fires once. Its
            // argument only tells whether key 3 was among them.
            boolean isChangeRemoteVideo = changeMap.containsKey(3);
            boolean isChangeVideo = changeMap.containsKey(11);
            boolean isChangeDemo = changeMap.containsKey(12);
            boolean isChangeShare = changeMap.containsKey(23);
            AppLog.infoFormat("ConfPresenter", "ChangeConf_S:[changeMap: %s, isChangeDemo: %b, isChangeShare: %b, isChangeVideo: %b, isChangeRemoteVideo: %b]",
                    changeMap.toString(), isChangeDemo, isChangeShare, isChangeVideo, isChangeRemoteVideo);

            if (isChangeRemoteVideo || isChangeVideo || isChangeDemo || isChangeShare) {
                view.onSharingChanged(isChangeRemoteVideo);
            }

            if (isChangeDemo) {
                // Whether key 12 is present decides if this block runs; its value decides the new
                // role, and only "1" counts as presenter.
                boolean isPresenter = "1".equals(changeMap.get(12));
                AppLog.infoWithTag("ConfPresenter", "I`m presenter: " + confData.getPresenter());
                AppLog.infoWithTag("ConfPresenter", "I`m presenter: " + confData.getSelfId());
                // When presenting ends and the view is not expanded, a toast names who stopped:
                // the "your" label if the local user was presenter, else the presenter's display
                // name. Both intent flags set together choose the leave-and-stop text; otherwise
                // the message depends on whether it was the local user.
                if (!isPresenter && !confData.isExpanded()) {
                    boolean isPresenterCanceled = intent.getBooleanExtra("delete_presenter", false);
                    boolean isNeedShowPresenterName = intent.getBooleanExtra("can_view_name", false);
                    boolean isLeaveAndStopPresent = isPresenterCanceled && isNeedShowPresenterName;
                    boolean isOwnerDemo = confData.getSelfId().equals(confData.getPresenter());
                    String presenterName = isOwnerDemo ? context.getString(R.string.presenter_your) :
                            confData.getPresenterDisplay();
                    view.showToast(presenterName, isLeaveAndStopPresent ? context.getString(R.string.presenter_leave_and_stop_presenter) : context.getString(isOwnerDemo ? R.string.end_presenter_me : R.string.end_presenter));
                }
                view.onPresenterChanged(isPresenter);
            }

            // For keys 2, 6, 7, 8, 25, 26 and 27, an absent or empty value skips the callback, and
            // only "1" means on. For example, "0" and "true" both report off.
            String isRecording = changeMap.get(2);
            if (!TextUtils.isEmpty(isRecording)) {
                view.onRecordingChanged("1".equals(isRecording));
            }

            String confStarted = changeMap.get(10);
            // Only "1" (conference started) is acted on here; any other value is left alone.
            if ("1".equals(confStarted)) {
                view.dismissPrepareIfShowing();
            }

            String muteOnEntry = changeMap.get(6);
            if (!TextUtils.isEmpty(muteOnEntry)) {
                view.onMuteEnterChanged("1".equals(muteOnEntry));
            }

            String locked = changeMap.get(7);
            if (!TextUtils.isEmpty(locked)) {
                view.onLockChanged("1".equals(locked));
            }

            String viewListAllowed = changeMap.get(8);
            if (!TextUtils.isEmpty(viewListAllowed)) {
                view.onViewListChanged("1".equals(viewListAllowed));
            }

            String whiteBoardState = changeMap.get(23);
            Logger.info("ConfPresenter", "whiteBoardState: " + whiteBoardState);
            if (!TextUtils.isEmpty(whiteBoardState)) {
                // Three states: "1" whiteboard, "2" document, any other non-empty value closed.
                if ("1".equals(whiteBoardState)) {
                    view.onShareStateChanged(true);
                } else if ("2".equals(whiteBoardState)) {
                    view.onDocumentState(true);
                } else {
                    view.onShareStateChanged(false);
                }
            }

            String qaOpen = changeMap.get(25);
            if (!TextUtils.isEmpty(qaOpen)) {
                view.onQaChanged("1".equals(qaOpen));
            }

            String shareAllowed = changeMap.get(26);
            if (!TextUtils.isEmpty(shareAllowed)) {
                view.onPresentChanged("1".equals(shareAllowed));
            }

            String countShown = changeMap.get(27);
            if (!TextUtils.isEmpty(countShown)) {
                view.onShowNumberChanged("1".equals(countShown));
            }

        }
    }

    /**
     * toast_msg holds an error code that ErrorCodeUtil turns into text. The -1 default means the
     * extra is absent and no toast is shown.
     */
    private void showToast(Intent intent) {
        int showToastMsg = intent.getIntExtra("toast_msg", -1);
        if (showToastMsg != -1) {
            String userName = intent.getStringExtra("toast_user_name");
            view.showToast(userName,
                    ErrorCodeUtil.getErrorResult(context, showToastMsg));
        }
    }

    public void claimHost(String hostCode) {
        // The host code is stored in settings before the request is sent with the local id and
        // conference number.
        settings.setExtraInfo(hostCode);
        PhoneUtils.getHost(confData.getSelfId(), settings.getConfNumber(), hostCode);
    }

    public void onInviteClicked() {
        view.onPopupDismiss();
        AllUser allUser = confData.getAllUser();
        if (allUser != null && allUser.getUsers() != null) {
            // The invite is refused only when the user count equals the maximum exactly. When user
            // data is missing, the invite view opens anyway.
            if (allUser.getMaxusercount() == allUser.getUsers().size()) {
                view.onTitleChanged(R.string.participant_max);
                return;
            }
        }
        view.onInviteShow();
    }

    public void inviteSelectedPanelists() {
        PhoneUtils.inviteUsers(panelistIds);
    }

    public void inviteByEmail(String mEmail) {
        // A purely numeric entry is invited directly as a user id. Anything else must be a valid
        // email that differs from the host's email before the server request is made.
        if (AppUtils.isNumeric(mEmail)) {
            List<String> ids = new ArrayList();
            ids.add(mEmail);
            PhoneUtils.inviteUsers(ids);
            view.onToast(R.string.send_invition);
            view.onInfoDismiss();
        } else {
            if (!AppUtils.isValidEmail(mEmail)) {
                view.onToast(R.string.invite_user_rule_error);
            } else {
                String confHostEmail = confData.getMeetingInfo().getHostEmail();
                if (!TextUtils.isEmpty(confHostEmail) && confHostEmail.equals(mEmail)) {
                    view.onToast(R.string.fail_invite_host_email);
                } else {
                    // The success toast and dialog dismissal happen right after the request is
                    // issued, not after the reply. A non-zero error code or a failed request later
                    // shows a second toast.
                    HttpMange.instance(context).inviteUserEmail(mEmail, new HttpMange.IRequestResult() {
                        @Override
                        public void onRequestSuccess(JSONObject data, int errorCode) {
                            // errorCode 0 means success, so no further message is shown.
                            if (errorCode != 0) {
                                String message = ErrorCodeUtil.getErrorResult(context, errorCode);
                                view.showToast(null, message);
                            }
                        }

                        @Override
                        public void onRequestError(String errorMessage) {
                            view.showToast(null, context.getString(R.string.inviter_user_fail));
                        }
                    });
                    view.onToast(R.string.send_invition);
                    view.onInfoDismiss();
                }
            }
        }
    }

    /**
     * Ends the session on this device: it stops the service, deletes the message database, resets
     * call settings, clears the user list, hangs up and clears stored meeting preferences.
     */
    public void release() {

        Logger.debug("ConfPresenter", "onFinish===============");
        BaseService.stop(context);
        MessageDB.getInstance(context).deleteDB();
        settings.reset();
        confData.setAllUser(null);
        PhoneUtils.hangUpCall();
        AppPreferences.clearMeeting(context);

    }

    /**
     * Must be paired with unregisterStateReceiver on the same context.
     */
    public void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.xmeeting.account.change");
        filter.addAction("com.action.xmeeting.call.state.change");
        filter.addAction("com.action.xmeeting.network.change");
        filter.addAction("com.action.xmeeting.message.count.change");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        filter.addAction("com.action.xmeeting.channel.change");
        context.registerReceiver(receiver, filter);
    }

    public void prepareProPanelists() {
        panelistIds.clear();
        Logger.debug("ConfPresenter", "mPrepareListener");
        // Panelists whose id is already among hosts and panelists are skipped. Each remaining one
        // adds its display text to the prompt and its id to panelistIds.
        List<ProPanelists> lists = confData.getMeetingInfo().getMyProPanelists();
        List<String> existingIds = confData.getHostAndPanelistIds();
        view.onPrepareDismiss();
        // onPrepareDismiss has already run, so the prepare view closes even when there is no list.
        if (lists == null)
            return;
        String content = "";
        for (ProPanelists panelists : lists) {

            String smUserId = panelists.getIPVTID();

            if (existingIds != null && existingIds.contains(smUserId)) {
                continue;
            }

            content += panelists.getShowContent() + ",";
            panelistIds.add(smUserId);
        }
        if (!TextUtils.isEmpty(content)) {
            // Drops the trailing comma and adds the call prefix; for example "A,B," becomes the
            // prefix plus "A,B". If every panelist is already present, content stays empty and no
            // prompt appears.
            content = context.getString(R.string.call_ipv) + content.substring(0, content.length() - 1);
            view.onCallNow(content);
        }
        Logger.debug("ConfPresenter", "mPrepareListener : " + content);
    }

    public void unregisterStateReceiver() {
        context.unregisterReceiver(receiver);
    }
}
