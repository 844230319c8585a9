/*
 * Keeps an HwBottomSheet in step with configuration changes. setBottomSheet attaches a layout
 * listener to the sheet and registers component callbacks on the context. The callbacks forward
 * each configuration change to the sheet. The listener watches layouts for a configuration that
 * differs from the last one seen and briefly hides the sheet on entry into multi-window. onDismiss
 * undoes both registrations and drops the sheet; the listener and the delayed re-show both check
 * for that null.
 */
package com.hihonor.hivoice.utils;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.uikit.hwbottomsheet.widget.HwBottomSheet;

/**
 * 底部富控件横竖屏切换帮助类
 */
public class HwBottomSheetHelper {

    private static final String TAG = "HwBottomSheetHelper";

    public Context context;
    /**
     * Despite its name, this holds the multi-window state recorded at the last detected change,
     * and it decides whether a change counts as entering multi-window.
     */
    public boolean isLargeScreen;
    /**
     * Snapshot of the configuration seen at the last layout. It is null at first, so the first
     * layout with a configuration always counts as a change.
     */
    public Configuration lastConfiguration;
    public HwBottomSheet bottomSheet;

    public View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (bottomSheet == null) {
                return;
            }
            Configuration newConfig = context.getResources().getConfiguration();
            if (newConfig != null && !newConfig.equals(lastConfiguration)) {
                boolean isInMultiWindow = UiUtils.isInMultiWindow(ContextUtils.findActivity(context));
                LogUtils.logInfo(TAG, "onLayoutChange configuration changed,,"
                        + isInMultiWindow + "," + isLargeScreen);
                // Only the step from not-in-multi-window to multi-window hides the sheet. The
                // delayed re-show checks for null because onDismiss may have cleared the sheet in
                // the meantime.
                if (isInMultiWindow && !isLargeScreen) {
                    // 进入分屏时先隐藏，延迟100ms后再显示
                    bottomSheet.setVisibility(View.INVISIBLE);
                    MainHandler.postDelayed(() -> {
                        if (bottomSheet != null) {
                            bottomSheet.setVisibility(View.VISIBLE);
                        }
                    }, 100L);
                }
                // Recording the state here stops later layouts inside multi-window from hiding the
                // sheet again.
                isLargeScreen = isInMultiWindow;
            }
            // A copy is stored so the next comparison is against this snapshot rather than the
            // object the resources hand out.
            lastConfiguration = newConfig == null ? null : new Configuration(newConfig);
        }
    };

    /**
     * Registered on the context, so it receives configuration changes even when the sheet's layout
     * does not change; a null sheet makes it a no-op.
     */
    public final ComponentCallbacks2 configCallbacks = new ComponentCallbacks2() {
        @Override
        public void onConfigurationChanged(@NonNull Configuration config) {
            LogUtils.logInfo(TAG, "onConfigurationChanged");
            if (bottomSheet != null) {
                bottomSheet.notifyConfigurationChanged(config);
            }
        }

        @Override
        public void onLowMemory() {

        }

        @Override
        public void onTrimMemory(int level) {

        }
    };

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public HwBottomSheetHelper(Context context) {
        this.context = context;
    }

    /**
     * OnDismiss
     */
    public void onDismiss() {
        // Unregisters the callbacks, detaches the listener and clears bottomSheet; the cleared
        // field also turns a pending delayed re-show into a no-op.
        LogUtils.logInfo(TAG, "onDismiss");
        if (context != null) {
            context.unregisterComponentCallbacks(configCallbacks);
        }
        if (bottomSheet != null) {
            bottomSheet.removeOnLayoutChangeListener(layoutChangeListener);
        }
        bottomSheet = null;
    }

    /**
     * 设置需要处理横竖屏切换的bottomSheet
     *
     * @param bottomSheet bottomSheet
     */
    public void setBottomSheet(HwBottomSheet bottomSheet) {
        LogUtils.logInfo(TAG, "setHwBottomSheet");
        this.bottomSheet = bottomSheet;
        // 监听view布局变化以检测配置变化
        if (bottomSheet != null) {
            // Removing before adding stops repeated calls with the same sheet from attaching the
            // listener twice.
            bottomSheet.removeOnLayoutChangeListener(layoutChangeListener);
            bottomSheet.addOnLayoutChangeListener(layoutChangeListener);
        }
        if (context != null) {
            // Seeds the multi-window state from the context itself, while the listener later
            // checks the activity found from it.
            isLargeScreen = UiUtils.isInMultiWindow(context);
            // The same remove-then-add order keeps a repeated setBottomSheet call from registering
            // the callbacks twice.
            context.unregisterComponentCallbacks(configCallbacks);
            context.registerComponentCallbacks(configCallbacks);
        }
    }
}
