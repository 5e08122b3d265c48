package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * One sport item of W4ParseStatus, kept as its 26 bytes.
 */
public class W4StatusItem implements Serializable {
  public static final int BYTE_COUNT = 26;

  private final byte[] bytes = new byte[BYTE_COUNT];

  public W4StatusItem() {
  }

  public W4StatusItem(ByteBuffer buffer) {
    buffer.get(bytes);
  }

  public byte[] toByteArray() {
    return bytes.clone();
  }
}
