package com.yf.gattlib.view;

/**
 * An event a dialog sends to its host, told apart by its type.
 */
public class ViewEvent {
    private final int type;

    public ViewEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
