package com.yf.gattlib.ble;

/**
 * Whether the GATT link to the watch has come up since the last connect attempt.
 */
public final class StateManager {

    private static final StateManager instance = new StateManager();

    private volatile boolean gattConnected;

    private StateManager() {
    }

    public static StateManager getInstance() {
        return instance;
    }

    public void onGattConnected() {
        gattConnected = true;
    }

    public void reset() {
        gattConnected = false;
    }
}
