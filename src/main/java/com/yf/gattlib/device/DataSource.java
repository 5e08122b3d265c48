package com.yf.gattlib.device;

import com.yf.gattlib.exception.DataParseException;

import java.io.InputStream;

/**
 * What the app hands the library: its settings, the watch's GATT profile and the firmware data.
 */
public interface DataSource {
    void attachPreferences(GattPreferences preferences);

    InputStream openStream() throws DataParseException;

    long getSize();

    String getName();

    DeviceType getType();

    String getPath();

    void attachListener(DataListener listener);
}
