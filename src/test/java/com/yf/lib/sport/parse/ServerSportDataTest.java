/*
 * Builds upload bodies with SportDataPacker, one framed record per kind of data, and parses them
 * back with SportDataParser.parse. GPS points go through GpsBlockConverter and heart-rate samples
 * through FrequencyBlockConverter, while the swim summary is written byte by byte. concat joins
 * records so that several sit in one body. The tests check that values survive the round trip and
 * that 16-bit summary fields are read unsigned. They also check how a checksum failure and a
 * truncated frame are handled.
 */
package com.yf.lib.sport.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yf.lib.sport.codec.FrequencyBlockConverter;
import com.yf.lib.sport.codec.GpsBlockConverter;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.parse.sportdata.SportDataPacker;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The upload body that SportDataPacker frames (type, length, CRC-16, payload) read back by the
 * server-record parser.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSportDataTest {

    /**
     * Joins the parts in order into one array; the parser relies on each frame's length field to
     * find where the next record starts.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Two GPS points five seconds apart, framed under record type 200; the parse test reads the
     * second one back.
     */
    private static byte[] gpsRecord() {
        GpsItemEntity a = new GpsItemEntity();
        a.setTimestampInSecond(1500000000L);
        a.setLatitudeInDegree(22.5);
        a.setLongitudeInDegree(114.05);
        GpsItemEntity b = new GpsItemEntity();
        b.setTimestampInSecond(1500000005L);
        b.setLatitudeInDegree(22.51);
        b.setLongitudeInDegree(114.06);
        return SportDataPacker.packPayload(200, SportDataPacker.packBlocks(GpsBlockConverter.toBlocks(Arrays.asList(a, b))));
    }

    /**
     * One heart-rate entry holding three one-second samples, framed under type 0x6B.
     */
    private static byte[] heartRateRecord() {
        FrequencyEntity hr = new FrequencyEntity();
        hr.setTimestampInSecond(1500000000L);
        hr.setIntervalInSecond(1);
        hr.setRates(new byte[]{80, 82, 85});
        return SportDataPacker.packPayload(0x6B, FrequencyBlockConverter.toBytes(Arrays.asList(hr)));
    }

    /** The 19-byte swim summary: version, start, duration, calories, pace, laps, pool, swim byte. */
    private static byte[] swimSummaryRecord() {
        // 1 + 8 + 2 + 2 + 2 + 2 + 1 + 1 = 19 bytes, matching the allocation exactly, so array()
        // carries no padding.
        ByteBuffer bb = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        // 40000 does not fit a signed short, so it is stored as a negative short. The parser must
        // read it unsigned to get an end time of 1500000000 + 40000 = 1500040000.
        bb.put((byte) 1).putLong(1500000000L).putShort((short) 40000).putShort((short) 300)
                .putShort((short) 400).putShort((short) 260).put((byte) 25).put((byte) 0x02);
        return SportDataPacker.packPayload(0x70, bb.array());
    }

    @Test
    public void readsBackWhatThePackerFramed() {
        // GPS record first, heart-rate record second; the parser has to walk both frames to fill
        // both lists.
        byte[] body = concat(gpsRecord(), heartRateRecord());
        SportDataEntity entity = SportDataParser.parse(body, 0, body.length);

        assertEquals(2, entity.getGpsItemEntities().size());
        assertEquals(22.51, entity.getGpsItemEntities().get(1).getLatitudeInDegree(), 1e-6);
        assertEquals(1500000005L, entity.getGpsItemEntities().get(1).getTimestampInSecond());
        FrequencyEntity hr = entity.getDynamicHeartRateEntities().get(0);
        assertEquals(1500000000L, hr.getTimestampInSecond());
        assertArrayEquals(new byte[]{80, 82, 85}, hr.getRates());
    }

    @Test
    public void swimSummaryKeepsSixteenBitFieldsWhole() {
        byte[] body = swimSummaryRecord();
        ActivityEntity activity = SportDataParser.parse(body, 0, body.length).getActivityEntity();

        assertEquals(1500040000L, activity.getEndTimestampInSecond());
        // The calorie field of 300 is expected back as 300000 in small calories.
        assertEquals(300000, activity.getCalorieInSmallCal());
        assertEquals(400, activity.getPaceInsSecondPerKm());
        assertEquals(260, activity.getStepCount());
        // Distance is expected as pool length times laps: 25 × 260 = 6500 m. The lap count of 260
        // is also reported as the step count.
        assertEquals(25f * 260, activity.getDistanceInMeter(), 0.01f);
    }

    @Test
    public void aRecordFailingItsChecksumIsDroppedAndABrokenFrameGivesNothing() {
        byte[] gps = gpsRecord();
        // Flipping the low bit of the last payload byte breaks the GPS frame's checksum while its
        // length stays valid. Only that record is dropped, and the heart-rate record after it
        // still parses.
        gps[gps.length - 1] ^= 1;
        byte[] body = concat(gps, heartRateRecord());
        SportDataEntity entity = SportDataParser.parse(body, 0, body.length);
        assertEquals(1, entity.getDynamicHeartRateEntities().size());
        assertEquals(0, entity.getGpsItemEntities() == null ? 0 : entity.getGpsItemEntities().size());

        // Cutting two bytes leaves the last frame shorter than its stated length, and the test
        // expects null for the whole body rather than a partial result.
        byte[] cut = Arrays.copyOf(body, body.length - 2);
        assertNull(SportDataParser.parse(cut, 0, cut.length));
    }
}
