package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * One lap: 8 bytes, distance in cm then duration in seconds, as NetProtocol packs them.
 */
public class W4LapSpeed implements Serializable {
  public int distanceInCm;
  public int durationInSecond;

  public W4LapSpeed() {
  }

  public W4LapSpeed(ByteBuffer byteBuffer) {
    distanceInCm = byteBuffer.getInt();
    durationInSecond = byteBuffer.getInt();
  }

  @Override
  public String toString() {
    return "{distanceInCm=" + distanceInCm + ", durationInSecond=" + durationInSecond + "}";
  }
}
