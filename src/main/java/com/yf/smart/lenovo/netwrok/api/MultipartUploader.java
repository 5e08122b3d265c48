/*
 * Sends files and text fields as a multipart POST to one URL on a worker thread, parses the JSON
 * reply with Gson into a caller-chosen class, and reports back through a Handler on the main
 * looper. The setters fill headers, fields, files, context and the dialog flag before upload runs.
 * A delayed timeout message races the worker's success or error message, and the Handler acts only
 * on the first of them. The connection, output stream and loading dialog are instance fields
 * shared by the worker thread and the Handler, so a second upload on the same instance overwrites
 * them.
 */
package com.yf.smart.lenovo.netwrok.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.view.SweetAlert.LoadingDialog;
import com.yf.smart.lenovo.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultipartUploader {

    /**
     * Goes into the Content-Type header and, prefixed with "--", starts every part; the trailer
     * adds a closing "--".
     */
    private String boundary = "--------httppost"; // Default Boundary

    private URL url;

    private HttpURLConnection connection;

    private Map<String, String> fields = new HashMap<>();

    private Map<String, File> files = new HashMap<>();

    /**
     * The three message codes only need to differ from each other, since the Handler switches on
     * them.
     */
    private final int successCode = 0x14;

    private final int errorCode = 0x15;

    private DataOutputStream outputStream;

    private Context context;

    private LoadingDialog loadingDialog;

    private boolean showDialog = true;

    private Map<String, String> headers = new HashMap<>();

    /**
     * An overall deadline counted from the upload call, covering connect, write and read; it is
     * separate from the 10 s connect timeout.
     */
    private final int timeoutMillis = 20 * 1000; //超时时间20s

    private final int timeoutCode = 0x16;

    public MultipartUploader(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    /**
     * Must be set before upload, which takes its main looper and string resources; with the dialog
     * enabled it must be an Activity.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setShowDialog(boolean needShow) {
        showDialog = needShow;
    }

    /**
     * A repeated key replaces the earlier value, and parts go out in HashMap order, not insertion
     * order.
     */
    public void addField(String key, String value) {
        fields.put(key, value);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addFile(String key, File file) {
        files.put(key, file);
    }

    /**
     * The callback is raw, so the parsed object of type clz reaches onResult as a plain Object.
     */
    public <T>void upload(final Callback callback, final Class<T> clz) {
        showLoadingDialog(context);
        final Handler handler = new Handler(context.getMainLooper()) {
            // Only the first of success, error or timeout is reported.
            private boolean finished;

            @Override
            public void handleMessage(Message msg) {
                if (finished) {
                    return;
                }
                // Only the three known codes set finished. For example, if the timeout arrives at
                // 20 s and the worker's success comes at 25 s, only the timeout is reported.
                finished = msg.what == successCode || msg.what == errorCode || msg.what == timeoutCode;
                switch (msg.what) {
                    case successCode:
                        Object result = msg.obj;
                        callback.onResult(result);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        break;
                    case errorCode:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // msg.obj is the caught exception; with a network available, a
                        // SocketTimeoutException becomes the server_timeout text.
                        callback.onFailure(NetErrorMessages.getErrorMessage(msg.obj, context));
                        break;
                    case timeoutCode:
                        LogUtils.logError("UploadFile", "Time out");
                        if (connection != null) {
                            // Keeps the disconnect off the main thread; closing the connection
                            // makes the worker's pending I/O fail, and the error it then posts is
                            // ignored because finished is already set.
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    connection.disconnect();
                                }
                            }.start();
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        callback.onFailure(context.getString(R.string.sync_timeout));
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    // Order matters: the connection is configured before connect, and
                    // getResponseCode runs only after the trailer closes the body.
                    openConnection();
                    connection.connect();
                    outputStream = new DataOutputStream(connection.getOutputStream());
                    writeFiles();
                    writeFields();
                    writeTrailer();
                    // For status 400 and above the error body is read instead, so a server JSON
                    // error reply is still parsed and delivered through onResult; if there is no
                    // error body, getErrorStream returns null and the read below throws into the
                    // error path.
                    if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        is = connection.getErrorStream();
                    } else {
                        is = connection.getInputStream();
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int i = -1;
                    while ((i = is.read()) != -1) {
                        baos.write(i);
                    }
                    connection.disconnect();
                    Gson gson = new Gson();
                    // Decoded with the platform default charset.
                    String string = new String(baos.toByteArray());
                    LogUtil.logTagged("uploadFile", string);
                    // An unparseable body throws JsonSyntaxException, which ends in the error path
                    // and shows as the analytic_fail text.
                    T t = gson.fromJson(string, clz);
                    // Clearing the pending timeout first means a completed upload does not also
                    // time out.
                    handler.removeMessages(timeoutCode);
                    handler.sendMessage(handler.obtainMessage(successCode, t));
                } catch (SocketTimeoutException e) {
                    handler.removeMessages(timeoutCode);
                    handler.sendMessage(handler.obtainMessage(errorCode, e));
                    e.printStackTrace();
                } catch (Exception e) {
                    handler.removeMessages(timeoutCode);
                    handler.sendMessage(handler.obtainMessage(errorCode, e));
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ignored) {
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
        // Starts the 20 s deadline; if it fires first, the upload is reported as timed out and the
        // connection is closed.
        handler.sendEmptyMessageDelayed(timeoutCode, timeoutMillis);
    }

    private void openConnection() throws IOException {
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        // Only the connect phase has its own timeout; waiting on the response is bounded by the
        // Handler's 20 s message.
        connection.setConnectTimeout(1000 * 10);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        applyHeaders(connection);
    }

    private void writeFields() throws IOException {
        Set<String> keys = fields.keySet();
        for (String key : keys) {
            String value = fields.get(key);
            // One field part, e.g. key uid and value 7 gives "----------httppost", a
            // blank-line-separated disposition, then "7" and CRLF.
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
            outputStream.writeBytes("\r\n");
            // getBytes is used instead of writeBytes, because writeBytes keeps only the low byte
            // of each char and would corrupt non-ASCII text.
            outputStream.write((encode(value) + "\r\n").getBytes());
        }
    }

    private void applyHeaders(HttpURLConnection connection) {
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            String value = headers.get(key);
            // addRequestProperty appends rather than replaces, so a custom Content-Type adds a
            // second value beside the multipart one.
            connection.addRequestProperty(key, value);
        }
    }

    private void writeFiles() throws IOException {
        Set<String> keys = files.keySet();
        for (String key : keys) {
            File file = files.get(key);
            outputStream.writeBytes("--" + boundary + "\r\n");
            // The disposition is written through getBytes so that non-ASCII file names keep all
            // their bytes.
            outputStream.write(
                    ("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + encode(file.getName()) + "\"\r\n")
                            .getBytes());
            outputStream.writeBytes("Content-Type: multipart/form-data;boundary=******\r\n");
            outputStream.writeBytes("\r\n");
            // The whole file is loaded into memory before it is written.
            byte[] fileBytes = readFile(file);
            outputStream.write(fileBytes);
            outputStream.writeBytes("\r\n");
        }
    }

    private byte[] readFile(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int length;
        byte[] buffer = new byte[1024];
        while ((length = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, length);
        }
        inputStream.close();
        return baos.toByteArray();
    }

    private void writeTrailer() throws IOException {
        // The boundary followed by "--" closes the multipart body; with no files or fields the
        // body is only this line.
        outputStream.writeBytes("--" + boundary + "--\r\n");
        outputStream.writeBytes("\r\n");
    }

    // 原样返回，不做编码
    private String encode(String value) {
        return value;
    }

    /**
     * 展示加载弹窗
     *
     * @param context  上下文
     */
    private void showLoadingDialog(Context context) {
        // The dialog is created at most once while one is still showing, and only for a live
        // Activity; any exception from showing it is caught, so the upload goes ahead.
        if (loadingDialog == null && showDialog && context != null
                && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            try {
                loadingDialog = new LoadingDialog(context, 5);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
