/*
 * Swim label. setContent copies the label's values into fields and shows start, end, duration,
 * calories, distance and pace. The click listener installed in init opens the swim detail screen
 * with the stored fields as extras. Pace is read from the Base64 sport data by getSpeed, which
 * takes a two-byte value at a position set by the lap count. Because the listener exists from
 * construction, a click before any setContent sends default zeros and nulls.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yf.gattlib.util.Base64Utils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.sport.SportMode;
import com.yf.smart.lenovo.ui.activity.SwimmingAvctivity;
import com.yf.smart.lenovo.util.SettingsUtils;

public class LenovoGoLabelSwimView extends BaseLabelView implements ActivityLabelReceiver {
    /**
     * Raw values from the last setContent, passed as extras by openSwimDetail; calorie is kept
     * unscaled even though the label shows it divided by 1000.
     */
    private int calorie;
    private String createTime;
    private int distance;
    private int duration;
    private int laps;
    private String sportData;
    private String startTime;
    private String endTime;

    private OutstandingNumberTextView speedView;
    private OutstandingNumberTextView calorieView;
    private OutstandingNumberTextView distanceView;
    private OutstandingNumberTextView startTimeView;
    private OutstandingNumberTextView endTimeView;
    private OutstandingNumberTextView durationView;
    private FrameLayout labelBg;

    private ImageView typeIcon;

    public LenovoGoLabelSwimView(Context context) {
        this(context, null);
    }

    public LenovoGoLabelSwimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the swim layout into this view and finds the child views that setContent fills.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_label_swim_lenovogo, this, true);

        labelBg = (FrameLayout) findViewById(R.id.lab_bg_color);
        speedView = (OutstandingNumberTextView) findViewById(R.id.speed_value);
        calorieView = (OutstandingNumberTextView) findViewById(R.id.calorie_value);
        distanceView = (OutstandingNumberTextView) findViewById(R.id.distance_value);
        startTimeView = (OutstandingNumberTextView) findViewById(R.id.time_start);
        endTimeView = (OutstandingNumberTextView) findViewById(R.id.time_end);
        durationView = (OutstandingNumberTextView) findViewById(R.id.time_duration);
        typeIcon = (ImageView) findViewById(R.id.type_icon);
        // Attached once here and kept for the life of the view, so every setContent call reuses
        // the same listener.
        labelBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openSwimDetail();
            }
        });
    }

    public LenovoGoLabelSwimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Extras carry the raw fields, including the still-encoded sportData string, for the detail
     * screen.
     */
    protected void openSwimDetail() {
        Intent i = new Intent(getContext(), SwimmingAvctivity.class);
        i.putExtra("calorie", calorie);
        i.putExtra("createTime", createTime);
        i.putExtra("distance", distance);
        i.putExtra("duration", duration);
        i.putExtra("laps", laps);
        i.putExtra("sportData", sportData);
        i.putExtra("startTime", startTime);
        i.putExtra("endTime", endTime);
        getContext().startActivity(i);
    }

    public void setLabelBG(int id) {
        labelBg.setBackground(getResources().getDrawable(id));
    }

    @Override
    public void setContent(ActivityLabelDate content) {

        SportMode sportMode = SportMode.fromIndex(content.getMode());
        Context context = getContext();

        calorie = content.getCalorie();
        createTime = content.getCreateTime();
        distance = content.getDistance();
        duration = content.getDuration();
        laps = content.getLaps();
        sportData = content.getSportDatas();
        startTime = content.getStartTime();
        endTime = content.getEndTime();

        typeIcon.setImageResource(sportMode.bottomIconRes);
        setLabelBG(sportMode.drawable);
        String durationContent = context.getString(sportMode.nameRes) + "   " + formatDuration(duration);
        durationView.setContent(durationContent);
        startTimeView.setContent(formatTime(content.getStartTime()));
        endTimeView.setContent(formatTime(content.getEndTime()));
        // For example, 12900 shows as 13.
        String calorieContent = String.valueOf(Math.round(calorie / 1000f));
        calorieView.setContent(calorieContent + context.getString(R.string.item_calories));

        // Below 1000 the raw value is shown with no decimals. From 1000 up it is shown in km (or
        // miles) with one decimal, e.g. 850 shows as 850 m and 1500 as 1.5 km.
        String distanceContent = distance < 1000 ? SettingsUtils.formatAltitude(distance, context, 0, "") : SettingsUtils
                .formatDistance((double) distance / 1000, context, 1, "");
        distanceView.setContent(distanceContent);

        // getSpeed reads the sportData and laps just stored above, so it must run after those
        // assignments.
        int pace = getSpeed();
        speedView.setContent(SettingsUtils.formatPace(pace));
    }


    /**
     * Returns 0 when decoding gives null, when the first byte does not match the value expected
     * for the lap case, or when an index falls outside the data.
     */
    private int getSpeed() {
        int pace = 0;
        Log.d("yftest", "label swim SportData =" + sportData);
        byte[] result = Base64Utils.decode(sportData);
        if (result != null) {
            Log.d("yftest", "label swim = " + SettingsUtils.bytesToHex(result));
            int checkLap = 0;
            try {
                if (laps > 0) {
                    // With laps above 0 the first byte must be 111; pace is then read as two bytes
                    // at 8 * laps + 27 and 8 * laps + 28, e.g. laps 2 reads bytes 43 and 44.
                    checkLap = result[0] & 0xFF;
                    if (checkLap == 111) {
                        // The byte at the higher index is the high byte and the one below is the
                        // low byte, so a low byte of 0x2C and a high byte of 0x01 give 300.
                        pace = (result[8 * laps + 7 + 21] & 0xFF) << 8 | (result[8 * laps + 7 + 20] & 0xFF);
                    }
                } else {
                    // With laps 0 or less the first byte must be 112, and pace sits at byte 20
                    // (low) and byte 21 (high).
                    checkLap = result[0] & 0xFF;
                    if (checkLap == 112) {
                        pace = (result[21] & 0xFF) << 8 | (result[20] & 0xFF);
                    }
                }
            } catch (Exception e) {
                // An index past the end of the data throws before pace is assigned, so pace stays
                // 0.
                e.printStackTrace();
            }
        } else {
            Log.d("yftest", "label swim byte[] result == null");
        }
        return pace;
    }
}
