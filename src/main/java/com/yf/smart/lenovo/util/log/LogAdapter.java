/*
 * Sets a tag and logs messages with format arguments; LogUtil calls tag before each log.
 */
package com.yf.smart.lenovo.util.log;

public interface LogAdapter {
    LogConfig tag(String tag);

    void log(String message, Object... args);

    void logThrowable(Throwable throwable, String message, Object... args);

}
