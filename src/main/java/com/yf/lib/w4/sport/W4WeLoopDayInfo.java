/*
 * Pairs an int, currentWeLoopDay, with a list of W4WeLoopDay records.
 */
package com.yf.lib.w4.sport;

import java.util.List;

public class W4WeLoopDayInfo {
  public int currentWeLoopDay;
  public List<W4WeLoopDay> weLoopDayList;
}
