/*
 * Holds one sleep summary decoded from a buffer that the caller positions and sets the byte order
 * for. Each read advances the buffer, so records can be read one after another.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.List;

public class W4Sleep implements Serializable {

  public long timestampInSecond;
  public int awakeTimeInSecond;
  public int lightTimeInSecond;
  public int deepTimeInSecond;
  public int awakeCount;
  public int score;

  public List<W4SleepCurveItem> curve;

  /**
   * Reads an 8-byte timestamp and five unsigned shorts: awake, light and deep minutes, turned into
   * seconds (90 becomes 5400), then awake count and score. It then skips BYTE_COUNT_OF_POINTER
   * bytes, so a record takes 18 bytes plus pointer size. curve stays null.
   */
  public W4Sleep(ByteBuffer byteBuffer) {
    timestampInSecond = byteBuffer.getLong();
    awakeTimeInSecond = (byteBuffer.getShort() & 0xFFFF) * 60;
    lightTimeInSecond = (byteBuffer.getShort() & 0xFFFF) * 60;
    deepTimeInSecond = (byteBuffer.getShort() & 0xFFFF) * 60;
    awakeCount = byteBuffer.getShort() & 0xFFFF;
    score = byteBuffer.getShort() & 0xFFFF;
    //跳过一个指针长度的无用字节
    byteBuffer.position(byteBuffer.position() + W4Parser.BYTE_COUNT_OF_POINTER);
  }

  public W4Sleep() {
  }
}
