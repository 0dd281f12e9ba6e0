/*
 * Tracks six call lines and turns events from the native phone layer into audio, session and
 * conference updates plus an app broadcast. The constructor fills the lines and then registers one
 * listener. That listener's guiCallBack logs each event, dispatches it by type and usually ends by
 * broadcasting "com.action.xmeeting.call.state.change" tagged with a call type. While there is no
 * conference number and the application is not initialized, every event goes through
 * handleNotInConference instead. Call events go to handleCallState, and XML events go to
 * parseConfig, which follows a refresh counter and asks the handler for a user re-query when the
 * counter skips.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.xmeeting.XMeetingApplication;
import com.cynonex.xmeeting.connect.PhoneJNI;
import com.cynonex.xmeeting.ui.meeting.RingingActivity;
import com.cynonex.xmeeting.video.CodecManager;
import com.cynonex.xmeeting.xml.entity.AllUser;
import com.cynonex.xmeeting.xml.entity.ConfConfig;
import com.cynonex.xmeeting.xml.entity.User;

import app.client.MessageDB;
import app.common.AppPreferences;
import app.common.Logger;
import app.parse.ConfXmlParser;
import app.util.AppLog;
import app.call.CallStatus;
import app.call.CallType;
import app.call.CallInfo;

public class CallStatusManager extends LineStateBaseUtils {
    /**
     * Last refresh number seen in conference XML. NO_VALUE (null) means the next number starts a
     * new sequence without a re-query.
     */
    private Integer refreshValue;
    private Context context;
    /**
     * Six call slots indexed by line id; getLine and resetLine reject ids outside 0 to 5.
     */
    private CallInfo[] lines;
    private static CallStatusManager sInstance;
    private static final Integer NO_VALUE = null;

    // what 0 re-queries the user list, what 1 releases the audio focus
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Messages are handled in dispatchMessage itself. what 0 is posted by parseConfig when
        // refresh numbers skip, and it does nothing while there is no conference number; what 1 is
        // posted by handleCallState 1500 ms after no line is active.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String confNumber = confManager.getConfNumber();
                    if (null != confNumber) {
                        PhoneUtils.getAllUsers(sessionManager.getSelfId(), confNumber);
                    }
                    break;
                case 1:
                    Logger.info("LineStatusBase","abandonAudioFocus");
                    PhoneAudioManager.getInstance().abandonAudioFocus(null);
                    break;
            }
        };
    };

    private CallStatusManager(Context context) {
        this.context = context;
        init(context);

        // The lines are built after init and before the listener is registered, so callbacks find
        // six filled slots.
        lines = new CallInfo[6];

        for (int index = 0; index < 6; index++) {
            lines[index] = new CallInfo();
            lines[index].setLineId(index);
        }
        registerPhoneListener();
    }

    private void handleCallState(int status, int index, int calltype,
                                 String dialNumber,
                                 String dialName,
                                 int statusCode,
                                 Intent receiverIntent) {
        lines[0].state = status;

        if (isAnsweringState(status)) {
            PhoneAudioManager.getInstance().setModeInCommunication();
        } else {
            PhoneAudioManager.getInstance().setModeInNormal();
        }

        // Releasing audio focus is debounced. With no active line it is scheduled 1500 ms ahead,
        // and a later event that finds an active line removes the pending message, so a quick
        // idle-to-calling switch keeps focus.
        if (hasActiveCall()) {
            handler.removeMessages(1);
        } else {
            handler.sendEmptyMessageDelayed(1, 1500);
        }

        // Idle tears down the call: monitoring and timers stop and elapsed time returns to 0. The
        // refresh counter, the user list and the line reset are touched only once the application
        // is initialized.
        if (status == CallStatus.STATUS_IDLE.getValue()) {
            if (XMeetingApplication.initialized) {
                refreshValue = NO_VALUE;
            }
            CodecManager.getInstance().stopMonitoring();
            timerHandler.removeMessages(0);
            stopTimer();
            if (XMeetingApplication.initialized) {
                sessionManager.setAllUser(null);
            }
            elapsedTime = 0;
            // A statusCode of 0 means there is no status to record.
            if (statusCode != 0) {
                confManager.setSession(
                        new CallStatusInfo(statusCode, null));
            }
            // The meeting is released only when the conference manager still reports being in one.
            if (confManager.isInMeeting()) {
                release();
            }

            if (XMeetingApplication.initialized) {
                resetLine(index);
            }

        } else if (status == CallStatus.STATUS_RINGING.getValue()) {
            // Ringing and calling both take audio focus; only calling also opens the audio channel
            // and registers with the codec manager using 0.
            PhoneAudioManager.getInstance().requestAudioFocus(null);
            if (XMeetingApplication.initialized) {
                startRingingActivity(index, dialName, dialNumber);
            }
        } else if (status == CallStatus.STATUS_CALLING.getValue()) {
            PhoneAudioManager.getInstance().requestAudioFocus(null);
            PhoneAudioManager.getInstance().sendAudioChannel(true);
            CodecManager.getInstance().register(0);
        } else if (status == CallStatus.STATUS_CONNECTED.getValue()) {
            // Applies the mute-self preference once per connection: the local muted flag is set
            // right after the mute request, so later connected events skip it.
            if (!confManager.isLocalMuted() && AppPreferences.isMuteSelf(context)) {
                PhoneUtils.muteMyself(true);

                confManager.setLocalMuted(true);
            }

            // A dial text of exactly "s" puts the line on hold; dialNumber must not be null on a
            // connected event.
            if (dialNumber.equals("s")) {
                PhoneAudioManager.getInstance().holdLine();
            }

            if (statusCode != 0) {
                notifyUserEvent(statusCode);
            }

        } else if (status == CallStatus.STATUS_FAILED.getValue()) {
            lines[0].failReason = statusCode;
        }

        // Runs for every state: the call-waiting tone stops unless a connected-like line and a
        // ringing line exist together.
        releaseAudioIfIdle();
    }

    /**
     * Reduced handling used before a conference exists. Timers, monitoring and the user list are
     * reset on every event, but lines, audio and the broadcast are touched only for "call" events,
     * whose arguments use index 0 for state and 6 for the status code.
     */
    private void handleNotInConference(Object[] objArray, boolean calling, Intent intent) {
        CodecManager.getInstance().stopMonitoring();
        timerHandler.removeMessages(0);
        stopTimer();
        elapsedTime = 0;
        Logger.info("LineStatusBase","not in conf !!!");
        sessionManager.setAllUser(null);
        if (!calling)
            return;
        int state = (Integer) objArray[0];
        lines[0].state = state;
        // The broadcast is sent here because guiCallBack returns right after this method without
        // broadcasting.
        intent.putExtra("call_type", CallType.TYPE_CALL);
        context.sendBroadcast(intent);
        if (state == CallStatus.STATUS_IDLE.getValue()) {
            PhoneAudioManager.getInstance().setModeInNormal();
            PhoneAudioManager.getInstance().abandonAudioFocus(null);
        } else if (state == CallStatus.STATUS_FAILED.getValue()) {
            lines[0].failReason = (Integer) objArray[6];
        }
    }

    private void registerPhoneListener() {
        PhoneJNI.PhoneEventListener listener = new PhoneJNI.PhoneEventListener() {

            @Override
            public PhoneJNI.PhoneEventListener.EventResult guiCallBack(String eventType, Object[] objArray) {
                String warningtext = "";
                // The arguments are joined with "//" only for the log line.
                for (int i = 0; i < objArray.length; i++) {
                    warningtext += objArray[i] + "//";
                }
                int objLen = objArray.length;
                Logger.info("LineStatusBase",eventType + "=====objArray==>"
                        + warningtext + " ,objLen =  "
                        + objLen);
                CallType call_type = CallType.TYPE_NONE;
                Intent intent = new Intent("com.action.xmeeting.call.state.change");
                // Both conditions must hold; once a conference number exists or the application is
                // initialized, events take the full switch below.
                if (confManager.getConfNumber() == null && !XMeetingApplication.initialized) {
                    boolean calling = false;
                    if ("call".equals(eventType))
                        calling = true;
                    handleNotInConference(objArray, calling, intent);
                    return null;
                }

                // Cases that break reach the broadcast at the end, tagged TYPE_NONE unless they
                // set a type; cases that return null send nothing.
                switch (eventType) {
                    case "parse_xml":
                        call_type = CallType.TYPE_PARSE_XML;
                        // When the XML carries an info block, parseConfig broadcasts by itself and
                        // returns false, so returning here avoids a second broadcast.
                        if (!parseConfig(objArray[0].toString(), intent)) {
                            return null;
                        }
                        break;
                    case "call":
                        // Call events must carry exactly seven arguments; any other count still
                        // reaches the broadcast as TYPE_NONE.
                        if (objLen != 7) {
                            break;
                        }
                        if (objArray[0] instanceof Integer && objArray[1] instanceof Integer
                                && objArray[2] instanceof Integer
                                && objArray[3] instanceof Integer
                                && objArray[4] instanceof String
                                && objArray[6] instanceof Integer) {
                            // Argument layout: 0 state, 1 line index, 3 call type, 4 dial text, 5
                            // caller name, 6 status code.
                            int state = (Integer) objArray[0];
                            int index = (Integer) objArray[1];
                            int status = (Integer) objArray[6];
                            int calltype = (Integer) objArray[3];
                            String dialText = (String) objArray[4];
                            String dialName = (String) objArray[5];
                            Logger.debug("LineStatusBase","debus: state=" + state + " line=" + index
                                    + " msg=" + calltype
                                    + " msgcontain=" + dialText
                                    + " callerName=" + dialName);
                            call_type = CallType.TYPE_CALL;
                            handleCallState(state, index, calltype, dialText, dialName, status,
                                    intent);
                        }
                        break;
                    case "video_invite":
                        Logger.debug("LineStatusBase","video invite==========="
                                + !confManager.isAudioOnly());
                        // The last argument is 1 unless the conference is audio-only, in which
                        // case it is 0.
                        PhoneEventDispatcher.dispatch(112, 0, !confManager.isAudioOnly() ? 1 : 0);
                        break;
                    case "conf_info":
                        // Only a single-argument conf_info is broadcast; any other size is dropped
                        // without a broadcast.
                        if (objLen != 1) {
                            return null;
                        }
                        break;
                    case "exit_code":
                        boolean isOpen = sessionManager.isWhiteBoardOpen();
                        String whiteboardUser = sessionManager
                                .getWhiteBoardUser();
                        String selfId = sessionManager.getSelfId();
                        // isMeSharingWhiteboard is true only when this user holds the whiteboard
                        // and it is open.
                        boolean isWhiteboardUser = selfId.equals(whiteboardUser);
                        call_type = CallType.TYPE_EXIT_CODE;
                        intent.putExtra("isMeSharingWhiteboard", isWhiteboardUser && isOpen);

                        int errCode = (Integer) objArray[0];
                        intent.putExtra("exit_code", errCode);
                        // Code 20036 with a second argument stores the meeting id taken from the
                        // payload as the session message.
                        if (20036 == errCode && objLen > 1) {
                            // the meeting id is the last ';'-separated field of the payload
                            String[] meeting = objArray[1].toString().split(";");
                            // For example, "a=1;meetingid=42" splits into two fields, and the last
                            // one gives "42".
                            String meetingId = meeting[meeting.length - 1].replace("meetingid=", "");
                            confManager.setSession(new CallStatusInfo(errCode, meetingId));
                        } else {
                            // A zero exit code is stored as 1000012, so this event never records 0
                            // in the session.
                            if (errCode == 0) {
                                errCode = 1000012;
                            }
                            confManager.setSession(new CallStatusInfo(errCode, null));
                        }
                        break;

                    case "msg":
                        call_type = CallType.TYPE_MSG;
                        sendChatMessage(objArray, intent);
                        break;
                    case "send_msg_rtn":
                        call_type = CallType.SEND_MSG_RTN;
                        // Applies only in a meeting with exactly two arguments; otherwise nothing
                        // is broadcast. Status 200 marks the message as sent, 603 or 404 also hang
                        // up and end the codec, and every handled result sets the conference idle.
                        if (confManager.isInMeeting() && objLen == 2) {
                            int statusCode = (Integer) objArray[0];
                            MessageDB.getInstance(context).updateSendSuccess(statusCode == 200);

                            if (statusCode == 603 || statusCode == 404) {
                                PhoneUtils.hangUpCall();
                                CodecManager.getInstance().setEndCodec(true);
                            }
                            confManager.setIdle(true);
                        } else {
                            return null;
                        }
                        break;

                    case "send_info_rtn":
                        call_type = CallType.TYPE_SEND_RESULTE;
                        handleActionResult(objArray);
                        break;
                    case "sendVideoMaxSize":
                        // Only a two-argument event is applied. A resolution equal to the current
                        // non-empty one changes nothing; otherwise the resolution and frame cap
                        // are stored and notifyStop runs. In every case the event is broadcast as
                        // TYPE_NONE.
                        if (objArray.length == 2) {
                            String resolution = (String) objArray[0];
                            int maxFrames = (Integer) objArray[1];
                            String text = confManager.getResolution();
                            if (!TextUtils.isEmpty(text) && text.equals(resolution)) {
                                break;
                            } else {
                                confManager.setResolution(resolution);
                                confManager.setMaxFrames(maxFrames);
                                Logger.debug("LineStatusBase","chane==========================================");
                                notifyStop();
                            }
                        }
                        break;
                    default:
                        break;
                }
                intent.putExtra("call_type",call_type);
                context.sendBroadcast(intent);
                return null;
            }
        };
        PhoneJNI.instance().addPhoneEventListenerUnBlock(listener);
    }

    /**
     * Creates the instance on the first call with that context; later calls return it and ignore
     * their argument.
     */
    public static CallStatusManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CallStatusManager(context);
        }
        return sInstance;
    }

    private void startRingingActivity(int index, String dialName, String dialNumber) {
        Intent i = new Intent(context, RingingActivity.class);
        i.putExtra("callerName", dialName);
        i.putExtra("callerNumber", dialNumber);
        i.putExtra("callerLineId", index);
        // NEW_TASK lets the start work when the stored context is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Ids outside 0 to 5 are ignored, and failReason is left as it was.
     */
    private void resetLine(int index) {
        if (index >= 6 || index < 0) {
            return;
        }
        lines[index].active = false;
        lines[index].state = 0;
        lines[index].lineId = index;
        lines[index].accepted = false;
    }

    public void releaseAudioIfIdle() {
        // Returns early only when hasConnectedAndRinging reports both kinds of line at once.
        if (hasConnectedAndRinging()) {
            return;
        }
        PhoneAudioManager.getInstance().stopCallWaitingTone();
    }

    public CallInfo getLine(int lineId) {
        if (lineId >= 6 || lineId < 0) {
            return null;
        }
        return lines[lineId];
    }

    public boolean isCallConnected() {
        return lines[0].state == CallStatus.STATUS_CONNECTED.getValue();
    }

    /**
     * After this, the next refresh number is accepted without a re-query and without changing
     * muteEnabled.
     */
    public void clearRefresh() {
        refreshValue = NO_VALUE;
    }

    /**
     * True when any of the six lines is in a state other than idle or ending, for example onhold
     * or ringing.
     */
    public boolean hasActiveCall() {
        for (int i = 0; i < 6; i++) {
            if ((lines[i].state != CallStatus.STATUS_IDLE.getValue())
                    && (lines[i].state != CallStatus.STATUS_ENDING.getValue())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasHeldCall() {
        for (int i = 0; i < 6; i++) {
            if ((lines[i].state == CallStatus.STATUS_ONHOLD.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result depends only on state: connected, ringback, calling, failed, transferred and
     * transfer count, while ringing, onhold and idle do not.
     */
    public boolean isAnsweringState(int state) {
        for (int i = 0; i < 6; i++) {
            if ((state == CallStatus.STATUS_CONNECTED.getValue())
                    || (state == CallStatus.STATUS_RINGBACK.getValue())
                    || (state == CallStatus.STATUS_CALLING.getValue())
                    || (state == CallStatus.STATUS_FAILED.getValue())
                    || (state == CallStatus.STATUS_TRANSFERED.getValue())
                    || (state == CallStatus.STATUS_TRANSFER.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Connected, onhold, ringback, calling and failed count as connected. The result is true only
     * when such a line and a ringing line exist together.
     */
    public boolean hasConnectedAndRinging() {
        boolean hasConnectedState = false;
        boolean hasRingingState = false;
        for (int i = 0; i < 6; i++) {
            if ((lines[i].state == CallStatus.STATUS_CONNECTED.getValue())
                    || (lines[i].state == CallStatus.STATUS_ONHOLD.getValue())
                    || (lines[i].state == CallStatus.STATUS_RINGBACK.getValue())
                    || (lines[i].state == CallStatus.STATUS_CALLING.getValue())
                    || (lines[i].state == CallStatus.STATUS_FAILED.getValue())) {
                hasConnectedState = true;
            } else if (lines[i].state == CallStatus.STATUS_RINGING.getValue()) {
                hasRingingState = true;
            }
        }
        return hasConnectedState & hasRingingState;
    }

    /**
     * Returns false when the XML does not parse or has no action, when the session has no user
     * list yet, or when an info block is present. It returns true only after user state changes
     * were applied. The caller skips its own broadcast on false.
     */
    public boolean parseConfig(String objectToParse, Intent intent) {
        long startTime = System.currentTimeMillis();
        ConfConfig info = ConfXmlParser.parseConfConfig(objectToParse);
        if (info == null || info.getAction() == null)
            return false;
        String text = info.getAction().getType();
        Logger.debug("LineStatusBase","mRefresh ===" + refreshValue);
        Logger.error("LineStatusBase","config: " + info.toString());
        String voip = sessionManager.getSelfId();

        if (text.equals("join")) {
            Logger.debug("LineStatusBase","config: " + info.toString());
            Logger.debug("LineStatusBase","voip >>>> " + voip);
            Logger.debug("LineStatusBase","action type >>>> " + text);
            Logger.debug("LineStatusBase","entity >>>> " + info.getUsers().get(0).getEntity());
            Logger.debug("LineStatusBase","entity boolean >>>> "
                    + info.getUsers().get(0).getEntity().equals(voip));
        }

        // When the first user of a join is this client, the full user list from the same XML
        // becomes the session list. With the mute-self preference on and the user not yet
        // self-muted, a mute request with flag 1 is sent. A join must list at least one user.
        if (text.equals("join")
                && info.getUsers().get(0).getEntity().equals(voip)) {
            Logger.debug("LineStatusBase","me join ======================");
            Logger.error("LineStatusBase","*******************************");
            AllUser allUser = ConfXmlParser.parseAllUser(objectToParse);
            sessionManager.setAllUser(allUser);
            User user = info.getUsers().get(0);
            AppLog.infoFormat("LineStatusBase","user is %s", user == null ? "null" : "not null");
            AppLog.infoFormat("LineStatusBase","mute by self is %b",
                    user != null && user.isMuteBySelf());
            if (AppPreferences.isMuteSelf(context)
                    && (user != null && !user.isMuteBySelf()) ) {

                PhoneUtils.setUserMute(sessionManager.getSelfId(),
                        confManager.getConfNumber(), 1);
            }
        }
        if ("close_present".equals(text)) {
            AppLog.info("close present by host");
            if (sessionManager != null) {
                sessionManager.setExpanded(true);
            }
            if (listener != null) {
                listener.onSessionReady();
            }
        }
        // Refresh numbers are expected to rise by one. With a previous value of 4, a new 5 sets
        // muteEnabled true and schedules nothing, while a new 7 sets it false and posts a user
        // re-query in 500 ms. Either way the new value is stored.
        if (!TextUtils.isEmpty(info.getRefresh())) {
            if (refreshValue != null && info.getRefreshValue() != refreshValue + 1) {
                handler.sendEmptyMessageDelayed(0, 500);
            }
            if (null != refreshValue) {
                muteEnabled = info.getRefreshValue() == refreshValue + 1;
            }
            refreshValue = info.getRefreshValue();
        }
        // Without a user list, whether from the join above or from earlier, nothing else is
        // applied.
        if (sessionManager.getAllUser() == null) {
            return false;
        }

        // Viewer status is read before updateConfig, so a change from viewer to participant can be
        // detected after handleUserStateChange.
        boolean wasViewer = sessionManager.isWebinarViewer();
        updateConfig(info, intent);

        if (info.getInfo() != null) {

            // Codes 20039 and 20041 make the meeting rejoinable and record the code as the end
            // code.
            if (info.getInfo().getCode() == 20039 || info.getInfo().getCode() == 20041) {
                confManager.setRejoinable(true);
                confManager.setEndCode(info.getInfo().getCode());
            }
            notifyLayoutChanged(info.getInfo().getCode());
            Logger.error("LineStatusBase","parseXML: TYPE_PARSE_XML ");
            intent.putExtra("call_type", CallType.TYPE_PARSE_XML);
            context.sendBroadcast(intent);
            return false;
        } else {
            handleUserStateChange(info, intent);

            boolean isViewer = sessionManager.isWebinarViewer();
            Logger.debug("LineStatusBase","isPrepare2================================" + isViewer);
            if (wasViewer && !isViewer) {
                Logger.debug("LineStatusBase","meeting start!");
                notifyClear();
            }
            setUserPresentAndHost();
            AppLog.infoFormat("LineStatusBase","cast time parseXML: %d ms",
                    System.currentTimeMillis() - startTime);
            return true;
        }
    }
}
