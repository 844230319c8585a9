package com.hihonor.uikit.hwcommon.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the UI kit's reflection helper (com.hihonor.uikit.hwcommon.utils.HwReflectUtil),
 * which no registry serves: looks up and calls methods by name, and answers null where the class or
 * method is absent.
 */
public class HwReflectUtil {
    private static final String TAG = "HwReflectUtil";

    public static Method getMethod(String name, Class<?>[] parameterTypes, Class<?> clazz) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException | SecurityException e) {
            Log.w(TAG, "no method " + name + " in " + clazz.getName());
            return null;
        }
    }

    public static Object invokeMethod(Object receiver, Method method, Object... args) {
        try {
            return method.invoke(receiver, args);
        } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
            Log.w(TAG, "call of " + method.getName() + " failed: " + e);
            return null;
        }
    }

    public static Object callMethod(Object receiver, String name, Class<?>[] parameterTypes, Object[] args,
            String className) {
        try {
            Method method = getMethod(name, parameterTypes, Class.forName(className));
            return method == null ? null : invokeMethod(receiver, method, args);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no class " + className);
            return null;
        }
    }
}
