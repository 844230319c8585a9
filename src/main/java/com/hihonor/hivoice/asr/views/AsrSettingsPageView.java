/*
 * Settings page that wraps a sheet holding the language list and the ASR switch. It keeps the
 * offline and Chinese-label flags, whether recording is active, and the current source language.
 * When the sheet reports agreement it builds an AsrStatus from the chosen item. If the language
 * actually changes while recording with the switch open and the agreement accepted, it first shows
 * a change-language dialog and defers the report to that dialog's callback. setLanguageInfo
 * reloads the list and resets the selection to the Chinese item. setAsrSelected records the source
 * language, and updateLanguageForClose clears it. The sheet height is capped unless the window is
 * phone-landscape-like or the list is short.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.PreferenceUtil;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.UiUtils;

import java.util.List;

public class AsrSettingsPageView extends FrameLayout {
    /**
     * With fewer list items than this, the sheet wraps its content instead of using MAX_HEIGHT.
     */
    private static final int ASR_MIN_LIST_ITEM_COUNT = 6;

    /**
     * In dp. It is converted to pixels with dip2px before use.
     */
    private static final int MAX_HEIGHT = 329;

    private boolean mIsOffLine;

    private boolean mIsShowChineseStr;

    private AsrPageSheetView mAsrPageSheetView;

    private OnConfirmChangeListener mOnConfirmChangeListener;

    private AsrChangeLanguageDialog mAsrChangeLanguageDialog;

    /**
     * Set only by the host through setRecording. While false, the change-language dialog is never
     * shown.
     */
    private boolean isRecording;

    /**
     * Language of the last item passed to setAsrSelected, compared by reference.
     * updateLanguageForClose sets it to null, after which any non-null language counts as a
     * change.
     */
    private Language mSrcLanguage;

    public interface OnConfirmChangeListener {
        /**
         * 同意确认对话框的回调
         */
        void onAsrAgree(AsrStatus asrStatus);

        /**
         * 取消确认对话框的回调
         */
        void onAsrCancel();
    }

    public AsrSettingsPageView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AsrSettingsPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AsrSettingsPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The name starts as the item's title. The Chinese item is renamed to Mandarin only when not
     * overseas, online and mIsShowChineseStr is false. A closed switch then overrides any name
     * with the record-to-text label. Example: Chinese item, online, isOpen false gives
     * asr_record_to_text.
     */
    private AsrStatus createItemAsrStatus(AsrItem item, boolean isOpen) {
        AsrStatus asrStatus = new AsrStatus(isOpen, String.valueOf(item.mId),
            CommonUtils.getStrResource(getContext(), item.mTitle));
        boolean isShowChineseStr =
            (item.mId == AsrItem.CHINESE_ID) && !AsrItem.isOverSea() && !mIsOffLine && !mIsShowChineseStr;
        if (isShowChineseStr) {
            asrStatus.setDisplayName(CommonUtils.getStrResource(getContext(), R.string.hvc_chinese_mandarin));
        }
        if (!isOpen) {
            asrStatus.setDisplayName(CommonUtils.getStrResource(getContext(), R.string.asr_record_to_text));
        }
        asrStatus.setSrcLanguage(item.language);
        asrStatus.setAsrItem(item);
        return asrStatus;
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.asr_settings_page_view, this);
        mAsrChangeLanguageDialog = new AsrChangeLanguageDialog(context);
        mAsrPageSheetView = contentView.findViewById(R.id.asr_sheet_view);

        mAsrPageSheetView.setComeSettings(true);
        // Must run after mAsrPageSheetView is found, because it loads list data into the sheet and
        // selects the Chinese item.
        setLanguageInfo(false, false);
        // Runs after the data load, since the height choice depends on getListItemCount.
        updateAsrMaxHeight(context);
        mAsrPageSheetView.setOnConfirmChangeListener(new AsrPageSheetView.OnConfirmChangeListener() {

            @Override
            public void onAgree(AsrItem item, boolean isOpen) {
                if (item == null) {
                    return;
                }
                // Example: recording, switch open, agreement accepted, current language X, chosen
                // Y gives false, so the dialog is shown.
                boolean isNoNeedShowDialog = isNotNeedShowChangeLanguageDialog(item.language, isOpen);
                if (isNoNeedShowDialog) {
                    if (mOnConfirmChangeListener != null) {
                        mOnConfirmChangeListener.onAsrAgree(createItemAsrStatus(item, isOpen));
                    }
                    return;
                }
                // The status is built inside the dialog callback. Nothing reaches the host unless
                // the dialog runs it.
                mAsrChangeLanguageDialog.showDialog(() -> {
                    if (mOnConfirmChangeListener != null) {
                        mOnConfirmChangeListener.onAsrAgree(createItemAsrStatus(item, isOpen));
                    }
                });
            }

            @Override
            public void onCancel() {
                if (mOnConfirmChangeListener != null) {
                    mOnConfirmChangeListener.onAsrCancel();
                }
            }
        });
    }

    /**
     * Returns true if any one of these holds: same language, switch being closed, not recording,
     * or agreement not accepted.
     */
    private boolean isNotNeedShowChangeLanguageDialog(Language nowSrcLanguage, boolean isOpen) {
        return (mSrcLanguage == nowSrcLanguage)
            || (!isOpen)
            || (!isRecording)
            || (!PreferenceUtil.isAgreementAccepted(getContext()));
    }

    private boolean isPhoneLand(Context context) {
        // Prefers the activity reached from this view and falls back to the given context. The
        // result is true for a landscape non-tablet that is not a foldable in full mode, for
        // free-form windows, and for multi-window with either of the two window modes checked.
        Context realContext = UiUtils.getActivity(this);
        if (realContext == null) {
            realContext = context;
        }
        return ((UiUtils.isLandscape(realContext) && (!CommonUtils.isTablets())
            && (!(CommonUtils.isFoldable() && CommonUtils.isFlodeScreenFullMode())))
            || UiUtils.isInFreeFormMode(realContext)
            || (UiUtils.getActivityWindowMode(realContext) == 101
                && UiUtils.isInMultiWindow(realContext))
            || (UiUtils.getActivityWindowMode(realContext) == 100
                && UiUtils.isInMultiWindow(realContext)));
    }

    /**
     * 设置语言
     */
    private void setAsrLanguage() {
        if (mAsrPageSheetView != null) {
            mAsrPageSheetView.updateLanguageListData(mIsOffLine, mIsShowChineseStr);
        }
    }

    private void setAsrSelectedAsrItem(AsrItem item) {

        if (mAsrPageSheetView == null || item == null) {
            return;
        }

        // The expand flag is reset first. A Chinese child expands the dialect parent instead. An
        // item with children is expanded, and the selection passed to the sheet moves to its first
        // child.
        item.isHasExpand = false;
        if (AsrItem.isChineseChild(item.mId)) {
            AsrItem chineseParent = AsrItem.getChildItem(AsrItem.CHINESE_DIALECT_ID);
            chineseParent.isHasExpand = true;
        }
        if (AsrItem.isHasChild(item.mId)) {
            item.isHasExpand = true;
            List<AsrItem> childList = AsrItem.getAllChildAsrItemData(item.mId);
            if (CollectionUtils.isNotEmpty(childList)) {
                item = childList.get(0);
            }
        }
        mAsrPageSheetView.setSelected(item);
    }

    private void updateAsrMaxHeight(Context context) {
        // On magic SDK version 40 or lower, a foldable in full-screen mode keeps its layout height
        // unchanged.
        if ((CommonUtils.getMagicSdkVersion()) <= 40) {
            if (CommonUtils.isFoldable() && CommonUtils.isFlodeScreenFullMode()) {
                return;
            }
        }

        if (mAsrPageSheetView == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = mAsrPageSheetView.getLayoutParams();
        // Example: 5 items gives WRAP_CONTENT. 8 items on a portrait phone gives 329dp in pixels.
        if (isPhoneLand(context) || mAsrPageSheetView.getListItemCount() < ASR_MIN_LIST_ITEM_COUNT) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = CommonUtils.dip2px(context, MAX_HEIGHT);
        }
    }

    /**
     * 设置ASR开关的初始状态
     */
    private void updateAsrOpen(boolean asrOpen) {
        if (mAsrPageSheetView == null) {
            return;
        }

        mAsrPageSheetView.setAsrSwitchInitStatus(asrOpen);
    }

    private void updateLanguageData() {
        setAsrLanguage();
        // Reselecting the Chinese item also resets mSrcLanguage to its language.
        setAsrSelected(AsrItem.getChildItem(AsrItem.CHINESE_ID));
    }

    public void changeAsrOpenStatus(boolean isOpen) {
        updateAsrOpen(isOpen);
    }

    /**
     * Forwards the dialog's OK press to the sheet. Results reach the host only through the sheet
     * listener installed in initView.
     */
    public void onAsrAgree() {
        if (mAsrPageSheetView == null) {
            return;
        }

        mAsrPageSheetView.onAsrAgree();
    }

    public void onAsrCancel() {
        if (mAsrPageSheetView == null) {
            return;
        }

        mAsrPageSheetView.onAsrCancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-evaluates the height after rotation or window-mode changes, since isPhoneLand may now
        // differ.
        updateAsrMaxHeight(getContext());
    }

    /**
     * mSrcLanguage comes from the item passed in, not the first child that setAsrSelectedAsrItem
     * may select in its place.
     */
    public void setAsrSelected(AsrItem item) {
        setAsrSelectedAsrItem(item);
        if (item != null) {
            mSrcLanguage = item.language;
        }
    }

    /**
     * Also resets the selection to the Chinese item, so any earlier selection and source language
     * are replaced.
     */
    public void setLanguageInfo(boolean isOffLine, boolean isShowChineseStr) {
        this.mIsOffLine = isOffLine;
        this.mIsShowChineseStr = isShowChineseStr;
        updateLanguageData();
    }

    public void setOnConfirmChangeListener(OnConfirmChangeListener listener) {
        this.mOnConfirmChangeListener = listener;
    }

    public void setRecording(boolean recording) {
        this.isRecording = recording;
    }

    public void setShowSwitch(boolean showSwitch) {
        if (mAsrPageSheetView == null) {
            return;
        }

        mAsrPageSheetView.setShowSwitch(showSwitch);
    }

    public void updateColorThemeStyle(PopWindowStyle style) {
        if (mAsrPageSheetView != null) {
            mAsrPageSheetView.updateColorThemeStyle(style);
        }
        if (mAsrChangeLanguageDialog != null) {
            mAsrChangeLanguageDialog.updateStyleThem(style);
        }
    }

    /**
     * Clears the source language, so the next agreement while recording treats any chosen language
     * as a change.
     */
    public void updateLanguageForClose() {
        mSrcLanguage = null;
    }
}
