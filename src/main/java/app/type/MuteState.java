package app.type;

/**
 * A change of the self user's microphone, by the user or by the host.
 */
public enum MuteState {
    MUTED_BY_HOST,
    MUTE_SELF_SUCCESS,
    UNMUTE_SELF_SUCCESS,
    UNMUTED_BY_HOST,
    UNMUTE_SELF_SUCCESS_MUTED
}
