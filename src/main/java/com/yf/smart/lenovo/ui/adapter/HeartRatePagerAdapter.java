/*
 * ViewPager adapter with one daily heart rate page per stored record, ordered so the last position
 * is today and earlier positions go further back. The page count is re-read from HealthDataStore
 * on each getCount() call, and any change forces all pages to be rebuilt.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.yf.gattlib.util.LogUtils;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.ui.dialog.DailyHeartRateFragment;
import com.yf.smart.lenovo.util.DateUtils2;

public class HeartRatePagerAdapter extends FragmentPagerAdapter{
    private int cachedCount;
    private int currentIndex;

    public HeartRatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public long getItemId(int position) {
        // Positions run backwards: with 5 records, position 4 gives dayIndex 0, and position 0
        // gives dayIndex 4, which is getDateAfterDays(-4).
        int dayIndex = getCount() - position - 1;
        // FragmentPagerAdapter.instantiateItem calls getItemId for the same position, so
        // instantiateItem below reads the matching dayIndex from here.
        currentIndex = dayIndex;
        LogUtils.logDefault("HeartRateAdapter getItemId dayIndex = " + dayIndex+" WatchDateUtil.getDateString ="+ DateUtils2.getDateAfterDays(-1*dayIndex));
        // Prefixing today's date makes ids change when the day changes, so old fragments are not
        // reused for shifted dates.
        return (TimeUtils.formatNow("yyyy-MM-dd")+DateUtils2.getDateAfterDays(-1*dayIndex)).hashCode();
    }

    @Override
    public Fragment getItem(int position) {
		int dayIndex = getCount() - position - 1;
		LogUtils.logDefault("HeartRateAdapter getItem dayIndex = " + dayIndex+"happenDate = "+DateUtils2.getDateAfterDays(-1*dayIndex));
		return DailyHeartRateFragment.newInstance(DateUtils2.getDateAfterDays(-1*dayIndex));
    }

    @Override
    public int getCount() {
        int newCount = HealthDataStore.getInstance().getRecordCount();
        if (newCount != cachedCount){
            LogUtils.logDefault("HeartRateAdapter count = " + cachedCount + " newCount = " + newCount);
            cachedCount = newCount;
            notifyDataSetChanged();
        }
        return cachedCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged makes the pager recreate all pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DailyHeartRateFragment fragment = (DailyHeartRateFragment) super.instantiateItem(container, position);
        String happenDate = DateUtils2.getDateAfterDays(-1*currentIndex);
        LogUtils.logDefault("HeartRateAdapter happenDate = " + happenDate);
        fragment.setHappenDate(happenDate);
        return fragment;
    }

}
