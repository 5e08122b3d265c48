package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * One day record of 21 bytes: start and end in seconds, the day as yyyymmdd, and whether it ended.
 */
public class W4WeLoopDay implements Serializable {
  public long startTimestampInSecond;
  public long endTimestampInSecond;
  public int weloopDayInYyyyMmDd;
  public byte isEnd;

  public W4WeLoopDay(ByteBuffer byteBuffer) {
    startTimestampInSecond = byteBuffer.getLong();
    endTimestampInSecond = byteBuffer.getLong();
    weloopDayInYyyyMmDd = byteBuffer.getInt();
    isEnd = byteBuffer.get();
  }
}
