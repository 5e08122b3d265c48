/*
 * Declares the IWatchDialData interface, which has no methods.
 */
package com.yf.gattlib.dial;

public interface IWatchDialData {
}
