/*
 * Static helpers that read screen state (orientation, density, fold state, bar heights,
 * accessibility settings) from the app's resources and system settings, set up windows for display
 * cutouts and curved side edges, and attach dialogs to toolbar anchors. setCutoutLayoutMode
 * installs an insets listener on the content view, and each later insets pass computes left and
 * right values and hands them to a CutoutLayoutListener, whose implementer applies them, for
 * example through setViewsCutout. The only shared state is three constants fixed at class load.
 * Vendor features that may be missing at run time are reached by reflection, and failures are
 * logged and turned into defaults rather than thrown.
 */
package com.android.soundrecorder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.Build;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.view.DisplaySideRegionEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.hivoice.R;

import java.lang.reflect.InvocationTargetException;

public class ScreenUtils {
    /**
     * Read once at class load: any non-empty value of this system property selects the curved-side
     * path in setCutoutLayoutMode, and an unset property yields the empty default and so false.
     */
    public static final boolean IS_CURVED_SIDE = !SystemPropertiesEx.get("msc.config.curved_side_disp", "").isEmpty();

    /**
     * True only when the build characteristics property equals "tablet" exactly; it is read once
     * and never refreshed.
     */
    private static final boolean IS_PAD = "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", ""));

    /**
     * Package name of the fallback screen reader checked by isTalkbackEnabled, formed by appending
     * the vendor constant.
     */
    private static final String PACKAGE_SCREEN_READER = "com.bjbyhd.screenreader_" + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER;

    /**
     * Only a stored value of 1 reports the bar as closed; a missing setting reads as the default
     * 0, so the bar counts as open, as does any other value.
     */
    public static boolean isNavigationBarOpen() {
        boolean ret = true;
        //00:虚拟按键不是最小化 01：虚拟按键最小化（隐藏）
        int isMinVirtualKey = Settings.Global.getInt(AppUtils.getContentResolver(), "navigationbar_is_min", 0);
        if (isMinVirtualKey == 1) {
            ret = false;
        }
        HwLog.debug("ScreenUtils", "isNavigationBarOpen = " + ret);
        return ret;
    }

    public static boolean isPortrait() {
        return AppUtils.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape() {
        return AppUtils.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPad() {
        return IS_PAD;
    }

    /**
     * Falls back to the current density when the "init_dpi" secure setting is absent, in which
     * case isBiggerDisplayMode sees equal values and reports false.
     */
    public static int getInitDpi() {
        return Settings.Secure.getInt(AppUtils.getContentResolver(), "init_dpi", getCurrentDpi());
    }

    public static int getCurrentDpi() {
        return AppUtils.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * True only when the current density exceeds the initial one by more than 20 percent: initial
     * 480 and current 600 gives 1.25, so true, while current 560 gives about 1.17, so false. The
     * zero check returns false before any division by an initial density of 0.
     */
    private static boolean isBiggerDisplayMode() {
        int initDpi = getInitDpi();
        if (initDpi == 0) {
            return false;
        }
        int currentDpi = getCurrentDpi();
        return currentDpi > initDpi && ((float) currentDpi) * 1.0f / ((float) initDpi) > 1.2f;
    }

    /**
     * Requires all three: a tablet build, landscape orientation and a display scaled up by more
     * than 20 percent.
     */
    public static boolean isPadInLandscapeBiggerDisplayMode() {
        if (!isPad() || !isLandscape() || !isBiggerDisplayMode()) {
            return false;
        }
        return true;
    }

    /**
     * Rotation is allowed on tablets and on devices for which isFoldableDeviceFull holds.
     */
    public static boolean isSupportRotation() {
        if (IS_PAD || isFoldableDeviceFull()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false below the MAGIC_SDK_INT threshold without querying the fold manager, then
     * reports whatever isFoldable says.
     */
    public static boolean isFoldableDevice() {
        if (Build.VERSION.MAGIC_SDK_INT < 26) {
            return false;
        }
        if (HwFoldScreenManagerEx.isFoldable()) {
            HwLog.info("ScreenUtils", "isFoldableDeviceFull -> is Foldable");
            return true;
        }
        return false;
    }

    /**
     * Narrower than isFoldableDevice: vertical inward-fold devices are excluded, and the remaining
     * foldables count only while the fold manager's display mode equals 1.
     */
    public static boolean isFoldableDeviceFull() {
        if (Build.VERSION.MAGIC_SDK_INT < 26) {
            return false;
        }
        if (!HwFoldScreenManagerEx.isFoldable() || isVerticalInwardFoldDevice()) {
            return false;
        }
        HwLog.info("ScreenUtils", "isFoldableDeviceFull -> is large Foldable");
        int displayMode = HwFoldScreenManagerEx.getDisplayMode();
        HwLog.info("ScreenUtils", "isFoldableDeviceFull -> displayMode = " + displayMode);
        return displayMode == 1;
    }

    /**
     * Reached by reflection: a missing class or method, an access or invocation failure, or a
     * non-Boolean result is logged where caught and yields false, while unchecked exceptions from
     * the lookup or call still propagate.
     */
    public static boolean isVerticalInwardFoldDevice() {
        try {
            boolean ret = false;
            Object result = Class.forName("com.hihonor.android.fsm.HwFoldScreenManagerEx").getMethod("isVerticalInwardFoldDevice").invoke(null);
            if (result instanceof Boolean) {
                if (((Boolean) result).booleanValue()) {
                    ret = true;
                }
                if (ret) {
                    HwLog.info("ScreenUtils", "isVerticalInwardFoldDevice -> is VerticalInwardFoldDevice");
                }
                return ret;
            }
        } catch (ClassNotFoundException e) {
            HwLog.error("ScreenUtils", "isVerticalInwardFoldDevice, no Class");
        } catch (NoSuchMethodException e) {
            HwLog.error("ScreenUtils", "isVerticalInwardFoldDevice, no Method");
        } catch (IllegalAccessException e) {
            HwLog.error("ScreenUtils", "isVerticalInwardFoldDevice, error IllegalAccess");
        } catch (InvocationTargetException e) {
            HwLog.error("ScreenUtils", "isVerticalInwardFoldDevice, error InvocationTarget");
        }
        return false;
    }

    /**
     * Reads the framework's navigation_bar_height dimension; -1 means the resource was not found,
     * since getIdentifier returns 0 then. The value is the resource size whether or not the bar is
     * currently shown.
     */
    public static int getNavigationBarHeight() {
        int navigationBarHeight = -1;
        int nav = AppUtils.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (nav > 0) {
            navigationBarHeight = AppUtils.getResources().getDimensionPixelSize(nav);
        }
        HwLog.debug("ScreenUtils", "navigationBarHeight = " + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * Same lookup as getNavigationBarHeight, for status_bar_height, with -1 when the dimension is
     * missing.
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = -1;
        int sta = AppUtils.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (sta > 0) {
            statusBarHeight = AppUtils.getResources().getDimensionPixelSize(sta);
        }
        HwLog.debug("ScreenUtils", "getStatusBarHeight = " + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * Height from the app's display metrics, which can leave out system bars; getFullWindowHeight
     * gives the real display height instead.
     */
    public static int getWindowHeight() {
        return AppUtils.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * getRealMetrics reports the whole display including system decoration areas; without a
     * WindowManager the method falls back to getWindowHeight.
     */
    public static int getFullWindowHeight() {
        WindowManager windowManager = AppUtils.getSystemService(WindowManager.class);
        if (windowManager != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
        return getWindowHeight();
    }

    public static int getWindowWidth() {
        return AppUtils.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The decor background is set before the content view check, so it is applied even when the
     * method returns early. Curved-side devices take widths from the insets' side region, other
     * devices go through applyWindowInsets; both listeners return the insets unchanged. Values
     * reach the listener only when the platform later dispatches insets, not during this call.
     */
    public static void setCutoutLayoutMode(final Window window, final CutoutLayoutListener windowInsetListener, int colorId) {
        HwLog.info("ScreenUtils", "setCutoutLayoutMode");
        if (window == null) {
            HwLog.error("ScreenUtils", "window is NULL.");
            return;
        }
        window.getDecorView().setBackgroundResource(colorId);
        View contentView = window.findViewById(android.R.id.content);
        if (contentView == null) {
            HwLog.error("ScreenUtils", "contentView is NULL.");
            return;
        }
        if (IS_CURVED_SIDE) {
            setDisplayCutoutMode(window);
            setDisplaySideMode(window);
            // The widths read at side indices 0 and 2 are passed as left and right, and the same
            // pair goes to both setCutout and displaySafeInsets; nothing is sent while the view is
            // detached or when no side region exists.
            contentView.setOnApplyWindowInsetsListener((view, insets) -> {
                if (!(view == null || view.getRootWindowInsets() == null)) {
                    DisplaySideRegionEx region = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
                    if (region != null && windowInsetListener != null) {
                        int left = region.getSideWidth(0);
                        int right = region.getSideWidth(2);
                        windowInsetListener.setCutout(left, right);
                        windowInsetListener.displaySafeInsets(left, right);
                    }
                }
                return insets;
            });
            // Returning here keeps the curved-side listener in place; the cutout listener below is
            // installed only on other devices.
            return;
        }
        setDisplayCutoutMode(window);
        contentView.setOnApplyWindowInsetsListener((v, insets) -> {
            applyWindowInsets(window, windowInsetListener, insets);
            return insets;
        });
    }

    public static void setCutoutLayoutMode(final Window window, final CutoutLayoutListener windowInsetListener) {
        // Uses the default card background color for the decor view.
        setCutoutLayoutMode(window, windowInsetListener, R.color.magic_color_bg_cardview);
    }

    private static void setDisplayCutoutMode(@NonNull Window window) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.layoutInDisplayCutoutMode = 1;
        // Writing the modified attributes back through setAttributes is what makes the window pick
        // up the new cutout mode.
        window.setAttributes(layoutParams);
    }

    /**
     * A NoSuchMethodError from the side-mode call is logged at debug level and otherwise ignored,
     * so setup continues on systems lacking it.
     */
    private static void setDisplaySideMode(@NonNull Window window) {
        try {
            new WindowManagerEx.LayoutParamsEx(window.getAttributes()).setDisplaySideMode(1);
        } catch (NoSuchMethodError e) {
            HwLog.debug("ScreenUtils", "Don`t set display side mode.");
        }
    }

    /**
     * When a listener is given, each branch calls both of its methods, so it always gets a fresh
     * pair: landscape sends 0,0 as safe insets plus a rotation-dependent cutout padding, portrait
     * sends 0,0 as cutout plus the left and right of getDisplaySafeInsets, and any other
     * orientation sends zeros to both. Example: landscape at ROTATION_90 with an 80 px left safe
     * inset gives setCutout(80, 0).
     */
    private static void applyWindowInsets(@NonNull Window window, CutoutLayoutListener windowInsetListener, @NonNull WindowInsets windowInsets) {
        int leftPadding;
        int rightPadding;
        HwLog.info("ScreenUtils", "onApplyWindowInsets.");
        if (isLandscape()) {
            if (windowInsetListener != null) {
                windowInsetListener.displaySafeInsets(0, 0);
            }
            DisplayCutout cutout = windowInsets.getDisplayCutout();
            leftPadding = 0;
            rightPadding = 0;
            // Without a cutout both paddings stay 0, and setCutout(0, 0) is still sent below.
            if (cutout != null) {
                int rotation = window.getWindowManager().getDefaultDisplay().getRotation();
                // Only ROTATION_90 pads the left. ROTATION_270 pads the right only when the
                // navigation bar is minimized. Every other case keeps both paddings at 0.
                if (rotation == Surface.ROTATION_90) {
                    leftPadding = cutout.getSafeInsetLeft();
                } else if (rotation == Surface.ROTATION_270 && !isNavigationBarOpen()) {
                    rightPadding = cutout.getSafeInsetRight();
                } else {
                    HwLog.debug("ScreenUtils", "Do nothing.");
                }
                HwLog.debug("ScreenUtils", "paddingLeft=" + leftPadding + ", paddingRight = " + rightPadding);
            }
            if (windowInsetListener != null) {
                windowInsetListener.setCutout(leftPadding, rightPadding);
            }
        } else if (isPortrait()) {
            if (windowInsetListener != null) {
                windowInsetListener.setCutout(0, 0);
            }
            Rect rect = getDisplaySafeInsets();
            int dispalySafeInsetsLeft = rect.left;
            int dispalySafeInsetsRight = rect.right;
            if (windowInsetListener != null) {
                windowInsetListener.displaySafeInsets(dispalySafeInsetsLeft, dispalySafeInsetsRight);
            }
        } else {
            if (windowInsetListener != null) {
                windowInsetListener.setCutout(0, 0);
            }
            if (windowInsetListener != null) {
                windowInsetListener.displaySafeInsets(0, 0);
            }
        }
    }

    /**
     * Replaces the whole padding of each view, forcing top and bottom to 0; a null array or null
     * entries are skipped.
     */
    public static void setViewsCutout(int paddingLeft, int paddingRight, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setPadding(paddingLeft, 0, paddingRight, 0);
            }
        }
    }

    /**
     * Calls getDisplaySafeInsets on a fresh instance of the extension class by reflection; a
     * missing class or method, a failed call or a non-Rect result all give an empty Rect, so
     * callers read 0 for left and right.
     */
    public static Rect getDisplaySafeInsets() {
        try {
            Object object = Class.forName("com.hihonor.android.view.ExtDisplaySizeUtilEx").newInstance();
            Object result = Class.forName("com.hihonor.android.view.ExtDisplaySizeUtilEx").getMethod("getDisplaySafeInsets", new Class[0]).invoke(object, new Object[0]);
            Rect returnIns = new Rect();
            if (result instanceof Rect) {
                returnIns = (Rect) result;
            }
            HwLog.debug("ScreenUtils", "getDisplaySafeInsets -> rect : " + returnIns);
            return returnIns;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | InstantiationException e) {
            return new Rect();
        }
    }

    /**
     * Compares only the language code, so every "zh" locale counts whatever its region; a null
     * context is logged and gives false.
     */
    public static boolean isChineseLanguage(Context context) {
        if (context != null) {
            return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
        }
        HwLog.error("ScreenUtils", "isChineseLanguage --> context is null!");
        return false;
    }

    /**
     * The talkback package takes priority: when it is installed only its service is checked, even
     * if the screen reader is also installed and enabled. The check is a substring search of the
     * enabled_accessibility_services setting for the "package/service" component string, and an
     * empty or missing setting gives false.
     */
    public static boolean isTalkbackEnabled(Context context) {
        String enabledService;
        if (context == null) {
            HwLog.error("ScreenUtils", "isTalkbackEnabled --> context is null");
            return false;
        }
        boolean isTalkbackExist = AppUtils.isAppExist("com.google.android.marvin.talkback");
        boolean isScreenreaderExist = AppUtils.isAppExist(PACKAGE_SCREEN_READER);
        if (isTalkbackExist) {
            enabledService = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";
        } else if (!isScreenreaderExist) {
            return false;
        } else {
            enabledService = PACKAGE_SCREEN_READER + "/" + PACKAGE_SCREEN_READER + ".ScreenReaderService";
        }
        String stringSetting = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
        if (TextUtils.isEmpty(stringSetting) || !stringSetting.contains(enabledService)) {
            return false;
        }
        return true;
    }

    public static void hideOverlayWindows(final Window window) {
        // There is no null check here, so a null window throws.
        new WindowManagerEx.LayoutParamsEx(window.getAttributes()).addPrivateFlags(524288);
    }

    public static void setNavigationBarColor(final Activity activity) {
        // Adds FLAG_TRANSLUCENT_NAVIGATION to the activity's window so content can draw behind a
        // translucent navigation bar; no color is set, and the activity must be non-null.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * Looks up the more-button id in the androidhnext package, finds it inside the toolbar and
     * anchors the dialog there; a null argument or missing id is logged and nothing else happens.
     * A button not present in the toolbar arrives as null and is logged by setAnchorView.
     */
    public static void setAnchorHwToolbar(Context context, HwToolbar toolbar, AlertDialog dialog) {
        if (context == null) {
            HwLog.warn("ScreenUtils", "setAnchorHwToolbar::context is null.");
        } else if (toolbar == null) {
            HwLog.warn("ScreenUtils", "setAnchorHwToolbar::toolbar is null.");
        } else if (dialog == null) {
            HwLog.warn("ScreenUtils", "setAnchorHwToolbar::dialog is null.");
        } else {
            int actionMenuMoreButtonId = context.getResources().getIdentifier("action_menu_more_button", "id", "androidhnext");
            if (actionMenuMoreButtonId <= 0) {
                HwLog.warn("ScreenUtils", "setAnchorHwToolbar::actionMenuMoreButton is none.");
                return;
            }
            setAnchorView(toolbar.findViewById(actionMenuMoreButtonId), dialog);
        }
    }

    /**
     * Two-step lookup: first the framework split_action_bar view inside viewGroup, then the more
     * button inside that bar; each missing id or view stops the call with a warning.
     */
    public static void setAnchorViewGroup(Context context, ViewGroup viewGroup, AlertDialog dialog) {
        if (context == null) {
            HwLog.warn("ScreenUtils", "setAnchorViewGroup::context is null.");
            return;
        }
        if (viewGroup == null) {
            HwLog.warn("ScreenUtils", "setAnchorViewGroup::viewGroup is null.");
        } else if (dialog == null) {
            HwLog.warn("ScreenUtils", "setAnchorViewGroup::dialog is null.");
        } else {
            int splitActionBarId = context.getResources().getIdentifier("split_action_bar", "id", "android");
            if (splitActionBarId <= 0) {
                HwLog.warn("ScreenUtils", "setAnchorViewGroup::splitActionBar is none.");
                return;
            }
            View view = viewGroup.findViewById(splitActionBarId);
            if (view == null) {
                HwLog.warn("ScreenUtils", "setAnchorViewGroup::splitActionBarView is null.");
                return;
            }
            int actionMenuMoreButtonId = context.getResources().getIdentifier("action_menu_more_button", "id", "androidhnext");
            if (actionMenuMoreButtonId <= 0) {
                HwLog.warn("ScreenUtils", "setAnchorViewGroup::actionMenuMoreButton is none.");
            } else {
                setAnchorView(view.findViewById(actionMenuMoreButtonId), dialog);
            }
        }
    }

    /**
     * Returns the activity's split action bar view, or null when the activity is null, the
     * framework id does not exist or the view is not in the current layout.
     */
    @Nullable
    public static View getSplitView(Activity activity) {
        if (activity == null) {
            HwLog.warn("ScreenUtils", "getSplitView::activity is null.");
            return null;
        }
        int splitActionBarId = activity.getResources().getIdentifier("split_action_bar", "id", "android");
        if (splitActionBarId <= 0) {
            HwLog.warn("ScreenUtils", "getSplitView::splitActionBar is none.");
            return null;
        }
        View splitActionBarView = activity.findViewById(splitActionBarId);
        if (splitActionBarView != null) {
            return splitActionBarView;
        }
        HwLog.warn("ScreenUtils", "getSplitView::splitActionBarView is null.");
        return null;
    }

    /**
     * Calls setAnchorView(Dialog, View) on the extension dialog class by reflection; every
     * exception, including unchecked ones through the final catch, is logged and swallowed, so
     * callers never see a failure.
     */
    private static void setAnchorView(View anchorView, AlertDialog dialog) {
        if (anchorView == null) {
            HwLog.warn("ScreenUtils", "setAnchorView::anchorView is null.");
        } else if (dialog == null) {
            HwLog.warn("ScreenUtils", "setAnchorView::dialog is null.");
        } else {
            try {
                Class<?> dialogExClass = Class.forName("com.hihonor.android.widget.DialogEx");
                dialogExClass.getMethod("setAnchorView", Dialog.class, View.class).invoke(dialogExClass, dialog, anchorView);
            } catch (ClassNotFoundException e) {
                HwLog.error("ScreenUtils", "ClassNotFoundException in setAnchorView");
            } catch (NoSuchMethodException e) {
                HwLog.error("ScreenUtils", "NoSuchMethodException in setAnchorView");
            } catch (InvocationTargetException e) {
                HwLog.error("ScreenUtils", "InvocationTargetException in setAnchorView");
            } catch (IllegalAccessException e) {
                HwLog.error("ScreenUtils", "IllegalAccessException in setAnchorView");
            } catch (Exception e) {
                HwLog.error("ScreenUtils", "setAnchorView ExceptionClass is " + e.getClass());
            }
        }
    }

    /**
     * Same reflective pattern as setAnchorView, always passing true; failures are logged, never
     * thrown.
     */
    public static void setFollowHandEnabled(Context context, AlertDialog dialog) {
        if (context == null) {
            HwLog.warn("ScreenUtils", "setFollowHandEnabled::context is null.");
        } else if (dialog == null) {
            HwLog.warn("ScreenUtils", "setFollowHandEnabled::dialog is null.");
        } else {
            try {
                Class<?> dialogExClass = Class.forName("com.hihonor.android.widget.DialogEx");
                dialogExClass.getMethod("setFollowHandEnabled", Dialog.class, Boolean.TYPE).invoke(dialogExClass, dialog, true);
            } catch (ClassNotFoundException e) {
                HwLog.error("ScreenUtils", "ClassNotFoundException in setFollowHandEnabled");
            } catch (NoSuchMethodException e) {
                HwLog.error("ScreenUtils", "NoSuchMethodException in setFollowHandEnabled");
            } catch (InvocationTargetException e) {
                HwLog.error("ScreenUtils", "InvocationTargetException in setFollowHandEnabled");
            } catch (IllegalAccessException e) {
                HwLog.error("ScreenUtils", "IllegalAccessException in setFollowHandEnabled");
            } catch (Exception e) {
                HwLog.error("ScreenUtils", "setFollowHandEnabled ExceptionClass is " + e.getClass());
            }
        }
    }

    /**
     * Hides a showing dialog and shows it again 200 ms later, leaving null or hidden dialogs
     * alone. new Handler() binds to the calling thread's Looper, so this must run on a thread that
     * has one, normally the main thread; after showing, the runnable clears any messages left on
     * this private handler.
     */
    public static void processDialogDismissToShow(AlertDialog alertDialog) {
        if (alertDialog == null) {
            HwLog.warn("ScreenUtils", "processDialogDismissToShow::alertDialog is null.");
        } else if (!alertDialog.isShowing()) {
            HwLog.warn("ScreenUtils", "processDialogDismissToShow::alertDialog is not showing.");
        } else {
            alertDialog.dismiss();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.show();
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }, 200);
        }
    }

    /**
     * Receiver of the values computed by setCutoutLayoutMode: setCutout carries the left and right
     * cutout padding, displaySafeInsets the left and right safe insets.
     */
    public interface CutoutLayoutListener {
        void displaySafeInsets(int left, int right);

        void setCutout(int left, int right);
    }

    /**
     * True only when both secure_gesture_navigation and enable_navbar are 0 or unset; a null
     * context gives false.
     */
    public static boolean isThreeGestureNavigation(Context context) {
        if (context == null) {
            return false;
        }
        if (Settings.Secure.getInt(context.getContentResolver(), "secure_gesture_navigation", 0) == 0 && Settings.Secure.getInt(context.getContentResolver(), "enable_navbar", 0) == 0) {
            return true;
        }
        return false;
    }
}
