package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A zone change of 9 bytes, the layout W4Parser writes timezones in: the moment in seconds, then
 * the offset in quarter hours.
 */
public class W4TimezoneRecord implements Serializable {
  public long timestampInSecond;
  public byte timezoneIn15Minutes;

  public W4TimezoneRecord(ByteBuffer buffer) {
    timestampInSecond = buffer.getLong();
    timezoneIn15Minutes = buffer.get();
  }
}
