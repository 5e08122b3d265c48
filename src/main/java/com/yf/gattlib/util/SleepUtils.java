/*
 * Sleeps toward a fixed deadline, swallowing interrupts and resuming for the remainder:
 * interrupted 400 ms into a 1000 ms wait, it sleeps about 600 ms more.
 */
package com.yf.gattlib.util;

public final class SleepUtils {

    /*
     * Sleep for the full interval, resuming after interruptions
     */
    public static void sleep(long interval) {
        long now = System.currentTimeMillis();
        long end = now + interval;
        long diff = interval;
        while (true) {
            try {
                Thread.sleep(diff);
            } catch (InterruptedException e) {
            }

            now = System.currentTimeMillis();
            diff = end - now;
            if (diff <= 0) {
                return;
            }
        }
    }

}
