/*
 * Stand-in for the Samsung S Pen library's SMultiWindowManager, which no registry serves. It is not
 * the device's library: support is read from the PackageManager's system features below, and every
 * window zone lists the ActivityManager's running tasks, as this stand-in has no zones of its own.
 */
package com.samsung.spen.lib.multiwindow;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SMultiWindowManager {

    public static final String FEATURE_MULTIWINDOW = "com.sec.feature.multiwindow";
    public static final String FEATURE_SPLIT_MULTIWINDOW = "com.sec.feature.multiwindow.split";

    private final Context context;

    public SMultiWindowManager(Context context) {
        this.context = context;
    }

    public static boolean isMultiWindowSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(FEATURE_MULTIWINDOW);
    }

    public static boolean isSplitMultiWindowSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(FEATURE_SPLIT_MULTIWINDOW);
    }

    public List<ActivityManager.RunningTaskInfo> getRunningMultiWindowAppList(int zone) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getRunningTasks(Integer.MAX_VALUE);
    }
}
