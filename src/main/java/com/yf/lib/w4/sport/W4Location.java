package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;

/**
 * One GPS point of 24 bytes, six ints as stored: timestamp in seconds, latitude and longitude
 * times 1e7, altitude, accuracy and speed times 1e4.
 */
public class W4Location {
  public int timestampInSecond;
  public int latitude;
  public int longitude;
  public int altitude;
  public int accuracy;
  public int speed;

  public W4Location(ByteBuffer buffer) {
    timestampInSecond = buffer.getInt();
    latitude = buffer.getInt();
    longitude = buffer.getInt();
    altitude = buffer.getInt();
    accuracy = buffer.getInt();
    speed = buffer.getInt();
  }

  public void compressToBuffer(ByteBuffer buffer) {
    buffer.putInt(timestampInSecond);
    buffer.putInt(latitude);
    buffer.putInt(longitude);
    buffer.putInt(altitude);
    buffer.putInt(accuracy);
    buffer.putInt(speed);
  }
}
