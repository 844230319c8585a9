package com.hihonor.hivoice.waveform.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.util.HwPCUtilsEx;

/**
 * ScreenUtils
 *
 */
public class ScreenUtils {
    /**
     * Fault tolerance value.
     */
    private static final float FAULT_TOLERANCE_VALUE = 0.05f;

    /**
     * Scale of the bigger display mode.
     */
    private static final float DISPLAY_BIGGER = 1.25f;

    /**
     * Value of ro.build.characteristics on tablets.
     */
    private static final String RO_CONFIG_TABLET = "tablet";

    /**
     * IS_PAD
     */
    private static final boolean IS_PAD =
            RO_CONFIG_TABLET.equals(SystemPropertiesEx.get("ro" + ".build.characteristics", ""));

    private static final String TAG = "ScreenUtils";

    /**
     * Secure setting key of the initial dpi.
     */
    private static final String INIT_DPI = "init_dpi";

    private ScreenUtils() {
    }

    /**
     * Get the current screen resolution.
     *
     * @param context context
     * @return int
     */
    public static int getCurrentDpi(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Get the pixel value of the full screen.
     *
     * @param context context
     * @return int 
     */
    public static int getFullWindowHeight(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics include system decorations, so this can exceed getWindowHeight.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            return metrics.heightPixels;
        }
        // Falls back to the app window height when no WindowManager is available.
        return getWindowHeight(context);
    }

    /**
     * Get the original screen resolution.
     *
     * @param context context
     * @return int 
     */
    public static int getInitDpi(Context context) {
        if (context == null) {
            return 0;
        }
        // Falls back to the current dpi when init_dpi is unset, so an unset value never counts as
        // enlarged.
        return Settings.Secure.getInt(context.getContentResolver(), INIT_DPI, getCurrentDpi(context));
    }

    /**
     * Get the pixel value of the Window.
     *
     * @param context context
     * @return int window height
     */
    public static int getWindowHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Get whether you are currently in a bigger display mode.
     *
     * @param context context
     * @return true if a larger display mode is used
     */
    private static boolean isBiggerDisplayMode(Context context) {
        int initDpi = getInitDpi(context);
        // A value of 0 also guards the division below.
        if (initDpi == 0) {
            return false;
        }
        int currentDpi = getCurrentDpi(context);

        // The 1.2 ratio equals DISPLAY_BIGGER minus FAULT_TOLERANCE_VALUE. For example init 480
        // with current 600 gives 1.25, which is true; 560 gives about 1.17, which is false.
        return currentDpi > initDpi && ((currentDpi * 1.0f) / initDpi) > 1.2f;
    }

    /**
     * Whether the current device is in landscape mode.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether to display the tablet environment.
     *
     * @return true is pad
     */
    public static boolean isPad() {
        return IS_PAD;
    }

    /**
     * Whether the computer mode is currently used.
     *
     * @return true if computer mode is used
     */
    public static boolean isPadComputerMode() {
        // IS_PAD is read once, when the class loads.
        return isPad() && HwPCUtilsEx.isPcCastMode();
    }

    /**
     * Whether it is currently used in a larger tablet display mode.
     *
     * @param context context
     * @return true if a larger display mode is used
     */
    public static boolean isPadInLandscapeBiggerDisplayMode(Context context) {
        return isPad() && isLandscape(context) && isBiggerDisplayMode(context);
    }

    /**
     * isPortrait
     *
     * @param context context
     * @return boolean
     */
    public static boolean isPortrait(Context context) {
        // There is no null check here, so context must be non-null.
        return (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT);
    }
}
