package com.yf.gattlib.view;

/**
 * The host of an EventDialogFragment; id names the dialog that sent the event.
 */
public interface ViewEventListener {
    boolean onViewEvent(String id, ViewEvent event);
}
