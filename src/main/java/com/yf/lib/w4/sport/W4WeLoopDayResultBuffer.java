package com.yf.lib.w4.sport;

/**
 * Filled by W4Parser.doParseWeLoopDay with 21-byte day records.
 */
public class W4WeLoopDayResultBuffer {
  public byte[] weloopDayInfo;
}
