/*
 * Reads values from an Intent and turns any failure to unparcel its extras into a logged error
 * plus a fallback, so a malformed incoming Intent does not throw into the caller. Typed getters
 * return the caller's default, Optional-returning getters return empty, and a null intent
 * short-circuits to the same fallback. It also checks whether a package is installed by asking
 * PackageManager for its info.
 */
package com.hihonor.soundrecorder.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.util.HwLog;

import java.util.Optional;
import java.util.function.Supplier;

public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * Runs any extra read wrapped in a supplier. Any RuntimeException yields null, so the caller
     * cannot tell a null value from a failed read.
     */
    @Nullable
    public static <T> T getExtra(@NonNull Supplier<T> supplier) {
        try {
            return supplier.get();
        } catch (RuntimeException e) {
            HwLog.error(TAG, "getExtra. Exception. ");
        }
        return null;
    }

    /**
     * BadParcelableException is caught first only so it is logged apart. The general Exception
     * catch covers everything else, and both paths end in an empty Optional.
     */
    @NonNull
    public static Optional<Bundle> getExtras(@Nullable Intent intent) {
        if (intent == null) {
            return Optional.empty();
        }

        try {
            Bundle extras = intent.getExtras();
            return Optional.ofNullable(extras);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "getExtras. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "getExtras. Exception. ");
        }
        return Optional.empty();
    }

    /**
     * Returns defaultValue in three cases: a null intent, a missing key, or a read that throws.
     * For example, an intent without the key and a default of -1 gives -1.
     */
    public static int getExtraInt(@Nullable Intent intent, @Nullable String name, int defaultValue) {
        if (intent == null) {
            return defaultValue;
        }

        try {
            return intent.getIntExtra(name, defaultValue);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "getExtraInt. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "getExtraInt. Exception. ");
        }
        return defaultValue;
    }

    public static long getExtraLong(@Nullable Intent intent, @Nullable String name, long defaultValue) {
        if (intent == null) {
            return defaultValue;
        }

        try {
            return intent.getLongExtra(name, defaultValue);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "getExtraLong. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "getExtraLong. Exception. ");
        }
        return defaultValue;
    }

    public static boolean getExtraBoolean(@Nullable Intent intent, @Nullable String name, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }

        try {
            return intent.getBooleanExtra(name, defaultValue);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "getExtraBoolean. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "getExtraBoolean. Exception. ");
        }
        return defaultValue;
    }

    @NonNull
    public static Optional<String> getExtraString(@Nullable Intent intent, @Nullable String name) {
        // A string extra stored as null and a missing key both give an empty Optional.
        if (intent == null) {
            return Optional.empty();
        }

        try {
            return Optional.ofNullable(intent.getStringExtra(name));
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "getExtraString. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "getExtraString. Exception. ");
        }
        return Optional.empty();
    }

    /**
     * defaultValue is returned only for a null intent or a failed read; otherwise the real
     * presence check decides, whatever the default is.
     */
    public static boolean hasExtra(@Nullable Intent intent, @Nullable String name, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }

        try {
            return intent.hasExtra(name);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "hasExtra. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "hasExtra. Exception. ");
        }
        return defaultValue;
    }

    /**
     * A null context or a null or empty package name gives false without a lookup. Flags 0 request
     * no extra details, and NameNotFoundException means the package is not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.info(TAG, "packageName app is not install.");
            return false;
        }
    }
}
