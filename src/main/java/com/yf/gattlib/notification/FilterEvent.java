package com.yf.gattlib.notification;

import android.provider.Telephony;

import com.yf.gattlib.app.GattApp;

/**
 * A notification on its way through the filters: what was posted, and the text parsed from it.
 */
public class FilterEvent {

    /**
     * A dropped event.
     */
    public static final FilterEvent EMPTY = new FilterEvent();

    public String packageName;
    public StatusNotification notification;
    public NotificationInfo info;
    public String key;
    public int type;

    public static boolean isEmpty(FilterEvent event) {
        return event == null || event == EMPTY;
    }

    /**
     * True while no text has been parsed from the notification.
     */
    public static boolean isNull(FilterEvent event) {
        return event == null || event.info == null;
    }

    /**
     * True for a notification of the phone's messaging app.
     */
    public static boolean isSms(FilterEvent event) {
        if (event == null || event.notification == null) {
            return false;
        }
        String sms = Telephony.Sms.getDefaultSmsPackage(GattApp.getInstance().getContext());
        return sms != null && sms.equals(event.notification.getPackageName());
    }
}
