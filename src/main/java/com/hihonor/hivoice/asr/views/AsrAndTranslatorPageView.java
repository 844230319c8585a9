/*
 * A FrameLayout that holds two sheets, one for picking a speech recognition (ASR) language and one
 * for picking a translation pair, and shows one of them at a time under a radio group. When either
 * sheet confirms a choice, the choice is turned into an AsrStatus or TransStatus and handed to the
 * registered OnConfirmChangeListener. If a recording is running and the choice moves away from the
 * tracked language pair, AsrChangeLanguageDialog is shown first, and the listener is called only
 * after the user agrees. The pair lives in mSrcLanguage and mDstLanguage; setAsrSelected,
 * changeSrcLanguage and changeDstLanguage set it, and updateSrcAndDstLanguageForClose clears it.
 * setLanguageInfo reloads both sheets' lists and default selections.
 */
package com.hihonor.hivoice.asr.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.PreferenceUtil;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.uikit.phone.hwradiobutton.widget.HnRadioGroup;

import java.util.List;

/**
 * AsrAndTranslatorPageView
 */
public class AsrAndTranslatorPageView extends FrameLayout {
    private static final String TAG = "AsrAndTranslatorPageView";

    /**
     * Logical page ids used only by changePage, which maps them to the radio button ids asr_title
     * and trans_title; they are not view ids themselves.
     */
    private static final int ASR_CHECK_ID = 0;

    private static final int TRANSLATOR_CHECK_ID = 1;

    /**
     * updateAsrMaxHeight keeps the ASR sheet at WRAP_CONTENT when it has fewer list items than
     * this. Otherwise it fixes the height at ASR_MAX_NORMAL_HEIGHT, a dp value converted with
     * dip2px.
     */
    private static final int ASR_MIN_LIST_ITEM_COUNT = 6;

    private static final int ASR_MAX_NORMAL_HEIGHT = 329;

    private AsrPageSheetView mAsrPageSheetView;

    private TranslatorPageSheetView mTranslatorPageSheetView;

    private HnRadioGroup mHnRadioGroup;

    /**
     * The language pair a new choice is compared against before the recording dialog is shown.
     * When both fields are null, isSameLanguage counts that as a match, so no dialog appears.
     */
    private Language mSrcLanguage;

    private Language mDstLanguage;

    /**
     * Set only through setLanguageInfo together with mIsShowChineseStr. Both are passed to the
     * sheets when their lists are rebuilt, and both decide whether createItemAsrStatus relabels
     * the Chinese entry as Mandarin.
     */
    private boolean mIsOffLine;

    private boolean mIsShowChineseStr;

    private OnConfirmChangeListener mOnConfirmChangeListener;

    private TranslatorPageSheetView.OnLanguageSameCallBack mOnLanguageSameCallBack;

    private OnPageChangeCallBack mOnPageChangeCallBack;

    private AsrChangeLanguageDialog mAsrChangeLanguageDialog;

    // 用于判断是否展示是否需要在录音时切换语种的弹窗
    private boolean isRecording = false;

    /**
     * Written only by the radio group listener in initView and read through isShowAsrSheetPage().
     */
    private boolean isShowAsrSheetPage = true;

    public AsrAndTranslatorPageView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AsrAndTranslatorPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AsrAndTranslatorPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Any id other than ASR_CHECK_ID selects the translator tab. When the checked button changes,
     * the radio group runs the listener set up in initView, which swaps which sheet is visible.
     */
    private void changePage(int target) {
        if (mHnRadioGroup != null) {
            mHnRadioGroup.check(target == ASR_CHECK_ID ? R.id.asr_title : R.id.trans_title);
        }
    }

    /**
     * Labels are set in order and the last one applies. A selected Chinese item (not overseas, not
     * offline, Chinese string not requested) becomes "Mandarin", and any unselected item becomes
     * the record-to-text label, even if it is Chinese. selectedId also sets the status's on/off
     * flag.
     */
    private AsrStatus createItemAsrStatus(AsrItem asrItem, boolean selectedId) {
        AsrStatus asrStatus = new AsrStatus(selectedId, String.valueOf(asrItem.mId),
                CommonUtils.getStrResource(getContext(), asrItem.mTitle));
        if (asrItem.mId == AsrItem.CHINESE_ID && !AsrItem.isOverSea() && !mIsOffLine
                && !mIsShowChineseStr) {
            asrStatus.setDisplayName(CommonUtils.getStrResource(getContext(), R.string.hvc_chinese_mandarin));
        }
        if (!selectedId) {
            asrStatus.setDisplayName(CommonUtils.getStrResource((getContext()), R.string.asr_record_to_text));
        }
        asrStatus.setSrcLanguage(asrItem.language);
        asrStatus.setAsrItem(asrItem);
        return asrStatus;
    }

    /**
     * Returns null when either end is missing. The source language comes from the start item's
     * translateLan and the target from the end item's language, which is the same pairing the
     * translator confirm path uses when it checks isNotNeedShowChangeLanguageDialog.
     */
    @Nullable
    private TransStatus createTransLanguageArgs(AsrItem selectedSrcItem, AsrItem selectedDstItem, boolean selectedId) {
        if (selectedSrcItem == null || selectedDstItem == null) {
            return null;
        }
        TransStatus result = new TransStatus();
        result.setFrom(String.valueOf(selectedSrcItem.mId));
        result.setTo(String.valueOf(selectedDstItem.mId));
        result.setDisplayName(CommonUtils.getTransStatusDisplayName(getContext(), selectedSrcItem.mId,
                selectedDstItem.mId, selectedId));
        result.setSrcLanguage(selectedSrcItem.translateLan);
        result.setDstLanguage(selectedDstItem.language);
        result.setAsrStartItem(selectedSrcItem);
        result.setAsrEndItem(selectedDstItem);
        result.setResultAsrItem(getAsrItem(selectedSrcItem, selectedDstItem));
        result.setOn(selectedId);
        return result;
    }

    /**
     * Builds a combined item with the fixed id 100. It takes the overseas or the Chinese title and
     * index from each end, depending on AsrItem.isOverSea(), so both ends always use the same
     * variant.
     */
    private AsrItem getAsrItem(AsrItem srcItem, AsrItem dstItem) {
        boolean overSea = AsrItem.isOverSea();
        return new AsrItem(100, overSea ? srcItem.mOverTitle : srcItem.mTitle,
                overSea ? dstItem.mOverTitle : dstItem.mTitle, srcItem.translateLan, dstItem.language,
                overSea ? srcItem.mOverIndex : srcItem.mChIndex, overSea ? dstItem.mOverIndex : dstItem.mChIndex);
    }

    /**
     * The language lists are loaded by setLanguageInfo before updateAsrMaxHeight runs, so the
     * height rule sees the real ASR item count. Listeners are attached afterwards, so this first
     * load reports nothing to callers.
     */
    private void initView(Context context) {
        mAsrChangeLanguageDialog = new AsrChangeLanguageDialog(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.asr_and_translator_page_view_layout, this);
        mTranslatorPageSheetView = rootView.findViewById(R.id.trans_sheet_view);
        mAsrPageSheetView = rootView.findViewById(R.id.asr_sheet_view);
        setLanguageInfo(false, false);
        updateAsrMaxHeight(context);
        mAsrPageSheetView.setOnConfirmChangeListener(new AsrPageSheetView.OnConfirmChangeListener() {
            @Override
            public void onAgree(AsrItem selectedItem, boolean selectId) {
                if (selectedItem == null) {
                    return;
                }
                // For ASR the pair checked is (language, translateLan), the same order
                // setAsrSelected uses to store mSrcLanguage and mDstLanguage.
                if (isNotNeedShowChangeLanguageDialog(selectedItem.language, selectedItem.translateLan, selectId)) {
                    if (mOnConfirmChangeListener != null) {
                        mOnConfirmChangeListener.onAsrAgree(createItemAsrStatus(selectedItem, selectId));
                    }
                    return;
                }
                // The status is built only when the user agrees, inside the callback. If the
                // dialog is cancelled, nothing is forwarded, and onAsrCancel is not called either.
                mAsrChangeLanguageDialog.showDialog(() -> {
                    if (mOnConfirmChangeListener != null) {
                        mOnConfirmChangeListener.onAsrAgree(createItemAsrStatus(selectedItem, selectId));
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
        mHnRadioGroup = rootView.findViewById(R.id.table_viewpager);
        // The page-change callback fires before the visibility swap. The language-same callback
        // always gets false on the ASR page, and on the translator page it gets whatever the
        // translator sheet currently reports.
        mHnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                if (mOnPageChangeCallBack != null) {
                    mOnPageChangeCallBack.onChangePage();
                }
                if (checkId == R.id.asr_title) {
                    mAsrPageSheetView.setVisibility(View.VISIBLE);
                    mTranslatorPageSheetView.setVisibility(View.GONE);
                    isShowAsrSheetPage = true;
                    if (mOnLanguageSameCallBack != null) {
                        mOnLanguageSameCallBack.onCallBack(false);
                    }
                } else if (checkId == R.id.trans_title) {
                    mTranslatorPageSheetView.setVisibility(View.VISIBLE);
                    mAsrPageSheetView.setVisibility(View.GONE);
                    isShowAsrSheetPage = false;
                    if (mOnLanguageSameCallBack != null) {
                        mOnLanguageSameCallBack.onCallBack(mTranslatorPageSheetView.isSameLanguage());
                    }
                }
            }
        });
        mTranslatorPageSheetView.setOnConfirmChangeListener(new TranslatorPageSheetView.OnConfirmChangeListener() {
            @Override
            public void onAgree(AsrItem srcAsrItem, AsrItem dstAsrItem, boolean selectId) {
                if (srcAsrItem == null || dstAsrItem == null) {
                    return;
                }
                // Here the pair is (start translateLan, end language), which matches what
                // changeSrcLanguage and changeDstLanguage store.
                if (isNotNeedShowChangeLanguageDialog(srcAsrItem.translateLan, dstAsrItem.language, selectId)) {
                    if (mOnConfirmChangeListener != null) {
                        mOnConfirmChangeListener.onTranslatorAgree(
                                createTransLanguageArgs(srcAsrItem, dstAsrItem, selectId));
                    }
                    return;
                }
                mAsrChangeLanguageDialog.showDialog(() -> {
                    if (mOnConfirmChangeListener != null) {
                        mOnConfirmChangeListener.onTranslatorAgree(
                                createTransLanguageArgs(srcAsrItem, dstAsrItem, selectId));
                    }
                });
            }

            @Override
            public void onCancel() {
                if (mOnConfirmChangeListener != null) {
                    mOnConfirmChangeListener.onTranslatorCancel();
                }
            }
        });
    }

    /**
     * The dialog is skipped when the pair is unchanged, when the choice switches the feature off
     * (selectId false), when isAgreementAccepted returns false, or when no recording is running.
     * It is shown only if none of these apply.
     */
    private boolean isNotNeedShowChangeLanguageDialog(Language srcItemLanguage, Language dstItemLanguage,
            boolean selectId) {
        LogUtils.info(TAG, "isNotNeedShowChangeLanguageDialog isRecording = " + isRecording);
        return isSameLanguage(srcItemLanguage, dstItemLanguage) || !selectId
                || !PreferenceUtil.isAgreementAccepted(getContext())
                || !isRecording;
    }

    /**
     * An Activity found from this view is preferred over the passed context. The method is true
     * for a landscape phone (not a tablet, and either not foldable or a foldable that is not in
     * full-screen mode), for a forced landscape layout, or for window modes 100 or 101 on a wide
     * screen.
     */
    private boolean isPhoneLand(Context context) {
        Activity activity = UiUtils.getActivity(this);
        if (activity != null) {
            context = activity;
        }
        return (UiUtils.isLandscape(context) && !CommonUtils.isTablets() && (!CommonUtils.isFoldable()
                || (CommonUtils.isFoldable() && !CommonUtils.isFlodeScreenFullMode())))
                || UiUtils.isForceLandLayout(context)
                || (UiUtils.getActivityWindowMode(context) == 101 && UiUtils.isWideScreen(context))
                || (UiUtils.getActivityWindowMode(context) == 100 && UiUtils.isWideScreen(context));
    }

    /**
     * Both the source and target language must be the identical reference. If only one tracked
     * field is null, the pair never matches, so the dialog can be shown.
     */
    private boolean isSameLanguage(Language srcItemLanguage, Language dstItemLanguage) {
        if (mSrcLanguage == null && mDstLanguage == null) {
            return true;
        }
        return mDstLanguage == dstItemLanguage && mSrcLanguage == srcItemLanguage;
    }

    /**
     * setAsrLanguage
     */
    private void setAsrLanguage() {
        if (mAsrPageSheetView != null) {
            mAsrPageSheetView.updateLanguageListData(mIsOffLine, mIsShowChineseStr);
        }
    }

    /**
     * Mutates the passed item's isHasExpand. Picking a Chinese child also marks the dialect group
     * item as expanded. An item that has children is swapped for its first child before being
     * selected, so the sheet never selects the parent itself.
     */
    private void setAsrSelectedAsrItem(AsrItem selectedAsrItem) {
        if (mAsrPageSheetView != null && selectedAsrItem != null) {
            selectedAsrItem.isHasExpand = false;
            if (AsrItem.isChineseChild(selectedAsrItem.mId)) {
                AsrItem speechMath = AsrItem.getChildItem(AsrItem.CHINESE_DIALECT_ID);
                speechMath.isHasExpand = true;
            }
            if (AsrItem.isHasChild(selectedAsrItem.mId)) {
                selectedAsrItem.isHasExpand = true;
                List<AsrItem> resultList = AsrItem.getAllChildAsrItemData(selectedAsrItem.mId);
                if (CollectionUtils.isNotEmpty(resultList)) {
                    selectedAsrItem = resultList.get(0);
                }
            }
            mAsrPageSheetView.setSelected(selectedAsrItem);
        }
    }

    /**
     * setDstLanguage
     *
     * @param defEnd defEnd
     */
    private void setDstLanguage(AsrItem defEnd) {
        // The tracked target becomes defEnd.language and replaces whatever setAsrSelected stored.
        if (mTranslatorPageSheetView == null) {
            return;
        }
        mTranslatorPageSheetView.setEndDefaultLanguage(defEnd);
        mDstLanguage = defEnd.language;
    }

    /**
     * setSrcLanguage
     *
     * @param defStart defStart
     */
    private void setSrcLanguage(AsrItem defStart) {
        // The tracked source becomes defStart.translateLan, not language, to match the translator
        // confirm path.
        if (mTranslatorPageSheetView == null) {
            return;
        }
        mTranslatorPageSheetView.setStartDefaultLanguage(defStart);
        mSrcLanguage = defStart.translateLan;
    }

    private void setTranslatorLanguages() {
        if (mTranslatorPageSheetView == null) {
            return;
        }
        mTranslatorPageSheetView.setTranslatorLanguageList(mIsOffLine);
    }

    /**
     * Skipped on a foldable in full-screen mode when getMagicSdkVersion() is 40 or lower, so the
     * height from the layout is kept there.
     */
    private void updateAsrMaxHeight(Context context) {
        if (CommonUtils.getMagicSdkVersion() <= 40 && CommonUtils.isFoldable()
                && CommonUtils.isFlodeScreenFullMode()) {
            return;
        }
        if (mAsrPageSheetView != null) {
            LayoutParams lp = (LayoutParams) mAsrPageSheetView.getLayoutParams();
            // With 5 items, or with a phone in landscape, the sheet wraps its content. With 8
            // items in portrait, it becomes 329 dp converted to pixels.
            lp.height = isPhoneLand(context) || (mAsrPageSheetView.getListItemCount() < ASR_MIN_LIST_ITEM_COUNT) ?
                    LayoutParams.WRAP_CONTENT : CommonUtils.dip2px(context, ASR_MAX_NORMAL_HEIGHT);
        }
    }

    private void updateAsrOpen(boolean asrOpen) {
        if (mAsrPageSheetView == null) {
            return;
        }
        mAsrPageSheetView.setAsrSwitchInitStatus(asrOpen);
    }

    /**
     * The order matters. setAsrSelected stores a pair first, and then setSrcLanguage and
     * setDstLanguage overwrite it, so the tracked pair ends up as the translator defaults. These
     * are Chinese to English offline, and the CHINESE_TO_CHINESE and ENGLISH_TO_CHINESE_ID items
     * online.
     */
    private void updateLanguageData() {
        setAsrLanguage();
        setTranslatorLanguages();
        setAsrSelected(AsrItem.getChildItem(AsrItem.CHINESE_ID));
        setSrcLanguage(mIsOffLine ? AsrItem.getChildItem(AsrItem.CHINESE_ID)
                : AsrItem.getChildItem(AsrItem.CHINESE_TO_CHINESE));
        setDstLanguage(mIsOffLine ? AsrItem.getChildItem(AsrItem.ENGLISH_ID)
                : AsrItem.getChildItem(AsrItem.ENGLISH_TO_CHINESE_ID));
    }

    private void updateTranslatorOpen(boolean translateOpen) {
        if (mTranslatorPageSheetView == null) {
            return;
        }
        mTranslatorPageSheetView.setTransSwitchInitStatus(translateOpen);
    }

    /**
     * changeAsrOpenStatus
     *
     * @param asrOpen asrOpen
     */
    public void changeAsrOpenStatus(boolean asrOpen) {
        updateAsrOpen(asrOpen);
    }

    /**
     * changeDstLanguage
     *
     * @param defEnd defEnd
     */
    public void changeDstLanguage(AsrItem defEnd) {
        setDstLanguage(defEnd);
    }

    /**
     * changePageToAsr
     */
    public void changePageToAsr() {
        changePage(ASR_CHECK_ID);
    }

    /**
     * changePageToTranslator
     */
    public void changePageToTranslator() {
        changePage(TRANSLATOR_CHECK_ID);
    }

    /**
     * changeSrcLanguage
     *
     * @param defStart defStart
     */
    public void changeSrcLanguage(AsrItem defStart) {
        setSrcLanguage(defStart);
    }

    /**
     * changeTransOpenStatus
     *
     * @param transOpen transOpen
     */
    public void changeTransOpenStatus(boolean transOpen) {
        updateTranslatorOpen(transOpen);
    }

    /**
     * getisShowAsrSheetPage
     */
    public boolean isShowAsrSheetPage() {
        return isShowAsrSheetPage;
    }

    /**
     * onAsrAgree
     */
    public void onAsrAgree() {
        if (mAsrPageSheetView == null) {
            return;
        }
        mAsrPageSheetView.onAsrAgree();
    }

    /**
     * onAsrCancel
     */
    public void onAsrCancel() {
        if (mAsrPageSheetView == null) {
            return;
        }
        mAsrPageSheetView.onAsrCancel();
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateAsrMaxHeight(getContext());
    }

    /**
     * onTransAgree
     */
    public void onTransAgree() {
        if (mTranslatorPageSheetView == null) {
            return;
        }
        mTranslatorPageSheetView.onTransAgree();
    }

    /**
     * onTransCancel
     */
    public void onTransCancel() {
        if (mTranslatorPageSheetView == null) {
            return;
        }
        mTranslatorPageSheetView.onTransCancel();
    }

    /**
     * The sheet may select a child item instead, but the tracked pair is always taken from the
     * item passed in (language, translateLan). A null item leaves the pair unchanged.
     */
    public void setAsrSelected(AsrItem selectedAsrItem) {
        setAsrSelectedAsrItem(selectedAsrItem);
        if (selectedAsrItem != null) {
            mSrcLanguage = selectedAsrItem.language;
            mDstLanguage = selectedAsrItem.translateLan;
        }
    }

    /**
     * setLanguageInfo
     *
     * @param isOffLine        isOffLine
     * @param isShowChineseStr isShowChineseStr
     */
    public void setLanguageInfo(boolean isOffLine, boolean isShowChineseStr) {
        // Rebuilds both lists and resets every default selection and the tracked pair, so earlier
        // choices are lost each time this is called.
        mIsOffLine = isOffLine;
        mIsShowChineseStr = isShowChineseStr;
        updateLanguageData();
    }

    public void setOnConfirmChangeListener(OnConfirmChangeListener onConfirmChangeListener) {
        mOnConfirmChangeListener = onConfirmChangeListener;
    }

    /**
     * setOnLanguageSameCallBack
     *
     * @param callBack callBack
     */
    public void setOnLanguageSameCallBack(TranslatorPageSheetView.OnLanguageSameCallBack callBack) {
        // The callback is stored for page switches and also passed to the translator sheet, so it
        // is called from both places.
        mOnLanguageSameCallBack = callBack;
        if (mTranslatorPageSheetView != null) {
            mTranslatorPageSheetView.setOnLanguageSameCallBack(mOnLanguageSameCallBack);
        }
    }

    /**
     * setOnPageChangeCallBack
     *
     * @param callBack callBack
     */
    public void setOnPageChangeCallBack(OnPageChangeCallBack callBack) {
        mOnPageChangeCallBack = callBack;
    }

    /**
     * Only isNotNeedShowChangeLanguageDialog reads this flag. While it is false, confirmations
     * never show the dialog.
     */
    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    /**
     * setShowSwitch
     *
     * @param isCross isCross
     */
    public void setShowSwitch(boolean isCross) {
        if (mAsrPageSheetView != null) {
            mAsrPageSheetView.setShowSwitch(isCross);
        }
        if (mTranslatorPageSheetView != null) {
            mTranslatorPageSheetView.setShowSwitch(isCross);
        }
    }

    /**
     * The same style is applied to both sheets and to the dialog. The dialog applies it only if
     * its checkbox view was found.
     */
    public void updateColorThemeStyle(PopWindowStyle popWindowStyle) {
        if (mTranslatorPageSheetView != null) {
            mTranslatorPageSheetView.updateColorThemeStyle(popWindowStyle);
        }
        if (mAsrPageSheetView != null) {
            mAsrPageSheetView.updateColorThemeStyle(popWindowStyle);
        }
        if (mAsrChangeLanguageDialog != null) {
            mAsrChangeLanguageDialog.updateStyleThem(popWindowStyle);
        }
    }

    /**
     * Clearing both fields makes isSameLanguage return true, so later confirmations skip the
     * dialog until a setter stores a pair again.
     */
    public void updateSrcAndDstLanguageForClose() {
        mSrcLanguage = null;
        mDstLanguage = null;
    }

    /**
     * Receives the built status when the user agrees, and the cancel event for each sheet.
     * onTranslatorAgree may receive null if an end item is missing.
     */
    public interface OnConfirmChangeListener {
        /**
         * onAsrAgree
         *
         * @param status status
         */
        void onAsrAgree(AsrStatus status);

        /**
         * onAsrCancel
         */
        void onAsrCancel();

        /**
         * onTranslatorAgree
         *
         * @param status status
         */
        void onTranslatorAgree(TransStatus status);

        /**
         * onTranslatorCancel
         */
        void onTranslatorCancel();
    }

    /**
     * OnPageChangeCallBack
     *
     */
    public interface OnPageChangeCallBack {
        /**
         * onChangePage
         */
        void onChangePage();
    }
}
