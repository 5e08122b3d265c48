/*
 * Shows heart-rate history as a swipeable pager of pages supplied by HeartRatePagerAdapter,
 * opening on the page for the date passed in the happenDate extra, with a day count of 0 mapped to
 * the last page.
 */
package com.yf.smart.lenovo.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.adapter.HeartRatePagerAdapter;

/**
 * 心率历史记录界面
 */
public class HeartRateChartViewActivity extends BaseActivity{
    private Button backButton;
    private TextView titleText;
    private View titleBar;
    private HeartRatePagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_heart_rate_chart_view);

        titleBar = findViewById(R.id.title_bar);
        backButton = (Button) titleBar.findViewById(R.id.at_btn_left);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HeartRateChartViewActivity.this.finish();
            }
        });

        titleText = (TextView) titleBar.findViewById(R.id.at_tv_title);
        titleText.setText(R.string.heart_rate);
        // The title uses the device_title color instead of the layout default.
        titleText.setTextColor(getResources().getColor(R.color.device_title));
        pagerAdapter = new HeartRatePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.everypagerday);
        viewPager.setAdapter(pagerAdapter);
        // Logs the index of the last page, the one selected when the day count is 0.
        Log.e("HeartRateChart", "count = "+(viewPager.getAdapter().getCount()-1));

        // Pages are counted back from the last one by the days since happenDate: with 30 pages and
        // a date 5 days ago, item 30-1-5 = 24 is shown; a day count of 0 selects page 29.
        long days = TimeUtils.daysSince(getIntent().getStringExtra("happenDate"));
        viewPager.setCurrentItem(viewPager.getAdapter().getCount()-1-(int)days);

    }
}
