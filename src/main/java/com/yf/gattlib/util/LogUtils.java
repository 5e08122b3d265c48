/*
 * Gathers two logging paths. Level-gated static methods write to Android logcat, with flags
 * recomputed by setLevel from a threshold that starts at ERROR, so only error output appears until
 * the level is lowered. Separately, LogSink implementations are chosen at start time by marker
 * files under /sdcard/Download: the composite sink adds a file or logcat sink for each marker
 * present, and the broadcast sink turns itself on by its own marker. Sinks must be started before
 * writes have any effect, and stopping them discards their state.
 */
package com.yf.gattlib.util;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.app.IntentBroadcaster;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LogUtils {

    /**
     * Lower Android priority constants mean more output; each flag is true when the threshold is
     * at or below that priority, e.g. setLevel(Log.INFO) enables info, warn and error but not
     * debug or verbose.
     */
    private static int level = Log.ERROR;
    private static boolean verboseEnabled = level <= Log.VERBOSE;
    private static boolean debugEnabled = level <= Log.DEBUG;
    private static boolean infoEnabled = level <= Log.INFO;
    private static boolean warnEnabled = level <= Log.WARN;
    private static boolean errorEnabled = level <= Log.ERROR;
    public static void setLevel(int level) {
        LogUtils.level = level;
        verboseEnabled = level <= Log.VERBOSE;
        debugEnabled = level <= Log.DEBUG;
        infoEnabled = level <= Log.INFO;
        warnEnabled = level <= Log.WARN;
        errorEnabled = level <= Log.ERROR;
    }

    /**
     * Prints to standard error rather than logcat, and only when debug output is enabled.
     */
    public static void logThrowable(Throwable t) {
        if ( debugEnabled ) {
           t.printStackTrace();
        }
    }

    public static void logThrowable(String tag, Throwable t) {
        if ( debugEnabled ) {
            Log.i(tag, Log.getStackTraceString(t));
        }
    }

    public static void logInfo(String tag, String message) {
        if ( infoEnabled ) {
            Log.i(tag, message);
        }
    }

    public static void logDebug(String message) {
        if ( debugEnabled ) {
            Log.d("DevLog", message);
        }
    }

    /**
     * Gated by the info flag and written at info priority, not debug.
     */
    public static void logDebug(String tag, String message) {
        if ( infoEnabled ) {
            Log.i(tag, message);
        }
    }

    public static void logError(String tag, String message){
        if ( errorEnabled ) {
            Log.e(tag, message);
        }
    }

    public static void logError(String message){
        if ( errorEnabled ) {
            Log.e("DevLog", message);
        }
    }

    public static void logDeveloper(String message){
        if ( errorEnabled ) {
            Log.e("DevTrace", message);
        }
    }

    public static void logVerbose(String tag, String message){
        if ( verboseEnabled ) {
            Log.v(tag, message);
        }
    }

    /**
     * Not gated by the level, so it always reaches logcat.
     */
    public static void logDefault(String message){
        Log.i("DevLog", message);
    }

    public static void log(String tag, String message) {
        logInfo(tag, message);
    }

    public static void log(String message) {
        logDefault(message);
    }

    public static void log(String tag, Throwable t) {
        logThrowable(tag, t);
    }

    public static void debug(String message) {
        logDebug(message);
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void info(String message) {
        logDefault(message);
    }

    public static void logWarn(String tag, String message) {
        if ( warnEnabled ) {
            Log.w(tag, message);
        }
    }

    public static String toHexString(final byte[] infoData) {
        if (infoData == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (byte hex : infoData) {
            sb.append(String.format("%02x,", hex & 0xFF));
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Holder classes defer creating each shared sink until its getter first runs, and class
     * initialization makes that creation happen once.
     */
    private static class DefaultSinkHolder {
        private static final LogSink INSTANCE = new BroadcastLogger();
    }

    private static class DefaultDispatcherHolder {
        private static final LogSink INSTANCE = new CompositeLogger();
    }

    /**
     * Returns the shared composite sink.
     */
    public static LogSink getDefaultSink() {
        return DefaultDispatcherHolder.INSTANCE;
    }

    /**
     * Returns the shared broadcast sink.
     */
    public static LogSink getFileSink(){
        return DefaultSinkHolder.INSTANCE;
    }


    public static class CompositeLogger implements LogSink {

        private List<LogSink> sinks = new ArrayList<>();

        /**
         * Clearing first keeps a repeated start from adding a second copy of each sink; each sink
         * is added only if its marker file exists at that moment.
         */
        private void refreshSinks() {
            sinks.clear();
            if (new File("/sdcard/Download/yfababab-file.txt").exists()) {
                sinks.add(new FileLogger());
            }
            if (new File("/sdcard/Download/yfababab-logcat.txt").exists()) {
                sinks.add(new LogcatLogger());
            }
        }

        @Override
        public void start() {
            refreshSinks();
            for (LogSink s : sinks) {
                s.start();
            }
        }

        @Override
        public void stop() {
            // Stops and then drops every sink, so writes do nothing until start runs again and
            // rebuilds the list.
            if (sinks != null) {
                for (LogSink s : sinks) {
                    s.stop();
                }
                sinks.clear();
            }
        }

        @Override
        public void write(String log) {
            if (sinks != null) {
                for (LogSink s : sinks) {
                    s.write(log);
                }
            }
        }
    }


    private static class FileLogger implements LogSink {

        private OutputStreamWriter writer;

        @Override
        public void start() {
            // Opens YFLog.txt in the public Downloads folder in append mode; if opening fails the
            // writer stays null and every write is skipped.
            if (writer == null ) {
                try {
                    File root =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    writer = new OutputStreamWriter(new FileOutputStream(new File(root, "YFLog.txt"), true));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void stop() {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Setting the writer back to null lets a later start reopen the file.
                writer = null;
            }
        }

        @Override
        public void write(String log) {
            // Each non-empty line gets a millisecond timestamp prefix, ends with CRLF and is
            // flushed at once, so lines reach the file even if stop never runs.
            if (writer != null && !TextUtils.isEmpty(log)) {
                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    df.format(new Date());
                    writer.write("[" + df.format(new Date()) + "]" + log + "\r\n");
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private static class BroadcastLogger implements LogSink {

        private boolean enabled = false;

        @Override
        public void start() {
            // Enabled only if the marker file exists when start runs; creating the file later has
            // no effect until the next start.
            if(new File("/sdcard/Download/yfababab-broadcast.txt").exists()){
                enabled = true;
            }
        }

        @Override
        public void stop() {
            enabled = false;
        }

        @Override
        public void write(String log) {
            if (enabled) {
                // Each line goes out as a separate broadcast with the text in the "value" extra.
                Intent intent = new Intent("com.yf.smart.ACTION_DUMP");
                intent.putExtra("value",log);
                IntentBroadcaster.getInstance().broadcast(intent);
            }
        }
    }


    private static class LogcatLogger implements LogSink {

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void write(String log) {
            Log.i("YFLog", log);
        }
    }


    /**
     * Contract for log sinks: start prepares output, write emits one line and stop releases it.
     */
    public interface LogSink {
        void start();
        void stop();
        void write(String log);
    }

}
