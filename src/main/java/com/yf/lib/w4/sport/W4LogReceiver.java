package com.yf.lib.w4.sport;

/**
 * Receives the native parser's log; see W4Parser.attachLogReceiver.
 */
public interface W4LogReceiver {
}
