package com.yf.gattlib.notification;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.view.accessibility.AccessibilityEvent;

/**
 * Where notification access is not given, the accessibility service sees notifications instead
 * and hands them to the notification chain.
 */
public class NLAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                && event.getParcelableData() instanceof Notification) {
            StatusNotification notification = new StatusNotification();
            notification.setNotification((Notification) event.getParcelableData());
            notification.setPackageName(String.valueOf(event.getPackageName()));
            NotificationSender.sendNotification(NotificationRouter.getInstance(), notification, "posted");
        }
    }

    @Override
    public void onInterrupt() {
    }
}
