package com.hihonor.hivoice.audio.settings.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.android.widget.HwTextView;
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
        // The bottom sheet helper is created here so dismissPopups always has one; the view fields
        // stay null until assigned.
        this.context = context;
        this.parentView = recordLayout;
        this.bottomSheetHelper = new HwBottomSheetHelper(context);
    }

    public Configuration configuration;

    public HwBottomSheetHelper bottomSheetHelper;
    public HwBottomSheet bottomSheet;
    public HwPopupWindow popupWindow;

    public OnItemClickListener itemClickListener;

    public PlaySpeedSeekBarLayout playSpeedLayout;
    public HwSwitch skipMuteSwitch;

    public Runnable pendingAction;

    public HwTextView titleText;

    /**
     *关闭所有弹窗
     */
    public void dismissPopups() {
        // Only a showing popup is dismissed and dropped; a popup that is not showing stays
        // referenced.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (bottomSheetHelper != null) {
            bottomSheetHelper.onDismiss();
        }
        // The sheet reference is dropped whether or not one was open.
        bottomSheet = null;
        // The pending action runs after all popups are closed, and only once, because it is
        // cleared after it runs.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * playSpeedLayout, skipMuteSwitch and recordEditView must be set before this is called; a null
     * one throws NullPointerException.
     */
    public final void bindListeners() {
        playSpeedLayout.setOnSpeedChangeListener(this);
        skipMuteSwitch.setOnClickListener(
                view -> {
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

    /**
     * PlaySpeedSeekBarLayout calls this only for changes made by the user, so programmatic speed
     * changes are not forwarded.
     */
    @Override
    public void onPlaySpeedChanged(float playSpeed) {
        Log.i(TAG, "play speed changed: " + playSpeed);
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
}
