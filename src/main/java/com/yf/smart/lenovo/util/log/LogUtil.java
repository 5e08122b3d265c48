package com.yf.smart.lenovo.util.log;

/**
 * Log utils
 */
public final class LogUtil {

    /**
     * One adapter is shared by all calls. Setting the tag and logging are two separate calls on
     * it.
     */
    private static LogAdapter printer = new DefaultLogAdapter();

    private LogUtil() {
    }

    /**
     * use logcat to log message with tag
     *
     * @param tag     tag
     * @param message message
     * @param args    Arguments referenced by the format specifiers in the format
     *                string
     */
    public static void logFormatted(String tag, String message, Object... args) {
        // Passes a null throwable, so the message goes through the throwable path with only its
        // format arguments.
        printer.tag(tag);
        printer.logThrowable(null, message, args);
    }

    /**
     * use logcat to log message
     *
     * @param tag     tag
     * @param message message
     * @param args    Arguments referenced by the format specifiers in the format
     *                string
     */
    public static void logTagged(String tag, String message, Object... args) {
        printer.tag(tag);
        printer.log(message, args);
    }


}
