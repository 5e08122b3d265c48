package com.yf.lib.w4.sport;

/**
 * Handed to the native mergeSleepCurve to fill.
 */
public class W4SleepMergeResultBuffer {
}
