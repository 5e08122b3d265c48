package com.yf.gattlib.app;

/**
 * Hears the named events sent through IntentBroadcaster.
 */
public interface EventListener {
    void onEvent(String name, Object... args);
}
