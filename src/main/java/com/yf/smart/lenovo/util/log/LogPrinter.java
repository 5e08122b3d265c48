/*
 * Writes messages to Android logcat, with one Printer method per log level. Each method forwards
 * to print, which trims the message and splits it into pieces of at most 4000 characters. Long
 * text is therefore logged as several consecutive entries under the same tag and level.
 */
package com.yf.smart.lenovo.util.log;

import android.util.Log;

public class LogPrinter implements Printer {
    @Override
    public void debug(String tag, String message) {
        print(message, tag, LogLevel.DEBUG);
    }

    @Override
    public void error(String tag, String message) {
        print(message, tag, LogLevel.ERROR);
    }

    @Override
    public void warn(String tag, String message) {
        print(message, tag, LogLevel.WARN);
    }

    @Override
    public void info(String tag, String message) {
        print(message, tag, LogLevel.INFO);
    }

    @Override
    public void verbose(String tag, String message) {
        print(message, tag, LogLevel.VERBOSE);
    }

    @Override
    public void wtf(String tag, String message) {
        print(message, tag, LogLevel.WTF);
    }

    /**
     * Selects which android.util.Log method print uses, from VERBOSE for Log.v through WTF for
     * Log.wtf.
     */
    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        WTF,
    }

    /**
     * A null message logs nothing, and so does one that is empty after trimming, since the loop
     * never runs. For example, a 9000-character message logs characters 0-3999, 4000-7999 and
     * 8000-8999 as three entries, each trimmed again.
     */
    public void print(String message, String tag, LogLevel level) {
        if (message == null) return;
        message = message.trim();
        String resultLog = null;
        int max_str_length = 4000;
        int startIndex = 0;
        int endIndex = 0;
        while (startIndex < message.length()) {
            // The last piece takes everything from startIndex to the end; earlier pieces end at
            // startIndex + 4000.
            if (message.length() <= max_str_length + startIndex) {
                try {
                    resultLog = message.substring(startIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else {
                endIndex = startIndex + max_str_length;
                try {
                    resultLog = message.substring(startIndex, endIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            // startIndex moves on by a full piece on every pass, so the loop ends once it reaches
            // the message length.
            startIndex += max_str_length;
            switch (level) {
                case VERBOSE:
                    if (resultLog != null) {
                        Log.v(tag, resultLog.trim());
                    }
                    break;
                case DEBUG:
                    if (resultLog != null) {
                        Log.d(tag, resultLog.trim());
                    }
                    break;
                case INFO:
                    if (resultLog != null) {
                        Log.i(tag, resultLog.trim());
                    }
                    break;
                case WARN:
                    if (resultLog != null) {
                        Log.w(tag, resultLog.trim());
                    }
                    break;
                case ERROR:
                    if (resultLog != null) {
                        Log.e(tag, resultLog.trim());
                    }
                    break;
                case WTF:
                    if (resultLog != null) {
                        Log.wtf(tag, resultLog.trim());
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
