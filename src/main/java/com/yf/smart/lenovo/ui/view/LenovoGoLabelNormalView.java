/*
 * Shows one activity label for a plain sport mode. setContent maps the label's mode index to a
 * SportMode, which supplies the name text, icon and background drawable, then fills the step,
 * calorie, distance, start, end and duration fields. The child views are looked up once in init,
 * which each constructor runs after the superclass constructor, so setContent works only on a
 * constructed view. The takeOff mode shows zeros for the three counters instead of the label's
 * values.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.sport.SportMode;
import com.yf.smart.lenovo.util.SettingsUtils;

public class LenovoGoLabelNormalView extends BaseLabelView implements ActivityLabelReceiver {

    private OutstandingNumberTextView stepView;
    private OutstandingNumberTextView calorieView;
    private OutstandingNumberTextView distanceView;
    private OutstandingNumberTextView startTimeView;
    private OutstandingNumberTextView endTimeView;
    private OutstandingNumberTextView durationView;
    private FrameLayout labelBg;

    private ImageView typeIcon;

    public LenovoGoLabelNormalView(Context context) {
        this(context, null);
    }

    public LenovoGoLabelNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout into this view itself (attachToRoot true) and keeps references to the
     * child views that setContent writes to.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_label_normal_lenovogo, this, true);

        labelBg = (FrameLayout) findViewById(R.id.lab_bg_color);
        stepView = (OutstandingNumberTextView) findViewById(R.id.step_value);
        calorieView = (OutstandingNumberTextView) findViewById(R.id.calorie_value);
        distanceView = (OutstandingNumberTextView) findViewById(R.id.distance_value);
        startTimeView = (OutstandingNumberTextView) findViewById(R.id.time_start);
        endTimeView = (OutstandingNumberTextView) findViewById(R.id.time_end);
        durationView = (OutstandingNumberTextView) findViewById(R.id.time_duration);
        typeIcon = (ImageView) findViewById(R.id.type_icon);
    }

    public LenovoGoLabelNormalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * id is a drawable resource; it replaces the whole background of the label container.
     */
    public void setLabelBG(int id) {
        labelBg.setBackground(getResources().getDrawable(id));
    }

    @Override
    public void setContent(ActivityLabelDate content) {
        //根据模式设置对应的背景
        SportMode sportMode = SportMode.fromIndex(content.getMode());

        Context context = getContext();
        // The duration line is the mode name, three spaces, then the duration formatted by the
        // base class.
        String durationContent = context.getString(sportMode.nameRes) + "   " + formatDuration(content.getDuration());
        durationView.setContent(durationContent);
        typeIcon.setImageResource(sportMode.bottomIconRes);
        setLabelBG(sportMode.drawable);
        startTimeView.setContent(formatTime(content.getStartTime()));
        endTimeView.setContent(formatTime(content.getEndTime()));
        String calorie, step, distance;
        // The takeOff mode ignores the stored values and shows 0 for calories, steps and distance.
        if (sportMode == SportMode.takeOff) {
            calorie = "0";
            step = "0";
            distance = "0";
        } else {
            // For example, 12345 shows as 12 and 12600 as 13.
            calorie = String.valueOf(Math.round(content.getCalorie() / 1000f));
            step = String.valueOf(content.getStep());
            // The distance divided by 1000 is kept as a string and parsed back for display; e.g.
            // 2500 gives "2.5", and 2.5 then goes to formatDistance.
            distance = String.valueOf(content.getDistance() / 1000.0);
        }

        stepView.setContent(step + context.getString(R.string.unit_step_count));
        calorieView.setContent(calorie + context
                .getString(R.string.item_calories));
        // formatDistance gets the value, the context, one decimal place and an empty suffix.
        distanceView.setContent(SettingsUtils.formatDistance(Double.valueOf(distance), context, 1, ""));
    }


}
