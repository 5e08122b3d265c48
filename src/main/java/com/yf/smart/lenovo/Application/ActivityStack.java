/*
 * Keeps activities on one static stack behind a lazily created singleton, so every caller of push
 * adds to the same process-wide stack.
 */
package com.yf.smart.lenovo.Application;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    /**
     * Static, so the stack is shared by every instance and lives as long as the process.
     */
    private static final Stack<Activity> activities = new Stack<Activity>();

    private static ActivityStack instance;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }
}
