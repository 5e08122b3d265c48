/*
 * Decodes one 8-byte segment record from the caller's buffer, in that buffer's byte order: an int
 * date, a short time index and a short duration in minutes. BYTE_COUNT matches these reads.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;

public class W4SportSegmentTime {

  public int happenDate;
  public short timeIndex;
  public short durationMinute;

  public W4SportSegmentTime(ByteBuffer buffer) {
    happenDate = buffer.getInt();
    timeIndex = buffer.getShort();
    durationMinute = buffer.getShort();
  }

  public W4SportSegmentTime() {
  }

  @Override
  public String toString() {
    return "W4SportSegmentTime{" +
        "happenDate=" + happenDate +
        ", timeIndex=" + timeIndex +
        ", durtionMinute=" + durationMinute +
        '}';
  }

  public static final int BYTE_COUNT = 8;
}
