/*
 * Ride version of the run label. It reuses the run view's fields, click handling and map hooks,
 * but inflates a ride layout and fills only distance, speed, start, end and duration, with no step
 * or calorie views. setContent stores the values that the inherited openDetail later puts into its
 * intent, so a click always sends the data from the most recent setContent.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.sport.SportMode;
import com.yf.smart.lenovo.util.SettingsUtils;

public class LenovoGoLabelRideView extends LenovoGoLabelRunView {

    public LenovoGoLabelRideView(Context context) {
        super(context);
    }

    public LenovoGoLabelRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LenovoGoLabelRideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the parent constructor; it assigns no stepView or calorieView, and the
     * setContent override here never touches them.
     */
    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_label_ride_lenovogo, this, true);
        initViews();
    }

    @Override
    public void setContent(ActivityLabelDate content) {
        modeIndex = content.getMode();
        labelId = content.getLabelId();
        startTime = content.getStartTime();
        //根据模式设置对应的背景
        SportMode sportMode = SportMode.fromIndex(content.getMode());

        Context context = getContext();
        // Stored only for openDetail and not shown on this label; e.g. 12345 becomes "12".
        calories = String.valueOf(Math.round(content.getCalorie() / 1000f));
        int durationInt = content.getDuration();
        duration = content.getDuration();

        String durationContent = context.getString(sportMode.nameRes) + "   " + formatDuration(duration);
        durationView.setContent(durationContent);
        typeIcon.setImageResource(sportMode.bottomIconRes);
        setLabelBG(sportMode.drawable);
        startTimeView.setContent(formatTime(content.getStartTime()));
        endTimeView.setContent(formatTime(content.getEndTime()));
        distance = content.getDistance();
        // Pace is duration times 1000 over distance, e.g. 1800 and 6000 give 300; a zero or
        // negative distance gives 0 instead of dividing.
        int pace = content.getDistance() > 0 ? durationInt * 1000 / content.getDistance() : 0;
        distanceView.setContent(SettingsUtils.formatDistance((double) distance / 1000, context, 1, ""));
        speedView.setContent(SettingsUtils.formatPaceWithUnit(pace, context, ""));

        heartRateUrl = content.getHeartRateFullUrl();
        minutesUrl = content.getMinutesFullUrl();
        mapUrl = content.getMapFullUrl();
        hideMapContainer(content.getLngLat());

        // No detailUrl is built here, so a click is enabled as soon as any of the three URLs is
        // non-empty.
        if (TextUtils.isEmpty(heartRateUrl) && TextUtils.isEmpty(minutesUrl) && TextUtils.isEmpty(mapUrl)) {
            labelBg.setOnClickListener(null);
        } else {
            labelBg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail();
                }
            });
        }
    }
}
