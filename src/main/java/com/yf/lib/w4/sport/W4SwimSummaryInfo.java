/*
 * Decodes one swim summary from the caller's buffer, in its byte order: a version byte, an 8-byte
 * timestamp, four shorts, then pool-length and pose bytes. BYTE_COUNT of 19 is that sum
 * (1+8+8+1+1).
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;

public class W4SwimSummaryInfo {


  public byte version;
  public long timestampInSecond;
  public short durationInSencond;
  public short calorieInKCal;
  public short speedIn100m;
  public short lapCount;
  public byte poolLengthInMetre;
  public byte poseType;

  public W4SwimSummaryInfo(ByteBuffer byteBuffer) {
    version = byteBuffer.get();
    timestampInSecond = byteBuffer.getLong();
    durationInSencond = byteBuffer.getShort();
    calorieInKCal = byteBuffer.getShort();
    speedIn100m = byteBuffer.getShort();
    lapCount = byteBuffer.getShort();
    poolLengthInMetre = byteBuffer.get();
    poseType = byteBuffer.get();
  }

  /**
   * These short constants compare against the byte poseType by widening; backstroke is 3 and
   * butterfly is 4.
   */
  public static class PoseType {
    public static final short FREE_STYLE = 1;
    public static final short BREAST_STROKE = 2;
    public static final short BUTTERFLY_STROKE = 4;
    public static final short BACKSTROKE = 3;
  }

  public static final int BYTE_COUNT = 19;
}
