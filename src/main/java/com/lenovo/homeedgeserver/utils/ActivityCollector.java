package com.lenovo.homeedgeserver.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live screens in the order they were created, so they can all be finished at once.
 * The most recently created screen that still lives is the one in front.
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public static synchronized boolean isForeground(Activity activity) {
        return !activities.isEmpty() && activities.get(activities.size() - 1) == activity;
    }
}
