/*
 * Writes log records to a file that must be opened first: until logString succeeds, isEnabled is
 * false and logObject drops records. One Writer is shared by all methods, and each method is
 * synchronized, so reopening the file never interleaves with a write.
 */
package com.yf.smart.lenovo.util.log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.LogWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log file for LogDispatcher: logString names the file (in the app's external "log"
 * folder) and opens it for appending; logObject then writes one timestamped line per record.
 */
public class FileLogWriter implements LogWriter {

    private Writer writer;

    @Override
    public boolean isEnabled() {
        return writer != null;
    }

    @Override
    public synchronized void flush() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any earlier file is closed before the new one is opened. If the external folder is missing,
     * or opening or closing fails, the writer stays null and logging stays off until the next
     * call.
     */
    @Override
    public synchronized void logString(String log) {
        try {
            if (writer != null) {
                writer.close();
            }
            File dir = GattApp.getInstance().getContext().getExternalFilesDir("log");
            writer = dir == null ? null : new FileWriter(new File(dir, log), true);
        } catch (IOException e) {
            writer = null;
        }
    }

    @Override
    public synchronized void logObject(Object object) {
        if (writer == null) {
            return;
        }
        try {
            // Locale.US keeps the timestamp digits ASCII. Each line ends in CRLF and is flushed at
            // once, so it reaches the file before the call returns.
            writer.write("[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + "]"
                    + object + "\r\n");
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
