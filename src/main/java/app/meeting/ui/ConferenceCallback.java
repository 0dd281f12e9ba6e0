package app.meeting.ui;

/**
 * What ConferencePresenter asks of the meeting screen (ConfActivity). Conference flags come from
 * the changed positions of AllUser's s string.
 */
public interface ConferenceCallback {
    /** Line 0 went idle: offer a reconnect when the media stopped, otherwise leave. */
    void onReconnect();

    void onConferenceEnd();

    /** The conference info (parse_xml) changed. */
    void onUserInfoChanged();

    /** The user list changed. */
    void onSearchDismiss();

    void onNewMessage();

    void onUnreadCountChanged(int unreadCount);

    /** The conference sent an exit code; closed is true when this user shared the whiteboard. */
    void onShareClosed(boolean closed);

    void onVoiceChannelChanged();

    void onStateChanged(int state);

    /** The network is back: the error dialog goes. */
    void onErrorDismiss();

    /** The locale changed: the lists are drawn again. */
    void onLocaleChanged();

    /** Video, presentation or share state changed; true when the remote video changed. */
    void onSharingChanged(boolean isChangeRemote);

    void showToast(String highlight, String text);

    void onPresenterChanged(boolean isPresenter);

    /** s[2]: recording. */
    void onRecordingChanged(boolean recording);

    /** s[10]: the conference started. */
    void dismissPrepareIfShowing();

    /** s[6]: mute on entry. */
    void onMuteEnterChanged(boolean mutedEnter);

    /** s[7]: lock. */
    void onLockChanged(boolean isOpenLock);

    /** s[8]: participants may see the list. */
    void onViewListChanged(boolean showViewList);

    /** s[23] 1: whiteboard open, other values: closed. */
    void onShareStateChanged(boolean whiteboardOpen);

    /** s[23] 2: document open. */
    void onDocumentState(boolean openDocument);

    /** s[25]: Q&amp;A. */
    void onQaChanged(boolean isOpenQA);

    /** s[26]: participants may share. */
    void onPresentChanged(boolean isOpenPresent);

    /** s[27]: participants may see the count. */
    void onShowNumberChanged(boolean allowShowNumber);

    /** Before the invite dialog: the control popup goes. */
    void onPopupDismiss();

    /** An alert with a string resource. */
    void onTitleChanged(int title);

    void onInviteShow();

    void onToast(int id);

    void onInfoDismiss();

    void onPrepareDismiss();

    /** The pro panelists not yet in the meeting, to call now. */
    void onCallNow(String number);
}
