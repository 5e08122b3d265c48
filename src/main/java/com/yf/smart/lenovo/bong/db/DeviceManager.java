/*
 * Implements the device service on top of the GATT app, a BLE scanner, a connection monitor and a
 * device session, and mostly forwards calls to them. Connection events from the monitor fan out to
 * registered listeners. When the device reports ready, its resolved name is written back to the
 * device table and the time zone is synced. Device names come from a content-provider table of
 * address and name rows, cached in memory after the first lookup. If a device is already bound,
 * the constructor hands its address to the session.
 */
package com.yf.smart.lenovo.bong.db;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.ServiceUtils;
import com.yf.gattlib.ble.scan.BleScanner;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.boot.ConnectionMonitor.ConnectionListener;
import com.yf.gattlib.server.android.GattServerService;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.sync.DeviceSession;
import com.yf.smart.lenovo.sync.DeviceSessionImpl;
import com.yf.smart.lenovo.util.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManager extends DeviceService {
    private GattApp appManager;
    private BleScanner scanner;
    private ConnectionMonitor connection;
    private DeviceSession deviceHolder;
    private List<ConnectionListener> listeners;
    private ConnectionListener connectListener;
    /**
     * Provider table holding one row per device, keyed by address in column mid, with the display
     * name in column name.
     */
    private final Uri tableUri = Uri.parse("content://com.yf.smart.lenovogo.data.YFProvider/root/table_device");
    /**
     * Maps address to name, filled from the whole table on first lookup and updated by
     * connectByInfo ahead of its provider write.
     */
    private final Map<String, String> nameCache = new HashMap();
    /**
     * Set before the table is queried, so a query that fails is not retried and the cache keeps
     * only what connectByInfo adds.
     */
    private boolean nameLoaded = false;

    public DeviceManager() {
        listeners = new ArrayList<>();

        connectListener = new ConnectionListener() {
            @Override
            public void onConnectionStateChanged(String address, boolean state) {
                synchronized (listeners) {
                    // Walks from last to first, so the newest listener hears first, and a listener
                    // that removes itself during the callback does not shift the indices still to
                    // visit.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).onConnectionStateChanged(address, state);
                    }
                }
            }

            @Override
            public void onDeviceReady() {
                // The resolved name is passed back through connectByInfo, which writes only when
                // it differs from the cached entry for this address.
                String name = getDeviceName();
                if (!TextUtils.isEmpty(name)) {
                    connectByInfo(getDeviceAddress(), name, "");
                }

                // The app context must be a LenovoApplication, or this cast throws.
                SettingsUtils.syncTimeZone((LenovoApplication) appManager.getContext());
                synchronized (listeners) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).onDeviceReady();
                    }
                }
            }
        };

        appManager = GattApp.getInstance();
        scanner = BleScanner.create(appManager.getContext());
        // The monitor reports through connectListener, so the listener must exist before this
        // line.
        connection = new ConnectionMonitor(connectListener);
        deviceHolder = new DeviceSessionImpl();

        // A binding stored in the device config is restored here, so the session targets that
        // device without a fresh bindDevice call.
        if (appManager.getDeviceConfig().isBound()) {
            String address = appManager.getDeviceConfig().getBoundAddress();
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            deviceHolder.connectDevice(device);
        }
    }


    @Override
    public void addListener(ConnectionListener listener) {
        // Null is ignored and duplicates are skipped, so each listener gets each event once.
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    @Override
    public void removeListener(ConnectionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void bindDevice(BluetoothDevice bluetoothDevice) {
        // The session takes the device object, then the monitor connects by address; a null device
        // throws here.
        deviceHolder.connectDevice(bluetoothDevice);
        connection.connect(bluetoothDevice.getAddress());
    }

    @Override
    public void unbindDevice() {
        deviceHolder.connectDevice(null);
        // Clearing the stored binding stops the constructor from restoring this device on the next
        // start.
        appManager.getDeviceConfig().clearBinding();
        connection.disconnect(deviceHolder.getDeviceAddress());
    }

    @Override
    public void startLeScan(BluetoothAdapter.LeScanCallback callback) {
        scanner.startScan(callback);
    }

    @Override
    public void stopScan() {
        scanner.stopScan();
    }

    @Override
    public String getDeviceAddress() {
        return deviceHolder.getDeviceAddress();
    }

    @Override
    public String getConnectedAddress() {
        return getDeviceAddress();
    }

    @Override
    public boolean isServiceRunning() {
        // Checks running state by the GATT server service's class name.
        return ServiceUtils.isServiceRunning(appManager.getContext(), GattServerService.class.getName());
    }

    @Override
    public void startService() {
        appManager.startGattServerService();
    }

    @Override
    public void stopService() {
        appManager.getContext().stopService(new Intent(appManager.getContext(), GattServerService.class));
    }

    @Override
    public void disconnectDevice(BluetoothDevice device) {
        connection.disconnect(device.getAddress());
    }

    @Override
    public String getDeviceName() {
        // Resolution order is config name, then cached table name, then session name; for example,
        // an empty config name with a table entry for the current address returns the table entry.
        String name = appManager.getDeviceConfig().getDeviceInfo().getName();
        if (TextUtils.isEmpty(name)) {
            name = getDeviceProperty(deviceHolder.getDeviceAddress());
        }
        return TextUtils.isEmpty(name) ? deviceHolder.getDeviceName() : name;
    }

    @Override
    public String getDeviceModel() {
        return deviceHolder.getDeviceModel();
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return deviceHolder.getBluetoothDevice();
    }

    @Override
    public void connectDevice(BluetoothDevice device) {
        deviceHolder.connectDevice(device);
    }


    @Override
    public boolean isConnected() {
        return deviceHolder.isConnected();
    }


    @Override
    public boolean hasBoundDevice() {
        return appManager.getDeviceConfig().isBound();
    }

    @Override
    public boolean isDeviceBonded(BluetoothDevice device) {
        return appManager.getDeviceConfig().isBoundAddress(device.getAddress());
    }

    // Last space-separated word of the device name
    @Override
    public String getDeviceNameSuffix() {
        String s = getDeviceName();
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        s = s.trim();
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        // For example "Band Pro 2" gives "2", and a single word is returned as is; trimming first
        // keeps the last element from being empty.
        String[] array = s.split(" ");
        return array[array.length - 1];
    }

    @Override
    public void connectByInfo(String address, String name, String extra) {
        // name must be non-null; if it equals the cached name for the address, nothing is written.
        if (!name.equals(getDeviceProperty(address))) {
            // Updating the cache first makes later lookups return the new name even if the
            // provider write below throws.
            nameCache.put(address, name);

            ContentResolver resolver = appManager.getContext().getContentResolver();
            Cursor cursor = null;
            boolean existsRow = false;
            try {
                cursor = resolver.query(tableUri, new String[]{"mid"}, "mid=?", new String[]{address}, null);
                if (cursor != null) {
                    // A failed query leaves existsRow false, so the code falls through to an
                    // insert.
                    existsRow = cursor.getCount() > 0;
                }
            } catch (Throwable e) {
                LogUtils.logThrowable(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            ContentValues values = new ContentValues();
            values.put("mid", address);
            values.put("name", name);

            // Update when a row exists, insert otherwise, so each address keeps a single row.
            if (existsRow) {
                resolver.update(tableUri, values, "mid=?", new String[]{address});
            } else {
                resolver.insert(tableUri, values);
            }
        }
    }

    @Override
    public String getDeviceProperty(String s) {
        // The whole device table is read into the cache on first use only
        if (!nameLoaded) {
            nameLoaded = true;
            ContentResolver resolver = appManager.getContext().getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(tableUri, new String[]{"mid", "name"}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        nameCache.put(cursor.getString(cursor.getColumnIndex("mid")), cursor.getString(cursor.getColumnIndex("name")));
                    }
                }
            } catch (Throwable e) {
                LogUtils.logThrowable(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        String name = nameCache.get(s);
        // Null and empty both become "", which callers test with isEmpty; an unknown address also
        // yields "".
        return TextUtils.isEmpty(name) ? "" : name;
    }
}
