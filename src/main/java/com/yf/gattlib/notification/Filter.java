package com.yf.gattlib.notification;

/**
 * One step of the notification chain: returns the event to pass on, FilterEvent.EMPTY (or null)
 * to drop it.
 */
public interface Filter {
    FilterEvent filter(FilterEvent event);
}
