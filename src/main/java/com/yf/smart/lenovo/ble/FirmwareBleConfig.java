/*
 * Supplies firmware to the GATT library through the downloader. attachListener starts a background
 * load and then tells the most recent listener the data is ready. getName reports a firmware name
 * only when the downloader has an update. openStream downloads the file, retrying once, checks
 * that its path exists and opens it. Size and source path come straight from the downloader, so
 * the loaded values are only meaningful after that notice.
 */
package com.yf.smart.lenovo.ble;

import android.content.Context;
import android.text.TextUtils;

import com.yf.gattlib.device.DataListener;
import com.yf.gattlib.exception.DataParseException;
import com.yf.gattlib.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FirmwareBleConfig extends BleAppConfig {

    private static final String logTag = FirmwareBleConfig.class.getSimpleName();

    private FirmwareDownloader downloader;
    private DataListener listener;

    private Thread loadThread;


    public FirmwareBleConfig(Context context) {
        super(context);
        downloader = new FirmwareDownloader(context);
    }

    @Override
    public String getName() {
        // An empty name means no update, as opposed to the bundled phone_version name of the
        // parent class.
        if (downloader.hasUpdate()) {

            return downloader.getFirmwareName();
        }

        return "";
    }

    @Override
    public InputStream openStream() throws DataParseException {
        // one retry before giving up
        boolean isok = downloader.download();
        if (!isok) {
            isok = downloader.download();
        }
        if (!isok) {
            throw new DataParseException("Can not download");
        }

        String path = downloader.getFilePath();
        LogUtils.logError(logTag, "open firmware, filename=" + path);
        // A successful download can still report no path, so the path and the file are each
        // checked before opening.
        if (TextUtils.isEmpty(path)) {
            throw new DataParseException("file name is null");
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new DataParseException("Firmware file is not exist");
        }

        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new DataParseException(e);
        }
    }

    @Override
    public synchronized void attachListener(final DataListener listener) {
        this.listener = listener;
        if (this.loadThread == null) {

            this.loadThread = new Thread() {
                @Override
                public void run() {
                    LogUtils.logDebug(logTag, " 2 .updateConfig load()............ ");
                    // Runs on the background thread, so attachListener returns before the firmware
                    // info is loaded.
                    FirmwareBleConfig.this.downloader.load();
                    final DataListener current;
                    synchronized (FirmwareBleConfig.this) {
                        current = FirmwareBleConfig.this.listener;
                        // Cleared before notifying, so a later attach starts a fresh load.
                        FirmwareBleConfig.this.loadThread = null;
                    }
                    // Called outside the lock, so a listener that attaches again from here can
                    // start a new load without blocking.
                    current.onDataSource(FirmwareBleConfig.this);
                }
            };
            this.loadThread.start();
        }
    }

    @Override
    public long getSize() {
        // Size of the downloaded file as the downloader reports it.
        return downloader.getFileSize();
    }

    @Override
    public String getPath() {
        return downloader.getSourcePath();
    }
}
