package com.yf.gattlib.server.android;

import android.content.Intent;

/**
 * Executors look commands up by this code, so each code should be unique.
 */
public interface Command {
    /**
     * work to do.
     *
     * @param intent intent
     * @return true successfully, otherwise false
     */
    boolean execute(Intent intent);

    /**
     * Get the command code that indicates it is what command
     *
     * @return command code
     */
    String getCode();
}
