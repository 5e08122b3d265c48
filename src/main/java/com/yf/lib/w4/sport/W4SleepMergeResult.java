package com.yf.lib.w4.sport;

/**
 * The result of W4Parser.mergeSleepCurve.
 */
public class W4SleepMergeResult {
  W4SleepMergeResult(W4SleepMergeResultBuffer buffer) {
  }
}
