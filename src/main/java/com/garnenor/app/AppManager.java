/*
 * Tracks activities in a static stack so they can be finished one at a time, by class, or all at
 * once; only activities that call addActivity are tracked.
 */
package com.garnenor.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // Skips finish() when the activity is already finishing, so a repeat call only drops
            // it from the stack.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishActivity(Class<?> cls) {
        // Loops over a copy because finishActivity removes entries from activityStack, which would
        // otherwise throw ConcurrentModificationException mid-loop.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            finishActivity(activity);
        }
        activityStack.clear();
    }
}
