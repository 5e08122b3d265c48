/*
 * Works out which six-hour EPO blocks to request next and how long to wait before checking again,
 * measured in GPS time. computePlan fills the plan, the delay and the update flag in one pass.
 * getPlan and getDelayMs therefore reflect only the most recent computePlan call.
 */
package com.yf.smart.lenovo.gps.epo;

import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;

import java.util.Calendar;
import java.util.TimeZone;

public class EpoFragmentPlanner {

    private EpoFragmentDataEntity plan;
    private long delaySeconds;
    private boolean needsUpdate;
    private int timeOffset;
    
    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }
    
    /**
     * Returns true when newData no longer reaches more than 66 hours past now. With onlyChanged
     * set, it also slices newData from the current six-hour block to its end.
     */
    public boolean computePlan(boolean onlyChanged, EpoFragmentDataEntity newData) {

        needsUpdate = true;
        long gpsSeconds = getGpsTime();
        int gpsHours = (int) (gpsSeconds / 3600);

        // The current hour lies inside the data and its end is more than 66 hours away, so
        // coverage is still enough and no new download is planned.
        if (gpsHours >= newData.getGpsHour() && gpsHours + 66 < newData.getEndGpsHour()) {
            needsUpdate = false;
        }

        EpoFragmentDataEntity updatingData = null;
        if (onlyChanged) {
            // Six-hour block index of now. getIndex gives -1 when newData has no such block, which
            // leaves updatingData null.
            int indexInSixHour = gpsHours / 6;
            int index = newData.getIndex(indexInSixHour);
            if (index != -1) {
                updatingData = newData.sub(index, newData.getEndGpsTimeInSixHour() - indexInSixHour);
            }
        }

        if (needsUpdate) {
            plan = null;
            if (gpsHours >= newData.getGpsHour() && gpsHours <= newData.getEndGpsHour()) {
                // Hours missing to reach 72 hours of coverage, rounded up to whole six-hour
                // blocks. For example, now at hour 1000 with end hour 1030 gives 42 hours, so 7
                // blocks starting at the data's end.
                int hours = gpsHours + 24 * 3 - newData.getEndGpsHour();
                int count = hours / 6;
                if (hours % 6 != 0) {
                    count++;
                }
                plan = new EpoFragmentDataEntity(newData.getEndGpsTimeInSixHour(), count);
                if (updatingData != null) {
                    plan.add(updatingData);
                }
            }

            // The current hour is outside newData's range, so plan a full 72 hours: 12 blocks from
            // the current block.
            if (plan == null) {
                int gpsTimeInSixHour = gpsHours / 6;
                plan = new EpoFragmentDataEntity(gpsTimeInSixHour, 12);
            }
        } else {
            // Coverage is enough, so the plan is only the onlyChanged slice, which may be null.
            plan = updatingData;
        }

        delaySeconds = 0;
        // Seconds until the covered end is only 66 hours ahead, then clamped to between 1 minute
        // and 12 hours. For example, end hour 1100 at exactly hour 1000 gives 34 h, which is
        // capped to 12 h.
        delaySeconds = ((needsUpdate ? plan : newData).getEndGpsHour() * 3600L) - (gpsSeconds + 3600 * 66);
        delaySeconds = Math.max(delaySeconds, 60);// at least 1 min
        delaySeconds = Math.min(delaySeconds, 3600 * 12);// at most 12 hour

        return needsUpdate;
    }

    public EpoFragmentDataEntity getPlan() {
        return plan;
    }

    public long getDelayMs() {
        return delaySeconds * 1000;
    }

    /**
     * Seconds since the GPS epoch (1980-01-06 00:00 UTC), with getLeapSeconds() added as
     * seconds.
     */
    public static long getGpsTime() {
        TimeZone gpsTimeZone = TimeZone.getTimeZone("GMT+0");
        Calendar currentGpsDate = Calendar.getInstance(gpsTimeZone);
        currentGpsDate.add(Calendar.SECOND, EpoManager.getInstance().getLeapSeconds());
        Calendar epoDate = Calendar.getInstance(gpsTimeZone);
        epoDate.set(1980, Calendar.JANUARY, 6, 0, 0, 0);
        long interval = currentGpsDate.getTimeInMillis() - epoDate.getTimeInMillis();
        return interval / 1000;
    }
}
