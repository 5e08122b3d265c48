/*
 * Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils.http), a library that no registry serves:
 * one download of a URL to a file over HttpURLConnection, run on a background thread by HttpUtils,
 * reporting to its RequestCallBack on the main looper; cancel() stops it.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    /**
     * In xUtils, onLoading reports are spaced by the callback's rate, one second unless changed.
     * This stub always waits a fixed 100 ms and ignores any rate.
     */
    private static final long LOADING_INTERVAL_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    /** Touched on the main thread only: set once the last report has been made. */
    private boolean finished;

    /** The result handed to callBack is the written File, so T is File. */
    public HttpHandler(String url, File target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    /** Stops the download; the callback then gets onCancelled instead of a result. */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished && !cancelled) {
                    callBack.onStart();
                }
            }
        });
        long existing = autoResume && target.isFile() ? target.length() : 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            // With Range, 416 means the file is already whole.
            if (code == 416 && existing > 0) {
                succeed(target);
                return;
            }
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? existing : 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : current + length;
            File dir = target.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long lastReport = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= LOADING_INTERVAL_MS) {
                        lastReport = now;
                        reportLoading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                fail(new HttpException(0, "cancelled"));
                return;
            }
            reportLoading(total, current);
            File result = target;
            String name = autoRename ? serverFileName(conn) : null;
            if (name != null && dir != null) {
                File renamed = new File(dir, name);
                if (target.renameTo(renamed)) {
                    result = renamed;
                }
            }
            succeed(result);
        } catch (HttpException e) {
            fail(e);
        } catch (IOException e) {
            fail(new HttpException(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The file name from the Content-Disposition header, or null. */
    private static String serverFileName(HttpURLConnection conn) {
        String disposition = conn.getHeaderField("Content-Disposition");
        int start = disposition == null ? -1 : disposition.indexOf("filename=");
        if (start < 0) {
            return null;
        }
        String name = disposition.substring(start + "filename=".length()).split(";")[0].trim().replace("\"", "");
        name = new File(name).getName();
        return name.isEmpty() ? null : name;
    }

    private void reportLoading(final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished && !cancelled) {
                    callBack.onLoading(total, current, false);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void succeed(final File file) {
        finish(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) file));
            }
        });
    }

    private void fail(final HttpException error) {
        if (!autoResume) {
            target.delete();
        }
        finish(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    /** Makes the last report on the main thread: onCancelled once cancel() was called, else report. */
    private void finish(final Runnable report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                if (cancelled) {
                    callBack.onCancelled();
                } else {
                    report.run();
                }
            }
        });
    }
}
