/*
 * Supplies the GATT library with the app image bundled as a raw resource. It sets three GATT
 * preferences off, names the image after the phone_version string, and takes the device type from
 * BleHelper. Listeners are told at once that the data is ready, because the resource needs no
 * loading.
 */
package com.yf.smart.lenovo.ble;

import android.content.Context;

import com.yf.gattlib.device.AbstractDataSource;
import com.yf.gattlib.device.DataListener;
import com.yf.gattlib.device.DeviceType;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.exception.DataParseException;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.ble.BleHelper;

import java.io.InputStream;

public class BleAppConfig extends AbstractDataSource {

    private Context context;

    public BleAppConfig(Context context) {
        this.context = context;
    }


    @Override
    public void attachPreferences(GattPreferences preferences) {
        // Pulling dirty minute step data, phone-name sync and language sync are all turned off for
        // devices using this config.
        preferences.putBoolean("pull dirty minute step data", false);
        preferences.putBoolean("sync phone name", false);
        preferences.putBoolean("sync language", false);

    }

    @Override
    public InputStream openStream() throws DataParseException {
        return context.getResources().openRawResource(R.raw.ble_app_ancs);
    }

    @Override
    public long getSize() {

        // The bundled resource reports no size; 0 is returned rather than the real length.
        return 0;
    }

    @Override
    public String getName() {
        return context.getResources().getString(R.string.phone_version);
    }

    @Override
    public DeviceType getType() {
        return BleHelper.getInstance().getGatt();
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public void attachListener(DataListener listener) {
        // Calls back synchronously on the caller's thread, since the raw resource is always
        // present.
        if (listener != null) {
            listener.onDataSource(this);
        }
    }
}
