/*
 * Declares one logging method per logcat level, each taking a tag and a message; LogPrinter
 * implements them.
 */
package com.yf.smart.lenovo.util.log;

/**
 * logcat printer interface which public log methods
 */
public interface Printer {

    void debug(String tag, String message);

    void error(String tag, String message);

    void warn(String tag, String message);

    void info(String tag, String message);

    void verbose(String tag, String message);

    void wtf(String tag, String message);
}
