/*
 * A singleton built when the class loads: it loads ActivityManagerEx by reflection, creates an
 * instance with its no-argument constructor, and exposes both through public fields. If loading or
 * instantiation fails, it logs a warning and both fields stay null.
 */
package com.hihonor.hivoice.utils;

import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

public class MultiWindowReflectionInternal {

    public String tag = "MultiWindowReflectionInternal";

    public static MultiWindowReflectionInternal instance;

    public Class reflectClass;

    public Object reflectObject;

    static {
        SystemPropertiesEx.getBoolean("msc.config.multiwindow_optimization", false);
        instance = new MultiWindowReflectionInternal();
    }

    private MultiWindowReflectionInternal() {
        try {
            reflectClass = Class.forName("com.hihonor.android.app.ActivityManagerEx");
            reflectObject = reflectClass.newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException ignored) {
            Log.w(tag, "ActivityManagerEx does not found!");
        }
    }
}
