package com.hihonor.hivoice.audio.settings.view;

import android.view.View;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.uikit.hwbottomsheet.widget.HwBottomSheet;

/**
 * AudioSettingsLayout$1
 *
 */
public class AudioSettingsLayout$1 implements HwBottomSheet.SheetSlideListener {
    /** 原始类引用 */
    public final AudioSettingsLayout layout;

    /**
     * 构造方法
     *
     * @param layout 原始类引用
     */
    public AudioSettingsLayout$1(AudioSettingsLayout layout) {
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
        // Collapsing and hiding both count as closing the sheet, so either one dismisses the
        // popups and runs any pending action.
        if (newState == HwBottomSheet.SheetState.COLLAPSED
            || newState == HwBottomSheet.SheetState.HIDDEN) {
            // The same log text is written for both states.
            LogUtils.logInfo("AudioSettingsLayout", "onSheetStateChanged COLLAPSED");
            this.layout.dismissPopups();
        }
    }

    /**
     * Sliding is ignored; only the final state matters.
     */
    @Override
    public void onSheetSlide(View view, float percent) {
    }
}
