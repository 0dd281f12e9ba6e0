package app.callback;

/**
 * The join screen as its presenter and the input checks see it: the meeting fields the user gave,
 * and the progress, retry, password and error parts of the screen.
 */
public interface InputCallback {

    String getMeetingNum();

    void setMeetingNum(String meetingNum);

    String getMeetingName();

    String getHostCode();

    String getEmail();

    /** The screen started when the meeting is entered. */
    Class<?> getConfClass();

    /** A join attempt is running (errors are shown while it is). */
    void setJoining(boolean isJoining);

    /** True while the screen is shown. */
    boolean isVisible();

    boolean isSharing();

    boolean shouldShowControls();

    void onShowProgress();

    void onHideProgress();

    void showRetryDialog();

    void hideRetryDialog();

    void dismissInputDialog();

    void onInputCancel();

    void retrySyncRegister();

    /** Shows the text of an error code. */
    void onCodeError(int error);

    /** Shows an error text. */
    void onError(String error);

    void onStateChanged(int state);

    void onMeetingStarted();

    void onMeetingMessage(String msg);

    void onNetworkChanged(boolean isOnline);
}
