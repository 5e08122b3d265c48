/*
 * Thin wrapper over android.util.Log that writes only when the fixed level allows the method's
 * category. The single-argument error method also passes the message to LogFacade.
 */
package com.yf.lib.log;

import android.util.Log;

public final class Logger {

    /**
     * The flags are computed once at class load. With level ERROR only error is true, so the info,
     * debug and verbose calls write nothing.
     */
    private static int level = Log.ERROR;
    private static boolean verbose = level <= Log.VERBOSE;
    private static boolean debug = level <= Log.DEBUG;
    private static boolean info = level <= Log.INFO;
    private static boolean warn = level <= Log.WARN;
    private static boolean error = level <= Log.ERROR;

    public static void logInfo(String tag, String msg) {
        // Uses the debug flag, so it writes only when the level is DEBUG or lower.
        if (debug) {
            Log.i(tag, msg);
        }
        
    }

    public static void logInfo(String tag, Throwable tr) {
        if (debug) {
            Log.i(tag, Log.getStackTraceString(tr));
        }
    }

    public static void logInfo2(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
     }

    public static void logError(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    /**
     * A specification of logging error message: where only a string is
     * provided.
     * 
     * @param msg Message to be logged as an error.
     */
    public static void logError(String msg) {
        if (error) {
            Log.e("devlog", msg);
            LogFacade.write(msg);
        }
    }

    public static void logDebug(String msg) {
        if (debug) {
            Log.d("devlog", msg);
        }
    }
}
