/*
 * Fills in the request for the ResponseStatusTransaction exchange. Bytes 0–1 are 0x01, bytes 2–5
 * hold a little-endian seconds count, byte 6 holds the time-zone half hours, and bytes 7–8 hold
 * the low 16 bits of deviceId. A checksum is appended before sending.
 */
package com.yf.gattlib.client.transaction2;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.DateTimeUtils;

public class DeviceStateTransaction extends ResponseStatusTransaction {
    private int deviceId;
    public DeviceStateTransaction(int deviceId, DataListener listener) {
        super(listener);

        this.deviceId = deviceId;
    }

    @Override
    protected void sendRequest() {
        byte[] value = new byte[20];
        value[0] = 0x01;
        value[1] = 0x01;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        long time1 = 0;
        long time2 = 0;
        try {
            time1 = format.parse("2014-01-01 00:00:00").getTime();

            // The current time is formatted in the default zone and the text is parsed back as
            // GMT, which keeps the local wall-clock reading. A ParseException is only printed, so
            // any time not yet set stays 0.
            String currDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            time2 = format.parse(currDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // local wall-clock time in seconds since 2014-01-01 00:00:00
        long deltaSeconds = (time2 - time1) / 1000;

        // The count goes out low byte first, so 0x01020304 seconds is sent as 04 03 02 01. Bits
        // above 32 are dropped.
        value[2] = (byte)deltaSeconds;
        value[3] = (byte)(deltaSeconds >> 8);
        value[4] = (byte)(deltaSeconds >> 16);
        value[5] = (byte)(deltaSeconds >> 24);

        byte numOfHalfHour =  (byte)DateTimeUtils.getTimeZoneHalfHours();
        Log.d("NewDeviceState", "NewDeviceStateTransaction numOfHalfHour = " + numOfHalfHour);
        value[6] = (byte)numOfHalfHour;
        // deviceId also goes low byte first, so 0x0102 is sent as 02 01.
        value[7] = (byte)deviceId;
        value[8] = (byte)(deviceId >> 8);

        ChecksumUtils.appendChecksum(value);
        sendBytes(value);
    }

}
