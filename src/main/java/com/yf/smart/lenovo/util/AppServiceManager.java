/*
 * Starts SyncDataService through the GattApp context, either directly or when a boot-completed
 * event arrives; startService on a running service only delivers another start request.
 */
package com.yf.smart.lenovo.util;

import android.content.Intent;

import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.service.SyncDataService;

/**
 * Starts the app's background service at the application start and after the phone boots.
 */
public class AppServiceManager {

    public static final int EVENT_BOOT_COMPLETED = 1;

    private static final AppServiceManager instance = new AppServiceManager();

    public static AppServiceManager getInstance() {
        return instance;
    }

    public void start() {
        GattApp.getInstance().getContext().startService(
                new Intent(GattApp.getInstance().getContext(), SyncDataService.class));
    }

    public void handleEvent(int event) {
        // Every other event code is ignored.
        if (event == EVENT_BOOT_COMPLETED) {
            start();
        }
    }
}
