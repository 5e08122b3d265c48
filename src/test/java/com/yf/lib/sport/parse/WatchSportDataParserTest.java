/*
 * Writes watch records into one little-endian buffer through helpers that each append one record
 * type, then parses the written prefix with SportDataParser.parseSportData. Start, lap, summary
 * and stop records share a two-byte header from status(). The tests check that GPS deltas are
 * added onto the previous point and that a run collects its laps, summary and start and stop
 * times. They also check that a sport-6 session's lap and summary records leave the GPS point
 * after them intact.
 */
package com.yf.lib.sport.parse;

import static org.junit.Assert.assertEquals;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.parse.sportdata.SportDataParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * The watch's sport record stream: 16-byte GPS points, 8-byte GPS deltas and 32-byte status
 * records (start, lap, summary, stop), timestamps in seconds since 2014-01-01.
 */
public class WatchSportDataParserTest {
    /**
     * Offset that the parser adds to every watch time; each expected timestamp is this plus the
     * raw value written.
     */
    private static final long EPOCH_2014 = 1388534400L;

    /**
     * The helpers append to this in call order; parse() reads only up to position(), so unused
     * capacity is ignored.
     */
    private final ByteBuffer bb = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);

    /**
     * 16 bytes: type 0x00, a zero byte, longitude and latitude in millionths of a degree, a 16-bit
     * field set to 10, and the time.
     */
    private void gpsPoint(int lngE6, int latE6, int time) {
        bb.put((byte) 0x00).put((byte) 0).putInt(lngE6).putInt(latE6).putShort((short) 10).putInt(time);
    }

    /**
     * 8 bytes: type 0x01, a zero byte, signed 16-bit longitude and latitude steps in millionths of
     * a degree, a zero byte and an 8-bit time step.
     */
    private void gpsDelta(int dLng, int dLat, int dTime) {
        bb.put((byte) 0x01).put((byte) 0).putShort((short) dLng).putShort((short) dLat).put((byte) 0).put((byte) dTime);
    }

    private void status(int sportType, int status) {
        // Status goes in the high nibble and sport type in the low one, e.g. status 5 with sport 1
        // gives 0x51, so sport type must stay below 16.
        bb.put((byte) 0x04).put((byte) ((status << 4) | sportType));
    }

    private void start(int sportType, int time) {
        status(sportType, 0);
        // 2 + 4 + 1 + 1 + 4 + 20 = 32 bytes; lap, summary and stop also add up to 32, the size of
        // every status record.
        bb.putInt(time).put((byte) 0).put((byte) 32).putInt(100000).put(new byte[20]);
    }

    private void lap(int sportType, int distanceInCm, int duration) {
        status(sportType, 4);
        bb.putInt(500).put((byte) 1).putInt(duration).putInt(distanceInCm).put(new byte[17]);
    }

    private void summary(int sportType, int distanceInCm, int steps) {
        status(sportType, 5);
        // Distance in centimetres comes first; 123456 cm is expected back as 1234.56 m.
        bb.putInt(distanceInCm).putInt(600).put((byte) 2).putInt(40000).put((byte) 150).putInt(0);
        bb.put((byte) 170).putInt(steps).put(new byte[7]);
    }

    private void stop(int sportType, int time) {
        status(sportType, 3);
        bb.putInt(time).put((byte) 1).put(new byte[25]);
    }

    private SportDataCollection parse() {
        return SportDataParser.parseSportData(bb.array(), 0, bb.position());
    }

    @Test
    public void readsARunWithItsTrackLapsAndSummary() {
        start(1, 1000);
        gpsPoint(114050000, 22500000, 1010);
        // The delta (20, -10) on (114050000, 22500000) gives 114.05002 and 22.49999 degrees, and
        // the time becomes 1010 + 5 = 1015.
        gpsDelta(20, -10, 5);
        lap(1, 100000, 300);
        summary(1, 123456, 1500);
        stop(1, 1700);
        SportDataCollection collection = parse();

        GpsItemEntity second = collection.getGpsItemEntities().get(1);
        assertEquals(2, collection.getGpsItemEntities().size());
        assertEquals(114.05002, second.getLongitudeInDegree(), 1e-9);
        assertEquals(22.49999, second.getLatitudeInDegree(), 1e-9);
        assertEquals(EPOCH_2014 + 1015, second.getTimestampInSecond());

        assertEquals(1, collection.getSportDataEntities().size());
        SportDataEntity sport = collection.getSportDataEntities().get(0);
        assertEquals(100000, sport.getLapSpeedEntities().get(0).getDistanceInCm());
        ActivityEntity activity = sport.getActivityEntity();
        assertEquals(EPOCH_2014 + 1000, activity.getStartTimestampInSecond());
        assertEquals(EPOCH_2014 + 1700, activity.getEndTimestampInSecond());
        assertEquals(1234.56f, activity.getDistanceInMeter(), 0.001f);
        assertEquals(1500, activity.getStepCount());
        // Four status records were written, but exactly two status entities are expected.
        assertEquals(2, sport.getSportStatusEntities().size());
    }

    @Test
    public void lapAndSummaryOfAnotherSportKeepTheRecordsAfterThem() {
        start(6, 1000);
        lap(6, 50000, 200);
        summary(6, 50000, 0);
        // This point sits after the sport-6 lap and summary and before stop, and it must still
        // come out as a GPS item.
        gpsPoint(114050000, 22500000, 1300);
        stop(6, 1400);
        SportDataCollection collection = parse();

        assertEquals(1, collection.getGpsItemEntities().size());
        assertEquals(22.5, collection.getGpsItemEntities().get(0).getLatitudeInDegree(), 1e-9);
        assertEquals(1, collection.getSportDataEntities().size());
        assertEquals(EPOCH_2014 + 1400, collection.getSportDataEntities().get(0).getActivityEntity().getEndTimestampInSecond());
    }

    @Test
    public void aTrackEndingInADeltaKeepsItsLastPoint() {
        // With no start or stop around them, the stream ends on a delta whose point must still be
        // emitted.
        gpsPoint(114050000, 22500000, 1010);
        gpsDelta(20, -10, 5);
        SportDataCollection collection = parse();

        assertEquals(2, collection.getGpsItemEntities().size());
        assertEquals(EPOCH_2014 + 1015, collection.getGpsItemEntities().get(1).getTimestampInSecond());
    }
}
