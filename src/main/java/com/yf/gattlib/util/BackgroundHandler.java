/*
 * Handler whose messages and posted runnables run on a dedicated HandlerThread that create starts,
 * so the work stays off the caller's thread; the thread takes the given name.
 */
package com.yf.gattlib.util;

import android.os.Handler;
import android.os.HandlerThread;

/*
 * Run block in background thread
 */
public class BackgroundHandler extends Handler {

    private static int instanceCount = 0;

    public static BackgroundHandler create(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new BackgroundHandler(thread);
    }

    private HandlerThread thread;

    private BackgroundHandler(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }
}
