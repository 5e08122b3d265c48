/*
 * Covers two parts of the W4 parser. The test expects the step-distance call to come from the
 * native library. In heart-rate parsing, a marker record starts run training and the one-second
 * samples after it are grouped into per-minute entries.
 */
package com.yf.lib.w4.sport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Test;

public class W4ParserTest {

    @Test
    public void stepDistanceComesFromTheNativeLibrary() {
        assertTrue(W4Parser.getDistanceInCmOfMinuteStep(100, (short) 170) > 0);
    }

    @Test
    public void heartRateStreamIsSplitIntoMinutes() {
        ByteBuffer bb = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        // A run-training marker at second 58 of a minute, then four one-second samples.
        bb.put((byte) 0xEB).put((byte) 0x80).putInt(60 * 1000 + 58).put(new byte[]{70, 71, 72, 73});

        W4HeartRateResult result = W4Parser.parseHeartRate(bb.array(), 0, bb.capacity());

        List<W4MinuteHeartRate> minutes = result.heartRates;
        // The raw time 60058 is second 58 of the minute starting at 60000, so the first entry's
        // timestamp is the base plus 60000.
        long minute = 1388534400L + 60 * 1000;
        assertTrue(result.isRunTrainingBegin);
        // Samples at seconds 58 and 59 fill the first minute and those at 60 and 61 spill into the
        // next, giving two entries of two samples each.
        assertEquals(2, minutes.size());
        assertEquals(minute, minutes.get(0).getTimestampInSecond());
        assertArrayEquals(new byte[]{70, 71}, minutes.get(0).getRates());
        assertEquals(minute + 60, minutes.get(1).getTimestampInSecond());
        assertArrayEquals(new byte[]{72, 73}, minutes.get(1).getRates());
    }
}
