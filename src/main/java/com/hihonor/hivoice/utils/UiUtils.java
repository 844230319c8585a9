/*
 * Static helpers that read window, display, input method and font state, mostly independent of
 * each other. Several go through vendor platform classes or reflection and turn any failure into a
 * default of 0 or false. A null or non-Activity context generally yields false or 0 instead of an
 * exception.
 */
package com.hihonor.hivoice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * UI相关工具类
 */
public class UiUtils {
    /**
     * 从上下文获取activity，主要针对弹窗的情况
     *
     * @param view view
     */
    @Nullable
    public static Activity getActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // Walks the chain of base contexts, because a dialog's context can wrap the Activity. It
        // returns null when the chain ends in a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 当前是否RTL模式
     */
    public static boolean isRtl() {
        // Based only on the default locale, not on the view's own resolved layout direction.
        return TextUtils.getLayoutDirectionFromLocale(
            Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 是否是内折屏幕
     * @return true内折
     */
    public static boolean isInwardFolded() {
        int displayMode = 0;
        try {
            // Devices without this vendor API throw, which the Throwable catch absorbs.
            // displayMode then stays 0, so the method returns false.
            boolean support = HwFoldScreenManagerEx.isVerticalInwardFoldDevice();
            if (support) {
                displayMode = HwFoldScreenManagerEx.getDisplayMode();
            }
        } catch (Throwable e) {
            Log.w("UiUtils", "getVerticalInwardFoldDeviceState not support");
        }
        return displayMode == 2;
    }

    /**
     * 判断是否处于暗黑模式
     *
     * @param context context
     * @return true暗黑模式
     */
    public static boolean isDarkMode(Context context) {
        if (context == null) {
            return Boolean.FALSE;
        }
        // Reads the night bits of the application context's configuration, not any override set on
        // an Activity.
        int mode =
                context.getApplicationContext().getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 是否是自由窗口
     *
     * @param activityContext activityContext
     * @return true自由窗口
     */
    public static boolean isInFreeFormMode(Context activityContext) {
        if (activityContext == null) {
            Log.i("UiUtils", "isInFreeFormMode : activity is null, return false");
            return false;
        }
        MultiWindowReflectionInternal multiWindowReflection;
        synchronized (MultiWindowReflectionInternal.class) {
            // Takes the shared reflection holder under the lock on its class; its class, target
            // object and log tag drive the call below.
            multiWindowReflection = MultiWindowReflectionInternal.instance;
        }
        int windowMode;
        if (!(activityContext instanceof Activity)) {
            // Non-Activity contexts get -1, which never equals 102, so the result is false.
            windowMode = -1;
        } else {
            Activity activity = (Activity) activityContext;
            try {
                // 通过反射调用getActivityWindowMode获取窗口模式
                Class<?> reflectClass = multiWindowReflection.reflectClass;
                Object result = null;
                // If the class or target object is unavailable, result stays null and the mode
                // falls to 0.
                if (reflectClass != null && multiWindowReflection.reflectObject != null) {
                    result = reflectClass.getDeclaredMethod("getActivityWindowMode", Activity.class)
                            .invoke(multiWindowReflection.reflectObject, activity);
                }
                // Any non-Integer result, including null, is treated as mode 0.
                windowMode = result instanceof Integer ? (Integer) result : 0;
            } catch (NoSuchMethodException e) {
                Log.e(multiWindowReflection.tag, "isMultiWindow has NoSuchMethodException");
                windowMode = 0;
            } catch (InvocationTargetException e) {
                Log.e(multiWindowReflection.tag, "isMultiWindow has InvocationTargetException");
                windowMode = 0;
            } catch (IllegalAccessException e) {
                Log.e(multiWindowReflection.tag, "isMultiWindow has IllegalAccessException");
                windowMode = 0;
            } catch (IllegalArgumentException e) {
                Log.e(multiWindowReflection.tag, "isMultiWindow has IllegalArgumentException");
                windowMode = 0;
            }
        }
        // 102为自由窗口模式
        return windowMode == 102;
    }

    /**
     * 是否是分屏窗口
     */
    public static boolean isInMultiWindow(Context activityContext) {
        // instanceof is also false for null, so one check covers both cases.
        if (!(activityContext instanceof Activity)) {
            Log.e("UiUtils", "context is null or context is not activity.");
            return false;
        }
        Activity activity = (Activity) activityContext;
        return activity.isInMultiWindowMode();
    }

    /**
     * 是否是横屏
     *
     * @param context context
     * @return true:横屏
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = Surface.ROTATION_0;
        if (null != windowManager) {
            rotation = windowManager.getDefaultDisplay().getRotation();
        }
        // Landscape when the configuration reports ORIENTATION_LANDSCAPE or the display is
        // rotated 90° or 270°. Without a WindowManager, rotation stays ROTATION_0 and only the
        // configuration counts.
        boolean isLandscape = ((Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation)
                || (Surface.ROTATION_270 == rotation));
        return (isLandscape || (Surface.ROTATION_90 == rotation));
    }

    /**
     * 是否导航栏隐藏
     *
     * @param context context
     * @return 导航栏隐藏返回true
     */
    public static boolean isNavigationBarHidden(Context context) {
        if (context == null) {
            return false;
        }
        // Both secure settings default to 0 when absent. The bar counts as hidden only when both
        // are 0.
        int secureGestureNavigation = Settings.Secure.getInt(context.getContentResolver(),
                "secure_gesture_navigation", 0);
        int enableNavbar = Settings.Secure.getInt(context.getContentResolver(),
                "enable_navbar", 0);
        return secureGestureNavigation == 0 && enableNavbar == 0;
    }

    /**
     * 获取字体等级
     *
     * @return 字体等级
     */
    public static int getFontSizeLevel(Context context) {
        Log.w("UiUtils", "getFontSize()");
        // Stays 0 when the context or configuration is missing, which matches no preset and so
        // returns 1.
        float fontScale = 0;
        if (null != context && null != context.getResources()
                && null != context.getResources().getConfiguration()) {
            fontScale = context.getResources().getConfiguration().fontScale;
        }

        // Each preset scale is matched within 1e-7: 0.85 gives 0, 1.0 gives 1, 1.15 gives 2, 1.3
        // gives 3, 1.45 gives 4. Any other scale, such as 2.0, falls back to 1.
        if (Math.abs(fontScale - 1.45f) <= 1e-07) {
            return 4;
        }
        if (Math.abs(fontScale - 1.3f) <= 1e-07) {
            return 3;
        }
        if (Math.abs(fontScale - 1.15f) <= 1e-07) {
            return 2;
        }
        if (Math.abs(fontScale - 1.0f) <= 1e-07) {
            return 1;
        }
        if (Math.abs(fontScale - 0.85f) <= 1e-07) {
            return 0;
        }
        return 1;
    }

    /**
     * 获取导航栏高度
     *
     * @param context context
     * @return 高度
     */
    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        if (context != null) {
            // Looks up the framework's navigation_bar_height dimension by name in the android
            // package.
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen",
                    "android");
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 屏幕密度缩放比
     */
    public static float getScreenDensityScale() {
        // Base density comes from ro.sf.real_lcd_density, then ro.sf.lcd_density, then 0. The
        // current value comes from persist.sys.dpi, defaulting to that base. For example, 480 and
        // 400 give 400 / 480 ≈ 0.833, and an unset persist.sys.dpi gives 1.0.
        int density = SystemPropertiesEx.getInt("ro.sf.real_lcd_density",
                SystemPropertiesEx.getInt("ro.sf.lcd_density", 0));
        int currentDensity = SystemPropertiesEx.getInt("persist.sys.dpi", density);
        if (currentDensity == 0) {
            return 1.0f;
        } else {
            return currentDensity * 1.0f / density;
        }
    }


    /**
     * 获取windowMode
     *
     * @param context activity context
     * @return windowMode
     */
    public static int getActivityWindowMode(Context context) {
        if (!(context instanceof Activity)) {
            Log.e("UiUtils", "context is null or context is not activity.");
            return 0;
        }
        Activity activity = (Activity) context;
        int windowMode = 0;
        try {
            windowMode = ActivityManagerEx.getActivityWindowMode(activity);
        } catch (Exception | NoSuchMethodError e) {
            Log.e("UiUtils", "getActivityWindowMode NoSuchMethodError");
        }
        return windowMode;
    }

    /**
     * 延迟弹出输入法
     */
    public static void showSoftInputDelayed(HwEditText editText) {
        if (editText.getContext() == null) {
            return;
        }
        // Text is selected and focus requested first. The keyboard is shown 100 ms later through
        // the view's own message queue.
        editText.selectAll();
        editText.requestFocus();
        // 发送延迟消息弹出键盘
        editText.postDelayed(() -> {
            // The input method manager is fetched when the delayed action runs, and a null manager
            // is skipped.
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        }, 100L);
    }

    /**
     * 判断点击事件是否在view内
     *
     * @param view  view
     * @param event 事件
     * @return 是否在View内
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        boolean isTouchInside = false;
        // 获取View 相对屏幕的坐标，即以屏幕左上角为原点
        int[] location = new int[2];
        // Touch coordinates are raw screen coordinates. Both edges count as inside, so a 100 px
        // wide view accepts x from left through left + 100.
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // 获取点击的相对屏幕的位置坐标
        int fr_x = (int) event.getRawX();
        int fr_y = (int) event.getRawY();
        if (fr_x >= x && fr_x <= x + view.getWidth() && fr_y >= y && fr_y <= y + view.getHeight()) {
            isTouchInside = true;
        }
        if (isTouchInside) {
            return true;
        }
        // 获取View 相对窗口的坐标，即以窗口左上角为原点
        int[] losLocation = new int[2];
        // Repeats the same bounds test with the view's window-relative position, still against the
        // raw touch coordinates. The two tests differ only when the window is offset on screen.
        view.getLocationInWindow(losLocation);
        int locX = losLocation[0];
        int locY = losLocation[1];
        boolean isLostTouchInside = fr_x >= locX && fr_x <= locX + view.getWidth()
                && fr_y >= locY && fr_y <= locY + view.getHeight();
        return isLostTouchInside;
    }

    /**
     * 获取键盘高度
     *
     * @param view 获取键盘的记录
     * @return 如果键盘弹出则返回键盘高度，键盘收起返回0
     */
    public static int getKeyboardHeight(View view) {
        if (view == null || view.getRootView() == null) {
            Log.e("UiUtils", "isKeyboardShow view is null!");
            return 0;
        }
        // Uses the root view's window insets, which need API 30 for the ime type. It returns the
        // IME bottom inset, or 0 when no insets are attached.
        WindowInsets insets = view.getRootView().getRootWindowInsets();
        if (insets != null) {
            Insets insetsIme = insets.getInsets(WindowInsets.Type.ime());
            if (insetsIme != null) {
                return insetsIme.bottom;
            }
        }
        return 0;
    }

    /**
     * 隐藏输入法
     *
     * @param context context
     * @param view 获取键盘的记录
     */
    public static void hideSoftInput(Context context, View view) {
        if (context == null) {
            return;
        }
        Object imManager = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imManager instanceof InputMethodManager) {
            InputMethodManager imm = (InputMethodManager) imManager;
            // view must be non-null, because its window token is read without a check.
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Whether the activity of this context asks for landscape orientation.
     */
    public static boolean isForceLandLayout(Context context) {
        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value counts; sensor-landscape or
        // reverse-landscape requests return false.
        return context instanceof Activity
                && ((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether the window is at least 600dp wide.
     */
    public static boolean isWideScreen(Context context) {
        // screenWidthDp is the current window's width in the configuration, so a narrow
        // split-screen window counts as not wide even on a large display.
        return context != null && context.getResources().getConfiguration().screenWidthDp >= 600;
    }
}
