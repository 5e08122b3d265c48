package com.yf.gattlib.server.android;

import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.instance.GattInstance;

/**
 * The service that holds the watch link: it brings the GATT stack up, runs the commands sent to
 * it (action com.yf.gattlib.intent.action.GATT_SERVICE) and starts the init chain each time the
 * watch connects, and connects the bound watch again when it drops the link.
 */
public class GattServerService extends Service {

    private final CommandExecutor executor = new CommandExecutor();

    private final BroadcastReceiver linkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("connection_type", 0) != 0) {
                return;
            }
            GattInstance instance = GattApp.getInstance().getGattInstance();
            if (intent.getIntExtra("GattServer.extract.DEVICE_NEW_STATE", -1) == BluetoothProfile.STATE_CONNECTED) {
                instance.startInit();
            } else {
                instance.cancelInit();
                // A link that the bound watch dropped (the app's own close reports status -1) is
                // taken up again through the connect command.
                String address = intent.getStringExtra("GattServer.extract.DEVICE_ADDRESS");
                if (intent.getIntExtra("GattServer.extract.DEVICE_STATUS", -1) != -1
                        && GattApp.getInstance().getDeviceConfig().isBoundAddress(address)) {
                    executor.dispatch(CommandIntents.create("connect").putExtra("EXTRA_CONFIG",
                            new ConnectConfig().configure(address, false, false, true)));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        executor.register(new ConnectDeviceCommand(this));
        registerReceiver(linkReceiver, new IntentFilter("com.yf.gattlib.intent.action.CONNECTION_STATE_CHANGE"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each command, not only the first: Bluetooth may have been switched on since (Main's prompt).
        GattInstance instance = GattApp.getInstance().getGattInstance();
        if (!instance.hasServer()) {
            instance.initBluetooth();
        }
        executor.dispatch(intent);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(linkReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
