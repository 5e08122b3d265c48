package com.yf.smart.lenovo.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

/**
 * Puts a service in the foreground with its notification, or takes it out and removes the
 * notification.
 */
public class ForegroundServiceCompat {

    private final Service service;

    public ForegroundServiceCompat(Service service) {
        this.service = service;
    }

    public void startForeground(NotificationManager manager, int id, Notification notification) {
        service.startForeground(id, notification);
    }

    public void stopForeground(NotificationManager manager, int id) {
        service.stopForeground(true);
        manager.cancel(id);
    }
}
