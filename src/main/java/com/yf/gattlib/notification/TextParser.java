package com.yf.gattlib.notification;

import android.app.Notification;
import android.os.Bundle;

/**
 * Reads the title, text and app's category of the notification into the event's info; the key
 * tells one posted notification from another.
 */
public class TextParser implements Filter {
    private final AppClassifier classifier = new AppClassifier();

    @Override
    public FilterEvent filter(FilterEvent event) {
        if (FilterEvent.isEmpty(event) || event.notification == null || event.notification.getNotification() == null) {
            return event;
        }
        Notification notification = event.notification.getNotification();
        Bundle extras = notification.extras;
        NotificationInfo info = new NotificationInfo();
        info.notificationId = event.notification.getId();
        info.sourcePackage = event.notification.getPackageName();
        info.category = classifier.classify(info.sourcePackage);
        info.title = text(extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE));
        info.content = text(extras == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT));
        if (info.content.isEmpty()) {
            info.content = text(notification.tickerText);
        }
        event.info = info;
        event.key = event.packageName + ":" + info.sourcePackage + ":" + info.notificationId; // the reason too: a removal repeats no post
        return event;
    }

    private static String text(CharSequence s) {
        return s == null ? "" : s.toString();
    }
}
