/*
 * Checks the conversions SportDataRepository applies to recorded data for the sport detail screen.
 * Route fixes become LocusBeans, heart-rate bytes become integers, and GPS speeds become paces.
 * toLocusBeans and getHeartRates are called on the shared singleton, while calculatePaces is
 * static.
 */
package com.yf.smart.lenovo.sportrepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.smart.lenovo.data.models.LocusBean;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The sport detail screen's series, made from recorded sport data. */
public class SportDataRepositoryTest {

    private final SportDataRepository repository = SportDataRepository.getInstance();

    @Test
    public void routePointsAreShiftedInChinaAndRepeatsDropped() {
        List<LocusBean> route = repository.toLocusBeans(Arrays.asList(
                fix(100, 39.9, 116.4), fix(100, 39.91, 116.41), fix(101, 39.92, 116.42), fix(102, 39.93, 116.43)));
        // Four fixes, two of them at second 100, give three points, and index 1 holds second 101.
        assertEquals(3, route.size());
        assertEquals(101, route.get(1).getSeconds());
        // Beijing moves to the local datum, a few hundred metres away.
        assertNotEquals(116.42f, route.get(1).getLongitude(), 0.0005f);

        List<LocusBean> paris = repository.toLocusBeans(Arrays.asList(
                fix(1, 48.85, 2.35), fix(2, 48.86, 2.36), fix(3, 48.87, 2.37)));
        // Outside China a point is kept within 0.00001 degrees of its input.
        assertEquals(2.36f, paris.get(1).getLongitude(), 0.00001f);

        // The test expects two fixes to give null rather than a short route.
        assertNull(repository.toLocusBeans(Arrays.asList(fix(1, 48.85, 2.35), fix(2, 48.86, 2.36))));
    }

    @Test
    public void heartRatesAreReadUnsignedWithoutGaps() {
        FrequencyEntity minute = new FrequencyEntity();
        // Byte 200 is -56 when signed, so getting 200 proves an unsigned read, and the 0 is left
        // out.
        minute.setRates(new byte[]{(byte) 200, 0, 90});
        assertEquals(Arrays.asList(200, 90), repository.getHeartRates(Arrays.asList(minute)));

        FrequencyEntity single = new FrequencyEntity();
        single.setRates(new byte[]{0, 80});
        // One non-zero reading gives null.
        assertNull(repository.getHeartRates(Arrays.asList(single)));
    }

    @Test
    public void standingStillHasTheSlowestPace() {
        GpsItemEntity running = fix(1, 0, 0);
        running.setSpeedInMeterPerSecond(4f);
        List<Float> paces = SportDataRepository.calculatePaces(Arrays.asList(running, fix(2, 0, 0)));
        // At 4 m/s a kilometre takes 1000 / 4 = 250 seconds.
        assertEquals(250f, paces.get(0), 0.01f);
        // The second fix never has its speed set, and the test expects Integer.MAX_VALUE for it.
        assertEquals(Integer.MAX_VALUE, paces.get(1), 0f);
    }

    /**
     * Sets only time and position, so every other field keeps the entity's default.
     */
    private static GpsItemEntity fix(long second, double lat, double lng) {
        GpsItemEntity fix = new GpsItemEntity();
        fix.setTimestampInSecond(second);
        fix.setLatitudeInDegree(lat);
        fix.setLongitudeInDegree(lng);
        return fix;
    }
}
