/*
 * Uses reflection on the InputMethodManager to drop its references to views that belong to the
 * given activity. It then tells the manager that the activity's window went away and ends the
 * current input. Fields and methods are looked up by name, so each lookup can fail; a failure is
 * logged and the next step still runs.
 */
package com.hihonor.soundrecorder.util;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InputMethodUtils {
    private static final String TAG = "InputMethodUtils";

    public static void fixInputMethodManagerLeak(@NonNull Activity activity) {
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        if (imm == null) {
            return;
        }

        Class<?> immClass = imm.getClass();

        // Checked in this order; once a field holds a view from another context, the loop stops
        // and later fields are left alone.
        String[] viewFields = new String[]{"mCurRootView", "mServedView", "mNextServedView"};

        for (String viewField : viewFields) {
            try {
                Field filed = imm.getClass().getDeclaredField(viewField);
                if (!filed.isAccessible()) {
                    filed.setAccessible(true);
                }

                Object fieldValue = filed.get(imm);
                if (fieldValue instanceof View) {
                    View view = (View) fieldValue;
                    // Only views whose context is this very activity are cleared, so another
                    // activity's views held by the manager stay in place.
                    if (view.getContext() == activity) {
                        filed.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException | ExceptionInInitializerError e) {
                HwLog.error(TAG, "fixInputMethodManagerLeak: error");
            }
        }

        try {
            // peekDecorView does not create a decor view; with none there is no window token, so
            // both reflective calls are skipped.
            View view = activity.getWindow().peekDecorView();
            if (view == null) {
                return;
            }
            Method windowDismissedMethod = immClass.getMethod("windowDismissed", IBinder.class);
            windowDismissedMethod.invoke(imm, view.getWindowToken());
            Method finishInputLockedMethod = immClass.getDeclaredMethod("finishInputLocked");
            finishInputLockedMethod.setAccessible(true);
            finishInputLockedMethod.invoke(imm);
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            HwLog.error(TAG, "fixInputMethodManagerLeak: error");
        }
    }
}
