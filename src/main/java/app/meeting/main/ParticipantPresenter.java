/*
 * Backs the participant view with lists built from MeetingData. updateUserList copies the users,
 * drops the ones the viewer may not see, sets the title with a count, and pushes either a flat
 * list or, in a webinar, separate host and attendee groups. Later taps look users up by position
 * in allUsers, searchResults or the two groups, so positions must match what the view last
 * received. onCreateContextMenu stores the pressed user in selectedUser, and the camera, remove
 * and panelist actions then act on it. Search matches display names case-insensitively against
 * allUsers.
 */
package app.meeting.main;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;
import com.cynonex.xmeeting.xml.entity.AllUser;
import com.cynonex.xmeeting.xml.entity.User;

import app.common.AppUtils;
import app.common.Logger;

import app.audio.PhoneUtils;

import app.meeting.MeetingData;
import app.meeting.PhoneCallData;

import app.util.AppLog;

import chat.ChatType;

import app.view.ParticipantView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能描述:  会议参与人Fragment Presenter
 */

public class ParticipantPresenter {
    private Context context;
    private ParticipantView view;
    // 所有参会者
    private List<User> allUsers = new ArrayList<>();
    // 搜索结果参会人
    private List<User> searchResults = new ArrayList<>();
    // 主持人分组
    private List<User> hostUsers = new ArrayList<>();
    // 参会人分组
    private List<User> attendeeUsers = new ArrayList<>();
    // 搜索框内容
    private String searchKeyword = "";
    // 点击的用户
    private User selectedUser = null;
    private MeetingData conferenceState;
    /**
     * Read once at construction; later changes to the conference number are not picked up.
     */
    private String confId;
    /**
     * Also fixed at construction, and decides between grouped and flat lists throughout.
     */
    private boolean webinar = false;


    public ParticipantPresenter(Context context, ParticipantView view) {
        this.context = context;
        this.view = view;
        this.confId = PhoneCallData.getInstance(context).getConfNumber();
        conferenceState = MeetingData.getInstance();
        webinar = conferenceState.isWebinar();
    }

    /**
     * 该Item是否是自己
     */
    private boolean isSelf(User user) {
        // Compares entity ids, so the user's entity must not be null.
        return user.getEntity().equals(conferenceState.getSelfId());
    }

    /**
     * 根据用户角色生成hostList和attendeeList
     */
    private void rebuildGroups() {
        // Hosts and panelists always go to the host group. Other users join the attendee group
        // only when the viewer may see participants, but the viewer's own entry is always kept.
        // Example: without that right, host A, attendee B and self C give hosts [A] and attendees
        // [C].
        hostUsers.clear();
        attendeeUsers.clear();
        boolean hasViewList = conferenceState.canViewParticipants();
        for (User user : allUsers) {
            if (user.isHost() || user.isPanelist()) {
                hostUsers.add(user);
            } else if (hasViewList) {
                attendeeUsers.add(user);
            } else if (user.getEntity().equals(conferenceState.getSelfId())) {
                attendeeUsers.add(user);
            }
        }
    }

    /**
     * 搜索文本变化
     */
    public void onSearchTextChanged(Editable s) {
        // setSearchListVisible receives true when the trimmed text is empty; filtering uses the
        // trimmed text.
        searchKeyword = s.toString().trim();
        view.setSearchListVisible(TextUtils.isEmpty(searchKeyword));
        filterUsers(searchKeyword);
    }

    /**
     * 请求摄像头，仅对主持人或嘉宾有效
     */
    public boolean requestCamera() {
        // Needs selectedUser set by the last onCreateContextMenu. Returns false, without a
        // request, for anyone who is not a host or panelist.
        if (selectedUser.isHost() || selectedUser.isPanelist()) {
            PhoneUtils.openOtherCamera(selectedUser.getEntity(), confId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 移除参会人
     */
    public void removeUser() {
        // Acts on selectedUser from the last context menu.
        PhoneUtils.kickUser(selectedUser.getEntity(), confId);
    }

    /**
     * 设为嘉宾
     */
    public void grantPanelist() {
        // Acts on selectedUser from the last context menu, with no role check here.
        PhoneUtils.setWebinarPanelist(selectedUser.getEntity(), confId);
    }

    /**
     * 请求摄像头
     */
    public void openCamera() {
        // Unlike requestCamera, this sends the request without checking the user's role.
        PhoneUtils.openOtherCamera(selectedUser.getEntity(), confId);
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Rebuilding allUsers from a copy of itself keeps the same contents and order; the current
        // lists are re-pushed without reading MeetingData.
        List<User> newList = new ArrayList<>(allUsers);
        allUsers.clear();
        allUsers.addAll(newList);
        if (webinar) {
            rebuildGroups();
            view.refreshUserLists(hostUsers, attendeeUsers);
        } else {
            view.refreshParticipantList(allUsers);
        }
    }

    /**
     * 更新参会人列表
     */
    public void updateUserList() {
        boolean hasViewList = conferenceState.canViewParticipants();
        boolean isViewNumber = conferenceState.isParticipantCountAllowed();
        AllUser allUser = conferenceState.getAllUser();
        allUsers.clear();
        // With no user data, empty lists are pushed (groups are rebuilt from the now-empty
        // allUsers) and the title is left unchanged.
        if (allUser == null) {
            if (webinar) {
                rebuildGroups();
                view.refreshUserLists(hostUsers, attendeeUsers);
            } else {
                view.refreshParticipantList(allUsers);
            }
            return;
        }

        AppLog.infoFormat("ParticipantFragPresenter", "notifyUserChange:[hasViewList: %b, isViewNumber: %b, isWebinar: %b," +
                " usercount: %d]", hasViewList, isViewNumber, webinar, allUser.getUsercount());

        List<User> participants = new ArrayList<>(allUser.getUsers());
        // Without view rights, only hosts, the viewer and, in a webinar, panelists are kept.
        if (hasViewList) {
            allUsers.addAll(participants);
        } else {
            for (User user : participants) {
                boolean isPanelist = webinar && user.isPanelist();

                if (user.isHost()
                        || user.getEntity().equals(conferenceState.getSelfId()) || isPanelist) {
                    allUsers.add(user);
                }
            }
        }

        // In a webinar the title shows the server's usercount when the viewer may see the list or
        // the count, or the self role is not 1. In a normal meeting it shows the size of the
        // filtered list, and only with view rights. Example: 12 reported, role 1, neither right
        // gives a title without a count.
        String chatGroup = context.getString(R.string.chat_group);
        if (webinar) {

            if (hasViewList || isViewNumber || conferenceState.getSelfRole() != 1) {
                chatGroup = chatGroup + " (" + allUser.getUsercount() + ")";
            }
        } else {
            if (hasViewList) {
                chatGroup = chatGroup + " (" + allUsers.size() + ")";
            }
        }

        view.setTitle(chatGroup);

        if (webinar) {
            rebuildGroups();
            view.refreshUserLists(hostUsers, attendeeUsers);
        } else {
            view.refreshParticipantList(allUsers);
        }

        // searchResults still holds the old objects, so the filter is rerun on the new list.
        if (view.isSearchFocused()) {
            filterUsers(view.getSearchText());
        }
    }

    /**
     * 打开聊天
     */
    public boolean openChatFromList(int groupPosition, int childPosition) {
        // Group 0 means hosts and any other group means attendees. A child index past the attendee
        // list in group 1 shows a no-permission message instead of indexing. Every path returns
        // true.
        boolean isHostGroup = groupPosition == 0;
        if (groupPosition == 1 && childPosition >= attendeeUsers.size()) {
            view.handleParticipantAction(R.string.participant_not_permission);
            return true;
        }

        int type = (isHostGroup ? hostUsers : attendeeUsers).get(childPosition).getType();
        User user = isHostGroup ? hostUsers.get(childPosition) : attendeeUsers.get(childPosition);
        String sessionid = user.getEntity();
        // Tapping yourself does nothing.
        if (sessionid.equals(conferenceState.getSelfId())) {
            return true;
        }

        if (conferenceState.isWebinarViewer()) {
            view.handleParticipantAction(R.string.prepare_not_chat);
            return true;
        }

        // Only user types 2, 3 and 4 open a chat; any other type gets a not-supported message.
        if (type == 2 || type == 3 || type == 4) {
            if (AppUtils.isDoubleClick()) {
                return true;
            }
            // context must be the ConfActivity, since it is cast both to Activity and to
            // ConfActivity.
            AppUtils.hideSoftKeyboard((Activity) context);
            ChatPresenter.ChatTarget currentChat = new ChatPresenter.ChatTarget();
            currentChat.type = ChatType.TYPE_NORMAL;
            currentChat.number = sessionid;
            currentChat.name = user.getDisplay();
            ((ConfActivity) context).showChatDetail(currentChat);
            return true;
        } else {
            Logger.debug("ParticipantFragPresenter", "The user is not suport to chat ,the type is " + type);
            view.handleParticipantAction(R.string.participant_not_support_chat);
            return true;
        }
    }

    /**
     * 创建快捷菜单
     */
    public void onCreateContextMenu(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu and selectedUser are reset first, so an action can't reuse a previous user when
        // the lookup below fails or the viewer is not a host.
        menu.clear();
        selectedUser = null;
        boolean isSearchResult = view.isSearchFocused();

        if (!conferenceState.confirmHost()) {
            return;
        }

        if (webinar) {
            if (isSearchResult) {
                // Search results are a flat list, so the adapter position indexes searchResults
                // directly.
                selectedUser = searchResults.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
            } else {
                // A menu info of another type or an out-of-range index is caught here, leaving
                // selectedUser null and the menu empty.
                try {
                    ExpandableListView.ExpandableListContextMenuInfo info =
                            (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
                    int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
                    Logger.debug("ParticipantFragPresenter", "onCreateContextMenu : group" + groupPosition + "//" + childPosition);
                    // A child position of -1 means a group header was pressed, so no user is
                    // selected.
                    if (childPosition != -1)
                        selectedUser = (groupPosition == 0 ? hostUsers : attendeeUsers).get(childPosition);
                } catch (Exception e) {
                }
            }

        } else {

            // 获取菜单项信息
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;

            // 初步过滤不需要Menu的情况
            if (!isSearchResult && position == 0) {
                return;
            }

            // 获取当前点击的用户
            selectedUser = view.isSearchFocused() ? searchResults.get(position) : allUsers.get(position);

        }

        // No menu is built for yourself.
        if (selectedUser != null && !isSelf(selectedUser)) {
            menu.setHeaderTitle(selectedUser.getDisplay());
            boolean isWebinarAttendee = webinar && !selectedUser.isHost() && !selectedUser.isPanelist();
            int type = selectedUser.getType();
            // Camera request is offered only for types other than 2 to 5, for users not already
            // sharing a camera and for anyone who is not a webinar attendee. Granting panelist is
            // offered only for webinar users who are neither host nor panelist. Removal is always
            // offered, and item ids 0, 1 and 2 tell the three apart.
            if (type != 2 && type != 3 && type != 4 && type != 5
                    && !selectedUser.isCameraShare() && !isWebinarAttendee) {
                menu.add(0, 0, 0, R.string.request_camera);
            }
            if (webinar && !selectedUser.isPanelist() && !selectedUser.isHost()) {
                menu.add(0, 1, 0, R.string.grant_panelist);
            }
            menu.add(0, 2, 0, R.string.remove_user);
        }
    }

    /**
     * 打开聊天
     */
    public void openChat(int position) {
        // Positions index allUsers directly, and position 0 is ignored.
        if (position > 0) {
            User user = allUsers.get(position);
            int type = user.getType();
            if (type == 2 || type == 3 || type == 4) {
                if (AppUtils.isDoubleClick()) {
                    return;
                }
                AppUtils.hideSoftKeyboard((Activity) context);
                ChatPresenter.ChatTarget currentChat = new ChatPresenter.ChatTarget();
                currentChat.type = ChatType.TYPE_NORMAL;
                currentChat.number = user.getEntity();
                currentChat.name = user.getDisplay();
                ((ConfActivity) context).showChatDetail(currentChat);
            } else {
                Logger.debug("ParticipantFragPresenter", "The user is not suport to chat ,the type is " + type);
                view.handleParticipantAction(R.string.participant_not_support_chat);
            }
        }
    }

    /**
     * 从搜索结果打开聊天
     */
    public void openChatFromSearch(int position) {
        // Tapping yourself does nothing. After a chat opens, filterUsers("") clears the results.
        User user = searchResults.get(position);
        if (!user.getEntity().equals(conferenceState.getSelfId())) {

            if (conferenceState.isWebinarViewer()) {
                view.handleParticipantAction(R.string.prepare_not_chat);
                return;
            }

            int type = user.getType();
            if (type == 2 || type == 3 || type == 4) {
                if (AppUtils.isDoubleClick()) {
                    return;
                }
                AppUtils.hideSoftKeyboard((Activity) context);
                ChatPresenter.ChatTarget currentChat = new ChatPresenter.ChatTarget();
                currentChat.type = ChatType.TYPE_NORMAL;
                currentChat.number = user.getEntity();
                currentChat.name = user.getDisplay();
                ((ConfActivity) context).showChatDetail(currentChat);
                filterUsers("");
            } else {
                Logger.debug("ParticipantFragPresenter", "The user is not suport to chat ,the type is " + type);
                view.handleParticipantAction(R.string.participant_not_support_chat);
            }
        }
    }

    /**
     * 筛选参会人
     */
    public void filterUsers(String keyword) {
        // The view first gets the emptied list, so an empty keyword leaves it showing no results.
        // The view always receives searchKeyword, the last trimmed text, rather than the keyword
        // argument.
        searchResults.clear();
        view.filterSearchResults(searchResults, searchKeyword);

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        for (User user : allUsers) {
            // Both sides are lower-cased with the default locale before the substring test.
            if (user.getDisplay().toLowerCase().contains(keyword.toLowerCase())) {
                searchResults.add(user);
            }
        }

        view.filterSearchResults(searchResults, searchKeyword);
    }

}
