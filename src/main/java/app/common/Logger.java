package app.common;

/**
 * The project's logger under the name most of its files use; it logs through DebugLog.
 */
public class Logger extends DebugLog {

    public static void e(Object... messageStrings) {
        error(messageStrings);
    }
}
