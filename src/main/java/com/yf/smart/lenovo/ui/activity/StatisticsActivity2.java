/*
 * Statistics screen with two swipeable tabs, exercise amount and sleep, each a fragment in a
 * ViewPager driven by a sliding tab strip. setupViews builds the tab list, hands it to BleHelper
 * through a dispatched event, and binds the pager and tab adapters. When a tab becomes selected,
 * the tab adapter recolors the tabs and updates the title and right button. The right button
 * toggles a shared week/month mode, which fragments read through onDone and which is announced by
 * posting statistics_changed on the EventBus. On start a HistoryStatisticsFragment is shown, and
 * its result returns through onResult.
 */
package com.yf.smart.lenovo.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.bus.EventBus;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.dialog.HistoryStatisticsFragment;
import com.yf.smart.lenovo.ui.dialog.SleepSummaryFragment;
import com.yf.smart.lenovo.ui.dialog.SportStatisticsFragment;
import com.yf.smart.lenovo.ui.dialog.StatisticsBaseFragment;
import com.yf.smart.lenovo.ui.view.SlidingTabLayout;
import com.yf.smart.lenovo.ui.view.TabViewAdapter;
import com.yf.smart.lenovo.util.ble.BleHelper;
import com.yf.smart.lenovo.util.ble.StatisticsEvent;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity2 extends BaseActivity implements View.OnClickListener, StatisticsBaseFragment.ModeSelector, HistoryStatisticsFragment.ResultCallback{
    private String TAG = "StatisticsActivity";

    @ViewInject(R.id.at_tv_title)
    TextView titleView;
    @ViewInject(R.id.at_btn_left)
    Button btnLeft;
    @ViewInject(R.id.at_btn_right)
    Button btnRight;

    @ViewInject(R.id.sliding_tabs) SlidingTabLayout slidingTabs;
    @ViewInject(R.id.viewpager) ViewPager viewPager;

    private int selectedColor;
    private int unselectedColor;

    /**
     * FragmentsAdapter sizes its array from this list when it is constructed, so every tab must be
     * added before setupViews builds the adapter.
     */
    private List<TabInfo> tabs = new ArrayList<TabInfo>();

    /**
     * titleRes 0 means the title follows the week/month mode; hideRightButton hides the toggle
     * while that tab is selected.
     */
    public static class TabInfo {
        public final int titleRes;
        public final int labelRes;
        public final  Class<? extends Fragment> fragmentClass;
        public final boolean hideRightButton;

        public TabInfo(int title, int label, Class<? extends Fragment> fragment,boolean hideRightButton){
            titleRes = title;
            labelRes = label;
            fragmentClass = fragment;
            this.hideRightButton = hideRightButton;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super but before setContentView, which is what the window feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_statistics2);
        ViewUtils.inject(this);
        setupViews();

        initData();
    }

    private void initData() {

        showTimePicker();
    }

    /**
     * Starts in week mode, matching the title and button text set in setupViews.
     */
    private boolean weekMode = true;


    private TabViewAdapter tabAdapter = new SubTabAdapter();

    private class SubTabAdapter extends TabViewAdapter{

        @Override
        public int getIndicatorColor(int position) {
            // The indicator uses the unselected color at every position; a divider color of 0 is
            // fully transparent.
            return unselectedColor;
        }

        @Override
        public int getDividerColor(int position) {
            return 0;
        }

        @Override
        public void updateTabState(int position, View tab, boolean selected) {
            LogUtils.log(TAG, "position="+position+", selected="+selected);
            TextView text = (TextView)tab;
            text.setTextColor(selected? selectedColor: unselectedColor);
            if(selected){
                TabInfo info = tabs.get(position);
                if(info.titleRes !=0){
                    titleView.setText(info.titleRes);
                }else{
                    titleView.setText(weekMode? R.string.week_title: R.string.month_title);
                }
                if(info.hideRightButton){
                    btnRight.setVisibility(View.GONE);
                }else{
                    btnRight.setVisibility(View.VISIBLE);
                    btnRight.setText(weekMode ? R.string.month:R.string.week);
                }
            }
        }

        @Override
        public View getView(int position, View tab, ViewGroup parent) {
            View label = tab;
            if(label == null){
                // With a non-null parent, inflate attaches the new view and returns parent itself,
                // so label is then the strip. The text is set on parent's child at this position.
                label=LayoutInflater.from(StatisticsActivity2.this).inflate(R.layout.statistics_sub_title, parent);
            }
            View view = parent.getChildAt(position);
            TextView text = (TextView)view;
            text.setText(tabs.get(position).labelRes);
            return label;
        }
    }

    private class FragmentsAdapter extends FragmentPagerAdapter{

        /**
         * One cached fragment per tab, created lazily; the length is fixed when the adapter is
         * constructed.
         */
        private Fragment[] fragments = new Fragment[tabs.size()];

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(fragments[position] == null){
                try {
                    // newInstance needs a public no-argument constructor. If it throws, the error
                    // is logged and this page gets null.
                    fragments[position] = tabs.get(position).fragmentClass.newInstance();
                } catch (InstantiationException e) {
                    LogUtils.log(TAG, e);
                } catch (IllegalAccessException e) {
                    LogUtils.log(TAG, e);
                }
            }
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }


    private void setupViews() {
        selectedColor = getResources().getColor(R.color.white);
        unselectedColor = getResources().getColor(R.color.device_bg);

        this.tabs.add(new TabInfo(0, R.string.amount_exericise, SportStatisticsFragment.class, false));
        this.tabs.add(new TabInfo(0, R.string.mode_sleep, SleepSummaryFragment.class, false));
        // The tab list goes to BleHelper with the activity_statistics_tab_fragment event before
        // the adapters are created from it.
        BleHelper.getInstance().dispatchEvent(StatisticsEvent.activity_statistics_tab_fragment, 0, tabs);

        titleView.setText(getString(R.string.week_title));
        titleView.setTextColor(getResources().getColor(R.color.stat_title));

        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);

        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.month);
        btnRight.setOnClickListener(this);

        FragmentsAdapter contentAdapter = new FragmentsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(contentAdapter);
        slidingTabs.bindViewPager(viewPager, tabAdapter);
    }

    private void showTimePicker() {
        // Passes the current time as text and 60; the fragment reports back through onResult.
        HistoryStatisticsFragment.show(getSupportFragmentManager(),TimeUtils.formatNow("yyyy-MM-dd HH:mm:ss"), 60);
    }

    @Override
    public void onResult(int errorCode, String errorMessage) {
        String message = errorCode +","+errorMessage;
        LogUtils.log(TAG, message);
        // A nonzero code means failure and goes to LogDispatcher and a toast; statistics_changed
        // is posted either way.
        if(errorCode != 0){
            LogDispatcher.dispatch(message);
            showToast(R.string.update_statistic_fail);
        }
        EventBus.getInstance().post("statistics_changed");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.at_btn_left:
                finish();
                break;
            case R.id.at_btn_right:
                toggleWeekMonth();
                break;
        }
    }

    /**
     * Flips the mode and posts statistics_changed for listeners. From week mode, the title becomes
     * month_title and the button offers week.
     */
    private void toggleWeekMonth() {
        weekMode = !weekMode;
        if(weekMode){
            titleView.setText(R.string.week_title);
            btnRight.setText(R.string.month);
        }else{
            titleView.setText(getString(R.string.month_title));
            btnRight.setText(R.string.week);
        }
        EventBus.getInstance().post("statistics_changed");
    }

    @Override
    public boolean onDone() {
        return weekMode;
    }

}
