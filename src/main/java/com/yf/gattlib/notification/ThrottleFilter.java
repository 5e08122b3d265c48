package com.yf.gattlib.notification;

import android.text.TextUtils;

/*
 * Drop an event that repeats the previous key and info within the throttle period.
 */
public class ThrottleFilter implements Filter {

    private static final int THROTTLE_PERIOD_MS = 10 * 1000;

    private String lastKey;
    private NotificationInfo lastSender;
    private long lastTime;

    /**
     * Only type-0 events that carry info are throttled; every other event passes through
     * untouched.
     */
    @Override
    public FilterEvent filter(FilterEvent event) {
        if (event.info != null // not null
                && event.type == 0
        ) {
            boolean skipEvent = !TextUtils.isEmpty(lastKey) // last event's key exists
                    && lastKey.equals(event.key) // same key
                    && lastSender != null
                    && event.info.equals(lastSender) // same info
                    && lastTime + THROTTLE_PERIOD_MS > System.currentTimeMillis() // too close
                    ;

            // A dropped event is marked by clearing info and does not refresh the window. A steady
            // repeat therefore passes again 10 s after the last one that passed.
            if (skipEvent) {
                event.info = null;
            } else {
                lastKey = event.key;
                lastSender = event.info;
                lastTime = System.currentTimeMillis();
            }
        }
        return event;
    }

}
