/*
 * Fills a one-time summary view for a swim session taken from the hosting SwimmingAvctivity:
 * distance, duration, average pace, lap count, calories, pool length and stroke style. A unit
 * setting of 0 selects feet, miles and the ft label throughout. Any other value selects metres and
 * kilometres.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.SwimBean;
import com.yf.smart.lenovo.ui.activity.SwimmingAvctivity;
import com.yf.smart.lenovo.util.SettingsUtils;

public class SwimDetailFragment extends BaseFragment {

    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView durationText;
    private TextView averageSpeedText;
    private TextView lapsText;
    private TextView caloriesText;
    private TextView poolLengthText;
    private TextView postureText;
    private TextView poolLengthUnitText;
    private TextView swimDetailTipText;
    private SwimBean swim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_swim_detailed, null);
        bindViews(v);
        noteChildFragmentStateNotSaved();
        return v;
    }

    private void bindViews(View v) {
        distanceText = (TextView) v.findViewById(R.id.text_distance);
        distanceUnitText = (TextView) v.findViewById(R.id.text_unit);
        durationText = (TextView) v.findViewById(R.id.text_duration);
        averageSpeedText = (TextView) v.findViewById(R.id.text_average_speed);
        lapsText = (TextView) v.findViewById(R.id.text_trip);
        caloriesText = (TextView) v.findViewById(R.id.text_calories);
        poolLengthText = (TextView) v.findViewById(R.id.text_pool_length);
        postureText = (TextView) v.findViewById(R.id.text_posture);
        poolLengthUnitText = (TextView) v.findViewById(R.id.text_pool_length_unit);
        swimDetailTipText = (TextView) v.findViewById(R.id.text_swim_detail_tip);
        // The tip text is followed by the value 100.0 formatted by SettingsUtils.formatAltitude,
        // with 0 passed as its third argument.
        swimDetailTipText.setText(getText(R.string.swim_detail_tip) + "" + SettingsUtils.formatAltitude(100.0, getContext(), 0, ""));
    }

    private void noteChildFragmentStateNotSaved() {
        swim = ((SwimmingAvctivity) getActivity()).onDone();
        int distance = swim.getDistance();
        // Below 1000, the distance uses the small unit (feet or metres). From 1000 up it uses the
        // large unit (miles or kilometres, with one decimal), so 1500 shows as "1.5" with the
        // kilometre label.
        if (distance < 1000) {
            if (SettingsUtils.getUnitKmMile() == 0) {
                // The 1000 threshold is tested on the raw stored distance, before SettingsUtils
                // rounds it for display.
                distanceText.setText((int) SettingsUtils.roundAltitude(distance, 0) + "");
                distanceUnitText.setText(getString(R.string.unit_ft));
            } else {
                distanceText.setText(String.format("%d", distance));
                distanceUnitText.setText(getString(R.string.swim_meter));
            }
        } else {
            if (SettingsUtils.getUnitKmMile() == 0) {
                // The stored distance is divided by 1000.0 and rounded to one decimal by
                // roundDistance before the mile label is attached.
                distanceText.setText(SettingsUtils.roundDistance(distance / 1000.0, 1) + "");
                distanceUnitText.setText(getString(R.string.unit_mile));
            } else {
                // String.format without a Locale uses the device's default format locale, so the
                // decimal separator can be a comma.
                distanceText.setText(String.format("%.1f", distance / (float) 1000));
                distanceUnitText.setText(getString(R.string.swim_kilometer));
            }

        }
        int duration = swim.getDuration();
        durationText.setText(TimeUtils.formatDuration(duration));
        int speed = swim.getSpeed();
        averageSpeedText.setText(SettingsUtils.formatPace(speed));
        lapsText.setText(swim.getLaps() + "");
        String calories;
        // The stored calorie value is scaled down by 1000 for display. For example, a stored
        // 250000 shows as 250.
        calories = String.valueOf(Math.round(swim.getCalorie() / 1000));
        caloriesText.setText(calories);
        // The pool length is rounded with 0 decimals and cast to int. Its unit label is chosen
        // separately, just below.
        poolLengthText.setText((int) SettingsUtils.roundAltitude(swim.getPoolLength(), 0) + "");
        if (SettingsUtils.getUnitKmMile() == 0) {
            poolLengthUnitText.setText(getText(R.string.unit_ft));
        } else {
            poolLengthUnitText.setText(getText(R.string.swim_meter));
        }
        String posture_str;
        // Codes 1 to 4 map to four named strokes. Any other code, including 0, shows the medley
        // label.
        switch (swim.getPosture()) {
            case 1:
                posture_str = getString(R.string.swim_posture_free_style);
                break;
            case 2:
                posture_str = getString(R.string.swim_posture_breast_stroke);
                break;
            case 3:
                posture_str = getString(R.string.swim_posture_backstroke);
                break;
            case 4:
                posture_str = getString(R.string.swim_posture_butterfly_stroke);
                break;
            default:
                posture_str = getString(R.string.swim_posture_medley_relay);
                break;

        }
        postureText.setText(posture_str);
    }
}
