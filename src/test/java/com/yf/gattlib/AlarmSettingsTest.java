package com.yf.gattlib;

import com.yf.gattlib.client.AlarmSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    @Test
    public void compactAlarmsReadAsUnsignedBytes() {
        byte[] state = new byte[27];
        // alarm 1 at 07:30 every day but Sunday, alarm 2 unset (FF FF), alarm 3 at 00:00 on day bit 7
        state[4] = 7;
        state[5] = 30;
        state[6] = 0x7E;
        state[7] = (byte) 0xFF;
        state[8] = (byte) 0xFF;
        state[12] = (byte) 0x80;
        AlarmSettings settings = AlarmSettings.parse(state);
        assertEquals(7 << 8 | 30, settings.getAlarm1Time());
        assertEquals(0x7E, settings.getAlarm1Days());
        assertEquals(0xFFFF, settings.getAlarm2Time());
        assertEquals(0x80, settings.getAlarm3Days());
    }

    @Test
    public void extendedGpsHourReadsAsUnsignedBytes() {
        byte[] state = new byte[71];
        // the watch's first EPO slot, GPS hour 0x0626A8, little-endian in bytes 61-63
        state[61] = (byte) 0xA8;
        state[62] = 0x26;
        state[63] = 0x06;
        assertEquals(0x0626A8, AlarmSettings.parseExtended(state).getRawTimestamp());
    }
}
