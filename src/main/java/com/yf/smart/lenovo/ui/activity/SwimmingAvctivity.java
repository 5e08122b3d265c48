/*
 * Shows the details of one swim session in three swipeable tabs, and can share a screenshot of it.
 * onCreate first reads the session from the Intent extras into a SwimBean. It then decodes the
 * Base64 sport data, which adds per-lap records and replaces the summary values. Next it builds
 * the views, then the pager, whose three fragments sit at indexes 0, 1 and 2, matching the tab
 * listeners. Tab clicks and page swipes both run the same highlight logic, with resetTabColors
 * called first. Sharing asks for storage permission, and the screenshot is taken only in the
 * onGranted callback.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.gattlib.util.Base64Utils;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.SwimBean;
import com.yf.smart.lenovo.entity.SwimLapsBean;
import com.yf.smart.lenovo.ui.dialog.SwimChartFragment;
import com.yf.smart.lenovo.ui.dialog.SwimDetailFragment;
import com.yf.smart.lenovo.ui.dialog.SwimLapsFragment;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.yf.smart.lenovo.util.image.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the page change listener so that swiping, not just tapping a tab, moves the tab
 * highlight.
 */
public class SwimmingAvctivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager pager;
    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private TextView detailedText = null;
    private TextView eachTripText = null;
    private TextView chartText = null;
    private LinearLayout detailedTab = null;
    private LinearLayout eachTripTab = null;
    private LinearLayout chartTab = null;
    private TextView titleText;
    private TextView dateText;
    private Button leftButton;
    private LinearLayout swimLayout;
    /**
     * These four colours are resolved once in initViews and reused on every tab change.
     */
    private int selectedTextColor;
    private int normalTextColor;
    private int selectedBackgroundColor;
    private int normalBackgroundColor;
    /**
     * Starts with the Intent extras, then parseSportData overwrites duration, calorie, laps and
     * other fields from the decoded summary.
     */
    private SwimBean swimBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swim);
        // readIntent must run before initViews, because initViews formats swimBean's start time.
        // initViews must run before initPager, because it creates the pager and the fragments
        // list.
        readIntent();
        initViews();
        initPager();
    }

    private void initViews() {
        selectedTextColor = getResources().getColor(R.color.white);
        normalTextColor = getResources().getColor(R.color.primary_color);
        selectedBackgroundColor = getResources().getColor(R.color.primary_color);
        normalBackgroundColor = getResources().getColor(R.color.transparent);

        detailedText = (TextView) findViewById(R.id.text_swim_detailed);
        eachTripText = (TextView) findViewById(R.id.text_swim_each_trip);
        chartText = (TextView) findViewById(R.id.text_swim_chart);

        detailedTab = (LinearLayout) findViewById(R.id.linear_swim_detailed);
        eachTripTab = (LinearLayout) findViewById(R.id.linear_swim_each_trip);
        chartTab = (LinearLayout) findViewById(R.id.linear_swim_chart);

        // The indexes 0, 1 and 2 must match the order in which initPager adds the fragments.
        detailedTab.setOnClickListener(new TabClickListener(0));
        eachTripTab.setOnClickListener(new TabClickListener(1));
        chartTab.setOnClickListener(new TabClickListener(2));

        pager = (ViewPager) findViewById(R.id.mViewpager);
        fragments = new ArrayList<>();

        titleText = (TextView) findViewById(R.id.at_tv_title);
        titleText.setText(getString(R.string.mode_swim));
        dateText = (TextView) findViewById(R.id.text_date);
        dateText.setText(TimeUtils.reformatDateTime("yyyy-MM-dd HH:mm", swimBean.getStartTime()));
        leftButton = (Button) findViewById(R.id.at_btn_left);
        leftButton.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
        Button rightButton = (Button) findViewById(R.id.at_btn_right);
        rightButton.setText(getString(R.string.share));
        rightButton.setTextColor(Color.WHITE);
        rightButton.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v) {
                share();
            }
        });
        // This layout is the view that shareScreenshot draws into a bitmap.
        swimLayout = (LinearLayout) findViewById(R.id.layout_swim);
    }

    private void initPager() {
        fragments.add(new SwimDetailFragment());
        fragments.add(new SwimLapsFragment());
        fragments.add(new SwimChartFragment());

        // The adapter reads the fragments list directly, so the page order is the order of the add
        // calls above.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments == null ? 0 : fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The reset runs first so that only one tab stays highlighted. The outer tabs get rounded
        // drawables while the middle tab gets a flat colour. The page is read from the pager
        // rather than from the argument.
        resetTabColors();
        switch (pager.getCurrentItem()) {
            case 0:
                detailedText.setTextColor(selectedTextColor);
                detailedTab.setBackgroundResource(R.drawable.rect_theme_color_2_left_radius);
                break;
            case 1:
                eachTripText.setTextColor(selectedTextColor);
                eachTripTab.setBackgroundColor(selectedBackgroundColor);
                break;
            case 2:
                chartText.setTextColor(selectedTextColor);
                chartTab.setBackgroundResource(R.drawable.rect_theme_color_2_right_radius);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Setting a background colour also replaces the rounded drawables set on the outer tabs.
     */
    private void resetTabColors() {
        detailedText.setTextColor(normalTextColor);
        eachTripText.setTextColor(normalTextColor);
        chartText.setTextColor(normalTextColor);

        detailedTab.setBackgroundColor(normalBackgroundColor);
        eachTripTab.setBackgroundColor(normalBackgroundColor);
        chartTab.setBackgroundColor(normalBackgroundColor);
    }

    /**
     * The highlight is chosen from the clicked view's id, but the page is chosen from tabIndex, so
     * the two must agree. When the page actually changes, setCurrentItem also fires
     * onPageSelected, which repeats the same styling.
     */
    public class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int i) {
            super();
            tabIndex = i;
        }

        @Override
        public void onClick(View v) {
            resetTabColors();
            int id = v.getId();

            switch (id) {
                case R.id.linear_swim_detailed:
                    detailedText.setTextColor(selectedTextColor);
                    detailedTab.setBackgroundResource(R.drawable.rect_theme_color_2_left_radius);
                    break;
                case R.id.linear_swim_each_trip:
                    eachTripText.setTextColor(selectedTextColor);
                    eachTripTab.setBackgroundColor(selectedBackgroundColor);
                    break;
                case R.id.linear_swim_chart:
                    chartText.setTextColor(selectedTextColor);
                    chartTab.setBackgroundResource(R.drawable.rect_theme_color_2_right_radius);
                    break;
                default:
                    break;
            }

            pager.setCurrentItem(tabIndex);
        }
    }

    /**
     * With no extras the bean stays empty, but parseSportData still runs on its null sport data.
     */
    private void readIntent(){
        Bundle b = getIntent().getExtras();
        swimBean = new SwimBean();
        if (null != b) {
            swimBean.setCalorie(b.getInt("calorie"));
            swimBean.setCreateTime(b.getString("createTime"));
            swimBean.setDistance(b.getInt("distance"));
            swimBean.setDuration(b.getInt("duration"));
            swimBean.setLaps(b.getInt("laps"));
            swimBean.setStartTime(b.getString("startTime"));
            swimBean.setEndTime(b.getString("endTime"));
            swimBean.setSportData(b.getString("sportData"));
        }
        parseSportData();
    }

    /**
     * Never returns null; if no bean exists it returns a fresh empty SwimBean.
     */
    public SwimBean onDone(){
        if(null != swimBean){
            return swimBean;
        }else{
            return new SwimBean();
        }
    }

    // Data layout: optional lap block (0x6f, 7-byte header, 8 bytes per lap), then a summary block (0x70)
    private void parseSportData(){
        Log.d("yftest", "SportData =" + swimBean.getSportData());
        // If decoding yields null, only a log line is written and the bean keeps its Intent
        // values.
        byte[] result = Base64Utils.decode(swimBean.getSportData());
        if (result != null) {
            Log.d("yftest", "byte2hex = " + SettingsUtils.bytesToHex(result));
            try {
                int index = 0;
                int swimStype = 0xFF & result[index];
                // The lap block is read only when laps is positive and byte 0 is 0x6f. Otherwise
                // index stays 0 and the summary marker is expected at byte 0. For example, with
                // laps = 3 the laps start at bytes 7, 15 and 23, and the summary starts at 31.
                if(swimBean.getLaps() > 0) {
                    if (swimStype == 0x6f) {// 每一圈
                        index = 7;
                        for (int i = 0; i < swimBean.getLaps(); i++) {
                            parseLap(result, index);
                            index = index + 8;
                        }
                    }
                }
                int sum = 0xFF & result[index];
                if(sum == 0x70){
                    parseSummary(result, index);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            Log.d("yftest", "byte[] result == null");
        }
    }

    private void parseSummary(byte[] result, int index) {
        int duration;
        int calorie;
        int speed;
        int laps;// 趟数
        int poolLength;// 泳池长度
        int posture;// 泳姿

        // Each 16-bit field is little-endian, low byte first. For example, bytes 0x2C at +16 and
        // 0x01 at +17 give 0x012C = 300.
        duration = ((0xFF & result[index + 17]) << 8) | (0xFF & result[index + 16]);

        // The raw value is scaled by 100, so a raw value of 5 is stored as 500.
        calorie = (((0xFF & result[index + 19]) << 8) | (0xFF & result[index + 18])) * 100;

        speed = ((0xFF & result[index + 21]) << 8) | (0xFF & result[index + 20]);

        laps = ((0xFF & result[index + 23]) << 8) | (0xFF & result[index + 22]);

        poolLength = 0xFF & result[index + 24];// 泳池长度

        posture = 0x0F & result[index + 25];// 泳姿 (the top bit is the pool unit)

        // These setters replace the values that readIntent took from the extras.
        swimBean.setDuration(duration);
        swimBean.setCalorie(calorie);
        swimBean.setSpeed(speed);
        swimBean.setLaps(laps);
        swimBean.setPoolLength(poolLength);
        swimBean.setPosture(posture);
    }

    /**
     * Reads one 8-byte lap record starting at index and appends it, so the laps keep their order
     * in the data.
     */
    private void parseLap(byte[] result, int index) {
        SwimLapsBean lap = new SwimLapsBean();

        int lapSpeed = ((0xFF & result[index + 1]) << 8)
                | (0xFF & result[index]);
        int duration = ((0xFF & result[index + 3]) << 8)
                | (0xFF & result[index + 2]);
        int strokes = ((0xFF & result[index + 5]) << 8)
                | (0xFF & result[index + 4]);
        // Lap calorie is a single byte scaled by 100, so its largest value is 25500.
        int calorie = (0xFF & result[index + 6]) * 100;
        int swimPostureType = (0xFF & result[index + 7]);

        lap.setLapSpeed(lapSpeed);
        lap.setDuration(duration);
        lap.setStrokes(strokes);
        lap.setCalorie(calorie);
        lap.setSwimPostureType(swimPostureType);

        swimBean.addSwimLaps(lap);
    }

    private void share(){
        // Only requests the permission; the capture itself continues in onGranted.
        PermissionHelper.requestStorage(this);
    }

    @Override
    public void onGranted(int requestCode) {
        // Any other request code is ignored.
        if(requestCode == 101){
            requestShare();
        }
    }

    private void requestShare(){
        shareScreenshot();
    }

    private void shareScreenshot(){
        // Using the current time in milliseconds as the name gives each capture its own file in
        // the external storage root.
        String fileName = System.currentTimeMillis() + ".png";
        File imageFile = new File(Environment.getExternalStorageDirectory(), fileName);
        // The bitmap takes the layout's current size. A layout that has not been measured has zero
        // size, and Bitmap.createBitmap throws for zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(swimLayout.getWidth(), swimLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        swimLayout.draw(canvas);
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The stream is closed before the result is checked, so a failed compress leaves no
            // open stream and skips sharing.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            if (!written) {
                return;
            }
        } catch (FileNotFoundException e) {
            // Any write failure returns before an Intent is sent.
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The file Uri goes out as EXTRA_STREAM with type image/png, and the chooser lets the user
        // pick the receiving app.
        Uri uri = Uri.fromFile(imageFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/png");
        startActivity(Intent.createChooser(shareIntent, "Share to"));

    }

}
