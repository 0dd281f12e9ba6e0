/*
 * Fragment for a meeting chat: a grid of chat targets, the message list of the selected target,
 * and a text input with send and attach buttons. A ChatPresenter built in onCreateView does the
 * work and calls back through ChatCallback to show messages, participants, the title and previews.
 * updateChatMember opens a chat and registers the presenter's state receiver; onHiddenChanged and
 * onDestroyView unregister it. receiverRegistered keeps the register and unregister calls paired.
 * Resend clicks from ChatAdapter delete the failed row and send its content again.
 */
package com.cynonex.xmeeting.ui.meeting.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.common.view.ChatSimpleOptionView;
import com.cynonex.xmeeting.common.view.MeetingPopups;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;
import com.cynonex.xmeeting.ui.meeting.view.ChatHorizontalListViewAdapter;
import com.cynonex.xmeeting.ui.meeting.view.MeetingToastView;
import com.cynonex.xmeeting.xml.entity.MessageItem;

import app.chat.ChatAdapter;
import app.client.MessageDB;
import app.common.AppUtils;
import app.common.Logger;
import app.common.StatusBarUtil;
import app.meeting.MeetingData;
import app.meeting.main.ChatPresenter;
import app.meeting.ui.ChatCallback;
import compat.ColorUtils;

import chat.ChatType;

import java.util.List;
import java.util.Map;

/**
 * Chat page: the strip of chat targets, the messages of the selected one and the input row.
 * ChatPresenter drives it; ConfActivity opens it with updateChatMember.
 */
public class ChatListFragment extends Fragment implements ChatCallback, ChatAdapter.OnChatActionListener {
    private static final String TAG = "ChatListFragment";
    /**
     * Request code that onActivityResult checks to recognise the file picker's result.
     */
    private static final int REQUEST_PICK_FILE = 1002;

    private View rootView;
    private ChatSimpleOptionView actionBar;
    private ListView messageList;
    private EditText input;
    private MeetingToastView toastView;
    private ChatAdapter chatAdapter;
    private ChatHorizontalListViewAdapter targetAdapter;
    private ChatPresenter presenter;
    private ChatPresenter.ChatTarget currentTarget;
    /**
     * True between registerStateReceiver and unregisterStateReceiver, so neither call is made
     * twice in a row.
     */
    private boolean receiverRegistered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chat_list_fragment, container, false);
        actionBar = (ChatSimpleOptionView) rootView.findViewById(R.id.chat_list_actionbar);
        actionBar.setTitleColor(ColorUtils.getColor(getActivity(), R.color.color_222222));
        actionBar.setBackIcon(R.drawable.nav_back_icon_grey, this::onBackClick);
        toastView = (MeetingToastView) rootView.findViewById(R.id.chat_toast_view);
        input = (EditText) rootView.findViewById(R.id.chat_input);

        // The presenter is created before the adapters and click handlers that use it.
        presenter = new ChatPresenter(getActivity(), this);
        targetAdapter = new ChatHorizontalListViewAdapter(getActivity());
        GridView targetList = (GridView) rootView.findViewById(R.id.chat_target_list);
        targetList.setAdapter(targetAdapter);
        targetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the grid position goes to the presenter; the grid's contents come from
                // showParticipants.
                presenter.selectChatTarget(position);
            }
        });
        chatAdapter = new ChatAdapter(getActivity(), rootView, this);
        messageList = (ListView) rootView.findViewById(R.id.chat_message_list);
        messageList.setAdapter(chatAdapter);

        rootView.findViewById(R.id.chat_send).setOnClickListener(
                v -> presenter.sendMessage(input.getText().toString(), true, false));
        rootView.findViewById(R.id.chat_attach).setOnClickListener(
                v -> startActivityForResult(AppUtils.createFilePickIntent(), REQUEST_PICK_FILE));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only if a chat was opened and the page has not been hidden since.
        if (receiverRegistered) {
            presenter.unregisterStateReceiver();
            receiverRegistered = false;
        }
    }

    /** While hidden, new messages stay unread: the receiver is registered again by updateChatMember. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && receiverRegistered) {
            presenter.unregisterStateReceiver();
            receiverRegistered = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_FILE && resultCode == Activity.RESULT_OK) {
            // Only a successful pick is passed on; cancelling the picker does nothing.
            presenter.processFileIntentAsync(data);
        }
    }

    private void onBackClick(View v) {
        // The keyboard is hidden before leaving. A private chat then returns to page 1, and any
        // other type, including no open chat, returns to page 0.
        AppUtils.hideSoftKeyboard(getActivity());
        ((ConfActivity) getActivity()).switchPage(ChatType.TYPE_NORMAL.equals(getChatType()) ? 1 : 0);
    }

    /**
     * Opens the chat with target. The pending item must be set before setChat, which lists the
     * participants with it. The receiver is registered while the page shows a chat.
     */
    public void updateChatMember(ChatPresenter.ChatTarget target) {
        Logger.debug(TAG, "updateChatMember " + target.type + " " + target.number);
        // Set first because the callbacks that read it use it to mark the selected target and to
        // check a private peer.
        currentTarget = target;
        // The pending item is built from the target's number, name and type and the current time.
        presenter.setPendingItem(new MessageItem(1, target.number, target.name, System.currentTimeMillis(),
                "", false, target.type, 0, "", 1, false, 0, 0, "", "", ""));
        presenter.setChat(target.type, target.number, target.name);
        presenter.showTitle(target);
        // Opening another chat while registered keeps the single existing registration.
        if (!receiverRegistered) {
            presenter.registerStateReceiver();
            receiverRegistered = true;
        }
    }

    public ChatType getChatType() {
        // Null until the first chat is opened.
        return currentTarget == null ? null : currentTarget.type;
    }

    public MeetingToastView getToastView() {
        return toastView;
    }

    /** The page has no search. */
    public boolean isSearchOpen() {
        return false;
    }

    public void closeSearch() {
    }

    /** The copy, image and file popups of the message list. */
    public boolean isPanelOpen() {
        // False before onCreateView has created the adapter.
        return chatAdapter != null && (chatAdapter.isPopupShowing() || chatAdapter.isCopyPopupShowing());
    }

    public void closePanel() {
        // Dismisses both popups without checking which one is showing; chatAdapter must already
        // exist.
        chatAdapter.disMissFilePop();
        chatAdapter.dismissCopyPopup();
    }

    @Override
    public void showMessages(List<MessageItem> messages, boolean scrollToBottom) {
        // footerShown false adds the "user left" row under a private chat whose peer is gone.
        boolean peerLeft = currentTarget != null && ChatType.TYPE_NORMAL.equals(currentTarget.type)
                && !MeetingData.getInstance().hasUser(currentTarget.number);
        // Example: in a private chat whose number MeetingData no longer has, footerShown becomes
        // false; every other chat keeps it true.
        chatAdapter.setFooterShown(!peerLeft);
        chatAdapter.setMessages(messages);
        if (scrollToBottom) {
            // Jumps to the last row once the new list is set.
            messageList.setSelection(chatAdapter.getCount() - 1);
        }
    }

    @Override
    public boolean isFinishing() {
        // A detached fragment also counts as finishing, so late callbacks can tell the screen is
        // gone.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void setUnreadCount(int count) {
        // The count is only logged.
        Logger.debug(TAG, "unread in this chat: " + count);
    }

    @Override
    public void notifyUnreadCount(int count) {
        // The strip's badges are read from MessageDB.
        targetAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConferenceUpdated() {
        if (currentTarget != null) {
            // Refreshes the title of the open chat; does nothing before a chat is opened.
            presenter.showTitle(currentTarget);
        }
    }

    @Override
    public void clearInput() {
        input.setText("");
    }

    @Override
    public void showImagePreview(String filePath, final Map<String, String> maps) {
        // Confirming uploads the file map given with the preview, then closes the confirm popup.
        MeetingPopups.showImageConfirm(filePath, getActivity(), rootView, v -> {
            presenter.uploadFiles(true, maps);
            MeetingPopups.dismissImageConfirm();
        });
    }

    @Override
    public void setTitle(String title) {
        actionBar.setTitle(title);
    }

    @Override
    public void showParticipants(List<MessageItem> participants, boolean hostOrPanelist) {
        // The current target's number, or null, marks the selected target in the strip.
        targetAdapter.refreshData(participants, currentTarget == null ? null : currentTarget.number, hostOrPanelist);
    }

    @Override
    public void onChatTargetSelected(ChatPresenter.ChatTarget target) {
        updateChatMember(target);
    }

    @Override
    public void onResendClick(MessageItem message) {
        // The failed row is replaced by the one the new send stores; it stays while sending is
        // refused.
        if (!presenter.canSendMessage()) {
            return;
        }
        // The failed row is deleted by its id before the content is sent again.
        MessageDB.getInstance(getActivity()).deleteMsg(message.getId());
        // Message type 1 is resent as text from the stored message; any other type is resent as a
        // file from its local path.
        if (message.getMsgType() == 1) {
            presenter.sendMessage(message.getMessage(), false, false);
        } else {
            presenter.sendFile(message.getLocalPath());
        }
    }

    @Override
    public void setStatusBarColor(int colorResId) {
        // The resource id is resolved to a colour first; the final true is passed through to
        // StatusBarUtil.
        StatusBarUtil.setStatusBarColor(getActivity(), ColorUtils.getColor(getActivity(), colorResId), true);
    }
}
