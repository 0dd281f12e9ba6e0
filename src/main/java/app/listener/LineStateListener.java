package app.listener;

import java.util.Map;

import app.type.ActionType;
import app.type.MuteState;

/**
 * Conference events of the engine, handed to the meeting screen.
 */
public interface LineStateListener {
    void onActionResult(ActionType type, int resultCode, String message, String target);

    void onMuteStateChanged(MuteState muteState);

    /** The size the engine takes from the camera changed. */
    void onPauseCamera();

    /** The self user's options changed: key 1 camera, 2 share, 3 hand up. */
    void onMeOptionChanged(Map<Integer, String> options);

    void onSxChanged(Map<Integer, String> list);

    /** A user left for a reason: the code and the user. */
    void onErrorWithDesc(int errorCode, String desc);

    /** The conference options changed: key 0 chat. */
    void onChatOptionChanged(Map<Integer, String> options);

    void onCameraEvent(int camera);

    /** The status code the engine gave with a connected call. */
    void onShareCameraResult(int screenResult);

    void onTimeTick(long seconds);

    /** A conference info code, such as 20039 and 20041 (the meeting ends soon). */
    void onConfCode(int code);

    void onRoleChanged(int newRole);

    /** An action's reason code and the user it names. */
    void onErrorMessage(int code, String text);

    void onConferenceStarted();

    /** The host closed the presentation. */
    void onSessionReady();
}
