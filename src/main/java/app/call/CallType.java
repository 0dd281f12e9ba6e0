package app.call;

/**
 * Kind of engine event carried by the "call_type" extra of the call state broadcast.
 */
public enum CallType {
    TYPE_NONE,
    TYPE_CALL,
    TYPE_PARSE_XML,
    TYPE_EXIT_CODE,
    TYPE_MSG,
    SEND_MSG_RTN,
    TYPE_SEND_RESULTE
}
