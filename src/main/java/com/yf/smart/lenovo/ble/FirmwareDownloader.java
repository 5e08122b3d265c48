package com.yf.smart.lenovo.ble;

import android.content.Context;
import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.data.models.DownloadFirmwareResult;
import com.yf.smart.lenovo.data.models.DownloadFirmwareResultDate;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.smart.lenovo.util.Md5Util;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.yf.smart.lenovo.util.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asks the server for the newest watch firmware (load), downloads it into the app's files
 * (download) and tells its version, size and where it comes from. The server's upgrade-dialog
 * flags and version go to the gattlib preferences that the main screen reads, and each answer
 * is told as the "new_firmware" event that the main and upgrade screens wait for.
 */
public class FirmwareDownloader {

    private static final String logTag = FirmwareDownloader.class.getSimpleName();

    private final Context context;
    private final File file;
    private volatile DownloadFirmwareResultDate firmware;

    public FirmwareDownloader(Context context) {
        this.context = context;
        this.file = new File(context.getFilesDir(), "firmware.bin");
    }

    /**
     * Runs on a worker thread: the answer arrives on the main thread, so this waits for it, at
     * most 30 s. A failed check keeps what an earlier one found.
     */
    public void load() {
        final CountDownLatch answered = new CountDownLatch(1);
        ServerApi.getInstance().downloadNetConfig(context, UserSession.getInstance().getAccessToken(),
                SettingsUtils.getUserAccount(), new AppHelper().getVersionName(context),
                new Callback<DownloadFirmwareResult>() {
                    @Override
                    public void onResult(DownloadFirmwareResult result) {
                        if (result != null && ResponseCode.SUCCESS.getCode().equals(result.getCode())
                                && result.getResult() != null) {
                            firmware = result.getResult();
                            GattPreferences preferences = GattApp.getInstance().getPreferences();
                            preferences.putBoolean("ota_dialog_show", firmware.isAlert());
                            preferences.putInt("ota_dialog_type", firmware.getAlterType());
                            preferences.putString("firmwareVersion", firmware.getFirmwareVer());
                        }
                        answered.countDown();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        LogUtils.logError(logTag, "firmware check failed: " + errorMessage);
                        answered.countDown();
                    }
                }, DownloadFirmwareResult.class);
        try {
            answered.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        IntentBroadcaster.getInstance().send("new_firmware");
    }

    public boolean hasUpdate() {
        return firmware != null && !TextUtils.isEmpty(firmware.getFirmwareVer());
    }

    public String getFirmwareName() {
        return firmware == null ? "" : firmware.getFirmwareVer();
    }

    /**
     * Fetches the offered firmware into the file; true when it arrived whole and, where the
     * server gives one, its MD5 matches.
     */
    public boolean download() {
        if (!hasUpdate() || TextUtils.isEmpty(firmware.getFullUrl())) {
            return false;
        }
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(firmware.getFullUrl()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (!TextUtils.isEmpty(firmware.getMd5()) && !Md5Util.checkMd5(part, firmware.getMd5())) {
                LogUtils.logError(logTag, "firmware MD5 does not match " + firmware.getMd5());
                part.delete();
                return false;
            }
            return part.renameTo(file);
        } catch (IOException e) {
            LogUtils.logThrowable(e);
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public String getFilePath() {
        return file.getPath();
    }

    public long getFileSize() {
        return file.length();
    }

    public String getSourcePath() {
        return firmware == null ? null : firmware.getFullUrl();
    }
}
