package app.common;

import android.util.Log;

/**
 * Send debug and runtime error messages to the logcat log.
 */
public class DebugLog {
	public static String tag = "IPVideoTalk";

	/**
	 * Log levels for logcat.
	 */
	private enum LogLevel {
		VERBOSE, DEBUG, INFO, WARN, ERROR
	}

	/**
	 * Time stamp of the last message, in nanoseconds.
	 */
	private static long lastNanos;

	/**
	 * Send a runtime debug message to logcat with the specified message
	 * strings.
	 */
	public static void debug(Object... messageStrings) {
		// Every argument becomes one space-separated word. A null argument prints as "null", while
		// a null array logs nothing.
		log(LogLevel.DEBUG, messageStrings);
	}

	/**
	 * Send a runtime error message to logcat with the specified message
	 * strings.
	 */
	public static void error(Object... messageStrings) {
		 log(LogLevel.ERROR, messageStrings);
	}

	/**
	 * Start building the next message for logcat.
	 */
	private static StringBuilder beginMessage(int stackDepth) {
		// Depth 6 counts the fixed chain of public method, log, beginMessage and this call. Adding
		// or removing a layer shifts which stack frame is read.
		StackTraceElement caller_element = getCallerElement(stackDepth);
		// Updated on every logged message, at any level.
		lastNanos = System.nanoTime();
		// Every message starts with this prefix and is logged under the shared static tag, which
		// any code can reassign.
		return new StringBuilder().append(" message: ");
	}

	/**
	 * Get the {@link StackTraceElement} for the caller.
	 */
	private static StackTraceElement getCallerElement(int stackDepth) {
		return Thread.currentThread().getStackTrace()[stackDepth];
	}

	/**
	 * Send an informational message to logcat with the specified message
	 * strings.
	 */
	public static void info(Object... messageStrings) {
		log(LogLevel.INFO, messageStrings);
	}

	/**
	 * Log a message to logcat with the specified level and message strings.
	 */
	private static void log(LogLevel logLevel, Object... messageStrings) {
		if (messageStrings != null) {
			// This must stay called only through the public level methods, or the stack depth
			// above no longer points at the same frame.
			StringBuilder buffer = beginMessage(6);
			for (Object string : messageStrings) {
				buffer.append(" ");
				buffer.append(string);
			}
			switch (logLevel) {
			case INFO:
				Log.i(tag, buffer.toString());
				break;
			case ERROR:
				Log.e(tag, buffer.toString());
				break;
			case WARN:
				Log.w(tag, buffer.toString());
				break;
			case DEBUG:
				Log.d(tag, buffer.toString());
				break;
			case VERBOSE:
				Log.v(tag, buffer.toString());
				break;
			}
		}
	}

	/**
	 * Send a warning message to logcat with the specified message
	 * strings.
	 */
	public static void warn(Object... messageStrings) {
		log(LogLevel.WARN, messageStrings);
	}
}
