package app.type;

/**
 * Which conference command an action result answers.
 */
public enum ActionType {
    TYPE_OTHER,
    TYPE_SET_ROLE,
    TYPE_HOST_MEETING,
    TYPE_START_CONF
}
