package com.hihonor.soundrecorder.util;

import com.android.soundrecorder.util.HwLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {
    /**
     * judge is projection mode .
     * @return boolean
     */
    public static boolean isWindowsCastMode() {
        // Resolved by name at runtime. When the class is absent, the method returns false.
        final String clazz = "com.hihonor.android.pc.HwPCManagerEx";
        final String method = "isInWindowsCastMode";
        final Class<?> clazzType = getClass(clazz);

        if (clazzType == null) {
            return false;
        }
        // Null parameter types select the no-argument method. Null arguments suit a static call
        // with no parameters.
        Object result = callStaticMethod(method, null, null, clazzType);

        if (result == null) {
            return false;
        }

        // Any non-Boolean result is treated as false rather than cast.
        if (result instanceof Boolean) {
            return ((boolean) result);
        } else {
            return false;
        }
    }

    /**
     * use reflection to get class.
     * @param className fully qualified class name
     * @return Class<?>
     */
    private static Class<?> getClass(String className) {
        final String TAG = "ReflectionUtil";
        Class<?> innerClass = null;
        if (null != className) {
            try {
                // Class.forName also initialises the class, so its static initialisers run on the
                // first successful lookup.
                innerClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                HwLog.error(TAG, "getClass : ClassNotFoundException");
            }
        }
        return innerClass;
    }

    /**
     * use reflection to call static method .
     * @param methodName method name
     * @param param parameter types
     * @param args args
     * @param clazz class
     * @return the method result, or null on failure
     */
    private static Object callStaticMethod(String methodName, Class<?>[] param,
                                           Object[] args, Class<?> clazz) {
        final String TAG = "ReflectionUtil";
        Object methodResult = null;
        Method method;
        try {
            // getDeclaredMethod finds only methods declared directly on clazz, not inherited ones.
            method = clazz.getDeclaredMethod(methodName, param);
            methodResult = method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            HwLog.error(TAG, "there is no " + methodName + "method");
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "IllegalArgumentException in reflect call " + methodName);
        } catch (IllegalAccessException e) {
            HwLog.error(TAG, "IllegalAccessException in reflect call " + methodName);
        } catch (InvocationTargetException e) {
            HwLog.error(TAG, "InvocationTargetException in reflect call " + methodName);
        }
        // Null after any caught failure, which isWindowsCastMode treats as false.
        return methodResult;
    }
}
