/*
 * Stand-in for the ROM's activity-manager helper (replaces com.hihonor.android.app.ActivityManagerEx):
 * the stock current user and the activity's stock windowing mode (the ROM's own modes never occur).
 */
package com.hihonor.android.app;

import android.app.Activity;
import android.app.ActivityManager;

public class ActivityManagerEx {
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static int getActivityWindowMode(Activity activity) {
        return activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
    }
}
