package app.meeting.ui;

import com.cynonex.xmeeting.xml.entity.MessageItem;

import app.meeting.main.ChatPresenter;

import java.util.List;
import java.util.Map;

/**
 * What ChatPresenter asks of the chat page.
 */
public interface ChatCallback {
    void showMessages(List<MessageItem> messages, boolean scrollToBottom);

    boolean isFinishing();

    void setUnreadCount(int count);

    void notifyUnreadCount(int count);

    /** The conference info changed (parse_xml). */
    void onConferenceUpdated();

    void clearInput();

    /** An image picked for sending; maps holds file name to path. */
    void showImagePreview(String filePath, Map<String, String> maps);

    void setTitle(String title);

    /** The chat targets from history; hostOrPanelist adds the panelist group cell. */
    void showParticipants(List<MessageItem> participants, boolean hostOrPanelist);

    void onChatTargetSelected(ChatPresenter.ChatTarget target);
}
