/*
 * Builds "smart island" capsule data for a notification and attaches it through platform classes
 * found by reflection, so the app still runs where those classes are absent. Callers chain setters
 * to fill builder fields, then call sendCapsule, which looks up every needed class and method,
 * builds a capsule object and hands it to NotificationEx.setHnFeature under one fixed key.
 * sendEmptyCapsule uses the same key with an empty Parcelable instead. The reflection exceptions
 * each method catches are logged, not rethrown.
 */
package com.hihonor.soundrecorder.util;

import android.app.Notification;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.android.os.SystemPropertiesEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CapsuleDataBuilder {
    private static final String TAG = "CapsuleDataBuilder";

    /**
     * Key of smart island data
     */
    private static final String DYNAMIC_DISPLAY_FEATURE_KEY = "smart_island_capsule_data";

    /**
     * Read once at class load; any nonzero value of the property means supported, and the default
     * 0 gives false.
     */
    private static final boolean IS_SUPPORT_DYNAMIC_DISPLAY =
            SystemPropertiesEx.getInt("msc.dynamic_display.capsule_support", 0) != 0;

    /**
     * Writes no bytes and reports no special contents, so it can be sent as a capsule payload with
     * no data.
     */
    private static Parcelable sEmptyCapsule = new Parcelable() {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
        }
    };

    /**
     * Stays transparent unless setBrandColor is called, and is always passed to the capsule.
     */
    private int mBrandColor = Color.TRANSPARENT;

    private String mIcon;

    private String mBusinessName;

    private String mStatusBarTemplate;

    private boolean isTimePause = false;

    private String[] mMainContent;

    private String[] mSubContent;

    /**
     * Any value not above zero, including this default of -1, leaves out the status bar extra
     * data.
     */
    private long mStartTime = -1;

    private boolean isCountDown = false;

    public static boolean isSupportDynamicDisplay() {
        return IS_SUPPORT_DYNAMIC_DISPLAY;
    }

    /**
     * Each setter only stores its value and returns this for chaining; nothing is read until
     * sendCapsule runs, and fields are not reset afterwards.
     */
    public CapsuleDataBuilder setBrandColor(int color) {
        mBrandColor = color;
        return this;
    }

    public CapsuleDataBuilder setIcon(String icon) {
        mIcon = icon;
        return this;
    }

    public CapsuleDataBuilder setStatusBarTemplate(String statusBarTemplate) {
        mStatusBarTemplate = statusBarTemplate;
        return this;
    }

    public CapsuleDataBuilder setTimePause(boolean timePause) {
        isTimePause = timePause;
        return this;
    }

    public CapsuleDataBuilder setStartTime(long startTime) {
        mStartTime = startTime;
        return this;
    }

    /**
     * Attaches the empty Parcelable under the capsule key; needs no builder state, so it is
     * static.
     */
    public static void sendEmptyCapsule(Notification notification) {
        try {
            Class<?> notificationExClass = Class.forName("com.hihonor.android.app.NotificationEx");
            Method setHnFeature = notificationExClass.getDeclaredMethod(
                "setHnFeature", Notification.class, String.class, Parcelable.class);
            setHnFeature.invoke(notificationExClass, notification, DYNAMIC_DISPLAY_FEATURE_KEY,
                sEmptyCapsule);
        } catch (ClassNotFoundException | NoSuchMethodException |
                 InvocationTargetException | IllegalAccessException e) {
            HwLog.error(TAG, "Exception in sendEmptyCapsule, " + e.getMessage());
        }
    }

    /**
     * Every class and method is resolved before any object is created, so a missing platform
     * member fails before partial capsule data is built.
     */
    public void sendCapsule(Notification notification) {
        Class<?> capsuleDataClass;
        Method setStatusBarTemplateMethod;
        Method setMainContentMethod;
        Method setSubContentMethod;
        Method setBrandColorMethod;
        Method setIconMethod;
        Class<?> extraDataClass;
        Class<?> statusBarDataClass;
        Method setExtraDataMethod;
        Method setStatusBarDataMethod;
        Method setChronometerMethod;
        Method setBusinessNameMethod;
        Method setTimePauseMethod;
        try {
            capsuleDataClass = Class.forName("com.hihonor.android.app.CapsuleData");
            setStatusBarTemplateMethod = capsuleDataClass.getDeclaredMethod("setStatusBarTemplate",
                String.class);
            setMainContentMethod = capsuleDataClass.getDeclaredMethod("setMainContent",
                String[].class);
            setSubContentMethod = capsuleDataClass.getDeclaredMethod("setSubContent",
                String[].class);
            setBrandColorMethod = capsuleDataClass.getDeclaredMethod("setBrandColor", Integer.TYPE);
            setIconMethod = capsuleDataClass.getDeclaredMethod("setIcon", String.class,
                String.class);

            extraDataClass = Class.forName("com.hihonor.android.app.CapsuleData$ExtraData");
            setExtraDataMethod = capsuleDataClass.getDeclaredMethod("setExtraData",
                extraDataClass);
            statusBarDataClass = Class.forName("com.hihonor.android.app.CapsuleData$StatusBarData");
            setStatusBarDataMethod = extraDataClass.getDeclaredMethod("setStatusBarData",
                statusBarDataClass);
            setChronometerMethod = statusBarDataClass.getDeclaredMethod("setChronometer",
                boolean.class, long.class);
            setBusinessNameMethod = statusBarDataClass.getDeclaredMethod("setBusinessName",
                String.class);
            setTimePauseMethod = statusBarDataClass.getDeclaredMethod("setTimePause", boolean.class);

            // Needs a public no-argument constructor on the capsule class, otherwise
            // InstantiationException or IllegalAccessException is logged.
            Object capsule = capsuleDataClass.newInstance();
            // The status bar chronometer is only attached when a start time has been set
            if (mStartTime > 0) {
                // With the default start time of -1 this block is skipped; with 5000 the
                // chronometer gets the pause flag, count-down flag and 5000 as its start.
                Object extraData = extraDataClass.newInstance();
                Object statusBarData = statusBarDataClass.newInstance();
                // A null or empty business name is left unset rather than passed as an empty
                // value.
                if (!TextUtils.isEmpty(mBusinessName)) {
                    setBusinessNameMethod.invoke(statusBarData, mBusinessName);
                }
                setTimePauseMethod.invoke(statusBarData, isTimePause);
                setChronometerMethod.invoke(statusBarData, isCountDown, mStartTime);
                // Assembled inside out: status bar data into extra data, then extra data into the
                // capsule.
                setStatusBarDataMethod.invoke(extraData, statusBarData);
                setExtraDataMethod.invoke(capsule, extraData);
            }

            if (!TextUtils.isEmpty(mStatusBarTemplate)) {
                setStatusBarTemplateMethod.invoke(capsule, mStatusBarTemplate);
            }
            // The array is cast to Object so invoke takes it as the single String[] argument
            // instead of spreading it as varargs.
            if (mMainContent != null) {
                setMainContentMethod.invoke(capsule, (Object) mMainContent);
            }
            if (mSubContent != null) {
                setSubContentMethod.invoke(capsule, (Object) mSubContent);
            }

            // Set unconditionally, unlike the text fields, which are skipped when empty or null.
            setBrandColorMethod.invoke(capsule, mBrandColor);
            if (!TextUtils.isEmpty(mIcon)) {
                // The second icon argument is passed as null.
                setIconMethod.invoke(capsule, mIcon, null);
            }

            // Looked up again here, not shared with sendEmptyCapsule, so each send resolves
            // NotificationEx on its own.
            Class<?> notificationExClass = Class.forName("com.hihonor.android.app.NotificationEx");
            Method setHnFeature = notificationExClass.getDeclaredMethod(
                "setHnFeature", Notification.class, String.class, Parcelable.class);
            setHnFeature.invoke(notificationExClass, notification, DYNAMIC_DISPLAY_FEATURE_KEY,
                capsule);
        } catch (ClassNotFoundException e) {
            // Each caught reflection failure is logged by its type and the notification gets no
            // capsule; unchecked exceptions are not caught here.
            HwLog.error(TAG, "ClassNotFoundException " + e.getMessage());
        } catch (NoSuchMethodException e) {
            HwLog.error(TAG, "NoSuchMethodException " + e.getMessage());
        } catch (IllegalAccessException e) {
            HwLog.error(TAG, "IllegalAccessException " + e.getMessage());
        } catch (InstantiationException e) {
            HwLog.error(TAG, "InstantiationException " + e.getMessage());
        } catch (InvocationTargetException e) {
            HwLog.error(TAG, "InvocationTargetException " + e.getMessage());
        }
    }
}
