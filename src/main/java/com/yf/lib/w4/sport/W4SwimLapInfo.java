/*
 * Decodes one swim lap from the caller's buffer, in its byte order: three shorts (pace, duration,
 * strokes) and two bytes (calories, pose), 8 bytes in all, as BYTE_COUNT states.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;

public class W4SwimLapInfo {


  public short lapspeedInSecondPer100m;
  public short durationInSecond;
  public short strokes;
  public byte calorieInKCal;
  public byte poseType;


  /**
   * Fields are read as signed, so a pace above 32767 or a calorie byte above 127 comes out
   * negative.
   */
  public W4SwimLapInfo(ByteBuffer byteBuffer) {
    lapspeedInSecondPer100m = byteBuffer.getShort();
    durationInSecond = byteBuffer.getShort();
    strokes = byteBuffer.getShort();
    calorieInKCal = byteBuffer.get();
    poseType = byteBuffer.get();
  }

  public W4SwimLapInfo() {
  }

  @Override
  public String toString() {
    return "W4SwimLapInfo{" +
        "lapspeedInSecondPer100m=" + lapspeedInSecondPer100m +
        ", durationInSecond=" + durationInSecond +
        ", strokes=" + strokes +
        ", calorieInKCal=" + calorieInKCal +
        ", poseType=" + poseType +
        '}';
  }

  public static final int BYTE_COUNT = 8;
}
