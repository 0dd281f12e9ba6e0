package app.call;

/**
 * State of a call line as the engine reports it in "call" events. A fresh line holds 0, idle.
 */
public enum CallStatus {
    STATUS_IDLE(0),
    STATUS_RINGING(1),
    STATUS_CALLING(2),
    STATUS_RINGBACK(3),
    STATUS_CONNECTED(4),
    STATUS_ONHOLD(5),
    STATUS_ENDING(6),
    STATUS_FAILED(7),
    STATUS_TRANSFER(8),
    STATUS_TRANSFERED(9);

    private final int value;

    CallStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
