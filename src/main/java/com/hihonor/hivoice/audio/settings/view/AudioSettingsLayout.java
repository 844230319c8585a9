/*
 * Wires the recording settings sheet to one OnItemClickListener. After the views are assigned,
 * bindListeners sends speed slider changes, skip-mute switch clicks and record-edit clicks to that
 * listener; an event that arrives while no listener is set is dropped. dismissPopups closes the
 * popup window and the bottom sheet and then runs a one-shot pending action. SheetCloseListener
 * calls it when the sheet collapses or hides, and LayoutConfigurationListener caches the current
 * Configuration on each layout pass where it changed.
 */
package com.hihonor.hivoice.audio.settings.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.android.widget.HwTextView;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.HwBottomSheetHelper;
import com.hihonor.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;

/**
 * 录音设置界面
 *
 */
public class AudioSettingsLayout implements PlaySpeedSeekBarLayout.OnPlaySpeedChangeListener {

    private static final String TAG = "AudioSettingsLayout";

    public final Context context;

    public final View parentView;

    public View recordEditView;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param recordLayout 录音编辑parentView
     */
    public AudioSettingsLayout(
        @NonNull Context context,
        @NonNull View recordLayout) {
        this.context = context;
        this.parentView = recordLayout;
        // Created here so dismissPopups can always call onDismiss, even before any sheet has been
        // shown.
        this.bottomSheetHelper = new HwBottomSheetHelper(context);
    }

    /**
     * Last configuration stored by LayoutConfigurationListener; null until its first layout
     * callback.
     */
    public Configuration configuration;

    public HwBottomSheetHelper bottomSheetHelper;
    public HwBottomSheet bottomSheet;
    public HwPopupWindow popupWindow;

    public OnItemClickListener itemClickListener;

    public PlaySpeedSeekBarLayout playSpeedLayout;
    public HwSwitch skipMuteSwitch;

    /**
     * One-shot work run at the end of dismissPopups, after the popups are closed, then cleared.
     */
    public Runnable pendingAction;

    public HwTextView titleText;

    /**
     *关闭所有弹窗
     */
    public void dismissPopups() {
        // A window that exists but is not showing is neither dismissed nor released here.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (bottomSheetHelper != null) {
            bottomSheetHelper.onDismiss();
        }
        // Cleared on every call, whether or not a sheet was shown.
        bottomSheet = null;
        // Runs only after both popups are closed; nulling it stops a second dismiss from running
        // it again.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * playSpeedLayout, skipMuteSwitch and recordEditView must all be assigned before this call,
     * since each is used without a null check. The layout registers itself for speed changes, so
     * slider moves arrive in onPlaySpeedChanged and are passed on from there.
     */
    public final void bindListeners() {
        playSpeedLayout.setOnSpeedChangeListener(this);
        skipMuteSwitch.setOnClickListener(
                view -> {
                    // The switch state is read when the click is handled, and that value is what
                    // the listener receives.
                    final boolean isChecked = skipMuteSwitch.isChecked();
                    Log.i(TAG, "skip mute switch click: " + isChecked);
                    if (itemClickListener != null) {
                        itemClickListener.onSkipMuteClick(isChecked);
                    }
                });
        recordEditView.setOnClickListener(
            view -> {
                if (itemClickListener != null) {
                    itemClickListener.onRecordEditClick();
                }
            });
    }

    @Override
    public void onPlaySpeedChanged(float playSpeed) {
        Log.i(TAG, "play speed changed: " + playSpeed);
        // Speed changes are logged even when no listener is set; only the forwarding is skipped.
        if (itemClickListener != null) {
            itemClickListener.onPlaySpeedClick(playSpeed);
        }
    }

    /**
     * 回调接口
     *
     */
    public interface OnItemClickListener {
        public void onPlaySpeedClick(float playSpeed);
        public void onRecordEditClick();
        public void onSkipMuteClick(boolean muteMode);
    }

    /**
     * Closes the popups when the bottom sheet collapses or hides.
     *
     */
    public static class SheetCloseListener implements HwBottomSheet.SheetSlideListener {
        /** 原始类引用 */
        public final AudioSettingsLayout layout;

        /**
         * 构造方法
         *
         * @param layout 原始类引用
         */
        public SheetCloseListener(AudioSettingsLayout layout) {
            this.layout = layout;
        }

        /**
         * 处理逻辑
         *
         * @param view 视图
         * @param oldState 老的状态
         * @param newState 新的状态
         */
        @Override
        public void onSheetStateChanged(View view, HwBottomSheet.SheetState oldState,
            HwBottomSheet.SheetState newState) {
            // Only COLLAPSED and HIDDEN close the popups; expanding or other state changes leave
            // them open.
            if (newState == HwBottomSheet.SheetState.COLLAPSED
                || newState == HwBottomSheet.SheetState.HIDDEN) {
                LogUtils.logInfo("AudioSettingsLayout", "onSheetStateChanged COLLAPSED");
                this.layout.dismissPopups();
            }
        }

        @Override
        public void onSheetSlide(View view, float percent) {
        }
    }

    /**
     * Stores the current configuration in the layout when it changes.
     *
     */
    public static class LayoutConfigurationListener implements View.OnLayoutChangeListener {
        /** AudioSettingsLayout */
        public final AudioSettingsLayout layout;

        /**
         * 构造方法
         *
         * @param layout AudioSettingsLayout
         */
        public LayoutConfigurationListener(AudioSettingsLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onLayoutChange(
                View view,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom) {
            LogUtils.logInfo("AudioSettingsLayout", "onLayoutChange");
            // The first pass always stores the value, because equals(null) is false; later passes
            // write only when the configuration differs.
            Configuration newConfig = layout.context.getResources().getConfiguration();
            if (newConfig != null && !newConfig.equals(layout.configuration)) {
                LogUtils.logInfo("AudioSettingsLayout", "onLayoutChange configration changed");
                layout.configuration = newConfig;
            }
        }
    }
}
