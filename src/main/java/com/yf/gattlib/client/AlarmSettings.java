package com.yf.gattlib.client;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.command.ByteUtils;

/**
 * Alarm and device settings parsed from raw device data.
 * Several binary layouts are supported and decoded into the same structure.
 */
public class AlarmSettings {

   // Header and version info
   private int header;
   private int version;
   private int subVersion;
   private int interval;
   private int stepGoal;

   // Alarm times (packed: upper byte = hour, lower byte = minute, 0xFFFF = unused)
   private int alarm1Time = 0xFFFF;
   private int alarm2Time = 0xFFFF;
   private int alarm3Time = 0xFFFF;
   private int alarm1Days = 0;
   private int alarm2Days = 0;
   private int alarm3Days = 0;

   // Extended alarms
   private int alarm4Time = 0xFFFF;
   private int alarm5Time = 0xFFFF;
   private int alarm6Time = 0xFFFF;
   private int alarm7Time = 0xFFFF;
   private int alarm8Time = 0xFFFF;
   private int alarm9Time = 0xFFFF;
   private int alarm10Time = 0xFFFF;
   private int alarm4Days = 0;
   private int alarm5Days = 0;
   private int alarm6Days = 0;
   private int alarm7Days = 0;
   private int alarm8Days = 0;
   private int alarm9Days = 0;
   private int alarm10Days = 0;

   // Device settings
   private byte[] timestamp = new byte[4];
   private int snoozeEnabled;
   private int vibrateEnabled;
   private int soundEnabled;
   private int ledEnabled;
   private int autoSyncEnabled;
   private int pushEnabled;
   private int silentMode;
   private int muteEnabled;
   private int sleepEnabled;
   private int smartEnabled;
   private int mondayFirst;
   private int screenOn;
   private int lightEnabled;
   private int reminderEnabled;
   private int alarmMode;
   private int repeatType;
   private int sportMode;
   private int rawTimestamp;
   private int extraFlag;

   private AlarmSettings() {
   }

   /**
    * The holder class is initialized on the first getInstance call, so the shared instance is
    * created lazily and exactly once under the JVM's class-initialization lock.
    */
   private static class InstanceHolder {
      static final AlarmSettings INSTANCE = new AlarmSettings();
   }

   /**
    * parse never fills this shared instance, because every parse call builds a new object. The
    * instance returned here therefore keeps its defaults: alarm times 0xFFFF and flags 0.
    */
   public static AlarmSettings getInstance() {
      return InstanceHolder.INSTANCE;
   }

   /**
    * Parses raw alarm settings data.
    * <p>
    * The layout is chosen as follows:
    * <ul>
    * <li>27 bytes: compact format</li>
    * <li>extended device or firmware: extended format</li>
    * <li>Other: standard format</li>
    * </ul>
    *
    * @param data the raw byte buffer
    * @return parsed alarm settings
    */
   public static AlarmSettings parse(byte[] data) {
      // The length test runs first, so a 27-byte buffer is parsed as compact even on an extended
      // device or firmware. Any other length is routed by the device info.
      if (data.length == 27) {
         return parseCompact(data);
      } else if (GattApp.getInstance().getDeviceInfo().isExtendedDevice() || GattApp.getInstance().getDeviceInfo().isExtendedFirmware()) {
         return parseExtended(data);
      }

      return parseStandard(data);
   }

   /**
    * Returns the first pair whose hour is 0-23 and minute is 0-59, packed as hour << 8 | minute.
    * For example, pairs FF FF then 06 2D give 0x062D. With no valid pair it returns 0, the same
    * value as 00:00.
    */
   public static int decodeTime(byte[] array) {
      if (array == null || array.length != 14) {
         throw new IllegalArgumentException("Array length is illegal");
      }

      int result = 0;
      for (int i = 0; i < 7; i++) {
         int hour = array[i * 2] & 0xff;
         int min = array[i * 2 + 1] & 0xff;
         // After masking, the >= 0 checks cannot fail, so 0xFF reads as 255 and is rejected only
         // by the upper bound.
         if (hour >= 0 && hour < 24 && min >= 0 && min < 60) {
            result = (hour << 8) | min;
            break;
         }
      }

      return result;
   }

   /**
    * Bit i is set when pair i holds an hour 0-23 and a minute 0-59, so valid pairs 0 and 2 give
    * 0b101 = 5. The bytes are not masked here, so 0x80-0xFF read as negative and count as invalid.
    */
   public static int decodeDays(byte[] array) {
      if (array == null || array.length != 14) {
         throw new IllegalArgumentException("Array length is illegal");
      }

      int result = 0;
      for (int i = 0; i < 7; i++) {
         int hour = array[i * 2];
         int minute = array[i * 2 + 1];

         int isValid = isValidTime(hour, minute);
         // Each pass sets a distinct bit of a result that starts at 0, so XOR acts as OR.
         result ^= isValid << i;
      }

      return result;
   }

   /**
    * Returns 1 or 0 rather than a boolean so decodeDays can shift it straight into a bit position.
    */
   public static int isValidTime(int hour, int minute) {
      return (hour >= 0 && hour < 24 && minute >= 0 && minute < 60) ? 1 : 0;
   }

   /**
    * Parses the compact alarm settings format (27 bytes).
    *
    * @param data the 27-byte raw buffer
    * @return parsed alarm settings with available fields populated
    */
   public static AlarmSettings parseCompact(byte[] data) {
      // Reads indexes 0 to 22: header 0-3, alarms 4-12, timestamp 13-16, settings byte 17, skipped
      // 18-20, version 21 and sub-version 22. Alarm times are read high byte first, since Java
      // evaluates the left side of | first. Alarms 4-10 keep their 0xFFFF default.
      AlarmSettings settings = new AlarmSettings();
      int offset = 0;

      // Header: 4 bytes
      for (int i = 0; i < 4; i++) {
         settings.header |= ((data[offset++] & 0xFF) << (i * 8));
      }

      // Alarm 1: 2 bytes time + 1 byte days
      settings.alarm1Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm1Days = data[offset++] & 0xFF;

      // Alarm 2: 2 bytes time + 1 byte days
      settings.alarm2Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm2Days = data[offset++] & 0xFF;

      // Alarm 3: 2 bytes time + 1 byte days
      settings.alarm3Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm3Days = data[offset++] & 0xFF;

      // Timestamp: 4 bytes
      settings.timestamp = ByteUtils.copyRange(data, offset, offset + 4 - 1);
      offset += 4;

      // Packed settings byte: bits 0-1=alarmMode, bit 2=smart, bit 3=vibrate,
      // bit 4=autoSync, bit 5=LED, bit 6=push, bit 7=silentMode
      int settingsByte = data[offset] & 0xFF;
      settings.alarmMode = settingsByte & 0x03;
      settings.smartEnabled = (settingsByte >> 2) & 0x01;
      settings.vibrateEnabled = (settingsByte >> 3) & 0x01;
      settings.autoSyncEnabled = (settingsByte >> 4) & 0x01;
      settings.ledEnabled = (settingsByte >> 5) & 0x01;
      settings.pushEnabled = (settingsByte >> 6) & 0x01;
      settings.silentMode = (settingsByte >> 7) & 0x01;
      // the settings byte is followed by three skipped bytes
      offset += 4;

      // Version fields
      settings.version = data[offset++] & 0xFF;
      settings.subVersion = data[offset++] & 0xFF;
      offset += 1 + 1 + 2 + 1;

      return settings;
   }

   /**
    * Parses the extended alarm settings format.
    * <p>
    * Contains up to 10 alarms and additional packed flag bytes.
    *
    * @param data the raw byte buffer
    * @return fully parsed alarm settings
    */
   public static AlarmSettings parseExtended(byte[] data) {
      // Needs at least 71 bytes: the fixed steps bring the offset to 69, and the two trailing
      // reads take indexes 69 and 70. A shorter buffer fails with an out-of-range read. Each alarm
      // time is read high byte first, because Java evaluates the left operand of | before the
      // right one, so bytes 0x07 and 0x1E give 0x071E.
      AlarmSettings settings = new AlarmSettings();
      int offset = 0;

      // Header: 4 bytes
      for (int i = 0; i < 4; i++) {
         settings.header |= ((data[offset++] & 0xFF) << (i * 8));
      }

      // Packed flags byte (not used)
      int packedFlags = data[offset++] & 0xFF;

      // Skipped bytes
      ByteUtils.copyRange(data, offset, offset + 4 - 1);
      offset += 4;

      // Alarm 1: 2 bytes time + 1 byte days
      settings.alarm1Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm1Days = data[offset++] & 0xFF;

      // Alarm 2: 2 bytes time + 1 byte days
      settings.alarm2Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm2Days = data[offset++] & 0xFF;

      // Alarm 3: 2 bytes time + 1 byte days
      settings.alarm3Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm3Days = data[offset++] & 0xFF;

      // Timestamp: 4 bytes
      settings.timestamp = ByteUtils.copyRange(data, offset, offset + 4 - 1);
      offset += 4;

      // Skipped bytes
      ByteUtils.copyRange(data, offset, offset + 6 - 1);
      offset += 6;

      // Packed behavior flags byte 1
      int behaviorFlags1 = data[offset++] & 0xFF;
      settings.alarmMode = behaviorFlags1 & 0x03;
      // Two bits allow repeat types 0-3; alarmMode uses bits 0-1, as in the compact layout.
      settings.repeatType = (behaviorFlags1 >> 2) & 0x03;
      settings.smartEnabled = (behaviorFlags1 >> 4) & 0x01;
      settings.vibrateEnabled = (behaviorFlags1 >> 5) & 0x01;
      settings.autoSyncEnabled = (behaviorFlags1 >> 6) & 0x01;
      settings.lightEnabled = (behaviorFlags1 >> 7) & 0x01;

      // Packed behavior flags byte 2
      int behaviorFlags2 = data[offset++] & 0xFF;
      settings.muteEnabled = behaviorFlags2 & 0x01;
      settings.reminderEnabled = (behaviorFlags2 >> 1) & 0x01;
      settings.mondayFirst = (behaviorFlags2 >> 2) & 0x01;
      settings.ledEnabled = (behaviorFlags2 >> 3) & 0x01;
      settings.pushEnabled = (behaviorFlags2 >> 4) & 0x01;
      settings.silentMode = (behaviorFlags2 >> 5) & 0x01;
      settings.screenOn = (behaviorFlags2 >> 6) & 0x01;
      settings.soundEnabled = (behaviorFlags2 >> 7) & 0x01;

      // Packed flags byte 3: lower 5 bits = sport mode, followed by one skipped byte
      int behaviorFlags3 = data[offset++] & 0xFF;
      // Five bits allow sport modes 0-31.
      settings.sportMode = behaviorFlags3 & 0x1F;
      offset++;

      // Skipped bytes
      ByteUtils.copyRange(data, offset, offset + 4 - 1);
      offset += 4;

      // Alarms 4-10
      settings.alarm4Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm4Days = data[offset++] & 0xFF;
      settings.alarm5Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm5Days = data[offset++] & 0xFF;
      settings.alarm6Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm6Days = data[offset++] & 0xFF;
      settings.alarm7Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm7Days = data[offset++] & 0xFF;
      settings.alarm8Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm8Days = data[offset++] & 0xFF;
      settings.alarm9Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm9Days = data[offset++] & 0xFF;
      settings.alarm10Time = (((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
      settings.alarm10Days = data[offset++] & 0xFF;

      // Padding
      ByteUtils.copyRange(data, offset, offset + 4 - 1);
      offset += 4;

      // 3-byte little-endian value followed by one flag byte
      ByteUtils.copyRange(data, offset, offset + 4 - 1);
      // Three bytes in little-endian order: 0x10, 0x20, 0x03 give 0x032010. The fourth byte is
      // kept separately as extraFlag.
      settings.rawTimestamp = (data[offset + 2] & 0xFF) << 16 | (data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF);
      settings.extraFlag = data[offset + 3];
      offset += 4;

      // Trailing fields
      ByteUtils.copyRange(data, offset, offset + 4 - 1);
      offset += 4;
      int firstTrailingByte = data[offset++] & 0xFF;
      int secondTrailingByte = data[offset++] & 0xFF;

      return settings;
   }

   /**
    * Parses the standard alarm settings format.
    * <p>
    * Contains a header, up to 3 alarms, timestamp, version, and optional trailing fields.
    *
    * @param data the raw byte buffer
    * @return parsed alarm settings
    */
   private static AlarmSettings parseStandard(byte[] data) {
      // Needs at least 62 bytes: 4 header, 3 x 14 alarm, 4 timestamp, 4 version and 8 single
      // setting bytes. Alarms 4-10 are never set here and stay 0xFFFF.
      AlarmSettings settings = new AlarmSettings();
      int offset = 0;

      // Header: 4 bytes, bit-packed (LSB first)
      byte[] header = ByteUtils.copyRange(data, offset, offset + 4 - 1);
      int headerInt = 0;
      for (int i = 0; i < 4; i++) {
         int start = i * 8;
         // Byte i is shifted left by 8 * i, so the first byte lands lowest.
         headerInt |= (header[i] & 0xFF) << start;
      }
      settings.header = headerInt;
      offset += 4;

      // Alarm region: 3 alarms, 14 bytes each (7 hour/minute pairs)
      byte[] alarm1 = ByteUtils.copyRange(data, offset, offset + 14 - 1);
      offset += 14;
      byte[] alarm2 = ByteUtils.copyRange(data, offset, offset + 14 - 1);
      offset += 14;
      byte[] alarm3 = ByteUtils.copyRange(data, offset, offset + 14 - 1);
      offset += 14;
      settings.alarm1Time = decodeTime(alarm1);
      settings.alarm2Time = decodeTime(alarm2);
      settings.alarm3Time = decodeTime(alarm3);
      settings.alarm1Days = decodeDays(alarm1);
      settings.alarm2Days = decodeDays(alarm2);
      settings.alarm3Days = decodeDays(alarm3);

      // Timestamp: 4 bytes
      settings.timestamp = ByteUtils.copyRange(data, offset, offset + 4 - 1);
      offset += 4;

      // Version info: 4 bytes
      byte[] version = ByteUtils.copyRange(data, offset, offset + 4 - 1);
      offset += 4;
      settings.version = version[0] & 0xFF;
      settings.subVersion = version[1] & 0xFF;
      // Bytes 2 and 3 form a little-endian 16-bit value: 0x2C then 0x01 give 0x012C = 300.
      settings.interval = (((version[3] & 0xFF) << 8) | (version[2] & 0xFF)) & 0xFFFF;

      // Fixed settings: 1 byte each
      settings.stepGoal = ByteUtils.copyRange(data, offset, offset)[0] & 0xFF;
      offset += 1;
      // copyRange takes an inclusive end index, so equal start and end yield one byte. The same
      // rule is why four-byte reads pass offset + 4 - 1.
      settings.snoozeEnabled = ByteUtils.copyRange(data, offset, offset)[0] & 0xFF;
      offset += 1;
      settings.vibrateEnabled = ByteUtils.copyRange(data, offset, offset)[0] & 0xFF;
      offset += 1;
      settings.reminderEnabled = ByteUtils.copyRange(data, offset, offset)[0] & 0xFF;
      offset += 1;
      settings.smartEnabled = ByteUtils.copyRange(data, offset, offset)[0] & 0xFF;
      offset += 1;
      settings.sleepEnabled = ByteUtils.copyRange(data, offset, offset)[0] & 0xFF;
      offset += 1;
      settings.autoSyncEnabled = ByteUtils.copyRange(data, offset, offset)[0] & 0xFF;
      offset += 1;
      settings.soundEnabled = ByteUtils.copyRange(data, offset, offset)[0] & 0xFF;
      offset += 1;

      // Optional trailing fields
      if (data.length >= 64) {
         // These trailing fields are read only when the buffer reaches them; otherwise they stay
         // 0. alarmMode is read from index 65 only when the buffer holds at least 68 bytes.
         settings.mondayFirst = data[63] & 0xFF;
      }
      if (data.length >= 65) {
         settings.screenOn = data[64] & 0xFF;
      }
      if (data.length >= 68) {
         settings.alarmMode = data[65] & 0xFF;
      }

      return settings;
   }

   public int getAlarm1Time() {
      return alarm1Time;
   }

   public int getAlarm2Time() {
      return alarm2Time;
   }

   public int getAlarm3Time() {
      return alarm3Time;
   }

   /**
    * Returns the internal array, so writes by the caller change this object's timestamp.
    */
   public byte[] getTimestamp() {
      return timestamp;
   }

   /**
    * Returns whether the device timestamp contains valid time values.
    * <p>
    * Validates that bytes 0-1 and bytes 2-3 both represent
    * valid hours (0-23) and minutes (0-59).
    *
    * @return {@code true} if the timestamp is valid, {@code false} otherwise
    */
   public boolean isTimestampValid() {
      if (timestamp == null || timestamp.length != 4) {
         return false;
      }

      // Masking gives 0-255, so only the upper bounds can fail. The default four zero bytes pass
      // as 00:00 and 00:00.
      int currentHour = timestamp[0] & 0xFF;
      int currentMinute = timestamp[1] & 0xFF;
      int currentHour2 = timestamp[2] & 0xFF;
      int currentMinute2 = timestamp[3] & 0xFF;

      return currentHour >= 0 && currentHour < 24 && currentMinute >= 0 && currentMinute < 60 &&
              currentHour2 >= 0 && currentHour2 < 24 && currentMinute2 >= 0 && currentMinute2 < 60;
   }

   /**
    * Returns whether vibration is enabled.
    */
   public int getVibrateEnabled() {
      return vibrateEnabled;
   }

   public int getReminderEnabled() {
      return reminderEnabled;
   }

   public int getSmartEnabled() {
      return smartEnabled;
   }

   public int getSleepEnabled() {
      return sleepEnabled;
   }

   public int getSoundEnabled() {
      return soundEnabled;
   }

   public int getScreenOn() {
      return screenOn;
   }

   public int getMondayFirst() {
      return mondayFirst;
   }

   public int getAlarmMode() {
      return alarmMode;
   }

   public int getAlarm1Days() {
      return alarm1Days;
   }

   public int getAlarm2Days() {
      return alarm2Days;
   }

   public int getAlarm3Days() {
      return alarm3Days;
   }

   public int getLedEnabled() {
      return ledEnabled;
   }

   public int getPushEnabled() {
      return pushEnabled;
   }

   public int getRawTimestamp() {
      return rawTimestamp;
   }

   public int getExtraFlag() {
      return extraFlag;
   }

   public int getAlarm4Time() {
      return alarm4Time;
   }

   public int getAlarm5Time() {
      return alarm5Time;
   }

   public int getAlarm6Time() {
      return alarm6Time;
   }

   public int getAlarm7Time() {
      return alarm7Time;
   }

   public int getAlarm8Time() {
      return alarm8Time;
   }

   public int getAlarm9Time() {
      return alarm9Time;
   }

   public int getAlarm10Time() {
      return alarm10Time;
   }

   public int getAlarm4Days() {
      return alarm4Days;
   }

   public int getAlarm5Days() {
      return alarm5Days;
   }

   public int getAlarm6Days() {
      return alarm6Days;
   }

   public int getAlarm7Days() {
      return alarm7Days;
   }

   public int getAlarm8Days() {
      return alarm8Days;
   }

   public int getAlarm9Days() {
      return alarm9Days;
   }

   public int getAlarm10Days() {
      return alarm10Days;
   }

   public int getSportMode() {
      return sportMode;
   }

   public int getSilentMode() {
      return silentMode;
   }
}
