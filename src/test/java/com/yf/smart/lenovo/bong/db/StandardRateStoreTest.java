/*
 * Checks StandardRateCache: a map of downloaded daily goal rates, keyed by plain date, saved and
 * read back, and the count of history days taken from the session's register date. Setup signs in
 * user u1 and clears the register date before the store is constructed. The cache is then taken as
 * a singleton, and the count test changes the register date on the shared session between reads.
 */
package com.yf.smart.lenovo.bong.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.data.models.DownloadStandardRate;
import com.yf.smart.lenovo.device.StandardRateCache;
import com.yf.smart.lenovo.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/** The calendar's daily goal rates and the history pages counted from the register day. */
@RunWith(RobolectricTestRunner.class)
public class StandardRateStoreTest {

    /**
     * The StandardRateCache singleton, taken after StandardRateStore has been constructed.
     */
    private StandardRateCache cache;

    @Before
    public void startStore() {
        Application app = RuntimeEnvironment.getApplication();
        GattApp.getInstance().init(app);
        UserSession.init(app);
        UserSession.getInstance().setUserId("u1");
        UserSession.getInstance().setRegisterDate(""); // the session outlives other tests' log-ins
        new StandardRateStore(app);
        cache = StandardRateCache.getInstance();
    }

    @Test
    public void downloadedRatesComeBackByDay() {
        HashMap<String, DownloadStandardRate> rates = new HashMap<>();
        // The keys are bare dates while each rate carries a full timestamp; the lookup below uses
        // the bare key.
        rates.put("2026-12-01", rate("2026-12-01 00:00:00", 80));
        rates.put("2026-12-02", rate("2026-12-02 00:00:00", 100));
        cache.saveStandardRates(rates);

        HashMap<String, DownloadStandardRate> stored = cache.getStandardRates();
        assertEquals(2, stored.size());
        assertEquals(100, stored.get("2026-12-02").getStepRate());
    }

    @Test
    public void daysCountFromTheRegisterDayAndAtLeastOne() {
        // Worked cases: with an empty register date the count is 7. Registered three days ago at
        // 09:30 gives 4, because the register day and today both count (days -3, -2, -1 and 0). A
        // register date five days ahead still gives 1, the minimum.
        assertEquals(7, cache.getStandardRateCount());
        UserSession.getInstance().setRegisterDate(day(-3) + " 09:30:00");
        assertEquals(4, cache.getStandardRateCount());
        UserSession.getInstance().setRegisterDate(day(5));
        assertEquals(1, cache.getStandardRateCount());
    }

    /**
     * Today's local date moved by whole days of 86400000 ms, formatted without a time; the long
     * literal keeps offset times the day length from overflowing int.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static DownloadStandardRate rate(String date, int stepRate) {
        DownloadStandardRate rate = new DownloadStandardRate();
        rate.setDate(date);
        rate.setStepRate(stepRate);
        rate.setUserId("u1");
        return rate;
    }
}
