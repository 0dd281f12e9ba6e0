/*
 * Unchecked exception for a canceled operation; a null or missing message is replaced by a fixed
 * default text.
 */
package app.compat;

public class OperationCanceledException extends RuntimeException {
    public OperationCanceledException() {
        this(null);
    }

    public OperationCanceledException(String message) {
        super(message == null ? "The operation has been canceled." : message);
    }
}
