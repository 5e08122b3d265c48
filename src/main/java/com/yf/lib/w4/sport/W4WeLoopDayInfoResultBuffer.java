/*
 * Receives the output of native doUpdateWeLoopDayInfo and turns it into a W4WeLoopDayInfo.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class W4WeLoopDayInfoResultBuffer {

  public byte[] weloopDayInfoBuffer;
  public int currentWeLoopDay;

  /**
   * A null weloopDayInfoBuffer gives a result with default fields. Otherwise parse copies
   * currentWeLoopDay and reads little-endian day records until the bytes run out.
   */
  W4WeLoopDayInfo parse() {
    W4WeLoopDayInfo result = new W4WeLoopDayInfo();
    if (weloopDayInfoBuffer != null) {
      result.currentWeLoopDay = currentWeLoopDay;
      result.weLoopDayList = new ArrayList<>();
      if (weloopDayInfoBuffer != null) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(weloopDayInfoBuffer);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        while (byteBuffer.hasRemaining()) {
          W4WeLoopDay day = new W4WeLoopDay(byteBuffer);
          result.weLoopDayList.add(day);
        }
      }
    }
    return result;
  }
}
