/*
 * Shows a single-select month calendar from the user's registration date to tomorrow, drawing a
 * progress ring behind each day from cached per-day step rates, and closes once an in-range day is
 * picked, posting that day as an event. After onCreate builds the picker and its cell decorator, a
 * posted task checks the network and downloads rates from the server. When the history is longer
 * than 90 days it does this in 90-day pages, walking back from today. Each successful page is
 * merged into the shared date-keyed map, saved back to the cache and redrawn, and only then is the
 * next page requested. Leaving the screen stops the chain by zeroing the page counters.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.TextView;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.DownloadStandardRate;
import com.yf.smart.lenovo.data.models.DownloadStandardRateResult;
import com.yf.smart.lenovo.device.StandardRateCache;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.event.PickedDateEvent;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.TypefaceCache;
import com.yf.smart.lenovo.ui.view.RingProgressDrawable;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.yf.smart.lenovo.ui.view.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.OnDateSelectedListener;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.smart.lenovo.util.UserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarActivity extends BaseActivity implements OnClickListener, OnDateSelectedListener {
    private CalendarPickerView calendarView;
    /**
     * Start of the registration day and end of today; isInRange accepts dates between them
     * inclusive, which decides text colour, ring progress and whether a pick is accepted.
     */
    private Date beginDate;
    private Date endDate;

    private TextView titleView;
    private ColorStateList itemTextColors;
    /**
     * Both start at -1 so the first onScroll callback always sets the year title; after that the
     * title is only rewritten when the top row's year changes.
     */
    private int firstVisibleItem = -1;
    private int lastVisibleYear = -1;

    private int[] bgColors;
    private int[] barColors;
    private int[] finishedColors;

    /**
     * Rates keyed by a yyyy-MM-dd day string; replaced in onCreate by the cached map, then filled
     * by each downloaded page and read by getProgress while cells are drawn.
     */
    HashMap<String, DownloadStandardRate> rateMap = new HashMap<String, DownloadStandardRate>();

    /**
     * Paging state for the rate download: pageIndex counts requests already issued, and the chain
     * continues while it is below pageCount; resetSync zeroes both.
     */
    private int pageCount = 0;
    private int pageIndex = 0;

    private AppHelper tokenChecker;

    /**
     * Posted once at the end of onCreate; set to null when there is no network, when a request
     * fails, or when the activity is destroyed.
     */
    private Runnable syncTask = new RateSyncTask();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        com.yf.lib.ui.DisplayUtils.init(this);
        titleView = (TextView) findViewById(R.id.at_tv_title);
        titleView.setTextColor(getResources().getColor(R.color.device_title));

        Button leftButton = (Button) findViewById(R.id.at_btn_left);
        leftButton.setOnClickListener(this);

        tokenChecker = new AppHelper();

        calendarView = (CalendarPickerView) findViewById(R.id.calendar);
        Calendar nextYear = Calendar.getInstance();
        // One day past now, used as the picker's upper bound.
        nextYear.add(Calendar.DAY_OF_MONTH, 1);
        // Registration time parsed from the session string; it becomes the picker's lower bound.
        Calendar lastYear = TimeUtils.parseCalendarWithFormat("yyyy-MM-dd HH:mm:ss", UserSession.getInstance().getRegisterDate());
        Calendar beginOfRegisterDate = Calendar.getInstance();
        beginOfRegisterDate.setTimeInMillis(lastYear.getTimeInMillis());
        Calendar endOfToday = Calendar.getInstance();

        // Builds the inclusive range used by isInRange, from 00:00 of the registration day to the
        // end of today.
        TimeUtils.endOfDay(endOfToday);
        TimeUtils.startOfDay(beginOfRegisterDate);
        endDate = endOfToday.getTime();
        beginDate = beginOfRegisterDate.getTime();
        LogUtils.logDebug("onCreate ", "beginOfRegisterDate  :" + beginDate + "\nendOfToday :" + endDate);

        // The difference is under a day only when the registration time is later than now; the
        // lower bound then falls back to now so it stays before the upper bound.
        if (nextYear.getTimeInMillis() - lastYear.getTimeInMillis() < (24 * 60 * 60000)) {
            lastYear = Calendar.getInstance();
        }
        LogUtils.logInfo("CalendarActivity", TimeUtils.formatCalendar(nextYear, "yyyy-MM-dd HH:mm:ss") + ", "
                + TimeUtils.formatCalendar(lastYear, "yyyy-MM-dd HH:mm:ss"));

        // Set the selectable range and mark today
        calendarView.init(lastYear.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());

        calendarView.setOnDateSelectedListener(this);

        bgColors = getResources().getIntArray(R.array.bg_colors);
        barColors = getResources().getIntArray(R.array.bar_colors);
        finishedColors = getResources().getIntArray(R.array.finished_colors);

        itemTextColors = getResources().getColorStateList(R.color.calendar_item_text);
        final Typeface itemTypeFace = TypefaceCache.loadTypeface(this, "fonts/dincond_bold.otf");

        final float ringWidth = com.yf.lib.ui.DisplayUtils.getInstance().dpToPx(3);
        final int insetMargin = (int) com.yf.lib.ui.DisplayUtils.getInstance().dpToPx(3);
        // Cached rates let the rings show before any download finishes.
        rateMap = StandardRateCache.getInstance().getStandardRates();
        List<CalendarCellDecorator> decorators = new ArrayList<CalendarCellDecorator>();
        // Runs for a cell each time it is decorated. The first time, it wraps the cell's own
        // background and a RingProgressDrawable in a two-layer LayerDrawable inset by 3dp. Later
        // calls find that wrapper and reuse layer 1, so a cell never gets more than one ring.
        decorators.add(new CalendarCellDecorator() {
            @Override
            public void decorate(CalendarCellView cellView, Date date) {
                Drawable bg = cellView.getBackground();

                LayerDrawable layerDrawable;
                RingProgressDrawable ringDrawable;
                if (bg instanceof LayerDrawable) {
                    layerDrawable = (LayerDrawable) bg;
                    ringDrawable = (RingProgressDrawable) layerDrawable.getDrawable(1);
                } else {
                    ringDrawable = new RingProgressDrawable();
                    ringDrawable.setBgColors(bgColors);
                    ringDrawable.setFinishedColors(finishedColors);
                    ringDrawable.setBarColors(barColors);
                    ringDrawable.setRingWidth(ringWidth);

                    layerDrawable = new LayerDrawable(new Drawable[]{bg, ringDrawable});
                    for (int i = 0; i < 2; i++) {
                        layerDrawable.setLayerInset(i, insetMargin, insetMargin, insetMargin, insetMargin);
                    }
                }

                cellView.getDayOfMonthTextView().setTypeface(itemTypeFace);
                if (isInRange(date)) {
                    cellView.getDayOfMonthTextView().setTextColor(itemTextColors);
                } else {
                    // Days outside the registration-to-today range are greyed out.
                    cellView.getDayOfMonthTextView().setTextColor(0xffcfd4d9);
                }

                float progress = getProgress(date);
                if (cellView.isToday()) {
                    LogUtils.logDebug("CalendarActivity", "progress=" + progress);
                }
                // The rate is treated as a percentage of the ring's maximum: with a max of 360, a
                // rate of 50 gives 180.
                ringDrawable.setProgress((int) (progress * ringDrawable.getMax() / 100));
                cellView.setBackground(layerDrawable);
                cellView.invalidate();
            }
        });

        calendarView.setDecorators(decorators);
        calendarView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly, so the work is skipped until the top row actually
                // changes.
                if (CalendarActivity.this.firstVisibleItem != firstVisibleItem) {
                    CalendarActivity.this.firstVisibleItem = firstVisibleItem;

                    int year = calendarView.getYearOfPosition(firstVisibleItem);
                    if (year != CalendarActivity.this.lastVisibleYear) {
                        CalendarActivity.this.lastVisibleYear = year;
                        titleView.setText(getString(R.string.calendar_year_format, year));
                    }
                }
            }
        });

        // Preselects a day relative to today from the optional day_offset extra, e.g. -1 for
        // yesterday; with no extra it is today's date.
        int offset = getIntent() == null ? 0 : getIntent().getIntExtra("day_offset", 0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        calendarView.selectDate(calendar.getTime());
        // Posting defers the network check and download until after onCreate returns.
        handler.post(syncTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a still-pending sync task and zeroes the paging state so a late response does not
        // chain another page.
        resetSync();
        syncTask = null;
    }

    /**
     * Starts the download only when the network is reachable; otherwise it clears syncTask and
     * does nothing else.
     */
    private class RateSyncTask implements Runnable {
        @Override
        public void run() {
            if (!tokenChecker.isNetworkAvailable(GattApp.getInstance().getContext())) {
                syncTask = null;
            } else {
                onDone();
            }
        }
    }

    /**
     * 200 days since registration gives pageCount 3 (rounded up). That means pages for 0–90,
     * 90–180 and 180–270 days back.
     */
    private void onDone() {
        // Ranges longer than 90 days are downloaded page by page, 90 days each
        String now = TimeUtils.formatDayOffset("yyyy-MM-dd HH:mm:ss", 0);
        // The day count from registration to now decides between a single request and paging.
        int daysCount = TimeUtils.daysBetween(UserSession.getInstance().getRegisterDate(), now);
        if (daysCount > 90) {
            // Ceiling division: 91 days gives (91 + 89) / 90 = 2 pages, while exactly 90 days
            // takes the single-request branch.
            pageCount = (daysCount + 89) / 90;
            pageIndex = 0;
            fetchNextPage();
        } else {
            // A short history goes in one request, spanning the exact registration time to now.
            fetchRates(UserSession.getInstance().getRegisterDate(), now);
        }
    }

    /**
     * Requests the 90-day window ending pageIndex*90 days before today, e.g. pageIndex 1 asks for
     * 180 to 90 days back, so the last page can reach before the registration date. pageIndex
     * advances once the request is issued, so the response sees how many pages were requested.
     */
    private void fetchNextPage() {
        String startTime = TimeUtils.formatDayOffset("yyyy-MM-dd HH:mm:ss", -90 * (pageIndex + 1));
        String endTime = TimeUtils.formatDayOffset("yyyy-MM-dd HH:mm:ss", -90 * (pageIndex));
        fetchRates(startTime, endTime);
        pageIndex++;
    }

    /**
     * Downloads rates for one window asynchronously. Success merges them, token errors raise an
     * event, and any other code is ignored.
     */
    private void fetchRates(String beginTime, String endTime) {
        final String token = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().downloadStandardRate(this, token, beginTime, endTime, new Callback<DownloadStandardRateResult>() {
            @Override
            public void onResult(DownloadStandardRateResult result) {
                // ERROR0003 and ERROR0004 mean the access token is no longer valid
                if (result.getCode().equals(ResponseCode.ERROR0003.getCode())
                        || result.getCode().equals(ResponseCode.ERROR0004.getCode())) {
                    BusProvider.getBus().post(new InvalidAccessTokenEvent());
                } else if (result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                    List<DownloadStandardRate> rateList = result.getResult();
                    List<DownloadStandardRate> rates = rateList;
                    // An empty page ends the chain, as do a non-success code and a failure, since
                    // fetchNextPage is only called from inside this branch.
                    if (rates.size() > 0) {
                        for (DownloadStandardRate rate : rates) {
                            String time = TimeUtils.reformatDateTime("yyyy-MM-dd", rate.getDate());
                            // Keyed by day only, so a later entry for the same day replaces the
                            // earlier one.
                            rateMap.put(time, rate);
                        }
                        // The whole merged map is saved after every page, so a partial download is
                        // still cached.
                        StandardRateCache.getInstance().saveStandardRates(rateMap);
                        // Redrawing makes the decorator re-read rateMap for the visible cells.
                        calendarView.invalidateViews();
                        // pageCount is 0 on the single-request path and after resetSync, so no
                        // page is chained then.
                        if (pageIndex < pageCount) {
                            fetchNextPage();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // A failure stops the chain; no retry is scheduled.
                syncTask = null;
            }
        }, DownloadStandardRateResult.class);
    }

    private boolean isInRange(Date date) {
        return !(date.before(beginDate) || date.after(endDate));
    }

    /**
     * Returns the day's step rate for an in-range date with a map entry, and 0 for every other
     * date.
     */
    private float getProgress(Date time) {
        float rate = 0;

        if (isInRange(time)) {
            // Converts the date to the same yyyy-MM-dd key the download stores under.
            String date = TimeUtils.reformatDateTime("yyyy-MM-dd",
                    TimeUtils.formatDateTime(time));
            if (null != rateMap && rateMap.size() > 0 && rateMap.get(date) != null) {
                rate = rateMap.get(date).getStepRate();

            }
        }
        return rate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.at_btn_left:
                // The back button cancels the pending sync before closing.
                resetSync();
                finish();
                break;
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // Picks outside the registration-to-today range are ignored and the calendar stays open.
        if (isInRange(date)) {
            // The picked day goes out on the default EventBus before the activity closes.
            org.greenrobot.eventbus.EventBus.getDefault().post(new PickedDateEvent(date));
            resetSync();
            finish();
        }
    }

    @Override
    public void onDateUnselected(Date date) {

    }

    /**
     * Zeroing pageCount makes the pageIndex < pageCount check fail in any response still pending,
     * and removeCallbacks drops the sync task if it has not run yet.
     */
    private void resetSync() {
        pageCount = 0;
        pageIndex = 0;
        handler.removeCallbacks(syncTask);
    }
}
