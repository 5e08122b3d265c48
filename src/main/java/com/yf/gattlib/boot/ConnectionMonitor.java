/*
 * Listens for the library's connection-state and init-completed broadcasts and turns them into
 * listener calls. The receiver is registered in the constructor, so a monitor is live from
 * creation until stop or release. connect hands the address to ConnectDeviceCommand, and
 * disconnect drops the link only when the GATT instance is connected to that exact address.
 */
package com.yf.gattlib.boot;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.instance.GattInstance;
import com.yf.gattlib.server.android.ConnectConfig;
import com.yf.gattlib.server.android.ConnectDeviceCommand;

/**
 * Tells its listener when the watch link goes up or down and when the watch is ready (its init
 * chain has ended), and connects or drops the watch on request.
 */
public class ConnectionMonitor {

    public interface ConnectionListener {
        void onConnectionStateChanged(String address, boolean connected);

        void onDeviceReady();
    }

    private final Context context;
    private final ConnectionListener listener;
    private boolean registered;

    /**
     * The init-completed action is checked first; every other intent is treated as a
     * connection-state change.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.yf.gattlib.intent.action.ACTION_GATT_INIT_COMPLETED".equals(intent.getAction())) {
                listener.onDeviceReady();
            } else if (intent.getIntExtra("connection_type", 0) == 0) {
                // A missing state counts as disconnected, and any state other than
                // STATE_CONNECTED, connecting included, is reported as not connected.
                int state = intent.getIntExtra("GattServer.extract.DEVICE_NEW_STATE", BluetoothProfile.STATE_DISCONNECTED);
                listener.onConnectionStateChanged(intent.getStringExtra("GattServer.extract.DEVICE_ADDRESS"),
                        state == BluetoothProfile.STATE_CONNECTED);
            }
        }
    };

    public ConnectionMonitor(ConnectionListener listener) {
        // Takes the context from GattApp, so GattApp.init must have run first.
        this(GattApp.getInstance().getContext(), listener);
    }

    public ConnectionMonitor(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
        IntentFilter filter = new IntentFilter("com.yf.gattlib.intent.action.CONNECTION_STATE_CHANGE");
        filter.addAction("com.yf.gattlib.intent.action.ACTION_GATT_INIT_COMPLETED");
        // Registration happens here, so every monitor created must later be stopped or its
        // receiver stays registered.
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void connect(String address) {
        // Uses the same configure flags as the bound-watch reconnect in GattApp.start.
        ConnectDeviceCommand.start(context, new ConnectConfig().configure(address, false, false, true));
    }

    public void disconnect(String address) {
        GattInstance instance = GattApp.getInstance().getGattInstance();
        // A null address, or one that is not the current link's, leaves the link up.
        if (address != null && instance.isConnectedTo(address)) {
            instance.disconnect();
        }
    }

    public void stop() {
        // The flag lets stop be called repeatedly; unregistering a receiver twice would throw
        // IllegalArgumentException.
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void release() {
        stop();
    }
}
