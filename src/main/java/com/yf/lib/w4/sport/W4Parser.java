/*
 * Java front end to a native parsing library for W4 data. It packs person, timezone, sleep curve
 * and day inputs into little-endian byte arrays and passes them, along with empty result-buffer
 * objects, to native methods, then wraps those buffers in result types. The static initializer
 * loads the library before any native method runs, including the one that sets
 * BYTE_COUNT_OF_POINTER, which W4Sleep uses to skip bytes. Every parse overload except the
 * ByteBuffer one funnels into the seven-argument parse, which calls native doParse. parseHeartRate
 * is decoded wholly in Java: it splits a sample stream into per-minute records.
 */
package com.yf.lib.w4.sport;

import com.yf.lib.sport.entities.PersonInfo;
import com.yf.lib.sport.entities.W4Timezone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public class W4Parser {

  /**
   * Declared before the static block, so it is already set when that block reads os.name, since
   * static initializers run in textual order.
   */
  private static final Properties PROPS = System.getProperties();

  private static final byte[] EMPTY_STATUS = new W4ParseStatus().toByteArray();

  static {
    // Picks the library by OS name: names starting with "mac" load OSLib and all others load
    // w4-jni. A load failure throws during class initialization and leaves the class unusable.
    String osName = PROPS.getProperty("os.name").toLowerCase();
    if (osName.startsWith("mac")) {
      System.loadLibrary("OSLib");
    } else {
      System.loadLibrary("w4-jni");
    }
  }

  public static native long getNid();

  public static native long getTid();

  /**
   * 步频是1分钟内的步数
   */
  public static native int getDistanceInCmFromStep(int stepCountPerMinute, int studyCount, short heightInCm);

  /**
   * Set by a native call at class load. This works only because the static block above, which
   * loads the library, runs earlier in textual order.
   */
  public static final int BYTE_COUNT_OF_POINTER = getByteCountOfPointer();

  public static native int getByteCountOfPointer();

  public static native int getLabelMinIntervalSeconds();

  private static native void setDebug(int isDebug);

  /**
   * The native side takes the flag as an int, 1 for on and 0 for off.
   */
  public static void setDebug(boolean debug) {
    setDebug(debug ? 1 : 0);
  }

  public static native void attachLogReceiver(W4LogReceiver receiver);

  /**
   * @param file0 tmp
   * @param file6 seg
   * @param person 用户信息
   */
  public static W4ParseResult parse(byte[] file0, byte[] file6, PersonInfo person) {
    // Reads all of file6 from offset 0 with no timezone; a null file6 throws here at file6.length.
    return parse(file0, file6, 0, file6.length, person, null);
  }

  /**
   * @param file0 tmp
   * @param file6 seg
   * @param person 用户信息
   * @param timezone 时区
   */
  public static W4ParseResult parse(byte[] file0, byte[] file6, PersonInfo person, W4Timezone timezone) {
    return parse(file0, file6, 0, file6.length, person, timezone);

  }

  /**
   * @param file0 tmp
   * @param file6 seg
   * @param file6Offset seg读取起始的位置
   * @param file6Length seg读取的长度
   * @param person 用户信息
   */
  public static W4ParseResult parse(byte[] file0, byte[] file6, int file6Offset, int file6Length, PersonInfo person) {
    return parse(file0, file6, file6Offset, file6Length, person, null);
  }

  /**
   * @param file0 tmp
   * @param file6 seg
   * @param file6Offset seg读取起始的位置
   * @param file6Length seg读取的长度
   * @param person 用户信息
   * @param timezone 时区
   */
  public static W4ParseResult parse(byte[] file0, byte[] file6, int file6Offset, int file6Length, PersonInfo person, W4Timezone timezone) {
    // Defaults labelNameBitset to 15, the same default the seven-argument doParse overload uses.
    return parse(file0, file6, file6Offset, file6Length, person, timezone, 15);
  }


  /**
   * @param file0 tmp
   * @param file6 seg
   * @param file6Offset seg读取起始的位置
   * @param file6Length seg读取的长度
   * @param person 用户信息
   * @param timezone 时区
   * @param labelNameBitset 数据过滤bitset
   */
  public static W4ParseResult parse(byte[] file0, byte[] file6, int file6Offset, int file6Length, PersonInfo person, W4Timezone timezone, int labelNameBitset) {
    W4ParserResultBuffer w4ParserResultBuffer = new W4ParserResultBuffer();
    // Packs the person into 8 little-endian bytes: height as a short (2), gender (1), age narrowed
    // to a byte (1) and weight in grams as an int (4). An age over 127 wraps negative, e.g. 200
    // becomes -56.
    ByteBuffer personBuffer = ByteBuffer.allocate(8);
    personBuffer.order(ByteOrder.LITTLE_ENDIAN);
    personBuffer.putShort((short) person.getHeightInCm());
    personBuffer.put(person.getGender());
    personBuffer.put((byte) person.getAgeInYear());
    personBuffer.putInt(person.getWeightInGram());
    // Stays null when no timezone is given, and null is passed on. Otherwise it holds 9 bytes: an
    // 8-byte timestamp, then one byte counting 15-minute units.
    byte[] timezoneArray = null;
    if (timezone != null) {
      ByteBuffer timezoneBuffer = ByteBuffer.allocate(9);
      timezoneBuffer.order(ByteOrder.LITTLE_ENDIAN);
      timezoneBuffer.putLong(timezone.timestampInSecond);
      timezoneBuffer.put(timezone.timezoneIn15Minutes);
      timezoneArray = timezoneBuffer.array();
    }
    // Native doParse gets the empty result buffer, which W4ParseResult then wraps.
    doParse(w4ParserResultBuffer, file0, file6, file6Offset, file6Length, personBuffer.array(), timezoneArray, labelNameBitset);
    return new W4ParseResult(w4ParserResultBuffer);
  }

  public static void doParse(W4ParserResultBuffer w4ParserResultBuffer, byte[] file0, byte[] file6, int file6Offset, int file6Length, byte[] byteBuffer, byte[] timezoneBuffer) {
    doParse(w4ParserResultBuffer, file0, file6, file6Offset, file6Length, byteBuffer, timezoneBuffer, 15);
  }

  public static native void doParse(W4ParserResultBuffer w4ParserResultBuffer, byte[] file0, byte[] file6, int file6Offset, int file6Length, byte[] byteBuffer, byte[] timezoneBuffer, int labelNameBitset);

  public static native byte[] extractParseStatusBuffer(byte[] file0);

  private static native void mergeSleepCurve(W4SleepMergeResultBuffer w4SleepMergeBuffer, byte[] byteBuffer1, byte[] byteBuffer2);

  public native static int doParseWeLoopDay(W4WeLoopDayResultBuffer w4WeLoopDayResultBuffer, byte[] weloopDayTimestampBuffer, byte[] currentWeLoopDayBuffer);

  public native static int doUpdateWeLoopDayInfo(W4WeLoopDayInfoResultBuffer w4WeLoopDayInfoResultBuffer, byte[] nowTimestampBuffer, long leastSleepTimestampInSecond, int currentWeLoopDay);

  // 截断到整分钟的秒级时间戳
  private static long getTimestampInSecond(Calendar calendar) {
    // Integer division drops seconds and milliseconds: 90,500 ms gives 1 minute, so 60 s.
    return calendar.getTimeInMillis() / 60000L * 60L;
  }

  /**
   * Added to the unsigned 32-bit offsets in heart-rate headers to get Unix seconds.
   */
  private static final long TIMESTAMP_2014_1_1_00_00_00 = 1388534400;

  /**
   * Each 0xeb byte starts a 6-byte header: the marker, an ignored type byte and unsigned 32-bit
   * seconds after the base above. Every other byte is one sample, and samples are grouped into
   * records of one minute each, holding at most 60 bytes.
   */
  public static W4HeartRateResult parseHeartRate(byte[] data, int offset, int length) {
    W4HeartRateResult result = new W4HeartRateResult();

    List<W4MinuteHeartRate> heartRateList = result.heartRates;

    ByteBuffer byteBuffer = ByteBuffer.wrap(data, offset, length);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    int b0;
    // Data shorter than 2 bytes, or not starting with 0xeb, returns the result with an empty list.
    if (byteBuffer.remaining() < 2
            || (b0 = byteBuffer.get(byteBuffer.position()) & 0xFF) != 0xeb) {
      return result;
    }

    b0 = byteBuffer.get(byteBuffer.position() + 1) & 0xFF;
    // The flag depends only on the high nibble of the byte after the first marker: 0x83 sets it,
    // 0x93 does not.
    if (((b0 & 0xF0)) == 0x80) {
      result.isRunTrainingBegin = true;
    }

    //默认0时区
    TimeZone timezoneGMT0 = TimeZone.getTimeZone("GMT+00:00");

    // calendar is the minute being filled (null until the first header), and lastSecondWhenEnd is
    // the seconds already covered in that minute. dataBuffer holds that minute's samples, capped
    // at 60.
    Calendar calendar = null;
    int intervalInSecond = 0;
    ByteBuffer dataBuffer = ByteBuffer.allocate(60);
    byte b;
    long timestamp;
    Calendar min;
    int lastSecondWhenEnd = 0;
    // The loop starts back at the first marker and reads it as an ordinary header.
    readLoop:
    while (byteBuffer.hasRemaining()) {
      b = byteBuffer.get();
      b0 = b & 0xFF;
      switch (b0) {
        case 0xeb: {
          // A header needs 5 more bytes. A truncated header ends parsing, and samples gathered so
          // far are still flushed after the loop.
          if (byteBuffer.remaining() < 5) {
            break readLoop;
          }
          // 标签类型字节，不参与计算
          byteBuffer.get();
          timestamp = (long) byteBuffer.getInt() & 0xFFFFFFFFL;
          timestamp += TIMESTAMP_2014_1_1_00_00_00;
          min = Calendar.getInstance();
          min.setTimeZone(timezoneGMT0);
          min.setTimeInMillis(timestamp * 1000);
          // On the first header, the header's second sets where samples start: at second 45, 15
          // one-second samples fill the minute.
          if (calendar == null) {
            calendar = min;
            lastSecondWhenEnd = calendar.get(Calendar.SECOND);
            dataBuffer.rewind();
          } else if (getTimestampInSecond(calendar) == getTimestampInSecond(min)) {
            lastSecondWhenEnd = min.get(Calendar.SECOND);
          } else {
            // A header in a new minute flushes the open minute with a 1-second interval, then
            // starts over at the new header's second.
            if (dataBuffer.position() > 0) {
              byte[] array = new byte[dataBuffer.position()];
              dataBuffer.position(0);
              dataBuffer.get(array);
              W4MinuteHeartRate hr = new W4MinuteHeartRate();
              hr.setIntervalInSecond((byte) 1).setRates(array).setTimestampInSecond(getTimestampInSecond(calendar));
              heartRateList.add(hr);
            }
            calendar = min;
            lastSecondWhenEnd = min.get(Calendar.SECOND);
            dataBuffer.rewind();
          }

          // Every header sets a 1-second interval, so the interval is 0 only before the first
          // header, when samples are skipped anyway.
          intervalInSecond = 1;
        }
        break;
        default: {
          // Samples before any header are skipped. Any byte other than 0xeb counts as a sample, so
          // a sample equal to 0xeb is read as a header.
          if (calendar != null) {
            // Before storing, flush when the minute is covered or 60 samples are held, then roll
            // to the next minute at second 0. For a header at second 45, samples 1–15 bring the
            // count to 60; sample 16 flushes 15 bytes and opens the next minute.
            if (lastSecondWhenEnd >= 60 || !dataBuffer.hasRemaining()) {
              byte[] array = new byte[dataBuffer.position()];
              dataBuffer.position(0);
              dataBuffer.get(array);
              W4MinuteHeartRate hr = new W4MinuteHeartRate();
              hr.setIntervalInSecond((byte) (intervalInSecond)).setTimestampInSecond(getTimestampInSecond(calendar)).setRates(array);
              heartRateList.add(hr);

              calendar.add(Calendar.MINUTE, 1);
              lastSecondWhenEnd = 0;
              dataBuffer.rewind();
            }
            dataBuffer.put(b);
            lastSecondWhenEnd += intervalInSecond;
          }
        }
        break;
      }
    }

    // Flushes the last open minute. Nothing is added if no header was seen or the minute holds no
    // samples.
    if (calendar != null && dataBuffer.position() > 0) {
      byte[] array = new byte[dataBuffer.position()];
      dataBuffer.position(0);
      dataBuffer.get(array);
      W4MinuteHeartRate hr = new W4MinuteHeartRate();
      hr.setIntervalInSecond((byte) (intervalInSecond)).setTimestampInSecond(getTimestampInSecond(calendar)).setRates(array);
      heartRateList.add(hr);
    }
    return result;
  }

  public static W4Location parse(ByteBuffer buffer) {
    return new W4Location(buffer);
  }

  public static List<W4WeLoopDay> parseWeLoopDay(List<W4Timezone> timezoneList, W4WeLoopDay currentWeLoopDay) {
    List<W4WeLoopDay> list = new ArrayList<>();
    // A null or empty list returns an empty list without calling native code.
    if (timezoneList == null || timezoneList.isEmpty()) {
      return list;
    }
    // Each entry takes 9 bytes: an 8-byte timestamp, then one byte of 15-minute units, so three
    // entries make 27 bytes.
    ByteBuffer byteBuffer = ByteBuffer.allocate(timezoneList.size() * 9);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    for (W4Timezone timezone : timezoneList) {
      byteBuffer.putLong(timezone.timestampInSecond);
      byteBuffer.put(timezone.timezoneIn15Minutes);
    }
    byte[] byteBufferArray = byteBuffer.array();

    byte[] currentWeLoopDayArray = null;
    if (currentWeLoopDay != null) {
      // Uses 21 bytes: start and end timestamps (8 each), a yyyymmdd int (4) and the isEnd byte
      // (1). The array stays null when there is no current day.
      byteBuffer = ByteBuffer.allocate(21);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.putLong(currentWeLoopDay.startTimestampInSecond);
      byteBuffer.putLong(currentWeLoopDay.endTimestampInSecond);
      byteBuffer.putInt(currentWeLoopDay.weloopDayInYyyyMmDd);
      byteBuffer.put(currentWeLoopDay.isEnd);
      currentWeLoopDayArray = byteBuffer.array();
    }

    W4WeLoopDayResultBuffer w4WeLoopDayResultBuffer = new W4WeLoopDayResultBuffer();
    doParseWeLoopDay(w4WeLoopDayResultBuffer, byteBufferArray, currentWeLoopDayArray);


    // When weloopDayInfo stays null the list is empty. Otherwise records are read back to back in
    // little-endian order until no bytes remain.
    if (w4WeLoopDayResultBuffer.weloopDayInfo != null) {
      byteBuffer = ByteBuffer.wrap(w4WeLoopDayResultBuffer.weloopDayInfo);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      while (byteBuffer.hasRemaining()) {
        W4WeLoopDay day = new W4WeLoopDay(byteBuffer);
        list.add(day);
      }
    }
    return list;
  }


  private static byte[] writeCurveToByteArray(List<W4SleepCurveItem> list) {
    // Sized at 5 bytes per item, so an item writing more overflows the buffer. The whole backing
    // array is returned whatever was written.
    ByteBuffer dstDay0Buffer = ByteBuffer.allocate(list.size() * 5);
    dstDay0Buffer.order(ByteOrder.LITTLE_ENDIAN);
    for (W4SleepCurveItem item : list) {
      item.writeTo(dstDay0Buffer);
    }
    return dstDay0Buffer.array();
  }

  public static W4SleepMergeResult mergeSleepCurve(List<W4SleepCurveItem> srcList, List<W4SleepCurveItem> dstList) {
    W4SleepMergeResultBuffer w4SleepMergeResultBuffer = new W4SleepMergeResultBuffer();
    // Both lists are serialized the same way; the native merge gets an empty result buffer, which
    // W4SleepMergeResult wraps.
    mergeSleepCurve(w4SleepMergeResultBuffer, writeCurveToByteArray(srcList), writeCurveToByteArray(dstList));
    return new W4SleepMergeResult(w4SleepMergeResultBuffer);
  }


  public static boolean isFastWalk(int step, int intervalInSecond) {
    // A zero or negative interval returns false without calling native getWalkType. Otherwise any
    // positive walk type counts as fast.
    if (intervalInSecond > 0) {
      return getWalkType(step, intervalInSecond) > 0;
    }
    return false;
  }

  public static int getDistanceInCmOfMinuteStep(int stepCount, short heightInCm) {
    // Passes the minute's step count as the per-minute rate, with studyCount 1.
    return getDistanceInCmFromStep(stepCount, 1, heightInCm);
  }


  private static native int getWalkType(int step, int intervalInSecond);


  public static W4WeLoopDayInfo updateWeLoopDayInfo(W4Timezone currentTimezone, long leastSleepDetailTimestampInSecond, int currentWeLoopDay) {
    byte[] timezoneArray = null;
    // A null timezone sends null to native code; otherwise it uses the same 9-byte layout as
    // parse.
    if (currentTimezone != null) {
      ByteBuffer byteBuffer = ByteBuffer.allocate(9);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.putLong(currentTimezone.timestampInSecond);
      byteBuffer.put(currentTimezone.timezoneIn15Minutes);
      timezoneArray = byteBuffer.array();
    }
    W4WeLoopDayInfoResultBuffer resultBuffer = new W4WeLoopDayInfoResultBuffer();
    doUpdateWeLoopDayInfo(resultBuffer, timezoneArray, leastSleepDetailTimestampInSecond, currentWeLoopDay);
    W4WeLoopDayInfo result = resultBuffer.parse();
    return result;
  }

  public static W4ParseStatus buildParseStatus(byte[] file0) {
    // Native code pulls the status bytes from file0, and W4ParseStatus reads them from offset 0.
    byte[] array = extractParseStatusBuffer(file0);
    return new W4ParseStatus(array, 0);
  }

}
