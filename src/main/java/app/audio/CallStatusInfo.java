/*
 * Holds a status code and an optional message, set only through the constructor; CallStatusManager
 * passes them to setSession.
 */
package app.audio;

public class CallStatusInfo {

    private Integer code;
    private String message;

    public CallStatusInfo() {
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public CallStatusInfo(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

}
