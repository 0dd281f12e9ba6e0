/*
 * Keeps the state of a dial-in call to a conference plus call media settings in one shared
 * instance built from the application context. prepareCall stores the number and password, and
 * setCallReady marks readiness and calls startCallIfReady, which dials only when the account is
 * active, the call is ready and it has not been dialed yet. setIdle(false) arms a 20-second
 * timeout on a Handler that marks the instance idle again and records the pending send as failed
 * in MessageDB. reset clears the per-call flags, while the end code, stream arrays, frame count
 * and session stay.
 */
package app.meeting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.account.AccountManager;
import app.audio.CallStatusInfo;
import app.audio.CallStatusManager;
import app.audio.PhoneUtils;
import app.client.MessageDB;
import app.common.DebugLog;
import app.util.AppLog;

public class PhoneCallData {

    /**
     * Built on the first getInstance call; the context passed on later calls is ignored.
     */
    private static PhoneCallData instance;

    /**
     * Changed only through setCallReady and cleared by reset; it is one of the three conditions
     * for dialing.
     */
    private boolean readyToCall = false;

    private boolean screenPaused = false;

    private String confNumber;

    /**
     * Null until prepareCall and again after reset; an empty input is held as a placeholder.
     */
    private String password = null;

    /**
     * Keeps startCallIfReady from dialing twice; prepareCall, reset and setCallStarted(false)
     * allow another dial.
     */
    private boolean callStarted = false;

    private boolean inMeeting = false;

    private boolean remoteVideoOn = true;

    private boolean audioOnly = false;

    private boolean idle = true;

    private boolean muteAudio = false;

    private boolean muteVideo = false;

    /**
     * Default resolution, restored by reset.
     */
    private String resolution = "480P";

    private String extraInfo = "";

    private boolean selfView = false;

    private int mode = 0;

    /**
     * Default end code; reset does not restore it, so a code set by setEndCode survives between
     * calls.
     */
    private int endCode = 20039;

    /**
     * Stream arrays are stored and returned by reference.
     */
    private int[] primaryStreams;

    private int[] secondaryStreams;

    private int[] tertiaryStreams;

    /**
     * Used for dialing, CallStatusManager and MessageDB.
     */
    private Context appContext;

    private int maxFrames;

    private CallStatusInfo session;

    /**
     * Set once self has been muted on joining (mute-on-join preference), so it is done once per call.
     */
    private boolean localMuted = false;

    /**
     * Set when the server reports a meeting-end code (20039/20041) that allows a rejoin; the code
     * is kept in endCode.
     */
    private boolean rejoinable = false;

    private PhoneCallData(Context context) {
        // Keeps the application context rather than the caller's context.
        this.appContext = context.getApplicationContext();
    }

    public static PhoneCallData getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneCallData(context);
        }
        return instance;
    }

    public void setTertiaryStreams(int[] tertiaryStreams) {
        this.tertiaryStreams = tertiaryStreams;
    }

    /**
     * When not idle, a timeout marks the pending send as failed after 20 seconds.
     */
    public void setIdle(boolean idle) {
        this.idle = idle;
        // Cancelling first means each setIdle(false) restarts the 20-second window instead of
        // stacking timeouts, and setIdle(true) just cancels it.
        timeoutHandler.removeMessages(0);
        if (!idle) {
            timeoutHandler.sendEmptyMessageDelayed(0, 20000);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPrimaryStreams(int[] primaryStreams) {
        this.primaryStreams = primaryStreams;
    }

    public void setSession(CallStatusInfo session) {
        this.session = session;
    }

    public void setEndCode(int endCode) {
        this.endCode = endCode;
    }

    public void setLocalMuted(boolean localMuted) {
        this.localMuted = localMuted;
    }

    public void setRejoinable(boolean rejoinable) {
        this.rejoinable = rejoinable;
    }

    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setInMeeting(boolean inMeeting) {
        this.inMeeting = inMeeting;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setRemoteVideoOn(boolean remoteVideoOn) {
        this.remoteVideoOn = remoteVideoOn;
    }

    public void prepareCall(String conf, String pwd) {
        callStarted = false;
        // Only stores the target and clears callStarted so the new call can be dialed; dialing
        // waits for setCallReady(true).
        this.confNumber = conf;
        // An empty password is stored as a placeholder; getPassword() maps it back to ""
        this.password = TextUtils.isEmpty(pwd) ? "AAAAAA" : pwd;
    }

    /**
     * Handler built without a Looper argument, so it binds to the Looper of the thread that
     * creates this instance, which must have one.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Only message 0 is handled: the pending send is given up, idle is set back and the
            // send is recorded as failed.
            if (msg.what == 0) {
                DebugLog.debug("PhoneCallData", "send Message time out !");
                idle = true;
                MessageDB.getInstance(appContext).updateSendSuccess(false);
            }
        }
    };

    public void setScreenPaused(boolean screenPaused) {
        this.screenPaused = screenPaused;
    }

    public void setSelfView(boolean selfView) {
        this.selfView = selfView;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSecondaryStreams(int[] secondaryStreams) {
        this.secondaryStreams = secondaryStreams;
    }

    public void setMaxFrames(int maxFrames) {
        this.maxFrames = maxFrames;
    }

    public boolean isIdle() {
        return idle;
    }

    public void startCallIfReady() {
        // All three must hold: active account, ready flag set, not yet dialed. Otherwise nothing
        // happens, and a later setCallReady call retries.
        if (AccountManager.getInstance().isActive()
                && readyToCall && !callStarted) {
            CallStatusManager.getInstance(appContext).clearRefresh();
            AppLog.infoFormat("PhoneCallData", "doCall mConfNumber %s, mPassWord %s", confNumber,
                    TextUtils.isEmpty(password) ? password : "******");
            // Example: conference "123456" with password "789" dials "123456*789". An empty
            // prepared password is stored as the placeholder, which is not empty, so it is
            // appended too; only a null password dials the bare number.
            String number = TextUtils.isEmpty(password) ? confNumber : confNumber + "*" + password;
            PhoneUtils.dialNumber(appContext, number);
            // Marked after dialing so repeated setCallReady(true) calls do not dial again.
            callStarted = true;
        }
    }

    public int[] getTertiaryStreams() {
        return tertiaryStreams;
    }

    public int getMode() {
        return mode;
    }

    public int[] getPrimaryStreams() {
        return primaryStreams;
    }

    public CallStatusInfo getSession() {
        // Created lazily, so callers never receive null; the same object is kept across reset.
        if (session == null) {
            session = new CallStatusInfo();
        }
        return session;
    }

    public int getEndCode() {
        return endCode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public String getPassword() {
        // Maps the placeholder back to ""; a null password stays null.
        return "AAAAAA".equals(password) ? "" : password;
    }

    public String getResolution() {
        return resolution;
    }

    public int[] getSecondaryStreams() {
        return secondaryStreams;
    }

    public boolean isSelfView() {
        return selfView;
    }

    /**
     * The end code, stream arrays, maxFrames and session survive a reset. The pending timeout is
     * cancelled.
     */
    public void reset() {
        // Restores each per-call field to its declared default.
        screenPaused = false;
        readyToCall = false;
        confNumber = null;
        password = null;
        callStarted = false;
        inMeeting = false;
        remoteVideoOn = true;
        audioOnly = false;
        idle = true;
        muteAudio = false;
        muteVideo = false;
        selfView = false;
        resolution = "480P";
        extraInfo = "";
        mode = 0;
        localMuted = false;
        rejoinable = false;
        // Also cancels a pending send timeout so it cannot fire after the reset.
        timeoutHandler.removeMessages(0);
    }

    public boolean isLocalMuted() {
        return localMuted;
    }

    public boolean isRejoinable() {
        return rejoinable;
    }

    public boolean isCallStarted() {
        return callStarted;
    }

    public void setCallStarted(boolean callStarted) {
        this.callStarted = callStarted;
    }

    public boolean isMuteVideo() {
        return muteVideo;
    }

    public boolean isInMeeting() {
        return inMeeting;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public boolean isRemoteVideoOn() {
        return remoteVideoOn;
    }

    public boolean isCallErrorCode(Integer ret) {
        // The argument must not be null, because each comparison unboxes it; only these four codes
        // count as call errors.
        return
                ret == 3016
                        || ret == 3017
                        || ret == 5008
                        || ret == 5015;
    }

    public boolean isScreenPaused() {
        return screenPaused;
    }

    public void setCallReady(boolean readyToCall) {
        // Every call checks the dial conditions again; passing false never dials.
        this.readyToCall = readyToCall;
        startCallIfReady();
    }
}
