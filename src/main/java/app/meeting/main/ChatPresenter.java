/*
 * Drives a chat screen inside a meeting. It keeps the current peer (number, name, chat type),
 * loads that conversation's messages from the message store, and pushes them and a participant
 * list to the view callback. Sending goes through canSendMessage, which checks meeting
 * permissions, an idle flag and whether the peer is still present before a text is sent and
 * stored. Files the user picks are copied and verified on a worker thread, and the result goes
 * back to the handler, which previews images or uploads other files. A broadcast receiver,
 * registered and unregistered by the caller, refreshes messages, unread counts and participants
 * when call-state or message broadcasts arrive. setPendingItem must be called before
 * refreshParticipants, and so before setChat, because that method reads the pending item's chat
 * type.
 */
package app.meeting.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.audio.PhoneUtils;
import app.client.MessageDB;
import app.common.AppUtils;
import app.common.Logger;
import app.common.ToastUtil;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import app.call.CallType;
import chat.ChatType;
import app.meeting.ui.ChatCallback;
import app.util.AppLog;
import app.util.FileUtils;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.network.HttpMange;
import com.cynonex.xmeeting.xml.entity.MessageItem;
import com.cynonex.xmeeting.xml.entity.User;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatPresenter {

    private ChatCallback view;
    private Context context;

    /**
     * True only in a webinar when the local user is host or panelist. refreshParticipants
     * recomputes it, and selectChatTarget uses it to decide whether list position 1 is the
     * panelist group and which offset maps later positions into participants.
     */
    private boolean hostOrPanelist = false;
    /**
     * Rows of the participant picker, rebuilt from the message store's history list plus the
     * pending item. selectChatTarget indexes into it by list position minus an offset.
     */
    private List<MessageItem> participants = new ArrayList<>();
    /**
     * peerNumber, peerName and chatType describe the open conversation. setChat sets all three
     * together, and they are the key for loading, marking read, sending and uploading.
     */
    private String peerNumber;
    private String peerName;
    private ChatType chatType = ChatType.TYPE_NORMAL;
    private List<MessageItem> messages = new ArrayList<>();
    /**
     * Only ever set to zero here, when a broadcast arrives for the open conversation, and then
     * reported to the view.
     */
    private int unreadCount = 0;
    /**
     * Supplied by setPendingItem. For a one-to-one chat it is put at the top of the participant
     * list when the history has no row with its number. It must be non-null whenever
     * refreshParticipants runs.
     */
    private MessageItem pendingItem = null;

    private MeetingData confData;
    private PhoneCallData settings;
    private MessageDB messageStore;
    private String confNumber;
    /**
     * The no-argument Handler constructor binds to the constructing thread's looper, so results
     * posted from the copy thread are handled on that thread.
     */
    private final ChatHandler handler;

    public ChatPresenter(Context context, ChatCallback view) {
        this.context = context;
        this.view = view;
        confData = MeetingData.getInstance();
        settings = PhoneCallData.getInstance(context);
        messageStore = MessageDB.getInstance(context);
        // Read once at construction, so sendMessage always uses this value even if PhoneCallData's
        // number changes later.
        confNumber = PhoneCallData.getInstance(context).getConfNumber();
        handler = new ChatHandler(this);
    }

    /**
     * Holds the presenter only weakly, so queued results do not keep it alive. A message that
     * arrives after the presenter is collected is dropped without effect.
     */
    public static class ChatHandler extends Handler {
        WeakReference<ChatPresenter> presenterRef = null;

        public ChatHandler(ChatPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatPresenter presenter = null;
            if (presenterRef != null) {
                presenter = presenterRef.get();
            }

            if (presenter != null) {
                switch (msg.what) {
                    // obj carries the path of the verified copy, and sendFile then chooses between
                    // image preview and direct upload.
                    case 0:
                        String filePath = (String)msg.obj;
                        presenter.sendFile(filePath);
                        break;
                    case -1:
                        ToastUtil.showToast(R.string.file_not_support, presenter.context);
                        break;
                    case -2:
                        ToastUtil.showToast(R.string.file_over_size, presenter.context);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The copy and content comparison read the whole file, so they run off the calling thread, and
     * their outcome returns through handler.
     */
    public void processFileIntentAsync(final Intent data) {
        new Thread(() -> handleFileResult(data)).start();
    }

    // Result codes: 0 = file copied (path in obj), -1 = not supported, -2 = too large
    private void handleFileResult(final Intent intent) {
        // A null result intent is reported the same way as an unsupported file, code -1.
        if (intent == null) {
            handler.sendEmptyMessage(-1);
            return;
        }
        final Uri uri = intent.getData();
        if (uri != null) {
            // Size is checked before copying, so an oversized file is rejected without being
            // written to the chat path.
            if (FileUtils.isFileTooLarge(context, uri)) {
                handler.sendEmptyMessage(-2);
                return;
            }

            String strPath = FileUtils.getChatFilePath(context, uri);
            FileUtils.copyUriToFile(context, uri, strPath);
            // The copy is checked by comparing its content with the source. A mismatch is reported
            // as -1 with an empty path, not as a separate error.
            boolean isCopySuccess = FileUtils.isSameContent(context, uri, new File(strPath));

            Logger.debug("ChatFragPresenter", "onFileResult the uri copy to file is "
                    + (isCopySuccess ? "success" : "failed"));
            Message message = new Message();
            message.what = isCopySuccess ? 0 : -1;
            message.obj = isCopySuccess ? strPath : "";
            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(-1);
        }
    }

    private void refreshMessages(boolean scrollToBottom) {
        messages.clear();
        // Replaces the list with a fresh query for the current peer and chat type; scrollToBottom
        // is only forwarded to the view.
        messages = messageStore.getMsgList(peerNumber, chatType);
        view.showMessages(messages, scrollToBottom);
    }

    /**
     * Checks run in this order, and the first failure shows its toast and returns false, so at
     * most one toast appears. The order is: a private peer who is not host or panelist while the
     * list is hidden, chat disabled, the idle flag cleared by a previous send, then a private peer
     * no longer in the meeting.
     */
    public boolean canSendMessage() {
        if (chatType.equals(ChatType.TYPE_NORMAL) && !confData.canViewParticipants() && !confData.getHostAndPanelistIds().contains(peerNumber)) {
            ToastUtil.showToast(R.string.no_permission_send_msg, context);
            return false;
        }
        AppLog.infoFormat("ChatFragPresenter", "can send message: %b", confData.canChat());
        if (!confData.canChat()) {
            ToastUtil.showToast(R.string.no_permission_send_msg, context);
            return false;
        }

        if (!settings.isIdle()) {
            ToastUtil.showToast(R.string.send_msg_error, context);
            return false;
        }
        if (chatType == ChatType.TYPE_NORMAL && !MeetingData.getInstance().hasUser(peerNumber)) {
            ToastUtil.showToast(R.string.chat_user_leave, context);
            return false;
        }
        return true;
    }

    /**
     * Maps a picker position to a chat target. For example, a webinar host picking position 3 uses
     * offset 2 and gets participants.get(1), while an attendee picking position 3 uses offset 1
     * and gets participants.get(2). Position 1 for a non-host reads participants.get(0).
     */
    public void selectChatTarget(int itemPosition) {
        final boolean isViewer = confData.isWebinarViewer();
        final ChatTarget target = new ChatTarget();

        // 0: everyone; 1: panelist group for hosts and panelists, else first participant; others: participants
        if (0 == itemPosition) {
            // A webinar viewer's "everyone" row is the panelist group, not the all-chat.
            target.type = isViewer ? ChatType.TYPE_PANELIST : ChatType.TYPE_ALL;
            target.number = isViewer ? "panelist" : "all";
        } else if (1 == itemPosition) {
            final boolean isHostOrPanelistPrivateChat = hostOrPanelist && !isViewer;
            target.type = isHostOrPanelistPrivateChat ? ChatType.TYPE_PANELIST : ChatType.TYPE_NORMAL;
            target.number = isHostOrPanelistPrivateChat ? "panelist" : participants.get(itemPosition - 1).getSipNumber();
            target.name = isHostOrPanelistPrivateChat ? null : participants.get(itemPosition - 1).getName();
        } else {
            target.type = ChatType.TYPE_NORMAL;
            final int offset = (hostOrPanelist && !isViewer) ? 2 : 1;
            final MessageItem item = participants.get(itemPosition - offset);
            target.number = item.getSipNumber();
            target.name = item.getName();
        }

        view.onChatTargetSelected(target);
    }

    /*change chat type*/
    public void setChat(ChatType type, String number, String name) {
        // Marks the new conversation read before loading it, so its messages show as read.
        // Participants are refreshed afterwards, which requires pendingItem to be set.
        peerNumber = number;
        peerName = name;
        chatType = type;
        messageStore.setRead(number, type);
        refreshMessages(true);
        refreshParticipants();
    }

    public void sendMessage(String msgContent, boolean fromInput, boolean isImage) {
        // Only input text is rejected when blank. Callers passing fromInput=false skip this check,
        // and an empty string from them passes canSendMessage and then sends nothing.
        if (fromInput && TextUtils.isEmpty(msgContent.trim())) {
            ToastUtil.showToast(R.string.send_msg_empty, context);
            return;
        }
        if (!canSendMessage()) {
            return;
        }
        if (!TextUtils.isEmpty(msgContent)) {
            // Clears the idle flag before sending. canSendMessage refuses further sends until the
            // flag is set again.
            settings.setIdle(false);
            PhoneUtils.sendChatMessage(peerNumber, confNumber, msgContent);

            // Image messages are sent but not inserted here. Only text is stored locally as an
            // outgoing item before the list is reloaded.
            if (!isImage) {
                MessageItem item = new MessageItem(1, peerNumber, peerName,
                        System.currentTimeMillis(), msgContent, false, chatType, 0, "", -1,
                        false, 0, 0, "", "", "");
                messageStore.insertMsg(item);
            }
            refreshMessages(true);
            if( fromInput ) {
                view.clearInput();
            }
        }
    }

    /**
     * Builds a one-entry map from file name to path. Images go to the view's preview with that
     * map, and any other file is uploaded at once.
     */
    public void sendFile(String filePath) {
        Map<String, String> maps = new HashMap<>();
        File file = new File(filePath);
        String fileName = file.getName();
        Logger.debug("ChatFragPresenter", "filePath:" + filePath + ", fileName:" + fileName +",fileSize" + file.length());
        maps.put(fileName, filePath);
        if (AppUtils.isValidImage(filePath)) {
            view.showImagePreview(filePath, maps);
        }else {
            uploadFiles(false, maps);
        }
    }

    /**
     * Uploads to whatever conversation is open at call time, using the current chat type and peer
     * number.
     */
    public void uploadFiles(boolean isPreview, Map<String, String> maps) {
        HttpMange.instance(context).uploadFile(chatType, peerNumber, maps, false);
    }

    /**
     * chang title dynamically
     */
    public void showTitle(ChatTarget target) {
        // Group types get a fixed label: the group-chat label for TYPE_ALL and the work-group
        // label for any other non-normal type. For a private peer, a visible list or a
        // host/panelist peer shows the meeting display name when present and the stored last name
        // when gone. Otherwise a present peer shows the attendee label and a departed one the
        // stored display name.
        String showName = "";
        ChatType targetType = target.type;
        String targetNumber = target.number;
        MeetingData confData = MeetingData.getInstance();
        if (!ChatType.TYPE_NORMAL.equals(targetType)) {
            showName = context.getString(ChatType.TYPE_ALL.equals(targetType) ? R.string.group_chat : R.string.work_goup);
        } else {
            final boolean viewPermission = confData.canViewParticipants();
            String displayName = MessageDB.getInstance(context).getLastDisplayName(targetNumber, viewPermission);
            boolean hasUser = confData.hasUser(targetNumber);
            // A departed peer with no stored display name short-circuits: the target's own name
            // when the list is visible, else the attendee label.
            if (!hasUser && TextUtils.isEmpty(displayName)) {
                view.setTitle(viewPermission ? target.name : context.getString(R.string.attendee));
                return;
            }

            if (TextUtils.isEmpty(targetNumber)) {
                showName = "";
            } else if (viewPermission || confData.getHostAndPanelistIds().contains(targetNumber)) {
                showName =  (hasUser ? confData.getDisplayName(targetNumber) :
                        MessageDB.getInstance(context).getLastName(targetNumber));
            } else {
                showName = (hasUser ? context.getString(R.string.attendee) : displayName);
            }
        }

        view.setTitle(showName);
    }

    public void refreshParticipants() {
        participants.clear();
        User mySelf = confData.getSelf();
        if (mySelf != null) {
            // If self is not known yet, hostOrPanelist keeps its previous value.
            hostOrPanelist = confData.isWebinar() && (mySelf.isHost() || mySelf.isPanelist());
        }
        // History rows are loaded only once the meeting's user list exists; before that only the
        // pending item can appear.
        if (confData.getAllUser() != null) {
            participants.addAll(MessageDB.getInstance(context).getHistoryList());
        }
        // A private pending target missing from history, matched by SIP number, is put first, so a
        // chosen peer is listed even without a history row.
        if( ChatType.TYPE_NORMAL.equals(pendingItem.getChatType())) {
            boolean findItem = false;
            for( MessageItem item : participants) {
                if( item.getSipNumber().equals(pendingItem.getSipNumber())) {
                    findItem = true;
                    break;
                }
            }

            if( !findItem ) {
                participants.add(0, pendingItem);
            }
        }
        view.showParticipants(participants, hostOrPanelist);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored once the view reports it is finishing.
            if ( view.isFinishing()) {
                return;
            }
            AppLog.infoWithTag("ChatFragPresenter", "action: " + intent.getAction());
            if ("com.action.xmeeting.call.state.change".equals(intent.getAction())) {
                CallType type = (CallType) intent.getSerializableExtra("call_type");
                // type is used without a null check, so every call-state broadcast handled here
                // must carry call_type.
                if (type.equals(CallType.TYPE_MSG)) {
                    int messageChatType = intent.getIntExtra("chat_type", ChatType.TYPE_NORMAL.getValue());
                    String number = intent.getStringExtra("name");
                    Logger.debug("ChatFragPresenter", "allsss" + messageChatType + "//" + number);
                    // Matches only the open conversation: the same chat type and, for private
                    // chats, also the same peer number. For example, a private message from a
                    // different peer leaves the count and list untouched.
                    if (messageChatType == chatType.getValue()
                            && (!ChatType.TYPE_NORMAL.equals(chatType) || peerNumber.equals(number))) {
                        // Marked read just below, so the open chat has nothing unread.
                        unreadCount = 0;
                        view.setUnreadCount(unreadCount);
                        view.notifyUnreadCount(unreadCount);
                        messageStore.setRead(peerNumber, chatType);
                        refreshMessages(false);
                    }
                } else if (type.equals(CallType.TYPE_PARSE_XML)) {
                    // After a meeting-data update, the view is told first and then both messages
                    // and participants are reloaded.
                    view.onConferenceUpdated();
                    refreshMessages(false);
                    refreshParticipants();
                }
            } else if( "com.action.xmeeting.message.delete".equals(intent.getAction())) {
                refreshMessages(true);
            } else if( "com.action.xmeeting.message.change".equals(intent.getAction())) {
               refreshMessages(true);
               refreshParticipants();
            }
            Logger.debug("ChatFragPresenter", "mReceiver=");
        }
    };

    /**
     * Must be paired with unregisterStateReceiver on the same context. The receiver handles these
     * three actions only.
     */
    public void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.action.xmeeting.call.state.change");
        filter.addAction("com.action.xmeeting.message.delete");
        filter.addAction("com.action.xmeeting.message.change");
        context.registerReceiver(receiver, filter);
    }

    public void setPendingItem(MessageItem item) {
        pendingItem = item;
    }

    public void unregisterStateReceiver() {
        context.unregisterReceiver(receiver);
    }

    /**
     * Plain holder handed to the view. name stays null for the all-chat row and for the
     * panelist-group row.
     */
    public static class ChatTarget {
        public ChatType type;
        public String number;
        public String name;
    }

}
