/*
 * Wraps common Activity operations with null checks and exception handling, so callers get a
 * boolean or a silent no-op instead of a crash. The start methods return false when an argument is
 * null or no activity matches the intent. The orientation, fragment-transaction and finish helpers
 * just log and return. The methods share no state and can be called in any order.
 */
package com.hihonor.soundrecorder.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;

/**
 * activity helper
 *
 */
public class ActivityUtils {

    /**
     * start activity, catching ActivityNotFoundException when no activity handles the intent
     *
     * @param context Context
     * @param intent Intent
     * @return res
     */
    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            HwLog.warn("ActivityUtils", "startActivity: context or intent is null.");
            return false;
        }
        // A context that is not an Activity has no task to launch into, so the flag is added here;
        // this changes the caller's Intent object itself.
        if (!(context instanceof Activity)) {
            // If context is not Activity then FLAG_ACTIVITY_NEW_TASK must be set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Only ActivityNotFoundException is caught; any other exception from startActivity reaches
        // the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HwLog.error("ActivityUtils", "startActivity: error");
            return false;
        }
        return true;
    }

    /**
     * start activity for result
     *
     * @param activity Activity
     * @param intent Intent
     * @param requestCode requestCode
     * @return res
     */
    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            HwLog.warn("ActivityUtils", "startActivityForResult: context or intent is null.");
            return false;
        }
        // No NEW_TASK flag is needed because the caller is always an Activity; requestCode is
        // passed through unchanged so onActivityResult can match it.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            HwLog.error("ActivityUtils", "startActivityForResult: error");
            return false;
        }
        return true;
    }

    /**
     * adapt screen orientation
     *
     * @param activity Activity
     */
    public static void applyOrientation(Activity activity) {
        if (activity == null) {
            return;
        }
        // Devices that support rotation let the system choose the orientation; all others are
        // locked to portrait.
        activity.setRequestedOrientation(ScreenUtils.isSupportRotation()
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 执行FragmentTransactions,出现异常在异常中catch
     *
     * @param activity FragmentActivity
     */
    public static void executeFragmentTransactions(FragmentActivity activity) {
        if (activity == null) {
            HwLog.warn("ActivityUtils", "executeFragmentTransactions: activity is null");
            return;
        }
        // executePendingTransactions throws IllegalStateException when the manager is already
        // executing transactions, for example when it is called from inside a fragment callback;
        // that case is logged at info level and ignored.
        try {
            activity.getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            HwLog.info("ActivityUtils", "executeFragmentTransactions: error");
        }
    }

    /**
     * finish activity
     *
     * @param activity Activity
     */
    public static void finishActivity(Activity activity) {
        if (activity == null) {
            HwLog.warn("ActivityUtils", "finishActivity: activity is null.");
            return;
        }
        // Every exception from finish is caught and logged, so this method never throws.
        try {
            activity.finish();
        } catch (ActivityNotFoundException | SecurityException e) {
            HwLog.error("ActivityUtils", "ActivityNotFoundException | SecurityException");
        } catch (Exception e) {
            HwLog.error("ActivityUtils", "new CodeX finishActivity: Exception");
        }
    }
}
