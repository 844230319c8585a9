package com.hihonor.hivoice.utils;

import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * Eagerly created singleton that holds an ActivityManagerEx instance looked up by reflection.
 */
public class MultiWindowReflectionInternal {

    public String logTag = "MultiWindowReflectionInternal";

    public static MultiWindowReflectionInternal instance;

    public Class activityManagerClass;

    public Object activityManager;

    static {
        SystemPropertiesEx.getBoolean("msc.config.multiwindow_optimization", false);
        instance = new MultiWindowReflectionInternal();
    }

    private MultiWindowReflectionInternal() {
        // If the class is missing or cannot be instantiated, both fields stay null, so callers
        // must check them before use.
        try {
            activityManagerClass = Class.forName("com.hihonor.android.app.ActivityManagerEx");
            activityManager = activityManagerClass.newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException ignored) {
            Log.w(logTag, "ActivityManagerEx does not found!");
        }
    }
}
