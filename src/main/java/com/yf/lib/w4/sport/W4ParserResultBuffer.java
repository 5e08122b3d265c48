package com.yf.lib.w4.sport;

/**
 * The raw result buffers that the native doParse fills; W4ParseResult decodes them.
 */
public class W4ParserResultBuffer {
  public byte[] lastStatus;
  public byte[] label;
  public byte[] minuteData;
  public byte[] sleep;
  public byte[] sleepCurve;
  public byte[] heartRate;
  public byte[] lapSpeed;
  public byte[] weloopDayInfo;
  public byte[] timezoneRecord;
  public byte[] swimSummaryInfo;
  public byte[] swimLapInfo;
  public byte[] sportSegmentTime;
}
