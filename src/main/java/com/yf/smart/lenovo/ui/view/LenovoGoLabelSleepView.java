/*
 * Sleep label. setContent maps the mode to a SportMode for the name, icon, line color and
 * background, and fills start and end times, deep, light and awake durations and the awake count.
 * It draws the sleep curve when the label has one. The color setters write to views found once by
 * inflateViews, which each constructor calls after the superclass constructor. Text colors are
 * reset from resources on every setContent call, so colors set from outside last only until the
 * next one.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yf.lib.ui.views.RoundedProgressBar;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.sport.SportMode;

public class LenovoGoLabelSleepView extends BaseLabelView implements ActivityLabelReceiver {
    private OutstandingNumberTextView deepSleepView;
    private OutstandingNumberTextView shallowSleepView;
    private OutstandingNumberTextView wakeView;
    private OutstandingNumberTextView interruptView;
    private OutstandingNumberTextView startTimeView;
    private OutstandingNumberTextView endTimeView;
    private OutstandingNumberTextView durationView;
    private LinearLayout labelBg;
    private ImageView typeIcon;
    private RoundedProgressBar connectLine;
    private SleepCurveView sleepCurve;

    public LenovoGoLabelSleepView(Context context) {
        this(context, null);
    }

    public LenovoGoLabelSleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context);
    }

    /**
     * Inflates into this view and keeps the child references used by the color setters and
     * setContent.
     */
    private void inflateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_label_sleep_lenovogo, this, true);
        labelBg = (LinearLayout) findViewById(R.id.lab_bg_color);
        deepSleepView = (OutstandingNumberTextView) findViewById(R.id.deep_sleep_value);
        shallowSleepView = (OutstandingNumberTextView) findViewById(R.id.shallow_sleep_value);
        wakeView = (OutstandingNumberTextView) findViewById(R.id.wake_value);
        interruptView = (OutstandingNumberTextView) findViewById(R.id.interrupt_value);
        startTimeView = (OutstandingNumberTextView) findViewById(R.id.time_start);
        endTimeView = (OutstandingNumberTextView) findViewById(R.id.time_end);
        durationView = (OutstandingNumberTextView) findViewById(R.id.time_duration);
        connectLine = (RoundedProgressBar) findViewById(R.id.time_connect_line);
        typeIcon = (ImageView) findViewById(R.id.type_icon);
        sleepCurve = (SleepCurveView) findViewById(R.id.sleep_curve);
    }

    public LenovoGoLabelSleepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews(context);
    }

    /**
     * Sets both text and number colors on the four value views, but only the text color on start
     * and end time; the duration view is left to setLineColor.
     */
    public void setBrightColor(int color) {
        deepSleepView.setTextColor(color);
        deepSleepView.setNumberColor(color);
        shallowSleepView.setTextColor(color);
        shallowSleepView.setNumberColor(color);
        wakeView.setTextColor(color);
        wakeView.setNumberColor(color);
        interruptView.setTextColor(color);
        interruptView.setNumberColor(color);
        startTimeView.setTextColor(color);
        endTimeView.setTextColor(color);
    }

    /**
     * The connecting line and the duration text share one color, the mode's color in setContent.
     */
    public void setLineColor(int color) {
        connectLine.setBgColor(color);
        durationView.setTextColor(color);
    }

    public void setLabelBG(int id) {
        labelBg.setBackground(getResources().getDrawable(id));
    }

    @Override
    public void setContent(ActivityLabelDate content) {
        SportMode sportMode = SportMode.fromIndex(content.getMode());
        Context context = getContext();
        String durationContent = context.getString(sportMode.nameRes) + "   " + formatDuration(content.getDuration());
        durationView.setContent(durationContent);
        typeIcon.setImageResource(sportMode.bottomIconRes);
        // The bright color comes from resources and is applied before the mode's line color; the
        // two setters touch different views, so either order gives the same result.
        setBrightColor(getResources().getColor(R.color.bright_color));
        setLineColor(getResources().getColor(sportMode.color));
        setLabelBG(sportMode.drawable);
        startTimeView.setContent(formatTime(content.getStartTime()));
        endTimeView.setContent(formatTime(content.getEndTime()));
        // The stage durations go through the same formatTime as the start and end times.
        deepSleepView.setContent(formatTime(content.getDeepTime()));
        shallowSleepView.setContent(formatTime(content.getLightTime()));
        wakeView.setContent(formatTime(content.getAwakeTime()));
        // Awake count followed by the localized "times" string.
        interruptView.setContent(content.getAwakeNum() + context.getString(R.string.times));
        // An empty curve hides the curve view so earlier data is not shown.
        if (content.getCurve().size() > 0) {
            sleepCurve.setVisibility(VISIBLE);
            // Both times are turned into epoch seconds only to size the curve's x range.
            long endSeconds = TimeUtils.toEpochSeconds(content.getEndTime());
            long startSeconds = TimeUtils.toEpochSeconds(content.getStartTime());
            // Minutes between start and end, rounded up: 25230 seconds gives (25230 + 59) / 60 =
            // 421.
            long dValue = (endSeconds - startSeconds + 59) / 60;
            sleepCurve.setMaxX((int) dValue);
            sleepCurve.setSleepCurve(content.getCurve());
        } else {
            sleepCurve.setVisibility(GONE);
        }
    }
}
