package com.yf.gattlib.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.roscopeco.ormdroid.ORMDroidApplication;
import com.yf.gattlib.client.GattClientProxy;
import com.yf.gattlib.device.AbstractDataSource;
import com.yf.gattlib.device.DeviceConfig;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.instance.GattInstance;
import com.yf.gattlib.server.android.ConnectConfig;
import com.yf.gattlib.server.android.ConnectDeviceCommand;
import com.yf.gattlib.server.android.GattServerService;
import com.yf.gattlib.support.MusicMonitor;
import com.yf.gattlib.timesync.TimeSyncReceiver;

/**
 * The library's hub, one per process: the application hands it its context (init), its data
 * source and its custom init step, then starts it; every part of the library and the app reaches
 * the link, the settings and the watch through it.
 */
public final class GattApp {

    private static final GattApp instance = new GattApp();

    private Context context;
    private Handler handler;
    private GattPreferences preferences;
    private GattInstance gattInstance;
    private AbstractDataSource dataSource;
    private MusicMonitor musicMonitor;
    private final DeviceConfig deviceConfig = new DeviceConfig();
    private final TimeSyncReceiver timeSyncReceiver = new TimeSyncReceiver();

    private GattApp() {
    }

    public static GattApp getInstance() {
        return instance;
    }

    /**
     * Must run on the main thread: the link's init steps run on the Handler made here.
     */
    public void init(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        ORMDroidApplication.initialize(context);
        preferences = new GattPreferences(context);
        musicMonitor = new MusicMonitor();
        gattInstance = new GattInstance(this);
    }

    public void setDataSource(AbstractDataSource dataSource) {
        this.dataSource = dataSource;
        dataSource.attachPreferences(preferences);
        // Starts the source's first load; a firmware source tells its answer itself ("new_firmware").
        dataSource.attachListener(source -> { });
    }

    /**
     * Starts the link service, the music and clock monitors, and reconnects the bound watch.
     */
    public void start() {
        musicMonitor.startMonitor(context);
        timeSyncReceiver.register(context);
        startGattServerService();
        if (deviceConfig.isBound()) {
            ConnectDeviceCommand.start(context,
                    new ConnectConfig().configure(deviceConfig.getBoundAddress(), false, false, true));
        }
    }

    public void startGattServerService() {
        Intent intent = new Intent("com.yf.gattlib.intent.action.GATT_SERVICE");
        intent.setClass(context, GattServerService.class);
        context.startService(intent);
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public GattPreferences getPreferences() {
        return preferences;
    }

    public GattPreferences getPrefs() {
        return preferences;
    }

    public GattPreferences getGattPreferences() {
        return preferences;
    }

    public GattInstance getGattInstance() {
        return gattInstance;
    }

    /**
     * Takes the custom init step through register(CustomInit).
     */
    public GattInstance getSyncManager() {
        return gattInstance;
    }

    public GattClientProxy getClientProxy() {
        return GattClientProxy.getInstance();
    }

    public AbstractDataSource getDataSource() {
        return dataSource;
    }

    public AbstractDataSource getFirmwareSource() {
        return dataSource;
    }

    public AbstractDataSource getVersionInfo() {
        return dataSource;
    }

    public MusicMonitor getMusicMonitor() {
        return musicMonitor;
    }

    public MusicMonitor getMediaController() {
        return musicMonitor;
    }

    // The bound watch, seen from each side the app asks about it.

    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public DeviceConfig getDeviceManager() {
        return deviceConfig;
    }

    public DeviceConfig getConnectionManager() {
        return deviceConfig;
    }

    public DeviceConfig getCurrentDevice() {
        return deviceConfig;
    }

    public DeviceConfig getSession() {
        return deviceConfig;
    }

    public DeviceConfig getClientManager() {
        return deviceConfig;
    }

    public DeviceConfig getConfig() {
        return deviceConfig;
    }

    public DeviceConfig getDevice() {
        return deviceConfig;
    }

    public DeviceConfig getDeviceInfo() {
        return deviceConfig;
    }
}
