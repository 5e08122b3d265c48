/*
 * Static entry point that forwards log records to a LogSink. It uses a disabled, discarding sink
 * whenever no delegate is set.
 */
package com.yf.lib.log;

public class LogFacade {
    private static LogSink delegate;
    private static final LogSink NOOP = new LogSink() {
        @Override
        public void write(Object record) {
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    };

    private static LogSink resolveSink() {
        return null == delegate ? NOOP : delegate;
    }

    public static boolean isEnabled() {
        return resolveSink().isEnabled();
    }

    public static void write(Object record) {
        // Records reach the sink only when it reports itself enabled.
        if (isEnabled()) {
            resolveSink().write(record);
        }
    }
}
