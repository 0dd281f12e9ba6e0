/*
 * Holds the current meeting's state in one lazily created shared instance: the latest AllUser
 * snapshot, location and meeting-info entities, the VoIP entity and some local UI flags. Most
 * queries read the AllUser snapshot and answer false when it is null; many also answer false while
 * its S value is empty. The own user is found by matching each user's entity against the account
 * username from AccountStorage, and host, panelist and chat rules build on that lookup.
 * setMeetingInfo derives the webinar flag, and setAllUser(null) clears the sticky host
 * confirmation. Only setAllUser, getAllUser, getHostIds and getHostAndPanelistIds are
 * synchronized.
 */
package app.meeting;

import android.content.res.Configuration;
import android.text.TextUtils;

import app.account.AccountStorage;
import app.util.AppLog;

import com.cynonex.xmeeting.json.entity.LocationEntity;
import com.cynonex.xmeeting.json.entity.MeetingInfoEntity;
import com.cynonex.xmeeting.json.entity.VoipEntity;
import com.cynonex.xmeeting.xml.entity.AllUser;
import com.cynonex.xmeeting.xml.entity.User;

import java.util.ArrayList;
import java.util.List;

public class MeetingData {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MeetingData instance;

    // 0 = host, 1 = participant, 2 = panelist
    private int role = 1;

    /**
     * Starts empty and is returned by getPasscode exactly as last set.
     */
    private String passcode = "";

    /**
     * Replaced as a whole by setAllUser; null means no user list is known, and most queries then
     * fall back to false or an empty value.
     */
    private AllUser allUser;

    /**
     * Supplies the screen-share and whiteboard support values, each of which counts only when it
     * equals the string "1".
     */
    private LocationEntity locationEntity;

    /**
     * May be null; getMeetingInfo then hands out a new empty entity and getTheme returns "".
     */
    private MeetingInfoEntity meetingInfo;

    private VoipEntity voipEntity;

    /**
     * Stays true once the own user has been seen as host, until the user list is cleared.
     */
    private boolean hostConfirmed = false;

    /**
     * True when the meeting info type is "1".
     */
    private boolean webinar = false;

    /**
     * Plain UI flag, only stored and read back through setExpanded and isExpanded.
     */
    private boolean expanded = false;

    private boolean legacyApi = false;

    /**
     * Defaults to false and changes only through setNeedsRefresh.
     */
    private boolean needsRefresh;

    /**
     * The device's natural orientation (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE).
     */
    private int defaultOrientation = Configuration.ORIENTATION_PORTRAIT;


    public boolean isParticipantCountAllowed() {
        return allUser != null && allUser.isAllowParticipantsNumber();
    }

    public boolean isQaOpen() {
        return allUser != null && allUser.isOpenQA();
    }

    public boolean isShareAllowed() {
        return allUser != null && allUser.isAllowShare();
    }

    /**
     * Stops at the second host found; with hosts at list positions 0 and 3 it returns true while
     * visiting position 3, and with one or no host it returns false.
     */
    @Deprecated
    public boolean hasMultipleHosts() {
        if (allUser != null && allUser.getUsers() != null) {
            int count = 0;
            for (User user : allUser.getUsers()) {
                if (user.isHost()) {
                    count++;
                    if (count > 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isConfStarted() {
        return allUser != null && allUser.isConfStart();
    }

    public boolean isDocumentOpened() {
        // An empty S value is treated as having no usable meeting state, so this flag and the
        // others guarded the same way read as false.
        if (allUser == null || TextUtils.isEmpty(allUser.getS())) {
            return false;
        }
        return allUser.isDocumentOpen();
    }

    public boolean isLegacyApi() {
        return legacyApi;
    }

    public boolean isMaxCamera() {
        if (allUser != null) {
            return allUser.isMaxCamera();
        }
        return false;
    }

    /**
     * Sticky: once the own user has been seen as host this keeps returning true, even after losing
     * the host role, until setAllUser(null) resets the flag. If the own user is absent and the
     * flag is not yet set, it returns false.
     */
    public boolean confirmHost() {
        User me = getSelf();
        if (!hostConfirmed && (me == null || !me.isHost())) {
            return false;
        }
        hostConfirmed = true;
        return true;
    }

    public boolean isMePresenter() {
        // True only while a presentation is on and the presenter id equals the account username.
        return isPresenting() && getSelfId().equals(getPresenter());
    }

    public boolean isMeetingLocked() {
        return allUser != null && allUser.isMeetingLock();
    }

    public boolean isMeetingMuted() {
        if (allUser == null || TextUtils.isEmpty(allUser.getS())) {
            return false;
        }
        return allUser.isMeetingMute();
    }

    public boolean isMeetingRecording() {
        if (allUser == null || TextUtils.isEmpty(allUser.getS())) {
            return false;
        }
        return allUser.isMeetingRecord();
    }

    public boolean isWebinarViewer() {
        // A viewer is a webinar member before the conference starts who is not waiting; an absent
        // own user counts as not waiting here.
        return webinar && !isConfStarted() && !isSelfWaiting();
    }

    public boolean isPresenting() {
        if (allUser == null || TextUtils.isEmpty(allUser.getS())) {
            return false;
        }
        return allUser.isPresentON();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSharingCamera() {
        User user = getSelf();
        if (user == null) {
            return false;
        }
        return user.isCameraShare();
    }

    public boolean isScreenShareSupported() {
        // The support value must be exactly the string "1"; null or any other value means
        // unsupported.
        return locationEntity != null && "1".equals(locationEntity.getSupportShareScreen());
    }

    public boolean isWhiteBoardSupported() {
        return locationEntity != null && "1".equals(locationEntity.getSupportWhiteBoard());
    }

    /**
     * Exact, case-sensitive match on the entity; false when there is no user list.
     */
    public boolean hasUser(String entity) {
        if (allUser != null && allUser.getUsers() != null) {
            for (User user : allUser.getUsers()) {
                if (user.getEntity().equals(entity)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isVideoOn() {
        if (allUser == null || TextUtils.isEmpty(allUser.getS())) {
            return false;
        }
        return allUser.isVideoON();
    }

    /**
     * An absent own user gives false here, while isSelfWaitingOrAbsent gives true for the same
     * case.
     */
    public boolean isSelfWaiting() {
        User self = getSelf();
        if (self != null) {
            return self.isWaiting();
        }
        return false;
    }

    public boolean isSelfWaitingOrAbsent() {
        User self = getSelf();
        if (self == null) {
            return true;
        }
        return self.isWaiting();
    }

    public static MeetingData getInstance() {
        if (instance == null) {
            instance = new MeetingData();
        }
        return instance;
    }

    public boolean isWebinar() {
        return webinar;
    }

    public boolean isWhiteBoardOpen() {
        if (allUser == null || TextUtils.isEmpty(allUser.getS())) {
            return false;
        }
        return allUser.isWhiteBoardOpen();
    }

    /**
     * Synchronized together with getAllUser and the id-list builders. A null list clears
     * hostConfirmed; a non-null list leaves it as it was.
     */
    public synchronized void setAllUser(AllUser allUser) {
        this.allUser = allUser;

        if (allUser == null) {
            hostConfirmed = false;
        }

    }

    public boolean isRecordAllowed() {
        if (allUser == null || TextUtils.isEmpty(allUser.getS())) {
            return false;
        }
        return allUser.allowRecord();
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setDefaultOrientation(int defaultOrientation) {
        this.defaultOrientation = defaultOrientation;
    }

    public int getDefaultOrientation() {
        return defaultOrientation;
    }

    /**
     * A device whose natural orientation is landscape (tablet, box) counts as a large screen.
     */
    public boolean isLargeScreen() {
        // Compares the stored natural orientation, not the current one; it stays portrait until
        // setDefaultOrientation is called.
        return defaultOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the own user is a regular webinar attendee.
     */
    public boolean isAttendee() {
        User self = getSelf();
        return self != null && self.isWebinarRegular();
    }

    public boolean isChatAllowed() {
        // Unlike the other meeting flags, this one is guarded by the Options value rather than S.
        if (allUser == null || TextUtils.isEmpty(allUser.getOptions())) {
            return false;
        }
        return allUser.canMeetingChat();
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean isViewListAllowed() {
        if (allUser == null || TextUtils.isEmpty(allUser.getS())) {
            return false;
        }
        return allUser.canMeetingViewList();
    }

    public void setLocationEntity(LocationEntity locationEntity) {
        this.locationEntity = locationEntity;
    }

    /**
     * Maps a role string to 0 (host), 2 (panelist) or 1 (anything else).
     */
    public int roleOf(String roleStr) {
        // Example: "host" gives 0, "webinar_panelist" gives 2, and null, "" or "guest" give 1,
        // matching the numbering used by getSelfRole.
        if (TextUtils.isEmpty(roleStr)) {
            return 1;
        }
        switch (roleStr) {
            case "host":
                return 0;
            case "webinar_panelist":
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Chat is possible when the meeting allows it, or always for hosts and panelists.
     */
    public boolean canChat() {
        // Unlike isChatAllowed, this does not check Options, and the own user being host or
        // panelist overrides a meeting that disallows chat.
        if (allUser == null) {
            return false;
        }
        boolean canChat = allUser.canMeetingChat();
        if (!canChat) {
            User user = getSelf();
            if (user != null) {
                if (user.isHost() || user.isPanelist()) {
                    canChat = true;
                }
            }
        }
        return canChat;
    }

    public void setLegacyApi(boolean legacyApi) {
        this.legacyApi = legacyApi;
    }

    public synchronized AllUser getAllUser() {
        return allUser;
    }

    public void setMeetingInfo(MeetingInfoEntity meetingInfo) {
        this.meetingInfo = meetingInfo;
        // A null entity is stored but returns before the webinar flag is touched, so the previous
        // flag value stays.
        if (meetingInfo == null) {
            return;
        }
        String type = meetingInfo.getType();
        // Only the exact type "1" marks a webinar; null, "" or "0" clear the flag.
        webinar = !TextUtils.isEmpty(type) && type.equals("1");
    }

    public int getRole() {
        // The role comes from the current user list through getSelfRole, so it follows host and
        // panelist changes in each new snapshot.
        return getSelfRole();
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    /**
     * Falls back to the entity itself when there is no snapshot or no user matches.
     */
    public String getDisplayName(String entity) {
        if (allUser == null) {
            return entity;
        }
        for (User user : allUser.getUsers()) {
            if (user.getEntity().equals(entity)) {
                return user.getDisplay();
            }
        }
        return entity;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Builds a new list on each call, in the order of the user list; it is empty when nothing is
     * known.
     */
    public synchronized List<String> getHostIds() {
        List<String> list = new ArrayList<>();
        if (allUser != null && allUser.getUsers() != null) {
            for (User user : allUser.getUsers()) {
                if (user.isHost()) {
                    list.add(user.getEntity());
                }
            }
        }
        return list;
    }

    public void setVoipEntity(VoipEntity voipEntity) {
        this.voipEntity = voipEntity;
    }

    /**
     * Looks up the own user by comparing each user's entity with the account username; it logs a
     * warning and returns null both when the list is missing and when no user matches.
     */
    public User getSelf() {
        if (allUser == null || allUser.getUsers() == null) {
            AppLog.warn("MeetingData", " the AllUser is null !!! ");
            return null;
        }
        for (User user : allUser.getUsers()) {
            if (user.getEntity().equals(getSelfId())) {
                return user;
            }
        }

        AppLog.warn("MeetingData", " the me is null !!! ");
        return null;
    }

    public int getSelfRole() {
        // Host takes precedence over panelist when a user has both flags; an absent own user
        // counts as a participant (1).
        int role = 1;
        User user = getSelf();
        if (user != null) {
            if (user.isHost()) {
                role = 0;
            } else if (user.isPanelist()) {
                role = 2;
            }
        }
        return role;
    }

    public MeetingInfoEntity getMeetingInfo() {
        // Never returns null, so callers can read fields without a check; the empty entity is not
        // stored.
        return meetingInfo == null ? new MeetingInfoEntity() : meetingInfo;
    }

    public synchronized List<String> getHostAndPanelistIds() {
        List<String> list = new ArrayList<>();
        if (allUser != null && allUser.getUsers() != null) {
            for (User user : allUser.getUsers()) {
                if (user.isHost() || user.isPanelist()) {
                    list.add(user.getEntity());
                }
            }
        }
        return list;
    }

    public String getPasscode() {
        return passcode;
    }

    /**
     * Prefers the presenter's display name and falls back to the presenter id when that is empty;
     * gives "" without a snapshot.
     */
    public String getPresenterDisplay() {
        String display = "";
        if (allUser != null) {
            display = allUser.getPresenter_display();
            if (TextUtils.isEmpty(display)) {
                display = allUser.getPresenter();
            }
        }
        return display;
    }

    public String getPresenter() {
        return allUser != null ? allUser.getPresenter() : "";
    }

    public String getTheme() {
        if (meetingInfo != null) {
            return meetingInfo.getTheme();
        }
        return "";
    }

    public VoipEntity getVoipEntity() {
        return voipEntity;
    }

    public String getSelfId() {
        // Read fresh from AccountStorage on each call, so an account change affects every own-user
        // lookup immediately.
        return AccountStorage.getAccountUsername();
    }

    public String getWhiteBoardDisplay() {
        return allUser != null ? allUser.getWhite_board_display() : "";
    }

    public String getWhiteBoardUser() {
        return allUser != null ? allUser.getWhite_board_user() : "";
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public boolean hasRemoteVideo() {
        if (allUser == null || TextUtils.isEmpty(allUser.getS())) {
            return false;
        }
        return allUser.hasRemoteVideo();
    }

    /**
     * Hides remote video only in one case: remote video exists, the own user presents and video is
     * off. Example: true, true, false gives false; any other combination returns hasRemoteVideo as
     * is.
     */
    public boolean shouldShowRemoteVideo() {
        boolean hasRemoteVideo = hasRemoteVideo();
        boolean isMePresenter = isMePresenter();
        boolean videoON = isVideoOn();
        AppLog.infoFormat(MeetingData.class.getSimpleName(), "hasRemoteVideo=%b, isMePresenter=%b, videoON=%b", hasRemoteVideo, isMePresenter, videoON);
        if (hasRemoteVideo && isMePresenter && !videoON) {
            return false;
        }
        return hasRemoteVideo;
    }

    /**
     * Hosts and panelists may always view the list, even when the meeting's view-list permission
     * is off.
     */
    public boolean canViewParticipants() {
        boolean canViewParticipantList = isViewListAllowed();
        if (canViewParticipantList) {
            return true;
        }
        User user = getSelf();
        return user != null && (user.isPanelist() || user.isHost());
    }
}
