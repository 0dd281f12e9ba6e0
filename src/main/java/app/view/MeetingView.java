package app.view;

/**
 * What MeetingPresenter asks of the meeting page (MeetingFragment). Page 0 holds the presentation
 * or the whiteboard, page 1 the video.
 */
public interface MeetingView {
    int getCurrentPage();

    void setCurrentPage(int page);

    /** Marks the page dot of the given page. */
    void setPotView(int page);

    /** Shows the no-video view, or the whiteboard on page 0. */
    void updateNoVideoView();

    /** Puts the remote video (or the whiteboard) on the given page. */
    void updateRemoteView(int position);

    /** Takes the remote video off both pages and loads it again. */
    void initRemoteVideoView();

    /** Shows the text of an error code. */
    void showErrorCode(int errorCode);

    void onBackPressedHelper();

    void resetWhiteboardLoaded();

    void clearWhiteboard();

    void onShareStatusChanged(boolean changed);

    boolean isScrollEnabled();

    void setViewPagerScrollable(boolean scrollable);

    void syncScrollLock(boolean locked);

    /** True while the page is shown (Fragment.isVisible). */
    boolean isVisible();

    /** Remote video is switched; isVideoOpen is its state before the switch. */
    void switchLocalVideo(boolean isVideoOpen);

    /** The remote video switch has been sent. */
    void onRemoteVideoSwitched();
}
