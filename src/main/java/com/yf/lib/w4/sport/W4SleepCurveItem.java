package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * One stretch of a sleep curve, in minutes from the start of the sleep.
 */
public class W4SleepCurveItem implements Serializable {
  public byte sleepType;
  public short lengthInMinute;
  public short offsetInMinute;

  /**
   * Five bytes: offset, length, type.
   */
  public void writeTo(ByteBuffer buffer) {
    buffer.putShort(offsetInMinute);
    buffer.putShort(lengthInMinute);
    buffer.put(sleepType);
  }
}
