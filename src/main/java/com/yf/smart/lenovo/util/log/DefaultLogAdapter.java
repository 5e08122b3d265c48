package com.yf.smart.lenovo.util.log;

import android.util.Log;

/**
 * Formats the message with its arguments and hands it to the config's printer under the last tag
 * set; nothing is printed when the config's mode is NONE.
 */
public class DefaultLogAdapter implements LogAdapter {

    private final LogConfig config = new LogConfig();
    private String tag = "LogUtil";

    @Override
    public LogConfig tag(String tag) {
        this.tag = tag;
        return config;
    }

    @Override
    public void log(String message, Object... args) {
        if (config.getMode() == LogMode.FULL) {
            config.getPrinter().debug(tag, format(message, args));
        }
    }

    @Override
    public void logThrowable(Throwable throwable, String message, Object... args) {
        if (config.getMode() == LogMode.FULL) {
            String text = format(message, args);
            config.getPrinter().error(tag, throwable == null ? text : text + "\n" + Log.getStackTraceString(throwable));
        }
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
