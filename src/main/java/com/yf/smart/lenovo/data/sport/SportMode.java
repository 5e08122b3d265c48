/*
 * Maps each sport-mode number to the resources used to show it: a name string, a bottom icon, a
 * color and a label shape drawable. Data carrying a mode number goes through fromIndex, which
 * scans a cached array of the constants and falls back to unknown. Index repeats the same numbers
 * as compile-time constants.
 */
package com.yf.smart.lenovo.data.sport;

import com.yf.smart.lenovo.R;

public enum SportMode {

    /**
     * Arguments run index, name, bottom icon, color, label drawable; unknown reuses run's label
     * shape.
     */
    unknown(0, R.string.mode_unknown, R.drawable.active_days,
            R.color.unknown, R.drawable.label_run_normal_shape),

    takeOff(1, R.string.mode_take_off, R.drawable.label_bottom_icon_take_off,
            R.color.take_off, R.drawable.label_off_shape),

    sleep(2, R.string.mode_sleep, R.drawable.label_bottom_icon_sleep,
            R.color.sleep, R.drawable.label_sleep_shape),

    walk(3, R.string.mode_walk, R.drawable.label_bottom_icon_walk,
            R.color.walk, R.drawable.label_walk_shape),

    run(4, R.string.mode_run, R.drawable.label_bottom_icon_run,
            R.color.run_normal, R.drawable.label_run_normal_shape),

    lightExercise(5, R.string.mode_light_exercise, R.drawable.label_bottom_icon_light_exercise,
            R.color.light_exercise, R.drawable.label_slowwalk_shape),

    exercise(6, R.string.mode_exercise, R.drawable.label_bottom_icon_exercise,
            R.color.exercise, R.drawable.label_exercise_shape),

    fastWalk(7, R.string.mode_fast_walk, R.drawable.label_bottom_icon_sport_walk,
            R.color.fast_walk, R.drawable.label_fastwalk_shape),

    runTrain(8, R.string.mode_run_train, R.drawable.label_bottom_icon_run_train,
            R.color.run_train, R.drawable.label_run_train_shape),

    rideTrain(9, R.string.mode_ride_train, R.drawable.label_bottom_icon_ride_train,
            R.color.ride_train, R.drawable.label_ride_train_shape),

    swim(10, R.string.mode_swim, R.drawable.swim_lable,
            R.color.swim_lable_color, R.drawable.label_swim_shape);;


    /**
     * Mode number matched by fromIndex; each constant holds a distinct value from 0 to 10.
     */
    public final int index;
    public final int nameRes;
    public final int drawable;
    public final int bottomIconRes;
    public final int color;

    /**
     * Cached once because values() returns a new array copy on every call.
     */
    private static final SportMode[] modes = SportMode.values();

    /**
     * Count of constants, 11 with the current list.
     */
    public static final int SIZE = modes.length;

    /**
     * The third argument goes to bottomIconRes and the fifth to drawable, which is not the order
     * the fields are declared in.
     */
    SportMode(int index, int nameRes, int bottomIconRes, int color, int drawable) {
        this.index = index;
        this.nameRes = nameRes;
        this.bottomIconRes = bottomIconRes;
        this.color = color;
        this.drawable = drawable;
    }

    @Override
    public String toString() {
        // Appends the number to the constant name, so run prints as run(4).
        return super.toString() + String.format("(%d)", index);
    }

    /**
     * Linear scan over the cached array; an index such as 11 or -1 matches nothing and yields
     * unknown, so this never returns null.
     */
    public static SportMode fromIndex(int index) {
        for (SportMode mode : modes) {
            if (index == mode.index) {
                return mode;
            }
        }

        return unknown;
    }

    /**
     * Same numbers as the index fields, usable where a constant expression is needed, such as
     * switch case labels; keep both in step when adding a mode.
     */
    public static class Index {
        public static final int UNKNOWN = 0;
        public static final int TAKE_OFF = 1;
        public static final int SLEEP = 2;
        public static final int WALK = 3;
        public static final int RUN = 4;
        public static final int LIGHT_EXERCISE = 5;
        public static final int EXERCISE = 6;
        public static final int FAST_WALK = 7;
        public static final int RUN_TRAIN = 8;
        public static final int RIDE_TRAIN = 9;
        public static final int SWIM = 10;
    }
}
