/*
 * Keeps a meeting client's view of a conference in step with server reports. It merges per-user
 * state reports into the shared user list held by MeetingData and applies conference-wide config.
 * It also runs a one-second elapsed-time ticker, stores outgoing chat file messages, and turns
 * action-result replies into event codes for the UI. Subclasses call init before anything else,
 * then setListener. The report handlers write toast and change extras into an Intent the caller
 * supplies and fire LineStateListener callbacks; each notify method does nothing while no listener
 * is set. Report handling, sorting and chat storage are synchronized on the instance.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.xmeeting.BaseService;
import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.xml.entity.AllUser;
import com.cynonex.xmeeting.xml.entity.ConfConfig;
import com.cynonex.xmeeting.xml.entity.MessageItem;
import com.cynonex.xmeeting.xml.entity.Reason;
import com.cynonex.xmeeting.xml.entity.User;

import app.client.MessageDB;
import app.common.AppUtils;
import app.common.Logger;
import app.common.ToastUtil;
import app.listener.LineStateListener;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import app.type.ActionType;
import chat.ChatType;
import app.type.MuteState;
import app.util.AppLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LineStateBaseUtils {
    /**
     * Seconds elapsed since the conference time, seeded by startTimer. The Timer thread increments
     * it, and the handler thread reads it when it reports a tick.
     */
    protected long elapsedTime = 0;
    /**
     * Only read in mergeUser's host-unmute branch: while this and muteSyncPending are both true, a
     * host unmute is reported as the user's own unmute.
     */
    protected boolean muteEnabled = true;
    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    protected PhoneCallData confManager;
    protected MeetingData sessionManager;
    protected LineStateListener listener;
    /**
     * Static, so all instances share it. mergeUser clears it once it uses the flag to reclassify a
     * host unmute.
     */
    public static boolean muteSyncPending;
    /**
     * new Handler() binds to the Looper of the thread that builds this object, so the object must
     * be created on a Looper thread. Tick messages posted from the Timer thread then reach
     * notifyTimeTick on that thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler timerHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Only what 0 is used; startTimer removes any queued 0 messages before it restarts the
            // ticker.
            switch (msg.what) {
                case 0:
                    notifyTimeTick(elapsedTime);
                    break;
            }
        };
    };

    /**
     * 根据状态改写字段
     *
     * @param user            原有数据
     * @param currentUser     当前更新数据
     */
    private User mergeUser(User user, User currentUser, Intent intent) {
        // Notifications fire only for the local user. They compare the stored values with the
        // report before the copy step below overwrites the stored fields, so this block must stay
        // ahead of the setters.
        if (currentUser.getEntity().equals(sessionManager.getSelfId())) {
            String sx = currentUser.getSx();
            if (!TextUtils.isEmpty(sx)) {
                // If the stored sx is empty, findChangedChars reports every character of the new
                // sx as changed.
                notifySxChanged(findChangedChars(user.getSx(), sx));
            }

            MuteState muteState = null;
            // Mute evaluation runs only when the first two characters of s differ between stored
            // and reported values. Both strings then need at least two characters for charAt.
            if (!TextUtils.isEmpty(currentUser.getS())) {
                if (!TextUtils.isEmpty(user.getS()) && (user.getS().charAt(0) != currentUser.getS().charAt(0)
                        || user.getS().charAt(1) != currentUser.getS().charAt(1))) {
                    final boolean beforeMuteBySelf = user.isMuteBySelf();
                    final boolean beforeMuteByHost = user.isMuteByHost();
                    final boolean currentMuteBySelf = currentUser.isMuteBySelf();
                    final boolean currentMuteByHost = currentUser.isMuteByHost();
                    AppLog.infoFormat("LineStateBaseUtils", "beforeMuteBySelf: %b, currentMuteBySelf: %b, beforeMuteByHost: %s, currentMuteByHost: %b",
                            beforeMuteBySelf, currentMuteBySelf, beforeMuteByHost, currentMuteByHost);
                    // Each branch matches one combination of (before self, before host, now self,
                    // now host). Combinations with no assignment leave muteState null, so no mute
                    // callback fires. Example: (false,false,true,false) gives MUTE_SELF_SUCCESS.
                    if (!beforeMuteBySelf && !beforeMuteByHost && !currentMuteBySelf && currentMuteByHost) {
                        muteState = MuteState.MUTED_BY_HOST;
                    } else if (!beforeMuteBySelf && !beforeMuteByHost && currentMuteBySelf && !currentMuteByHost) {
                        muteState = MuteState.MUTE_SELF_SUCCESS;
                    } else if ((!beforeMuteBySelf && !beforeMuteByHost && currentMuteBySelf && currentMuteByHost)) {

                    } else if ((beforeMuteBySelf && !beforeMuteByHost && !currentMuteBySelf && !currentMuteByHost)) {
                        muteState = MuteState.UNMUTE_SELF_SUCCESS;
                    } else if ((beforeMuteBySelf && !beforeMuteByHost && !currentMuteBySelf && currentMuteByHost)) {

                    } else if ((beforeMuteBySelf && !beforeMuteByHost && currentMuteBySelf && currentMuteByHost)) {
                        muteState = MuteState.MUTED_BY_HOST;
                    } else if (!beforeMuteBySelf && beforeMuteByHost && !currentMuteBySelf && !currentMuteByHost) {
                        // Trace: the host flag was set and both flags are now clear. With
                        // muteEnabled and muteSyncPending both true, the change is reported as
                        // UNMUTE_SELF_SUCCESS and the pending flag is consumed; otherwise it is
                        // UNMUTED_BY_HOST.
                        if (muteEnabled && muteSyncPending) {
                            muteState = MuteState.UNMUTE_SELF_SUCCESS;
                            muteSyncPending = false;
                        } else {
                            muteState = MuteState.UNMUTED_BY_HOST;
                        }
                    } else if ((!beforeMuteBySelf && beforeMuteByHost && currentMuteBySelf && !currentMuteByHost)) {

                    } else if ((!beforeMuteBySelf && beforeMuteByHost && currentMuteBySelf && currentMuteByHost)) {
                        muteState = MuteState.MUTE_SELF_SUCCESS;
                    } else if ((beforeMuteBySelf && beforeMuteByHost && !currentMuteBySelf && !currentMuteByHost)) {
                        muteState = MuteState.UNMUTE_SELF_SUCCESS;
                    } else if ((beforeMuteBySelf && beforeMuteByHost && !currentMuteBySelf && currentMuteByHost)) {
                        muteState = MuteState.UNMUTE_SELF_SUCCESS_MUTED;
                    } else if ((beforeMuteBySelf && beforeMuteByHost && currentMuteBySelf && !currentMuteByHost)) {
                        muteState = MuteState.UNMUTED_BY_HOST;
                    }
                    if (muteState != null) {
                        notifyMuteState(muteState);
                    }
                }

                // Camera checks run only inside the non-empty s block, and the first match wins.
                // The host-closed check is tested before the self-closed one, so a user whose
                // camera was closed both ways gets only the host event.
                if (user.isCameraShare() && !currentUser.isCameraOpenOfHost()) {
                    Logger.debug("LineStateBaseUtils", "STATE_CLOSE_CAMERA_BY_HOST===============");
                    notifyCameraEvent(20000);
                } else if (user.isCameraShare() && !currentUser.isCameraOpenOfSelf()) {
                    Logger.debug("LineStateBaseUtils", "STATE_CLOSE_CAMERA_BY_SELF===============");
                    notifyCameraEvent(20001);
                } else if (!user.isCameraOpenOfSelf() && currentUser.isCameraShare()) {
                    Logger.debug("LineStateBaseUtils", "STATE_OPEN_CAMERA===============");
                    notifyCameraEvent(20002);
                }

            }

            // Options are reported only when the new value is non-empty and differs from the
            // stored one. The change map is built against the old value.
            String options = currentUser.getOptions();
            if (!TextUtils.isEmpty(options) && !options.equals(user.getOptions())) {
                notifyOptionsChanged(findChangedChars(user.getOptions(), options));
            }

            String role = currentUser.getRole();
            if (!TextUtils.isEmpty(role) && !role.equals(user.getRole())) {
                // roleOf turns the role string into the numeric id the listener receives.
                notifyRoleChanged(sessionManager.roleOf(role));
            }
        }

        // Copy rule: a non-empty reported field overwrites the stored one, and an empty or null
        // one keeps the stored value. The stored object itself is updated and returned.
        if (!TextUtils.isEmpty(currentUser.getOptions())) {
            user.setOptions(currentUser.getOptions());
        }
        if (!TextUtils.isEmpty(currentUser.getConf_p())) {
            user.setConf_p(currentUser.getConf_p());
        }
        if (!TextUtils.isEmpty(currentUser.getSx())) {
            user.setSx(currentUser.getSx());
        }
        if (!TextUtils.isEmpty(currentUser.getS())) {
            user.setS(currentUser.getS());
        }
        if (!TextUtils.isEmpty(currentUser.getRole())) {
            // changeRole runs before setRole, and only when the role string actually changes.
            // Re-sending an unchanged role therefore adds no toast extras.
            if (!currentUser.getRole().equals(user.getRole())) {
                changeRole(user, currentUser, intent);
            }
            user.setRole(currentUser.getRole());
        }
        return user;
    }

    /**
     * Only open_record and invite_attendee failures are reported; other event types, or a user
     * without a reason, produce nothing.
     */
    protected void handleFailReason(User user, Intent intent, String eventType) {
        if (user.getReason() != null) {
            int reason = user.getReason().getCause();
            if (eventType.equals("open_record")) {
                notifyReason(reason, null);
            } else if (eventType.equals("invite_attendee")) {
                notifyToast(reason, user.getEntity());
            }
        }
    }

    /**
     * Rebuilds the list order after sortUsers has ordered it by display name. The order is: the
     * local user first, then hosts, then hand raisers by hand-up time (only when confirmHost is
     * true), then everyone else in name order. Example: Ann (host), Bob (self), Cy (hand), Dee
     * gives Bob, Ann, Cy, Dee.
     */
    protected synchronized void setUserPresentAndHost() {
        Logger.debug("LineStateBaseUtils", "setUserPresentAndHost====================================");
        final String selfId = MeetingData.getInstance().getSelfId();
        sortUsers();
        AllUser Users = sessionManager.getAllUser();
        if (Users == null) {
            return;
        }
        boolean canHand = sessionManager.confirmHost();
        List<User> allUsers = new ArrayList<>(Users.getUsers());
        // setHandUpTime is called on every user before the hand raisers are split off and compared
        // by getHandUpTime.
        for (User user : allUsers) {
            user.setHandUpTime();
        }
        User selfUser = null;
        List<User> hostUsers = new ArrayList<User>();
        List<User> handUsers = new ArrayList<User>();
        // Each removal is followed by i-- so the element that shifted into slot i is checked next,
        // not skipped.
        for (int i = 0; i < allUsers.size(); i++) {
            if (allUsers.get(i).getEntity().equals(selfId)) {
                selfUser = allUsers.remove(i);
                i--;
            } else if (allUsers.get(i).isHost()) {
                hostUsers.add(allUsers.remove(i));
                i--;
            } else if (canHand && allUsers.get(i).isHand()) {
                handUsers.add(allUsers.remove(i));
                i--;
            }
        }
        if (selfUser != null) {
            hostUsers.add(0, selfUser);
        }
        if (canHand && handUsers.size() != 0) {
            // Ascending hand-up time. Collections.sort is stable, so users with equal times keep
            // their name order.
            Collections.sort(handUsers, new Comparator<User>() {
                @Override
                public int compare(User lhs, User rhs) {
                    if (lhs.getHandUpTime() < rhs.getHandUpTime()) {
                        return -1;
                    } else if (lhs.getHandUpTime() == rhs.getHandUpTime()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            hostUsers.addAll(handUsers);
        }
        if (allUsers.size() != 0) {
            hostUsers.addAll(allUsers);
        }
        AllUser newUsers = sessionManager.getAllUser();
        newUsers.setUsers(hostUsers);
    }

    /**
     * 启动定时器
     */
    protected void startTimer(String time) {
        // Removing queued ticks and cancelling any old timer first leaves only one ticker running.
        // The first tick comes one second after start, then one every second.
        timerHandler.removeMessages(0);
        stopTimer();
        // elapsedTime starts from AppUtils.getTimeDiffSeconds(time) and is then counted up locally
        // rather than recomputed on each tick.
        elapsedTime = AppUtils.getTimeDiffSeconds(time);
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                elapsedTime = elapsedTime + 1;
                timerHandler.sendEmptyMessage(0);
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Nulls the timer after cancel and purge, so a second call, or a call before any start, does
     * nothing.
     */
    protected void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Applies a config report to the shared AllUser. Each non-empty field overwrites the stored
     * one, and empty or null fields leave it unchanged. A non-empty time also restarts the ticker
     * from that time.
     */
    protected synchronized void updateConfig(ConfConfig rawData, Intent intent) {
        AllUser allUser = sessionManager.getAllUser();
        if (!TextUtils.isEmpty(rawData.getMic_count())) {
            allUser.setMic_count(rawData.getMic_count());
        }
        if (!TextUtils.isEmpty(rawData.getMaxmic())) {
            allUser.setMaxmic(rawData.getMaxmic());
        }
        if (!TextUtils.isEmpty(rawData.getMax_cam())) {
            allUser.setMax_cam(rawData.getMax_cam());
        }
        if (!TextUtils.isEmpty(rawData.getCreator())) {
            allUser.setCreator(rawData.getCreator());
        }
        if (!TextUtils.isEmpty(rawData.getHost())) {
            allUser.setHost(rawData.getHost());
        }
        if (!TextUtils.isEmpty(rawData.getRegion())) {
            allUser.setRegion(rawData.getRegion());
        }
        if (!TextUtils.isEmpty(rawData.getMaxusercount())) {
            allUser.setMaxusercount(rawData.getMaxusercount());
        }
        if (!TextUtils.isEmpty(rawData.getTime())) {
            allUser.setTime(rawData.getTime());
            startTimer(rawData.getTime());
        }
        String options = rawData.getOptions();
        // Example: stored "0101", reported "0111" gives a change map of {2:"1"}. If the two are
        // equal the map is empty, but the callback still fires.
        if (!TextUtils.isEmpty(options)) {
            String beforeOptions = allUser.getOptions();
            allUser.setOptions(options);
            notifyConfigOptionsChanged(findChangedChars(beforeOptions, options));
        }

        String cur_cam_count = rawData.getCur_cam_count();
        if (!TextUtils.isEmpty(cur_cam_count)) {
            allUser.setCur_cam_count(cur_cam_count);
        }

        String presenter_display = rawData.getPresenter_display();
        // Null means the field was absent and is ignored. An empty string means the display falls
        // back to the presenter value from the same report.
        if (presenter_display != null) {
            AppLog.infoFormat("LineStateBaseUtils", "update config: %s", rawData.toString());
            if (!TextUtils.isEmpty(presenter_display)) {
                allUser.setPresenter_display(presenter_display);
            } else {
                allUser.setPresenter_display(rawData.getPresenter());
            }
        }

        String presenter = rawData.getPresenter();
        if (!TextUtils.isEmpty(presenter)) {
            allUser.setPresenter(presenter);
        }

        String white_board_user = rawData.getWhite_board_user();
        if (!TextUtils.isEmpty(white_board_user)) {
            allUser.setWhite_board_user(white_board_user);
        }

        String white_board_display = rawData.getWhite_board_display();
        // Same rule as presenter_display: null is ignored, and empty falls back to the white-board
        // user from this report.
        if (white_board_display != null) {
            if (!TextUtils.isEmpty(white_board_display)) {
                allUser.setWhite_board_display(white_board_display);
            } else {
                allUser.setWhite_board_display(rawData.getWhite_board_user());
            }
        }
        Logger.info("LineStateBaseUtils", "conf s "+rawData.getS());
        if (!TextUtils.isEmpty(rawData.getS())) {
            String beforeS = allUser.getS();
            allUser.setS(rawData.getS());
            // The change map is a HashMap, which is Serializable, so it can travel as an Intent
            // extra for the receiver to read.
            intent.putExtra("conf_change_s", (Serializable) findChangedChars(beforeS, rawData.getS()));
        }
    }

    /**
     * Reads only the first reported user, so the report must hold at least one. Only toast extras
     * are set here; the joiner is put into the list later by the merge in handleUserStateChange.
     */
    protected synchronized void addUser(ConfConfig rawData, Intent intent) {
        Logger.debug("LineStateBaseUtils", "addUser==========");
        List<User> statesUsers = rawData.getUsers();
        User newUser = statesUsers.get(0);
        boolean isHost = newUser.isHost();
        intent.putExtra("toast_msg", isHost ? 1000202 : 1000201);
        intent.putExtra("toast_user_name", newUser.getDisplay());
    }

    /**
     * 两个字符之间有变化则记录
     *
     * @param before: 原有字段
     * @param after:  改变后字段
     * @return Key: 有变化的char index Value:exchanged char value
     */
    protected synchronized Map<Integer, String> findChangedChars(String before,
                                                                 String after) {
        // Compares position by position along the new value, and a position counts as changed when
        // before is too short or holds a different character. Characters of before past after's
        // length are not reported. Example: "ab" to "axc" gives {1:"x",2:"c"}. after must not be
        // null.
        Map<Integer, String> changedMap = new HashMap<Integer, String>();
        int beforeLen = TextUtils.isEmpty(before) ? 0 : before.length();
        for (int i = 0; i < after.length(); i++) {
            if (beforeLen > i && after.charAt(i) == before.charAt(i)) {
                continue;
            }
            changedMap.put(i, String.valueOf(after.charAt(i)));
        }
        return changedMap;
    }

    /**
     * Only promotions produce extras. Any user becoming host gets a toast, with an empty name when
     * it is the local user. Becoming panelist gets a toast only for the local user. Other roles
     * add nothing.
     */
    protected synchronized void changeRole(User oldUser, User rawData,
                                           Intent intent) {
        boolean isSelfMeeting = oldUser.getEntity().equals(
                sessionManager.getSelfId());
        if (rawData.isHost()) {
            Logger.debug("LineStateBaseUtils", "changeRole Host==========================");
            intent.putExtra("toast_msg", isSelfMeeting ? 1000204
                    : 1000202);
            intent.putExtra("toast_user_name", isSelfMeeting ? "" : oldUser.getDisplay());
        } else if (rawData.isPanelist()) {
            Logger.debug("LineStateBaseUtils", "changeRole Panelist==========================");
            if (isSelfMeeting) {
                intent.putExtra("toast_msg", 1000205);
                intent.putExtra("toast_user_name", "");
            }
        }
    }

    /**
     * Steps in order: the user count is updated when it is non-zero, then leave and join toast
     * extras are set, then a reported reason short-circuits. Only after that are the users merged.
     * deleteUser runs before the merge, so it still finds the leaving user in the list.
     */
    protected synchronized void handleUserStateChange(ConfConfig rawData, Intent intent) {
        long start = System.currentTimeMillis();
        String eventType = rawData.getAction().getType();
        if (rawData.getUsercount() != 0) {
            sessionManager
                    .getAllUser().setUsercount(rawData.getUsercount());
        }
        if (eventType.equals("leave")) {
            deleteUser(rawData, intent);
        } else if (eventType.equals("join")) {
            addUser(rawData, intent);
        }
        String hostId = null;
        Reason reason = rawData.getAction().getReason();
        // An action carrying a reason reports its cause, with the display name of the first
        // reported user, and returns without touching the user list.
        if (reason != null) {
            int cause = rawData.getAction().getReason().getCause();
            if (rawData.getUsers() != null) {
                hostId = sessionManager
                        .getDisplayName(rawData.getUsers().get(0).getEntity());
            }
            notifyReason(cause, hostId);
            return;
        }
        AllUser Users = sessionManager.getAllUser();
        if (Users == null || Users.getUsers() == null || rawData.getUsers() == null) {
            return;
        }
        boolean selfReported = false;
        List<User> mergeUsers = new ArrayList<User>();
        mergeUsers.addAll(Users.getUsers());
        String selfId = sessionManager.getSelfId();
        User storedSelf = null;
        // For a "full" report the list is rebuilt from the report. Known users are merged, unknown
        // users with state "full" are added, and every other stored user is dropped. selfReported
        // turns true once the local entity appears in the report. If it never does, the stored
        // local entry is kept at position 0.
        if ("full".equals(rawData.getState())) {
            // The mode counter in PhoneCallData is bumped once per full report.
            confManager.setMode(confManager.getMode() + 1);
            List<User> retUsers = new ArrayList<User>();
            for (User reportUser : rawData.getUsers()) {
                boolean isMatch = false;
                String state = reportUser.getState();
                for (User currentUser : mergeUsers) {
                    if (!selfReported && storedSelf == null && currentUser.getEntity().equals(selfId)) {
                        storedSelf = currentUser;
                    }
                    // Report entries whose state is neither full nor partial are not carried into
                    // the rebuilt list. A partial entry for an unknown user is dropped as well.
                    if ("full".equals(state) || "partial".equals(state)) {
                        if (reportUser.getEntity().equals(currentUser.getEntity())) {
                            if (!selfReported && reportUser.getEntity().equals(selfId)) {
                                selfReported = true;
                            }
                            retUsers.add(mergeUser(currentUser, reportUser, intent));
                            isMatch = true;
                        }
                    }
                }
                if (!isMatch && "full".equals(state)) {
                    retUsers.add(reportUser);
                    if (!selfReported && reportUser.getEntity().equals(selfId)) {
                        selfReported = true;
                    }
                }
            }
            if (!selfReported && storedSelf != null) {
                retUsers.add(0, storedSelf);
            }
            Users.setUsers(retUsers);
        } else {
            // Incremental report: deleted removes every stored entry with that entity, and full or
            // partial merges in place. A full entry with no stored match is queued and appended
            // after the loop, so existing order is kept. A fail entry is only reported, never
            // stored.
            List<User> afterAddUsers = new ArrayList<User>();
            for (User reportUser : rawData.getUsers()) {
                String state = reportUser.getState();
                if ("fail".equals(state)) {
                    handleFailReason(reportUser, intent, eventType);
                }
                boolean isExist = false;
                for (int i = 0; i < mergeUsers.size(); i++) {
                    if (reportUser.getEntity().equals(mergeUsers.get(i).getEntity())) {
                        if ("deleted".equals(state)) {
                            mergeUsers.remove(i);
                            // i-- keeps the index on the element that moved into the removed slot.
                            i--;
                        } else if ("full".equals(state) || "partial".equals(state)) {
                            mergeUsers.set(i, mergeUser(mergeUsers.get(i), reportUser, intent));
                            isExist = true;
                        }
                    }
                }
                if (!isExist && "full".equals(state)) {
                    afterAddUsers.add(reportUser);
                    // Passing the new user as both arguments makes changeRole test the new user's
                    // own host or panelist flags.
                    changeRole(reportUser, reportUser, intent);
                }
            }
            mergeUsers.addAll(afterAddUsers);
            Users.setUsers(mergeUsers);
        }
        AppLog.infoFormat("LineStateBaseUtils", "cast time changeUserState: %d ms", System.currentTimeMillis() - start);
    }

    /**
     * Looks up only the first reported user. When no stored entry matches, no extras are written.
     * The name may be shown when participants are viewable, or when the leaver is a host, panelist
     * or the current presenter.
     */
    protected synchronized void deleteUser(ConfConfig rawData, Intent intent) {
        Logger.debug("LineStateBaseUtils", "deleteUser==========");
        AllUser Users = sessionManager.getAllUser();
        User newDeleteUser = rawData.getUsers().get(0);
        final boolean can_view_name = sessionManager.canViewParticipants();
        for (User user : Users.getUsers()) {
            final boolean isPresenter = newDeleteUser.getEntity().equals(Users.getPresenter());
            if (newDeleteUser.getEntity().equals(user.getEntity())) {
                boolean canViewName = can_view_name
                        || (user.isHost() || user.isPanelist())
                        || isPresenter;
                Logger.debug("LineStateBaseUtils", " newDeleteUser isPresenter=========================" + isPresenter);
                intent.putExtra("delete_presenter", isPresenter);
                intent.putExtra("toast_msg", 1000203);
                intent.putExtra("toast_user_name", user.getDisplay());
                intent.putExtra("can_view_name", canViewName);
                return;
            }
        }
    }

    /**
     * Tears down the session: stops the service, resets the call data, clears the shared user list
     * and hangs up. Accessors that read getAllUser afterwards get null until a new list is set.
     */
    public void release() {
        BaseService.stop(context);
        PhoneCallData.getInstance(context).reset();
        sessionManager.setAllUser(null);
        PhoneUtils.hangUpCall();
    }

    /**
     * Each notify method forwards to a single listener callback whose name can differ. For
     * example, stop maps to onPauseCamera and layout changes to onConfCode.
     */
    protected void notifyStop() {
        if (listener != null) {
            listener.onPauseCamera();
        }
    }

    protected void notifyLayoutChanged(int mode) {
        if (listener != null) {
            listener.onConfCode(mode);
        }
    }

    protected void notifyToast(int toastMsgId, String userId) {
        if (listener != null) {
            listener.onErrorWithDesc(toastMsgId, userId);
        }
    }

    protected void notifyOptionsChanged(Map<Integer, String> changeMap) {
        if (listener != null) {
            listener.onMeOptionChanged(changeMap);
        }
    }

    protected void notifyRoleChanged(int roleId) {
        if (listener != null) {
            listener.onRoleChanged(roleId);
        }
    }

    protected void notifySxChanged(Map<Integer, String> changeMap) {
        if (listener != null) {
            listener.onSxChanged(changeMap);
        }
    }

    /**
     * Conference-level option changes go to onChatOptionChanged, kept apart from the local user's
     * onMeOptionChanged.
     */
    protected void notifyConfigOptionsChanged(Map<Integer, String> changeMap) {
        if (listener != null) {
            listener.onChatOptionChanged(changeMap);
        }
    }

    protected void notifyTimeTick(long time) {
        if (listener != null) {
            listener.onTimeTick(elapsedTime);
        }
    }

    protected void notifyMuteState(MuteState muteState) {
        if (listener != null) {
            listener.onMuteStateChanged(muteState);
        }
    }

    protected void notifyReason(int event, String userArg) {
        if (listener != null) {
            listener.onErrorMessage(event, userArg);
        }
    }

    protected void notifyActionResult(ActionType actionType, int event,
                                      String userId, String userArg) {
        if (listener != null) {
            listener.onActionResult(actionType, event, userId, userArg);
        }
    }

    protected void notifyUserEvent(int event) {
        if (listener != null) {
            listener.onShareCameraResult(event);
        }
    }

    protected void notifyCameraEvent(int event) {
        if (listener != null) {
            listener.onCameraEvent(event);
        }
    }

    /**
     * Reports onConferenceStarted to the listener.
     */
    protected void notifyClear() {
        if (listener != null) {
            listener.onConferenceStarted();
        }
    }

    /**
     * objs must hold at least four entries: the target entity at index 1, the chat scope at 2 and
     * the file reference at 3. Nothing is stored unless a conference number exists and
     * confManager.isInMeeting() is true.
     */
    public synchronized void sendChatMessage(Object[] objs, Intent intent) {
        String confNum = PhoneCallData.getInstance(context).getConfNumber();
        if (confNum == null) {
            return;
        }
        if (!confManager.isInMeeting()) {
            return;
        }
        if (objs != null && objs.length > 3) {
            String targetName = "";
            AllUser sipAllUser = sessionManager.getAllUser();
            // targetName stays empty when the list is missing or empty, or no entity matches
            // objs[1].
            if (sipAllUser != null && sipAllUser.getUsers() != null
                    && sipAllUser.getUsers().size() != 0) {
                for (User user : sipAllUser.getUsers()) {
                    if (objs[1].toString().equals(user.getEntity())) {
                        targetName = user.getDisplay();
                        break;
                    }
                }
            }
            ChatType type = ChatType.TYPE_NORMAL;
            // Scope strings other than all and panelist fall back to TYPE_NORMAL.
            if (objs[2].toString().equals("all")) {
                type = ChatType.TYPE_ALL;
            } else if (objs[2].toString().equals("panelist")) {
                type = ChatType.TYPE_PANELIST;
            }

            String target = objs[1].toString();
            // localSource is 0 when the target is a host or panelist, or whenever participants may
            // be viewed; otherwise it is 1.
            int localSource = sessionManager.getHostAndPanelistIds().contains(target) ? 0 : 1;
            if (sessionManager.canViewParticipants()) {
                localSource = 0;
            }
            String number = "0";
            Logger.debug("LineStateBaseUtils", "number ===" + number);
            // File type, path, size and name all come from the entity built from objs[3].
            MessageItem.FileEntity fileEntity = MessageItem.getFileEntity(
                    String.valueOf(objs[3]), context);
            MessageItem item = new MessageItem(fileEntity.fileType, target,
                    targetName, System.currentTimeMillis(), fileEntity.filePath, true,
                    type, 1, fileEntity.filePath, 1, false, 0, localSource, "",
                    fileEntity.fileSize, fileEntity.fileName);
            // The message is stored before the extras are added. The name extra carries the target
            // entity, not the display name.
            MessageDB.getInstance(context).insertMsg(item);
            intent.putExtra("chat_type", type.getValue());
            intent.putExtra("name", target);
        }
    }

    /**
     * Returns false when the reply was fully handled here and must not be forwarded. objs[2] is
     * cast straight to int, so it must hold an Integer. Without a conference number everything is
     * forwarded untouched.
     */
    protected synchronized boolean shouldForward(Object[] objs) {
        String confNum = PhoneCallData.getInstance(context).getConfNumber();
        int resultCode = 0;
        if (confNum == null) {
            return true;
        }
        if (objs != null && objs.length > 2) {
            String cookie = objs[1].toString();
            resultCode = (int) objs[2];
            // Result 1008 records a CallStatusInfo with that code as the session, then tears the
            // call down through release.
            if (resultCode == 1008) {
                PhoneCallData.getInstance(context).setSession(new CallStatusInfo(1008, null));
                release();
                return false;
            } else if (cookie.contains("get_all_users")) {
                // A get_all_users reply with 3003 re-requests the list and swallows the reply.
                if (resultCode == 3003) {
                    PhoneUtils.getAllUsers(sessionManager.getSelfId(), confNum);
                    return false;
                }
            } else if (cookie.contains("action=mute;") && (int) objs[0] == 200) {
                String muteStatus = "mute-status=1";
                final boolean mute = cookie.contains(muteStatus);
                PhoneUtils.muteMyself(mute);
            }
        }
        return true;
    }

    /**
     * objs[1] is split on ';': field 0 holds uid=, field 1 action=, and some actions read field 3.
     * A non-zero code marks failure and becomes the default event. objs[2] is read before
     * shouldForward, so it must exist even for replies that are dropped.
     */
    public void handleActionResult(Object[] objs) {
        int code = (int) objs[2];
        if (!shouldForward(objs)) {
            return;
        }

        int successCode = -1;
        boolean success = true;
        ActionType actionType = ActionType.TYPE_OTHER;
        String msg = String.valueOf(objs[1]);
        String[] result = msg.split(";");
        if (code != 0) {
            success = false;
            successCode = code;
        }
        String param = "";
        String userArg = "";
        switch (result[1]) {
            case "action=mute_user": {
                boolean isMute = "mute-status=1".equals(result[3]);
                // Example: uid=all with code 0 and mute-status=1 in field 3 gives 1000107. For a
                // single user, param is that user's display name.
                if ("uid=all".equals(result[0])) {//全部
                    if (success) {
                        successCode = isMute ? 1000107
                                : 1000108;
                    } else {
                        successCode = isMute ? 1000105
                                : 1000106;
                    }
                } else {
                    param = sessionManager.getDisplayName(result[0].replace("uid=", ""));
                    if (!success) {
                        if (isMute) {//mute-status=1
                            successCode = 1000109;
                        } else {
                            successCode = 1000110;
                        }
                    } else {
                        if (isMute) {
                            successCode = 1000111;
                        } else {
                            successCode = 1000112;
                        }
                    }
                }
                break;
            }
            case "action=record":
                boolean isStopRecord = msg.contains("record-status=0");
                if (success) {
                    successCode = isStopRecord ? 1000113 : 1000114;
                } else {
                    successCode = -1;
                }
                break;
            case "action=hand":
                boolean isHandUp = "status=1".equals(result[3]);
                if (!success) {
                    successCode = isHandUp ? 1000102 : 1000103;
                } else if (success && isHandUp) {
                    successCode = 1000104;
                } else {
                    successCode = -1;
                }
                break;
            case "action=set_role":
                // On success the event stays -1, but the action type and param tell the listener
                // whose role changed.
                if (success) {
                    actionType = ActionType.TYPE_SET_ROLE;
                    param = sessionManager.getDisplayName(result[0].replace("uid=", ""));
                } else {
                    successCode = -1;
                }
                break;
            case "action=white_board":
                // Code 3014 is non-zero, so it counts as a failure and is reported as 100018.
                // Other failures fall through to the raw code.
                boolean showBlankMsg = msg.contains("status=1") || msg.contains("status=2");
                if (success && showBlankMsg) {
                    ToastUtil.showToast(R.string.white_board_opened, context);
                }
                if (code == 3014) {
                    successCode = 100018;
                } else {
                    successCode = -1;
                }
                break;
            case "action=mute":
                // A successful self mute reports -1. A failure picks its event by whether field 3
                // is mute-status=0.
                if (!success) {
                    successCode = "mute-status=0".equals(result[3]) ? 1000100 : 1000101;
                } else {
                    successCode = -1;
                }
                break;
            case "action=get_host":
                // 3004 only changes the action type; the event stays that code.
                if (code == 3004) {
                    actionType = ActionType.TYPE_HOST_MEETING;
                }
                break;
            case "action=start-conf":
                actionType = ActionType.TYPE_START_CONF;
                if (!success) {
                    // 20036 keeps that code as the event and passes the meeting id taken from the
                    // final field of objs[3].
                    if (code == 20036) {
                        // the meeting id is the last ';'-separated field of the extra argument
                        String[] fields = String.valueOf(objs[3]).split(";");
                        userArg = fields[fields.length - 1].replace(
                                "meetingid=", "");
                        Logger.debug("LineStateBaseUtils", "20036 code :" + -1);
                    }
                }
                break;
            default:
                successCode = -1;

        }
        // Any failure still marked -1 reports the raw server code instead; a successful -1 is
        // passed through unchanged.
        if (successCode == -1 && !success) {
            successCode = code;
        }
        notifyActionResult(actionType, successCode, param, userArg);
    }

    /**
     * Must run before any other method, since the handlers use sessionManager, confManager and
     * context without null checks.
     */
    protected void init(Context context) {
        sessionManager = MeetingData.getInstance();
        this.context = context;
        confManager = PhoneCallData.getInstance(context);
    }

    public void setListener(LineStateListener listener) {
        this.listener = listener;
    }

    /**
     * Sorts a copy by display name with String.compareTo, which is case-sensitive: "bob", "Ann",
     * "Cy" becomes "Ann", "Cy", "bob". The copy is then written back and stored again.
     */
    protected synchronized void sortUsers() {
        AllUser Users = sessionManager.getAllUser();
        if (Users == null) {
            return;
        }
        List<User> users = new ArrayList<User>(Users.getUsers());
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                return lhs.getDisplay().compareTo(rhs.getDisplay());
            }
        });
        Users.setUsers(users);
        sessionManager.setAllUser(Users);
    }
}
