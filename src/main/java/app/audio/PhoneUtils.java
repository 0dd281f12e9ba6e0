/*
 * Sends conference and call commands to the native phone layer through PhoneJNI's handleGuiEvent,
 * and writes the settings for account slot 0. Most methods build a semicolon-separated command of
 * the form "uid=...;action=...;conf-id=..." and send it under the "cc_construct_info" signal with
 * the conference id. Chat, invitation and self-mute use their own signals, while dialing and
 * hang-up go through PhoneEventDispatcher codes 11 and 2. The class keeps no state of its own:
 * setMuteStatus writes the shared LineStateBaseUtils.muteSyncPending flag, and setupAccount and
 * updateHostRole write NvramUtil settings.
 */
package app.audio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cynonex.xmeeting.account.Account;
import com.cynonex.xmeeting.common.NetWorkStatusHelper;
import com.cynonex.xmeeting.connect.PhoneJNI;
import com.cynonex.xmeeting.network.HttpMange;
import com.cynonex.xmeeting.xml.entity.User;

import app.account.AccountManager;
import app.account.AccountStorage;
import app.account.CallSettings;
import app.common.Logger;
import app.common.NvramUtil;
import app.util.AppLog;

import java.util.List;

public class PhoneUtils {

    /**
     * There are two paths. If the host muted the user and the user may unmute, a mute_user command
     * first clears the host mute; if the user also muted themselves, a mute command follows after
     * a 500 ms sleep that blocks the calling thread. Any other user gets their self-mute flipped:
     * a self-muted user is sent 0, anyone else 1.
     */
    public static void toggleUserMute(User user, String conferenceId) {
        if (user.canUnMute() && user.isMuteByHost()) {
            setMuteStatus(user.getEntity(), conferenceId, 0);

            if (user.isMuteBySelf()) {
                try {
                    Thread.sleep(500);
                    setUserMute(user.getEntity(), conferenceId, 0);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep lands here, so the self-unmute command is not
                    // sent.
                    e.printStackTrace();
                }
            }
        } else {
            setUserMute(user.getEntity(), conferenceId, user.isMuteBySelf() ? 0 : 1);
        }
    }

    /**
     * With videoOn set, this builds the same command as changeVideoMode with nativeMode equal to
     * isDemo; otherwise both receive fields are N. Example: videoOn true and isDemo false give
     * "...;sendv1=P;revv1=M;sendv2=P;recvv2=N".
     */
    public static void openVideo(String userId, String conferenceId, boolean videoOn, boolean isDemo) {
        Logger.debug("PhoneUtil", "openVideo isVideoON :  " + videoOn + "//isDemo : " + isDemo);
        StringBuilder info = new StringBuilder();
        if (videoOn) {
            info.append("uid=" + userId)
                    .append(";action=setv1v2")
                    .append(";conf-id=" + conferenceId)
                    .append(";sendv1=P")
                    .append(";revv1=" + (isDemo ? "N" : "M"))
                    .append(";sendv2=P")
                    .append(";recvv2=" + (isDemo ? "S" : "N"));
        } else {
            info.append("uid=" + userId)
                    .append(";action=setv1v2")
                    .append(";conf-id=" + conferenceId)
                    .append(";sendv1=P")
                    .append(";revv1=N")
                    .append(";sendv2=P")
                    .append(";recvv2=N");
        }
        // The conference id goes twice, as its own argument and inside the command string; every
        // cc_construct_info call in this class has this shape.
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info.toString());
    }

    /**
     * saveAccount runs last, after every NvramUtil and CallSettings write for slot 0. The password
     * is masked in the log line.
     */
    public static void setupAccount(String name, String sipUserId, String serverAdress, String password, String email, String roleCode, Context context) {
        Logger.debug("PhoneUtil", "roleCode =====" + roleCode);
        AppLog.errorFormat("PhoneUtil", "account: %s, sipUserId: %s , sipServer: %s, password: %s, email: %s, roleCode: %s", name, sipUserId, serverAdress, "******", email, roleCode);
        NetWorkStatusHelper.setLocalIpType(context);
        String kserver = HttpMange.instance(context).getKServer();
        String serverInfo;
        // A non-empty server from HttpMange's getKServer wins over the serverAdress argument,
        // which is used only when that lookup returns null or an empty string.
        if (!TextUtils.isEmpty(kserver)) {
            serverInfo = kserver;
        } else {
            serverInfo = serverAdress;
        }
        Account account = new Account(0, name);
        // The SIP user id fills both username and domain, and the display name also becomes the
        // pin.
        account.setUsername(sipUserId);
        account.setDomain(sipUserId);
        account.setServer(serverInfo);
        account.setPassword(password);
        account.setAutoLogin(true);
        account.setPin(name);
        AccountManager mgr = AccountManager.getInstance();


        // Some keys come from AccountManager.getSetting for account 0, while the others below are
        // fixed names.
        NvramUtil.set(mgr.getSetting("transport_protocol", 0), "2");
        NvramUtil.set(mgr.getSetting("encryptioin_settings", 0), "2");
        NvramUtil.set("1387", "1");
        NvramUtil.set("email_addr_0", email);
        // A null role code is stored as an empty string instead of being passed to NvramUtil.
        if (roleCode == null) {
            roleCode = "";
        }
        NvramUtil.set("role_code_0", roleCode);
        NvramUtil.set("2393", "1");
        CallSettings.getInstance().setEnabled(0, false);
        CallSettings.getInstance().setSecondaryEnabled(0, true);
        NvramUtil.set(AccountManager.getInstance().getSetting("audio_settings", 0), "123");

        NvramUtil.set("2307", "7");
        NvramUtil.set("2376", "11");
        NvramUtil.set("supportasymmetry_0", "0");

        CallSettings.getInstance().setDialRule(0, "{ [*#x]+ }");
        mgr.saveAccount(0, account, true, context);
    }

    /**
     * Uses the same white_board action as setWhiteBoardState, but sends status 2 when on where
     * that method sends 1; both send 0 when off.
     */
    public static void setWhiteBoardMode(String userId, String conferenceId, boolean state) {
        StringBuilder info = new StringBuilder();
        info.append("uid=" + userId)
                .append(";action=white_board")
                .append(";conf-id=" + conferenceId)
                .append(";status=" + (state ? "2" : "0"));
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info.toString());
    }

    public static void setWhiteBoardState(String userId, String conferenceId, boolean state) {
        StringBuilder info = new StringBuilder();
        info.append("uid=" + userId)
                .append(";action=white_board")
                .append(";conf-id=" + conferenceId)
                .append(";status=" + (state ? "1" : "0"));
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info.toString());
    }

    /**
     * Uses uid=all instead of a user id, as the other room-wide commands in this class do.
     */
    public static void startConference(String conferenceId) {
        StringBuilder info = new StringBuilder();
        info.append("uid=all")
                .append(";action=start-conf")
                .append(";conf-id=" + conferenceId);
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info.toString());
    }

    /**
     * Only slot 0 is updated: the role code, the display name under
     * AccountStorage.accountFieldKeys[0][8], and muteSelf as "1" or "0". The cfupdated signal sent
     * last is the same one PhoneEventDispatcher sends for code 61.
     */
    public static void updateHostRole(String roleCode, String name, boolean mute) {
        AppLog.infoFormat("PhoneUtil", "hostCode: %s, displayName:%s , muteSelf: %b", roleCode, name, mute);

        NvramUtil.set("role_code_0", roleCode);
        NvramUtil.set(AccountStorage.accountFieldKeys[0][8], name);
        NvramUtil.set("muteSelf", mute ? "1" : "0");

        /* notify that the config was updated */
        PhoneJNI.instance().handleGuiEvent("cfupdated");
    }

    /**
     * A null or empty number broadcasts the error intent and dials nothing. Example: "123 "
     * becomes dispatch(11, 0, "123", true, false, ""), which sends dial_full with those five
     * arguments. A number made only of spaces passes the check and is sent as "".
     */
    public static void dialNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            Logger.debug("PhoneUtil", "doCall phoneNumber==null ");
            context.sendBroadcast(new Intent("com.action.xmeeting.number.error"));
            return;
        }
        Logger.debug("PhoneUtil", "docall ==== " + number + "//");
        PhoneEventDispatcher.dispatch(11, 0, number.trim(), true, false, "");
    }

    /**
     * Code 2 becomes endcall with the single argument 0. The speaker silence flag is cleared
     * afterwards, and only if it was set.
     */
    public static void hangUpCall() {
        PhoneEventDispatcher.dispatch(2, 0);
        if (PhoneAudioManager.getInstance().isSpeakerSilenced()) {
            PhoneAudioManager.getInstance().setSpeakerSilenced(false);
        }
    }

    public static void showPeopleNumber(String conferenceId, boolean open) {
        // 是否显示参会人数
        String show_peopleNumber = String.format("uid=all;action=show_people_number;conf-id=%s;status=%s", conferenceId, open ? "1" : "0");
        // Example: conference "c1" with open true gives
        // "uid=all;action=show_people_number;conf-id=c1;status=1".
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, show_peopleNumber);
    }

    public static void allowPresent(String conferenceId, boolean open) {
        // 是否允许授权展示
        String command = String.format("uid=all;action=allow_present;conf-id=%s;status=%s", conferenceId, open ? "1" : "0");
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, command);
    }

    /**
     * Each uri becomes <entry uri="sip:ID@"/> in list order, with nothing after the @. Example:
     * ["1001","1002"] gives two entries, sip:1001@ then sip:1002@. An empty list yields the
     * wrapper with no entries, and a null list throws NullPointerException.
     */
    private static String buildResourceListXml(List<String> uris) {
        String str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><resource-lists xmlns=\"urn:ietf:params:xml:ns:resource-lists\"><list>";
        String end = "</list></resource-lists>";
        for (int i = 0; i < uris.size(); ++i) {
            str += String.format("<entry uri=\"sip:%1$s@\"/>", uris.get(i));
        }
        str += end;
        Logger.debug("PhoneUtil", "infoAttend :" + str);
        return str;
    }

    /**
     * nativeMode true requests revv1=N and recvv2=S, and false requests revv1=M and recvv2=N; both
     * send fields are always P.
     */
    public static void changeVideoMode(String userId, String conferenceId, boolean nativeMode) {
        Logger.debug("PhoneUtil", "infoChangeVideo isDemo :  " + nativeMode);
        StringBuilder info = new StringBuilder();
        info.append("uid=" + userId)
                .append(";action=setv1v2")
                .append(";conf-id=" + conferenceId)
                .append(";sendv1=P")
                .append(";revv1=" + (nativeMode ? "N" : "M"))
                .append(";sendv2=P")
                .append(";recvv2=" + (nativeMode ? "S" : "N"));
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info.toString());
    }

    /**
     * Unlike the other setv1v2 builders, this one sends sendv1=N and P for every other field.
     */
    public static void setReceiveOnlyVideo(String userId, String conferenceId) {
        StringBuilder info = new StringBuilder();
        info.append("uid=" + userId)
                .append(";action=setv1v2")
                .append(";conf-id=" + conferenceId)
                .append(";sendv1=N")
                .append(";revv1=P")
                .append(";sendv2=P")
                .append(";recvv2=P");
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info.toString());
    }

    public static void closePresent(String conferenceId) {
        StringBuilder info = new StringBuilder();
        info.append("uid=all")
                .append(";action=close_present")
                .append(";conf-id=" + conferenceId);
        AppLog.infoFormat("PhoneUtil","command: %s",info.toString());
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info.toString());
    }

    public static void getAllUsers(String userId, String conferenceId) {
        String info = "uid=" + userId + ";action=get_all_users;conf-id=" + conferenceId;
        Logger.info("PhoneUtil", "getAllUser------------------------------------------------------------------------------------------");
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info);
    }

    /**
     * Status is 1 or 0 from open, and the command ends with an empty msg field written as "msg =".
     */
    public static void raiseHand(String userId, String conferenceId, boolean open) {
        Logger.debug("PhoneUtil", "infoHand===================" + open);
        String info = "uid=" + userId + ";action=hand;conf-id=" + conferenceId + ";status=" + (open ? 1 : 0) + ";msg =";
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info);
    }

    /**
     * The code is appended as given; string concatenation writes a null code as "null".
     */
    public static void getHost(String userId, String conferenceId, String code) {
        Logger.debug("PhoneUtil", "infoHost===================" + code);
        String info = "uid=" + userId + ";action=get_host;conf-id=" + conferenceId + ";code=" + code;
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info);
    }

    /**
     * Sends the same mute_user action as setMuteStatus, but leaves
     * LineStateBaseUtils.muteSyncPending untouched.
     */
    public static void muteUser(String userId, String conferenceId, boolean options) {

        String info = "uid=" + userId + ";action=mute_user;conf-id=" + conferenceId + ";mute-status=" + (options ? 1 : 0);
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info);
    }

    public static void kickUser(String userId, String conferenceId) {
        String info = "uid=" + userId + ";action=kick;conf-id=" + conferenceId;
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info);
    }

    public static void lockRoom(String conferenceId, boolean options) {
        String info = "uid=all;action=lock_room;conf-id=" + conferenceId + ";status=" + (options ? "1" : "0");
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info);
    }

    public static void setMuteStatus(String userId, String conferenceId, int status) {

        // The flag becomes true for an unmute (status 0) and false for any other status, so each
        // call overwrites the previous value.
        LineStateBaseUtils.muteSyncPending = status == 0;

        Logger.debug("PhoneUtil", "infoMute userID=======" + userId + " confID," + conferenceId);
        String info = "uid=" + userId + ";action=mute_user;conf-id=" + conferenceId + ";mute-status=" + status;
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info);
    }

    public static void setWebinarPanelist(String userId, String conferenceId) {
        String info = "uid=" + userId + ";action=set_role;conf-id=" + conferenceId
                + ";role=webinar_panelist";
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info);
    }

    public static void enableQa(String conferenceId, boolean open) {
        String command = String.format("uid=all;action=enable_qa;conf-id=%s;status=%s", conferenceId, open ? "1" : "0");
        AppLog.infoFormat("PhoneUtil", "command: %s", command);
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, command);
    }

    /**
     * A record-status of 1 starts recording and 0 stops it, for the given user id rather than all.
     */
    public static void setRecording(String userId, String conferenceId, boolean startRecord) {

        StringBuilder info = new StringBuilder();
        info.append("uid=" + userId)
                .append(";action=record")
                .append(";conf-id=" + conferenceId)
                .append(";record-status=" + (startRecord ? "1" : "0"));
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info.toString());
    }

    /**
     * The status is fixed at 1.
     */
    public static void openOtherCamera(String userID, String confID) {
        String info = "uid=" + userID + ";action=open_other_camera;conf-id=" + confID + ";status=1";
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", confID, info);
    }

    /**
     * Uses action=mute rather than mute_user: toggleUserMute sends this one for self-mute and
     * setMuteStatus for host mute.
     */
    public static void setUserMute(String userId, String conferenceId, int muteStatus) {
        String info = "uid=" + userId + ";action=mute;conf-id=" + conferenceId + ";mute-status=" + muteStatus;
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, info);
    }

    /**
     * The message goes as its own argument under cc_send_msg, after conferenceId and userId, not
     * inside a built command.
     */
    public static void sendChatMessage(String userId, String conferenceId, String chatStr) {
        Logger.debug("PhoneUtil", "infoSendMsg:" + chatStr + " userID : " + userId);
        PhoneJNI.instance().handleGuiEvent("cc_send_msg", conferenceId, userId, chatStr);
    }

    /**
     * The value is the lock digit followed by a literal 0, so true gives value=10 and false gives
     * value=00; update-users is always 0.
     */
    public static void setConfOption(String conferenceId, boolean lock) {
        String lockRoom = "uid=all;action=conf_config;conf-id=" + conferenceId + ";param=options;value=" + (lock ? 1 : 0) + "0;update-users=0";
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, lockRoom);
    }

    /**
     * mute-value is 1 when open and 0 otherwise, addressed to all users.
     */
    public static void setMuteAllStatus(String conferenceId, boolean open) {
        String muteAll = "uid=all;action=conf_config;conf-id=" + conferenceId + ";param=mute_status;mute-value=" + (open ? 1 : 0);
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, muteAll);
    }

    public static void setUserListEnabled(String conferenceId, boolean enable) {
        // 是否授权用户获取参会人列表
        String get_user_list = "uid=all;action=set_userlist_enable;conf-id=" + conferenceId + ";value=" + (enable ? 1 : 0);
        PhoneJNI.instance().handleGuiEvent("cc_construct_info", conferenceId, get_user_list);
    }

    /**
     * Sends the XML from buildResourceListXml under cc_recipient_list, with 0 as the second
     * argument.
     */
    public static void inviteUsers(List<String> users) {
        Logger.debug("PhoneUtil", "inviteUser==================");
        PhoneJNI.instance().handleGuiEvent("cc_recipient_list", 0, buildResourceListXml(users));
    }

    /**
     * The boolean is boxed and passed as it is, not turned into a "1" or "0" string as the
     * conference commands do.
     */
    public static void muteMyself(boolean mute) {
        Logger.debug("PhoneUtil", "muteMyself===================" + mute);
        PhoneJNI.instance().handleGuiEvent("cc_mute_myself", mute);
    }

}
