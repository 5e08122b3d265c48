package com.yf.smart.lenovo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of the login and registration flow, so that they can be closed together once the
 * user gets through.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void init() {
        activities.clear();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void clearStack() {
        finishAll();
    }

    public void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
