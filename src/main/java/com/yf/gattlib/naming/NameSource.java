package com.yf.gattlib.naming;

/**
 * Anything that can name a scanned device.
 */
public interface NameSource {
    String getName();
}
