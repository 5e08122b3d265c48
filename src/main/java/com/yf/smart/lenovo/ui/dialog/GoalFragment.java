/*
 * Hosts the goal pages in a ViewPager: sport and sleep pages always, plus a heart-rate page when
 * the connected device model is in a fixed list. A date picked in the calendar arrives as an
 * EventBus PickedDateEvent, is set on the current page and starts a device sync for that date. An
 * Otto NewDayEvent, or a resume after the day changed, moves the page to today. The left button
 * opens the calendar with the shown date's offset from today, the right button opens statistics,
 * and the title follows the selected position.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.sync.DeviceModel;
import com.yf.smart.lenovo.sync.DeviceModelUtil;
import com.yf.smart.lenovo.sync.DeviceSyncManager;
import com.yf.smart.lenovo.event.NewDayEvent;
import com.yf.smart.lenovo.event.PickedDateEvent;
import com.yf.smart.lenovo.ui.activity.CalendarActivity;
import com.yf.smart.lenovo.ui.activity.StatisticsActivity2;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 运动界面 导入用到的Fragment{@link SportGoalFragment} 和 {@link SleepGoalFragment}
 */
public class GoalFragment extends BaseFragment implements ViewPager.OnPageChangeListener,  View.OnClickListener {

    private View rootView;

    private ViewPager viewPager;

    private FragmentPagerAdapter pagerAdapter;
    /**
     * List order is pager position: sport 0, sleep 1, heart 2. onPageSelected picks the title by
     * that order.
     */
    private List<GoalBaseFragment> pages;

    private Button backButton, forwardButton;
    private TextView titleView;

    /**
     * Set by setPrimaryItem and null until the pager has shown its first item; the event handlers
     * and computeDayOffset use it.
     */
    private GoalBaseFragment currentPage;

    private SportGoalFragment sportPage;
    private SleepGoalFragment sleepPage;
    private HeartGoalFragment heartPage;

    /**
     * Day last seen, compared on resume and on NewDayEvent to detect a change of day.
     */
    private String today;

    /**
     * Both bus registrations made here are released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.logDebug("GoalFragment", " onCreate");

        today = TimeUtils.formatNow("yyyy-MM-dd");

        EventBus.getDefault().register(this); // EventBus register
        BusProvider.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.logDebug("GoalFragment"," onCreateView()");

        // Pages and adapter are built only when the root is first created; later calls reuse them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.goal, container, false);
            initViews(savedInstanceState);
            noteChildFragmentStateNotSaved();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    /**
     * The left button has its text and drawables removed so only its selector background shows.
     */
    private void initViews(Bundle savedInstanceState) {
        ViewUtils.inject(this, rootView);
        rootView.findViewById(R.id.at_view_point_start).setVisibility(View.GONE);
        backButton = ((Button) rootView.findViewById(R.id.at_btn_left));
        backButton.setVisibility(View.VISIBLE);

        backButton.setText("");
        backButton.setCompoundDrawables(null, null, null, null);
        backButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        backButton.setBackgroundResource(R.drawable.goal_left_selector);
        backButton.setOnClickListener(this);

        forwardButton = ((Button) rootView.findViewById(R.id.at_btn_right));
        forwardButton.setVisibility(View.VISIBLE);
        forwardButton.setBackgroundResource(R.drawable.goal_right_selector);

        forwardButton.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.at_tv_title);
        titleView.setText(getResources().getString(R.string.goal_title_sport));
        titleView.setTextColor(getResources().getColor(R.color.text_gray1));

        viewPager = (ViewPager) rootView.findViewById(R.id.everypagerday);

    }
    /**
     * Existing page objects are reused, and the list is rebuilt with sport then sleep. Setting
     * today's date on the sport page sets it for every page, since the date is shared.
     */
    private void noteChildFragmentStateNotSaved(){
        if (pages == null) {
            pages = new ArrayList<GoalBaseFragment>();
        } else if (!pages.isEmpty()) {
            pages.clear();
        }

        if (sportPage == null) {
            sportPage = new SportGoalFragment();
        }

        if (sleepPage == null) {
            sleepPage = new SleepGoalFragment();
        }
        sportPage.setHappenDate(TimeUtils.formatNow("yyyy-MM-dd"));
        pages.add(sportPage);

        pages.add(sleepPage);

        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return getPage(position);
            }

            @Override
            public int getCount() {
                return pages == null ? 0 : pages.size();
            }

            public GoalBaseFragment getPage(int position) {
                return pages.get(position);
            }

            // Records the fragment the pager currently shows, so date changes go to the visible
            // page.
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                currentPage = (GoalBaseFragment) object;
                super.setPrimaryItem(container, position, object);
            }
        };

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroyView() {

        LogUtils.logDebug("GoalFragment", " onDestroyView()");
        super.onDestroyView();

    }

    @com.squareup.otto.Subscribe
    public void onNewDayEvent(final NewDayEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDateIfChanged();
            }
        });
    }

    /**
     * currentPage must already be set. The picked date becomes the shared date, and a sync for it
     * is started with the flag set to true.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEventMainThread(final PickedDateEvent event) {
        LogUtils.logDebug("GoalFragment"," onEventMainThread() = "+ TimeUtils.formatDate(event.date, "yyyy-MM-dd"));
        Calendar cal= Calendar.getInstance();
        cal.setTime(event.date);
        currentPage.setHappenDate(TimeUtils.formatDate(event.date, "yyyy-MM-dd"));
        DeviceSyncManager.getInstance(getActivity()).syncData(event.date, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logDebug("GoalFragment"," onResume()");

        // Tabs are updated before the date check, so the page count is current when the pager
        // moves to the first page.
        updateDeviceTabs();
        refreshDateIfChanged();

    }

    /**
     * The stored device type is preferred over the current model. Listed models add the heart page
     * once, guarded by contains; every other model removes it and turns heart-rate display off on
     * both remaining pages.
     */
    private void updateDeviceTabs() {
        //连接设备信息
        Object connectDevice = GattApp.getInstance().getPreferences().getObject("connect_device_type");
        DeviceModel connectDeviceType = connectDevice != null ? (DeviceModel) connectDevice : DeviceModelUtil.getCurrentModel();

        switch (connectDeviceType){
            case NOW2:
            case G03:
            case SO2:
            case XH3:
            case XH3S:
            case G10:
            case WD03:
                if(heartPage == null){
                    heartPage = new HeartGoalFragment();
                }
                if(!pages.contains(heartPage))
                    pages.add(heartPage);
                sportPage.setHeartRateSupported(true);
                sleepPage.setHeartRateSupported(true);
                break;
            default:
                if(pages.contains(heartPage)){
                    pages.remove(heartPage);
                }

                sportPage.setHeartRateSupported(false);
                sleepPage.setHeartRateSupported(false);
                break;
        }
        // Updates the page count; the adapter's default item position keeps existing page
        // fragments in place.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * If the stored day is no longer today, for example after midnight, it moves to the new day,
     * sets that day on the visible page and returns to the first page.
     */
    private void refreshDateIfChanged(){
        if(!TimeUtils.isToday(today)){
            today = TimeUtils.formatNow("yyyy-MM-dd");

            if(currentPage != null && pagerAdapter != null){
                currentPage.setHappenDate(today);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        LogUtils.logDebug("GoalFragment"," onDetach");

        super.onDetach();

    }

    @Override
    public void onDestroy() {

        LogUtils.logDebug("GoalFragment"," onDestroy");
        BusProvider.getBus().unregister(this);
        EventBus.getDefault().unregister(this); // eventbus unregister

        super.onDestroy();

    }
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.logDefault("GoalFragment onStart");

    }

    /**
     * The offset is computed once for the intent and again for the log.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()){
            case R.id.at_btn_left:
                intent = new Intent(getActivity(), CalendarActivity.class);
                intent.putExtra("day_offset", computeDayOffset());
                LogUtils.logDebug("GoalFragment","DAY_OFFSET  :"+computeDayOffset());
                startActivity(intent);
                break;
            case R.id.at_btn_right:
                intent = new Intent(getActivity(), StatisticsActivity2.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * 获取当前viewpage显示fragment显示的日期与今天的时间差 即（那一天）减去(今天)
     */
    private int computeDayOffset(){
        int differD = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try{
            Date d1 = df.parse(currentPage.getHappenDate());
            Date d2 = df.parse(TimeUtils.formatNow("yyyy-MM-dd"));
            // A day is 86,400,000 ms, rounded to whole days since a summer-time change makes a day
            // 23 or 25 hours; a date two days before today gives -2.
            differD= (int)Math.round((d1.getTime()-d2.getTime())/(24 * 60 * 60 * 1000.0));

            return differD;
        }catch(Exception e){
            return differD;
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    /**
     * Positions outside 1 and 2 fall back to the sport title.
     */
    @Override
    public void onPageSelected(int position) {
        if(position==1){
            titleView.setText(getResources().getString(R.string.goal_title_sleep));
        }else if(position == 2){
            titleView.setText(getResources().getString(R.string.goal_title_heart));
        }else{
            titleView.setText(getResources().getString(R.string.goal_title_sport));
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
