package app.call;

/**
 * One call line slot of the engine: its state, why it failed, and the media settings of the call
 * on it.
 */
public class CallInfo {
    public int lineId;
    /** A CallStatus value; 0 is idle. */
    public int state;
    /** The engine's reason code for a failed call; -1 while there is none. */
    public int failReason = -1;
    public boolean active;
    /** Set when the user accepts an invitation on the line; cleared when the line goes idle. */
    public boolean accepted;
    public boolean rejected;
    public int callId;
    public int cameraFacing;
    public int bitrate;

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public int getCallId() {
        return callId;
    }
}
