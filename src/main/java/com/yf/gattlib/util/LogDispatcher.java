/*
 * Static front for a single pluggable LogWriter; when none is set, calls go to a no-op writer, so
 * callers never check for null. Object logging passes through the writer's isEnabled check, while
 * string logging and flush go straight to the writer.
 */
package com.yf.gattlib.util;

public class LogDispatcher {

    private static LogWriter logger;

    private static final LogWriter NO_OP = new LogWriter() {
        @Override public boolean isEnabled() { return false; }
        @Override public void flush() {}
        @Override public void logString(String log) {}
        @Override public void logObject(Object object) {}
    };

    public static void setLogger(LogWriter logger) {
        LogDispatcher.logger = logger;
    }

    private static LogWriter currentLogger() {
        return logger == null ? NO_OP : logger;
    }

    public static void info(String log) {
        currentLogger().logString(log);
    }

    public static boolean isEnabled() {
        return currentLogger().isEnabled();
    }

    /**
     * Both log and dispatch route here.
     */
    public static void logIfEnabled(Object o) {
        if (isEnabled()) {
            currentLogger().logObject(o);
        }
    }

    public static void log(Object o) {
        logIfEnabled(o);
    }

    public static void dispatch(Object o) {
        logIfEnabled(o);
    }

    public static void flush() {
        currentLogger().flush();
    }

    public static String toHexString(final byte[] infoData) {
        return toHexString(infoData, 0, infoData.length);
    }

    /**
     * Formats bytes from pos inclusive to end exclusive as two-digit lowercase hex, each followed
     * by a comma: {0x0A, 0xFF} gives "[0a,ff,]".
     */
    public static String toHexString(final byte[] infoData, final int pos, final int end) {
        if (infoData == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = pos; i < end; i++) {
            sb.append(String.format("%02x,", infoData[i] & 0xFF));
        }
        sb.append("]");
        return sb.toString();
    }
}
