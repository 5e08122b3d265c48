/*
 * Shows one day's activity in a dialog fragment: steps, distance, calories, a goal ring, a
 * per-slot step bar and a list of activity labels. applyBongData picks the step goal and calls
 * syncData. syncData animates the header numbers from the previously shown values to the new ones,
 * so repeated refreshes show only the change. Invalid data resets everything to zero and resets
 * the baseline, so the next valid data counts up from zero. Whether the heart-rate dot is shown is
 * a static flag shared by every instance.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;

import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.utils.ArrayUtils;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.models.BongDailyData;
import com.yf.smart.lenovo.ui.adapter.ActivityLabelAdapter;
import com.yf.smart.lenovo.ui.view.OutstandingNumberTextView;
import com.yf.smart.lenovo.ui.view.SmoothCircularProgressBar;
import com.yf.smart.lenovo.ui.view.StepBarView;
import com.yf.smart.lenovo.util.SettingsUtils;

import java.util.ArrayList;
import java.util.List;

public class SportGoalFragment extends GoalBaseFragment {
    private OutstandingNumberTextView timeText, stepText, calorieText, distanceText, goalStepText;
    private StepBarView stepBar;
    private View pullHintView;
    private ActivityLabelAdapter adapter;
    private SmoothCircularProgressBar ringProgressBar;
    /**
     * The values last shown, used as the start point of the next animation. It is replaced before
     * each animation starts.
     */
    private BongDailyData previousData;
    private BongDailyData dailyData;
    private int target;
    /**
     * A shared zero-length array used to clear the step bar.
     */
    private final int[] emptySteps = new int[0];

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goal_sport;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.view_goal_sport;
    }

    @Override
    protected void onHeaderInflated(View view) {
        ringProgressBar = (SmoothCircularProgressBar) view.findViewById(R.id.progressbar);
        timeText = (OutstandingNumberTextView) view.findViewById(R.id.time);
        calorieText = (OutstandingNumberTextView) view.findViewById(R.id.calorie);
        distanceText = (OutstandingNumberTextView) view.findViewById(R.id.distance);
        stepText = (OutstandingNumberTextView) view.findViewById(R.id.step);
        goalStepText = (OutstandingNumberTextView) view.findViewById(R.id.goal_step);
        stepBar = (StepBarView) view.findViewById(R.id.step_bar);
        pullHintView = view.findViewById(R.id.pull_hint);
        dotHeartView = view.findViewById(R.id.dot_heart);
        // Applies a flag that setHeartRateSupported may have set before the header existed.
        dotHeartView.setVisibility(dotHeartVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void applyLabelDays(List<ActivityLabelDate> days) {
        // A null list is shown as an empty list.
        List<ActivityLabelDate> labels = days == null ? new ArrayList<>() : days;
        adapter = new ActivityLabelAdapter(getActivity(), labels);
        refreshListView.setAdapter(adapter);
    }

    @Override
    protected void applyBongData(BongDailyData data) {
        dailyData = data;
        timeText.setContent(getDateLabel());
        // For today the goal comes from the user's current settings. For other days it comes from
        // the goal stored with that day's data.
        target = TimeUtils.isToday(getHappenDate())
                ? ((LenovoApplication) getActivity().getApplication()).getUserBean().getTargetSteps()
                : data.getTargetSteps();
        goalStepText.setContent(target + "\n" + context.getString(R.string.goal_step));
        syncData();
        // The hint is shown when there is no data or the data has no date.
        if (data == null || TextUtils.isEmpty(data.getDate())) {
            pullHintView.setVisibility(View.VISIBLE);
        } else {
            pullHintView.setVisibility(View.GONE);
        }
    }

    /**
     * 同步 计步、卡路里、里程
     */
    private void syncData() {
        if (!BongDailyData.isValid(dailyData)) {
            // With invalid data, zero distance uses the same unit choice as the animated path: km
            // when getUnitKmMile() is 1, otherwise miles.
            distanceText.setContent(SettingsUtils.roundDistance(0.0, 1) + "\n"
                    + (SettingsUtils.getUnitKmMile() == 1 ? getStringSafe(R.string.goal_mileage_km)
                    : getStringSafe(R.string.goal_mileage_mi)));
            stepText.setContent("0" + getStringSafe(R.string.unit_step_count));
            calorieText.setContent("0\n" + getStringSafe(R.string.item_calories));
            ringProgressBar.setProgress(0);
            stepBar.setSteps(emptySteps);
            // Resets the baseline so the next valid data animates up from zero.
            previousData = new BongDailyData();
            LogDispatcher.logIfEnabled("PedometerLog:" + getHappenDate() + " show pedometer view 0");
            LogUtils.logInfo("PedometerLog", getHappenDate() + " show pedometer view 0");
        } else {
            if (previousData == null) {
                previousData = new BongDailyData();
            }
            final BongDailyData previous = previousData;
            // previousData is updated before the animation starts, so a refresh during the
            // animation starts from these target values, not from the numbers currently on screen.
            previousData = dailyData;
            final double stepDelta = dailyData.getStep() - previous.getStep();
            final double calorieDelta = dailyData.getCalorie() - previous.getCalorie();
            final double distanceDelta = dailyData.getDistance() - previous.getDistance();
            int[] steps = ArrayUtils.parseIntArray(dailyData.getStepProfile());
            // The bar's scale is set to the largest slot value. For an empty profile it keeps its
            // previous maximum.
            if (steps.length > 0) {
                int max = steps[0];
                for (int i = 0; i < steps.length; i++) {
                    if (max < steps[i]) {
                        max = steps[i];
                    }
                }
                stepBar.setMaxStep(max);
            }
            stepBar.setSteps(steps);
            // 21 frames, 0 to 20, over 1000 ms. Frame 20 lands exactly on the new values.
            ValueAnimator animator = ValueAnimator.ofInt(0, 20);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // Example: previous 1000 steps and new 3000 give a delta of 2000, so frame 10
                    // shows 1000 + 2000/20*10 = 2000.
                    int step = (int) (previous.getStep() + stepDelta / 20 * value);
                    double distance = previous.getDistance() + distanceDelta / 20 * value;
                    double calorie = previous.getCalorie() + calorieDelta / 20 * value;
                    double goal = target;
                    // A goal of zero or less falls back to 40000, which avoids dividing by zero.
                    if (goal <= 0) {
                        goal = 40000;
                    }
                    // Example: 5000 steps against a goal of 8000 gives 62.5, which rounds to 63.
                    int progress = (int) Math.round(step * 100 / goal);
                    stepText.setContent(step + getStringSafe(R.string.unit_step_count));
                    // Distance and calories are divided by 1000 before display. Distance is
                    // rounded to one decimal, and calories to a whole number.
                    distanceText.setContent(SettingsUtils.roundDistance(distance / 1000, 1)
                            + "\n" + (SettingsUtils.getUnitKmMile() == 1 ?
                            getStringSafe(R.string.goal_mileage_km)
                            : getStringSafe(R.string.goal_mileage_mi)));
                    calorieText.setContent(Math.round(calorie / 1000) + "\n"
                            + getStringSafe(R.string.item_calories));
                    ringProgressBar.setProgress(progress);
                }
            });
            animator.start();
            // The final values are written to both log outputs; LogDispatcher writes only when it
            // is enabled.
            LogDispatcher.logIfEnabled("PedometerLog:" + getHappenDate() + " show pedometer view step:"
                    + dailyData.getStep() + ",distance:" + dailyData.getDistance()
                    + ",calories:" + dailyData.getCalorie());
            LogUtils.logInfo("PedometerLog", getHappenDate() + " show pedometer view step:"
                    + dailyData.getStep() + ",distance:" + dailyData.getDistance()
                    + ",calories:" + dailyData.getCalorie());
        }
    }

    /**
     * Static, so setHeartRateSupported affects every SportGoalFragment, including ones whose
     * header is inflated later.
     */
    private static boolean dotHeartVisible;
    private View dotHeartView;

    public void setHeartRateSupported(boolean visible) {
        dotHeartVisible = visible;
        // If the header is not inflated yet, only the flag is stored; onHeaderInflated applies it.
        if (dotHeartView != null) {

            dotHeartView.setVisibility(dotHeartVisible ? View.VISIBLE : View.GONE);
        }
    }
}
