package com.yf.smart.lenovo.gps.epo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EPO push: the watch is kept supplied 66 to 72 hours ahead, in six-hour slots. */
@RunWith(RobolectricTestRunner.class)
public class EpoFragmentPlannerTest {

    private final EpoFragmentPlanner planner = new EpoFragmentPlanner();

    @Test
    public void asksForNothingWhileTheWatchHasEnough() {
        long now = EpoFragmentPlanner.getGpsTime();
        int slot = (int) (now / 3600 / 6);
        // 13 slots from the current one reach 72 to 78 hours ahead.
        assertFalse(planner.computePlan(false, new EpoFragmentDataEntity(slot, 13)));
        assertNull(planner.getPlan());
        // It plans again once only 66 hours are left.
        long expected = Math.min((slot + 13) * 6 * 3600L - now - 66 * 3600, 12 * 3600);
        assertEquals(expected, planner.getDelayMs() / 1000, 2);

        // Slots the watch reports as changed are sent again, from the current one on.
        assertFalse(planner.computePlan(true, new EpoFragmentDataEntity(slot - 2, 16)));
        assertEquals(slot, planner.getPlan().getGpsTimeInSixHour());
        assertEquals(14, planner.getPlan().getDurationInSixHour());
    }

    @Test
    public void extendsShortDataAndReplacesStaleData() {
        int gpsHours = (int) (EpoFragmentPlanner.getGpsTime() / 3600);
        int slot = gpsHours / 6;

        // Data ending 12 to 18 hours ahead is extended from its end to 72 hours ahead.
        assertTrue(planner.computePlan(false, new EpoFragmentDataEntity(slot - 1, 4)));
        EpoFragmentDataEntity plan = planner.getPlan();
        assertEquals(slot + 3, plan.getGpsTimeInSixHour());
        assertTrue(plan.getEndGpsHour() >= gpsHours + 72 && plan.getEndGpsHour() < gpsHours + 78);

        // Data that does not cover now is replaced by 72 hours from the current slot.
        assertTrue(planner.computePlan(false, new EpoFragmentDataEntity(slot - 20, 4)));
        assertEquals(slot, planner.getPlan().getGpsTimeInSixHour());
        assertEquals(12, planner.getPlan().getDurationInSixHour());
    }
}
