/*
 * Handles the "connect" command. start builds an intent that carries a ConnectConfig and sends it
 * to GattServerService, and the executor's dispatch then reaches execute. execute stores the
 * target address on the GATT instance and in LastConnection. If the instance is already connected
 * to that address it reports success; otherwise it resets the state manager and asks the client
 * proxy to connect.
 */
package com.yf.gattlib.server.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.ble.StateManager;
import com.yf.gattlib.client.GattClientProxy;
import com.yf.gattlib.db.LastConnection;
import com.yf.gattlib.instance.GattInstance;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;

/**
 * Command to connect to the device whose address is given in the intent's config.
 */
public class ConnectDeviceCommand implements Command {
    private static final String TAG = "ConnectDeviceCommand";
    private Context context;

    ConnectDeviceCommand(Context context) {
        this.context = context;
    }

    @Override
    public boolean execute(Intent intent) {
        ConnectConfig config = (ConnectConfig) intent.getSerializableExtra("EXTRA_CONFIG");
        boolean connected = false;
        // A null or empty address returns false without touching the GATT instance or the stored
        // last connection.
        if (TextUtils.isEmpty(config.address)) {
            connected = false;
        } else {
            // remember the target address before checking or connecting
            GattInstance instance = GattApp.getInstance().getGattInstance();
            instance.setMacAddress(config.address);
            LastConnection.update(config.address);
            // Being already connected to this address counts as success and skips the reset and
            // the new connect call.
            if (instance.isConnectedTo(config.address)) {
                LogUtils.logInfo(TAG, "already connected");
                connected = true;
            } else {
                LogUtils.logDefault("ConnectDeviceCommand 6. ConnectDeviceCommand onExcute address = " + config.address);
                LogDispatcher.logIfEnabled("ConnectDeviceCommand 6. ConnectDeviceCommand onExcute address = " + config.address);
                connected = ConnectDeviceCommand.connectDevice(instance, config.address);
            }
        }
        return connected;
    }

    /**
     * Returns whatever the client proxy's connect reports; the BluetoothDevice is fetched only to
     * put its name in the log.
     */
    private static boolean connectDevice(GattInstance instance, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
        StateManager.getInstance().reset();
        boolean reconnected = GattClientProxy.getInstance().connect(address);
        LogUtils.logInfo(TAG, "server: " + address + ", " + remoteDevice.getName() + ", " + "connected=" + reconnected);
        return reconnected;
    }

    @Override
    public String getCode() {
        // Must equal the code that start passes to CommandIntents.create, because CommandExecutor
        // looks commands up by this string.
        return "connect";
    }

    public static void start(Context context, ConnectConfig config) {
        Intent i = CommandIntents.create("connect");
        i.putExtra("EXTRA_CONFIG", config);
        // setClass makes the intent explicit, so it is delivered to GattServerService.
        i.setClass(context, GattServerService.class);
        context.startService(i);
    }
}
