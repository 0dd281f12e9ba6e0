package com.cynonex.xmeeting.connect;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.AccountStorage;
import app.call.CallStatus;
import app.common.Logger;

/**
 * Stand-in for the native SIP/media engine and the conference focus behind it. The app sends it
 * signals with handleGuiEvent and hears from it through the PhoneEventListeners it adds; every
 * answer is posted to the main looper (the focus's to a command a network round trip later). The
 * engine registers the account the app wrote to NVRAM, runs call line 0 and a media loopback
 * (getBandwidth, isChanReady; no traffic while the network is unreachable, and a changed link
 * registers the accounts again; the native media stand-ins in stubs/native carry the frames and
 * report each one here, see mediaFrames). The focus keeps the meetings (a static registry the
 * meeting-server stand-in fills with addConference): their flags, users and each user's flags,
 * applies the commands the app sends and reports every change as conference-info XML in the shape
 * ConfXmlParser reads. A chat message is answered 200, 404 for an unknown target, 403 from a
 * participant while chat is off. The far-end methods (ringIncomingCall, remoteJoin, remoteLeave,
 * remoteMessage, remoteCommand, remoteInfo) let a run or test act as the other side.
 */
public class PhoneJNI {

    public interface PhoneEventListener {
        EventResult guiCallBack(String eventType, Object[] args);

        /** What a listener gives back to the engine; the app's listeners give null. */
        class EventResult {
        }
    }

    private static final String TAG = "PhoneJNI";
    /** Call failure reasons (ErrorCodeUtil texts): not registered, no network, no answer, unknown meeting, wrong password. */
    private static final int ERR_NOT_REGISTERED = 901, ERR_NO_NETWORK = 902, ERR_NO_ANSWER = 1004, ERR_NOT_FOUND = 5008, ERR_PASSWORD = 5015;
    /** exit_code when the host ended the meeting for everyone (0 when self alone was removed). */
    private static final int MEETING_ENDED = 20009;
    /** send_info_rtn results: unknown action, not allowed for the role, no such user, wrong host code, someone else shares. */
    private static final int ERR_UNKNOWN = 3000, ERR_NOT_ALLOWED = 3001, ERR_NO_USER = 3002, ERR_HOST_CODE = 3004, ERR_SHARE_BUSY = 3014;
    /** How long a command takes to reach the focus and come back, in ms. */
    private static final int ROUND_TRIP_MS = 50;
    private static final Pattern INVITE_URI = Pattern.compile("sip:([^@\"]+)@");

    /** One meeting as the focus keeps it. */
    private static class Conf {
        final String number;
        String title, password, hostCode;
        /** A webinar waits until its host starts it (start-conf). */
        boolean webinar;
        /** Flag positions as AllUser reads them; 3 and 11 are worked out per send. */
        final char[] s = new char[28];
        String options, presenter, whiteBoardUser;
        /** Whose presentation the host closed last: only that user hears "close_present". */
        String closedPresenter = "";
        final long start = System.currentTimeMillis();
        int refresh;
        final List<Member> users = new ArrayList<>();
        /** What the app was last told, to send only what changed. */
        final Map<String, String> sent = new HashMap<>();
        String sentHead;

        Conf(String number) {
            this.number = number;
            reset();
        }

        /** A new session: view list, recording, sharing and the head count allowed, the rest off. */
        void reset() {
            java.util.Arrays.fill(s, '0');
            s[8] = '1';
            s[15] = '1';
            s[26] = '1';
            s[27] = '1';
            options = "10";
            presenter = "";
            whiteBoardUser = "";
        }

        Member user(String entity) {
            for (Member m : users) {
                if (m.entity.equals(entity)) {
                    return m;
                }
            }
            return null;
        }
    }

    /** One participant: s and sx flags as User reads them (options are worked out from the role). */
    private static class Member {
        final String entity, display;
        String role;
        final int type;
        final char[] s = "001001".toCharArray();
        final char[] sx = "000".toCharArray();

        Member(String entity, String display, String role, int type) {
            this.entity = entity;
            this.display = TextUtils.isEmpty(display) ? entity : display;
            this.role = TextUtils.isEmpty(role) ? "participant" : role;
            this.type = type;
        }

        boolean isHost() {
            return "host".equals(role);
        }

        boolean isCameraShare() {
            return s[4] == '1' && s[5] == '1';
        }
    }

    private static final Map<String, Conf> conferences = new HashMap<>();
    private static PhoneJNI instance;

    private final List<PhoneEventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean networkReachable = true;
    private final boolean[] registered = new boolean[6];
    /** Accounts the app has started (restart_stack): a changed link registers them again. */
    private final boolean[] started = new boolean[6];
    private CallStatus lineState = CallStatus.STATUS_IDLE;
    private String lineNumber = "", lineName = "", lineConf, lastDialed;
    private boolean held;
    private int soundChannel;
    private final List<String[]> sentMessages = new ArrayList<>();
    private final List<String> invited = new ArrayList<>();
    /** Per stream (0 camera video, 1 presentation): frames the call carried, last timestamp (ms). */
    private static final long[][] media = new long[2][2];

    public static synchronized PhoneJNI instance() {
        if (instance == null) {
            instance = new PhoneJNI();
        }
        return instance;
    }

    /** Registers a meeting with the focus, or updates title, password, host code and kind of a known one. */
    public static void addConference(String number, String title, String password, String hostCode, boolean webinar) {
        synchronized (conferences) {
            Conf c = conferences.get(number);
            if (c == null) {
                c = new Conf(number);
                conferences.put(number, c);
            }
            c.title = title == null ? "" : title;
            c.password = password == null ? "" : password;
            c.hostCode = hostCode == null ? "" : hostCode;
            c.webinar = webinar;
        }
    }

    public void init(String packageName, String deviceId, String appVersion, String sipMessageDir) {
        Logger.info(TAG, "engine up for " + packageName + " " + appVersion);
    }

    public void addPhoneEventListenerUnBlock(PhoneEventListener listener) {
        listeners.add(listener);
    }

    public void handleGuiEvent(String signal, Object... args) {
        synchronized (conferences) {
            switch (signal) {
                case "restart_stack":
                    started[((Number) args[0]).intValue()] = true;
                    register(((Number) args[0]).intValue());
                    break;
                case "notify_link":
                    for (int n = 0; n < registered.length; n++) {
                        if (started[n]) {
                            register(n);
                        }
                    }
                    break;
                case "dial_full":
                    dial(String.valueOf(args[1]));
                    break;
                case "acpt":
                    accept();
                    break;
                case "endcall":
                    endCall();
                    break;
                case "cc_construct_info":
                    command(String.valueOf(args[0]), String.valueOf(args[1]));
                    break;
                case "cc_send_msg":
                    sendMessage(String.valueOf(args[0]), String.valueOf(args[1]), String.valueOf(args[2]));
                    break;
                case "cc_recipient_list":
                    invite(String.valueOf(args[1]));
                    break;
                case "cc_mute_myself":
                    local("mute", Boolean.TRUE.equals(args[0]), signal);
                    break;
                case "local_video_on":
                case "local_video_off":
                    local("video", signal.endsWith("_on"), signal);
                    break;
                case "local_presentation_on":
                case "local_presentation_off":
                    local("present", signal.endsWith("_on"), signal);
                    break;
                case "sound_channel_changed":
                    soundChannel = ((Number) args[0]).intValue();
                    break;
                case "change_hold":
                    // the held CallInfo puts the line on hold, a plain call id takes it back
                    held = args.length > 0 && !(args[0] instanceof Number);
                    break;
                default:
                    // cfupdated: the account is read from NVRAM when it is used
                    Logger.debug(TAG, "signal " + signal);
                    break;
            }
        }
    }

    public void switchAudioPlayoutNative(int playoutIndex, int on) {
    }

    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
    }

    /** Loopback traffic of the call in kbps: audio, plus camera and presentation while self sends them. */
    public int[] getBandwidth(int callId) {
        synchronized (conferences) {
            if (lineState != CallStatus.STATUS_CONNECTED || held || !networkReachable) {
                return new int[]{0, 0};
            }
            Conf c = conferences.get(lineConf);
            Member me = c == null ? null : c.user(selfId());
            int up = 64;
            if (me != null && me.isCameraShare()) {
                up += 512;
            }
            if (me != null && me.sx[1] == '1') {
                up += 256;
            }
            return new int[]{up, up};
        }
    }

    public boolean isChanReady() {
        return lineState == CallStatus.STATUS_CONNECTED;
    }

    // ---- far end: a run or test acts as the other side ----

    /** A call for meeting {@code number} rings in on line 0 from {@code name}. */
    public void ringIncomingCall(String number, String name) {
        synchronized (conferences) {
            if (lineState != CallStatus.STATUS_IDLE) {
                return;
            }
            setLine(CallStatus.STATUS_RINGING, number, name, 0);
        }
    }

    public void remoteJoin(String conf, String entity, String display, String role) {
        remoteJoin(conf, entity, display, role, 3);
    }

    /** type is the terminal kind the app reads (1/7 room system, 2..5 app or browser). */
    public void remoteJoin(String conf, String entity, String display, String role, int type) {
        synchronized (conferences) {
            Conf c = conferences.get(conf);
            if (c == null || c.user(entity) != null) {
                return;
            }
            Member m = new Member(entity, display, role, type);
            admit(c, m);
            c.users.add(m);
            publish(c, "join", false);
        }
    }

    /** The focus tells the meeting's users that it ends soon: code 20039 or 20041, with the minutes left. */
    public void remoteInfo(String conf, int code, int minutesLeft) {
        synchronized (conferences) {
            Conf c = conferences.get(conf);
            if (c == null || !conf.equals(lineConf)) {
                return;
            }
            String end = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis() + minutesLeft * 60000L));
            send("parse_xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><conference-info entity=\"" + esc(conf)
                    + "\" state=\"partial\" refresh=\"" + (++c.refresh) + "\"><action type=\"info\"/><info code=\"" + code
                    + "\" text=\"\" time_left=\"" + minutesLeft + "\" end_time=\"" + end + "\"/></conference-info>");
        }
    }

    public void remoteLeave(String conf, String entity) {
        synchronized (conferences) {
            Conf c = conferences.get(conf);
            Member m = c == null ? null : c.user(entity);
            if (m != null) {
                remove(c, m);
                publish(c, "leave", false);
            }
        }
    }

    /** scope: "all", "panelist" or the self id for a private message. */
    public void remoteMessage(String conf, String from, String scope, String text) {
        synchronized (conferences) {
            if (conf.equals(lineConf)) {
                send("msg", conf, from, scope, text);
            }
        }
    }

    /**
     * User {@code from} sends a command in the cc_construct_info form ("uid=..;action=..;..."), with
     * its own role's rights; besides the app's actions the far end has "video", "mic" and "present"
     * (status=1/0) for its camera, microphone and presentation. Returns the result code the focus gives.
     */
    public int remoteCommand(String conf, String from, String command) {
        synchronized (conferences) {
            Conf c = conferences.get(conf);
            if (c == null) {
                return ERR_NO_USER;
            }
            Map<String, String> kv = parse(command);
            int result = apply(c, from, kv);
            if (result == 0) {
                settle(c, kv.get("action"));
            }
            return result;
        }
    }

    // ---- what the app sent, for tests ----

    public String lastDialed() {
        return lastDialed;
    }

    /** The audio route the app last told (sound_channel_changed): 0 headset or earpiece, 1 speaker, 2 Bluetooth. */
    public int soundChannel() {
        return soundChannel;
    }

    /** Frames the call carried on a stream (0 camera video, 1 presentation), last one's timestamp (ms). */
    public long[] mediaFrames(int stream) {
        synchronized (media) {
            return media[stream].clone();
        }
    }

    /** Each entry is {conference, to, text}. */
    public List<String[]> sentMessages() {
        synchronized (conferences) {
            return new ArrayList<>(sentMessages);
        }
    }

    public List<String> invitedNumbers() {
        synchronized (conferences) {
            return new ArrayList<>(invited);
        }
    }

    /** Entities in the meeting, in the focus's order. */
    public static List<String> users(String conf) {
        List<String> list = new ArrayList<>();
        synchronized (conferences) {
            Conf c = conferences.get(conf);
            if (c != null) {
                for (Member m : c.users) {
                    list.add(m.entity);
                }
            }
        }
        return list;
    }

    /** The attributes the focus reports for a user (display, role, type, s, sx, options), or null. */
    public static Map<String, String> user(String conf, String entity) {
        synchronized (conferences) {
            Conf c = conferences.get(conf);
            Member m = c == null ? null : c.user(entity);
            if (m == null) {
                return null;
            }
            Map<String, String> map = new LinkedHashMap<>();
            Matcher a = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(attrs(c, m));
            while (a.find()) {
                map.put(a.group(1), a.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            }
            return map;
        }
    }

    /** The meeting's flags string s as the app is told it. */
    public static String conferenceFlags(String conf) {
        synchronized (conferences) {
            Conf c = conferences.get(conf);
            return c == null ? null : confS(c, selfId());
        }
    }

    // ---- engine ----

    /** An account that is off or lacks server or username is down; a usable one fails only without network. */
    private void register(int n) {
        if (n < 0 || n >= registered.length) {
            return;
        }
        String[] keys = AccountStorage.accountFieldKeys[n];
        String active = NvramJNI.nvramGet(keys[0]);
        boolean off = active != null && !"1".equals(active);
        boolean usable = !off && !TextUtils.isEmpty(NvramJNI.nvramGet(keys[2])) && !TextUtils.isEmpty(NvramJNI.nvramGet(keys[4]));
        int code = !usable ? (off ? 0 : ERR_NOT_REGISTERED) : networkReachable ? 0 : ERR_NO_NETWORK;
        registered[n] = usable && code == 0;
        send("register_status", n, usable ? "1" : "0", usable ? "0" : "-1", code);
    }

    private void dial(String dialed) {
        lastDialed = dialed;
        int star = dialed.indexOf('*');
        String number = star < 0 ? dialed : dialed.substring(0, star);
        String password = star < 0 || "AAAAAA".equals(dialed.substring(star + 1)) ? "" : dialed.substring(star + 1);
        leaveConference();
        if (!registered[0]) {
            fail(number, "", ERR_NOT_REGISTERED);
            return;
        }
        if (!networkReachable) {
            // without a network no answer comes back
            fail(number, "", ERR_NO_ANSWER);
            return;
        }
        Conf c = conferences.get(number);
        setLine(CallStatus.STATUS_CALLING, number, c == null ? "" : c.title, 0);
        if (c == null) {
            fail(number, "", ERR_NOT_FOUND);
        } else if (!TextUtils.isEmpty(c.password) && !c.password.equals(password)) {
            fail(number, c.title, ERR_PASSWORD);
        } else {
            join(c);
        }
    }

    private void accept() {
        if (lineState != CallStatus.STATUS_RINGING) {
            return;
        }
        Conf c = conferences.get(lineNumber);
        if (c == null) {
            fail(lineNumber, lineName, ERR_NOT_FOUND);
        } else {
            join(c);
        }
    }

    private void endCall() {
        if (lineState == CallStatus.STATUS_IDLE) {
            return;
        }
        leaveConference();
        setLine(CallStatus.STATUS_IDLE, lineNumber, lineName, 0);
    }

    /** The failure comes a moment after the call went out and the line is freed a moment later (the app reads the line when told). */
    private void fail(final String number, final String name, final int reason) {
        final CallStatus at = lineState;
        Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(() -> {
            synchronized (conferences) {
                if (lineState == at) {
                    setLine(CallStatus.STATUS_FAILED, number, name, reason);
                }
            }
        }, 50);
        main.postDelayed(() -> {
            synchronized (conferences) {
                if (lineState == CallStatus.STATUS_FAILED) {
                    setLine(CallStatus.STATUS_IDLE, number, name, 0);
                }
            }
        }, 100);
    }

    private void setLine(CallStatus state, String number, String name, int reason) {
        lineState = state;
        lineNumber = number;
        lineName = name == null ? "" : name;
        send("call", state.getValue(), 0, 0, 0, lineNumber, lineName, reason);
    }

    // ---- focus ----

    private void join(Conf c) {
        String self = selfId();
        Member old = c.user(self);
        if (old != null) {
            c.users.remove(old);
        }
        String roleCode = NvramJNI.nvramGet("role_code_0");
        Member me = new Member(self, selfName(),
                !TextUtils.isEmpty(roleCode) && roleCode.equals(c.hostCode) ? "host" : "participant", 3);
        me.s[0] = "1".equals(NvramJNI.nvramGet("muteSelf")) ? '1' : '0';
        admit(c, me);
        c.users.add(0, me);
        lineConf = c.number;
        setLine(CallStatus.STATUS_CONNECTED, c.number, c.title, 0);
        publish(c, "join", true);
    }

    private void leaveConference() {
        Conf c = lineConf == null ? null : conferences.get(lineConf);
        lineConf = null;
        if (c != null) {
            Member me = c.user(selfId());
            if (me != null) {
                remove(c, me);
            }
            c.sent.clear();
        }
    }

    /** A newcomer is muted by the host when the meeting mutes on entry; a host starts a meeting (not a webinar). */
    private static void admit(Conf c, Member m) {
        if (m.isHost()) {
            c.s[10] = c.webinar ? c.s[10] : '1';
        } else if (c.s[6] == '1') {
            m.s[1] = '1';
        }
    }

    private static void remove(Conf c, Member m) {
        c.users.remove(m);
        if (m.entity.equals(c.presenter)) {
            stopPresenting(c);
        }
        if (m.entity.equals(c.whiteBoardUser)) {
            c.s[23] = '0';
            c.whiteBoardUser = "";
        }
    }

    private static void stopPresenting(Conf c) {
        Member p = c.user(c.presenter);
        if (p != null) {
            p.sx[1] = '0';
        }
        c.s[12] = '0';
        c.presenter = "";
    }

    /** A command reaches the focus over the network: it is applied and answered a round trip later. */
    private void command(final String confId, final String cmd) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (conferences) {
                Conf c = conferences.get(confId);
                Map<String, String> kv = parse(cmd);
                int result = c == null || !confId.equals(lineConf) ? ERR_NO_USER : apply(c, selfId(), kv);
                send("send_info_rtn", result == 0 ? 200 : 403, cmd, result);
                if (result == 0) {
                    settle(c, kv.get("action"));
                }
            }
        }, ROUND_TRIP_MS);
    }

    /** After a change: the self that lost its place is told why and its call ends, else the change is sent. */
    private void settle(Conf c, String action) {
        if (c.number.equals(lineConf) && c.user(selfId()) == null) {
            lineConf = null;
            c.sent.clear();
            send("exit_code", c.users.isEmpty() ? MEETING_ENDED : 0);
            setLine(CallStatus.STATUS_IDLE, lineNumber, lineName, 0);
        } else {
            // the others see a closed presentation as a presenter change
            boolean closedElsewhere = "close_present".equals(action) && !selfId().equals(c.closedPresenter);
            publish(c, "kick".equals(action) ? "leave" : closedElsewhere ? "present" : action, "get_all_users".equals(action));
        }
    }

    private static Map<String, String> parse(String cmd) {
        Map<String, String> kv = new HashMap<>();
        for (String part : cmd.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                kv.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return kv;
    }

    /** Applies one command of user {@code from}; 0 when done, else the reason it was refused. */
    private static int apply(Conf c, String from, Map<String, String> kv) {
        Member by = c.user(from);
        if (by == null) {
            return ERR_NO_USER;
        }
        boolean host = by.isHost();
        String uid = kv.get("uid");
        String action = String.valueOf(kv.get("action"));
        Member target = c.user(uid);
        String status = kv.containsKey("status") ? kv.get("status") : kv.containsKey("mute-status") ? kv.get("mute-status")
                : kv.containsKey("record-status") ? kv.get("record-status") : kv.get("value");
        char on = "1".equals(status) ? '1' : '0';
        switch (action) {
            case "mute":
                if (by != target) {
                    return ERR_NOT_ALLOWED;
                }
                by.s[0] = on;
                return 0;
            case "mute_user":
                if ("all".equals(uid) && host) {
                    for (Member m : c.users) {
                        if (!m.isHost()) {
                            m.s[1] = on;
                        }
                    }
                    return 0;
                }
                if (target == null) {
                    return "all".equals(uid) ? ERR_NOT_ALLOWED : ERR_NO_USER;
                }
                // a participant may lift the host's mute from itself when unmuting is allowed
                if (!host && !(target == by && on == '0' && option(c, by, 4) == '1')) {
                    return ERR_NOT_ALLOWED;
                }
                target.s[1] = on;
                return 0;
            case "hand":
                if ("all".equals(uid) && host && on == '0') {
                    for (Member m : c.users) {
                        m.sx[0] = '0';
                    }
                    return 0;
                }
                if (target == null || (target != by && !(host && on == '0'))) {
                    return target == null ? ERR_NO_USER : ERR_NOT_ALLOWED;
                }
                target.sx[0] = on;
                return 0;
            case "kick":
                if (!host) {
                    return ERR_NOT_ALLOWED;
                }
                if ("all".equals(uid)) {
                    // the host ends the meeting for everyone
                    c.users.clear();
                    c.reset();
                    return 0;
                }
                if (target == null) {
                    return ERR_NO_USER;
                }
                remove(c, target);
                return 0;
            case "get_host":
                if (TextUtils.isEmpty(c.hostCode) || !c.hostCode.equals(kv.get("code"))) {
                    return ERR_HOST_CODE;
                }
                by.role = "host";
                by.s[1] = '0';
                by.sx[0] = '0';
                c.s[10] = '1';
                return 0;
            case "set_role":
                if (!host || target == null) {
                    return host ? ERR_NO_USER : ERR_NOT_ALLOWED;
                }
                target.role = kv.get("role");
                return 0;
            case "open_other_camera":
                if (!host || target == null) {
                    return host ? ERR_NO_USER : ERR_NOT_ALLOWED;
                }
                target.s[5] = on;
                if (!target.entity.equals(selfId())) {
                    // a far-end terminal follows the host's request at once
                    target.s[4] = on;
                }
                return 0;
            case "white_board":
                if (status != null && !"0".equals(status)) {
                    if (option(c, by, 2) != '1') {
                        return ERR_NOT_ALLOWED;
                    }
                    if ((c.s[23] != '0' && !from.equals(c.whiteBoardUser)) || (c.s[12] == '1' && !from.equals(c.presenter))) {
                        return ERR_SHARE_BUSY;
                    }
                    c.s[23] = status.charAt(0);
                    c.whiteBoardUser = from;
                } else {
                    if (!host && !from.equals(c.whiteBoardUser)) {
                        return ERR_NOT_ALLOWED;
                    }
                    c.s[23] = '0';
                    c.whiteBoardUser = "";
                }
                return 0;
            case "close_present":
                if (!host) {
                    return ERR_NOT_ALLOWED;
                }
                c.closedPresenter = c.presenter;
                stopPresenting(c);
                return 0;
            case "start-conf":
                return setFlag(c, host, 10, '1');
            case "record":
                return c.s[15] == '1' ? setFlag(c, host, 2, on) : ERR_NOT_ALLOWED;
            case "lock_room":
                return setFlag(c, host, 7, on);
            case "enable_qa":
                return setFlag(c, host, 25, on);
            case "allow_present":
                return setFlag(c, host, 26, on);
            case "show_people_number":
                return setFlag(c, host, 27, on);
            case "set_userlist_enable":
                return setFlag(c, host, 8, on);
            case "conf_config":
                if (!host) {
                    return ERR_NOT_ALLOWED;
                }
                if ("options".equals(kv.get("param")) && !TextUtils.isEmpty(kv.get("value"))) {
                    c.options = kv.get("value");
                } else if ("mute_status".equals(kv.get("param"))) {
                    c.s[6] = "1".equals(kv.get("mute-value")) ? '1' : '0';
                }
                return 0;
            case "setv1v2":
                // the host's receive-only request for another user turns that user's camera off
                if (host && target != null && target != by && "N".equals(kv.get("sendv1"))) {
                    target.s[4] = '0';
                }
                return 0;
            case "get_all_users":
                return 0;
            case "video":
                by.s[4] = on;
                return 0;
            case "mic":
                by.s[2] = on;
                return 0;
            case "present":
                if (on == '0') {
                    if (from.equals(c.presenter)) {
                        stopPresenting(c);
                    }
                    return 0;
                }
                if ((c.s[12] == '1' && !from.equals(c.presenter)) || (c.s[23] != '0' && !from.equals(c.whiteBoardUser))) {
                    return ERR_SHARE_BUSY;
                }
                c.presenter = from;
                c.s[12] = '1';
                by.sx[1] = '1';
                return 0;
            default:
                return ERR_UNKNOWN;
        }
    }

    private static int setFlag(Conf c, boolean host, int index, char value) {
        if (!host) {
            return ERR_NOT_ALLOWED;
        }
        c.s[index] = value;
        return 0;
    }

    /** User options: 1 camera, 2 whiteboard/screen share, 3 hand up, 4 unmute self, 5 view the list. */
    private static char option(Conf c, Member m, int index) {
        boolean lead = m.isHost() || "webinar_panelist".equals(m.role);
        switch (index) {
            case 1:
                return '1';
            case 2:
                return lead || c.s[26] == '1' ? '1' : '0';
            case 3:
                return m.isHost() ? '0' : '1';
            case 4:
                return m.isHost() || c.s[6] != '1' ? '1' : '0';
            case 5:
                return lead || c.s[8] == '1' ? '1' : '0';
            default:
                return '0';
        }
    }

    /** s as the app sees it: 11 another user's camera is on, 3 there is remote video to show. */
    private static String confS(Conf c, String self) {
        char[] s = c.s.clone();
        boolean video = false;
        for (Member m : c.users) {
            video |= !m.entity.equals(self) && m.isCameraShare();
        }
        s[11] = video ? '1' : '0';
        s[3] = video || (s[12] == '1' && !self.equals(c.presenter)) || (s[23] != '0' && !self.equals(c.whiteBoardUser)) ? '1' : '0';
        return new String(s);
    }

    private static String attrs(Conf c, Member m) {
        char[] options = new char[6];
        for (int i = 0; i < options.length; i++) {
            options[i] = option(c, m, i);
        }
        return "entity=\"" + esc(m.entity) + "\" display=\"" + esc(m.display) + "\" role=\"" + esc(m.role)
                + "\" type=\"" + m.type + "\" s=\"" + new String(m.s) + "\" sx=\"" + new String(m.sx)
                + "\" options=\"" + new String(options) + "\"";
    }

    /**
     * Sends the meeting to the app when self is in it: everything ("full") or what changed since
     * the last send (new users "full" first, then "deleted", then changed users "partial").
     */
    private void publish(Conf c, String action, boolean full) {
        if (!c.number.equals(lineConf)) {
            return;
        }
        String self = selfId();
        Map<String, String> now = new LinkedHashMap<>();
        for (Member m : c.users) {
            now.put(m.entity, attrs(c, m));
        }
        if (full) {
            c.sent.clear();
            c.sentHead = null;
            if ("join".equals(action)) {
                // a new subscription counts from 1
                c.refresh = 0;
            }
        }
        StringBuilder added = new StringBuilder(), deleted = new StringBuilder(), changed = new StringBuilder();
        for (Map.Entry<String, String> e : now.entrySet()) {
            String before = c.sent.get(e.getKey());
            if (before == null) {
                added.append("<user ").append(e.getValue()).append(" state=\"full\"/>");
            } else if (!before.equals(e.getValue())) {
                changed.append("<user ").append(e.getValue()).append(" state=\"partial\"/>");
            }
        }
        for (String gone : c.sent.keySet()) {
            if (!now.containsKey(gone)) {
                deleted.append("<user entity=\"").append(esc(gone)).append("\" state=\"deleted\"/>");
            }
        }
        Member presenter = c.user(c.presenter), board = c.user(c.whiteBoardUser);
        String head = " s=\"" + confS(c, self) + "\" options=\"" + esc(c.options) + "\" presenter=\"" + esc(c.presenter)
                // without a presenter the display is left out: the app keeps the last one to name who stopped
                + (presenter == null ? "" : "\" presenter_display=\"" + esc(presenter.display))
                + "\" white_board_user=\"" + esc(c.whiteBoardUser)
                + "\" white_board_display=\"" + (board == null ? "" : esc(board.display)) + "\"";
        boolean headChanged = !head.equals(c.sentHead);
        if (!full && !headChanged && added.length() + deleted.length() + changed.length() == 0) {
            return;
        }
        c.sent.clear();
        c.sent.putAll(now);
        c.sentHead = head;
        c.refresh++;
        String host = "";
        for (Member m : c.users) {
            if (m.isHost()) {
                host = m.entity;
                break;
            }
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><conference-info entity=\"")
                .append(esc(c.number)).append("\" state=\"").append(full ? "full" : "partial").append("\"");
        if (headChanged) {
            x.append(head);
        }
        x.append(" refresh=\"").append(c.refresh).append("\" usercount=\"").append(c.users.size())
                .append("\" maxusercount=\"100\"");
        if (!host.isEmpty()) {
            x.append(" host=\"").append(esc(host)).append("\"");
        }
        if (full) {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String start = f.format(new Date(c.start)), time = f.format(new Date());
            x.append(" time=\"").append(start).append('_').append(time).append("\" start_time=\"").append(start)
                    .append("\" now_time=\"").append(time).append("\"");
        }
        x.append("><action type=\"").append(esc(action)).append("\"/><users>")
                .append(added).append(deleted).append(changed).append("</users></conference-info>");
        send("parse_xml", x.toString());
    }

    /** Self's own media and presentation, changed through the engine rather than a command. */
    private void local(String action, boolean on, String signal) {
        Conf c = lineConf == null ? null : conferences.get(lineConf);
        if (c == null) {
            return;
        }
        Map<String, String> kv = new HashMap<>();
        kv.put("uid", selfId());
        kv.put("action", action);
        kv.put("status", on ? "1" : "0");
        if (apply(c, selfId(), kv) == 0) {
            publish(c, signal, false);
        }
    }

    private void sendMessage(String confId, String to, String text) {
        sentMessages.add(new String[]{confId, to, text});
        Conf c = conferences.get(confId);
        boolean known = c != null && confId.equals(lineConf)
                && ("all".equals(to) || "panelist".equals(to) || c.user(to) != null);
        // with chat off (options[0] '0') only the host and panelists may write
        Member me = known ? c.user(selfId()) : null;
        boolean allowed = me == null || c.options.charAt(0) == '1' || me.isHost() || "webinar_panelist".equals(me.role);
        send("send_msg_rtn", !known ? 404 : allowed ? 200 : 403, 0);
    }

    /** The focus calls each invited number; each answers and joins a moment later. */
    private void invite(String xml) {
        final String conf = lineConf;
        Matcher m = INVITE_URI.matcher(xml);
        while (m.find()) {
            final String number = m.group(1);
            invited.add(number);
            if (conf != null) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> remoteJoin(conf, number, number, "participant"), 1000);
            }
        }
    }

    /** Called by the native media stand-ins (loopback.h) for each frame the app hands the call. */
    private static void carried(int stream, int timestampMs) {
        synchronized (media) {
            media[stream][0]++;
            media[stream][1] = timestampMs;
        }
    }

    private static String selfId() {
        String id = NvramJNI.nvramGet(AccountStorage.accountFieldKeys[0][4]);
        return id == null ? "" : id;
    }

    /** The display name the app last wrote (field 8, see PhoneUtils.updateHostRole), else the account name. */
    private static String selfName() {
        String name = NvramJNI.nvramGet(AccountStorage.accountFieldKeys[0][8]);
        if (TextUtils.isEmpty(name)) {
            name = NvramJNI.nvramGet(AccountStorage.accountFieldKeys[0][1]);
        }
        return TextUtils.isEmpty(name) ? selfId() : name;
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void send(final String event, final Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (PhoneEventListener listener : listeners) {
                listener.guiCallBack(event, args);
            }
        });
    }
}
