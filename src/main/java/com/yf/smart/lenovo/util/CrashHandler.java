package com.yf.smart.lenovo.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a report in CRASH_DIR and remembers its name, so that the
 * next start can offer to upload it; then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String CRASH_DIR = Environment.getExternalStorageDirectory().getPath() + "/Lenovo/crash/";

    private static final CrashHandler instance = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt";
        File dir = new File(CRASH_DIR);
        dir.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
            writer.println("Phone model :" + Build.MODEL + ", System Version :" + Build.VERSION.RELEASE);
            writer.println("Thread :" + thread.getName());
            ex.printStackTrace(writer);
            setCrashFileName(context, name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * The name of the report not yet sent, or "" when there is none.
     */
    public String getCrashFileName(Context context) {
        return context.getSharedPreferences("crash", Context.MODE_PRIVATE).getString("crashFileName", "");
    }

    public void setCrashFileName(Context context, String name) {
        context.getSharedPreferences("crash", Context.MODE_PRIVATE).edit().putString("crashFileName", name).commit();
    }
}
