/*
 * Reads a system property by reflectively calling get(key, def) on an instance of a
 * SystemPropertiesEx class, and falls back to def whenever the class or method is missing or the
 * call fails.
 */
package com.hihonor.intellianalytics.utils.properties;

import android.text.TextUtils;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SystemPropertiesUtils
 *
 */
public final class SystemPropertiesUtils {
    public static String getProp(String key, String def) {
        try {
            Class<?> systemPropsClass = Class.forName("com.hihonor.android.os.SystemPropertiesEx");
            Method getMethod = systemPropsClass.getDeclaredMethod("get", String.class, String.class);
            Object systemPropsObj = systemPropsClass.newInstance();
            String val = (String) getMethod.invoke(systemPropsObj, key, def);
            // A null or empty value is treated as unset and replaced by def, so callers get def
            // rather than "" unless def is itself "".
            return !TextUtils.isEmpty(val) ? val : def;
        } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException | IllegalAccessException
            | InvocationTargetException e) {
            RunLog.e("SystemPropertiesUtils", "getProp exception: " + e.getClass().getSimpleName(),
                e);
            return def;
        }
    }
}
