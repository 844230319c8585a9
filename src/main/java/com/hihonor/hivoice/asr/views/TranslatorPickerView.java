/*
 * Shows a source-language picker and a target-language picker side by side, with a button that
 * swaps the two selections. Each picker's value is an index into the list the caller last passed
 * to setStartLanguageList or setEndLanguageList, and getSelected turns that index back into an
 * AsrItem. Callers set the lists first, then pick defaults with setStartDefaultLanguage and
 * setEndDefaultLanguage, which search the list they are given. After every value change,
 * onValueChange reports to the listener whether both selections share a title. It also enables the
 * swap button only when the target language appears as a translateLan in the source list.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.uikit.hwadvancednumberpicker.widget.HwAdvancedNumberPicker;

import java.util.List;

/**
 * 多语言选择器
 */
public class TranslatorPickerView extends FrameLayout
        implements View.OnClickListener, HwAdvancedNumberPicker.OnValueChangeListener {
    /**
     * Dimmed alpha for the swap button and for the selector paint when the pickers are shown as
     * disabled; ALPHA_MAX restores full opacity.
     */
    public static final float ALPHA_38 = 0.38f;
    public static final float ALPHA_MAX = 1f;
    /** 不可用*/
    private static final int NOT_AVAILABLE = -1;
    /** 最小选中值*/
    private static final int MIN_VALUE = 0;
    /** 最大颜色值*/
    private static final float COLOR_VALUE = 255.0f;
    private static final String TAG = "TranslatorPickerView";
    /** 主题色*/
    private int mThemeColor = NOT_AVAILABLE;
    /**
     * Source language picker; its value indexes mStartLanguageInfo.
     */
    private HwAdvancedNumberPicker mStartPicker;
    /** 源语言的语言列表*/
    private List<AsrItem> mStartLanguageInfo;
    /** 目的语言的语言列表*/
    private List<AsrItem> mEndLanguageInfo;
    /** 目的语言选择器*/
    private HwAdvancedNumberPicker mEndPicker;
    /**
     * Optional in the layout, so every use is null-checked; enabled only while a swap has a source
     * entry to land on.
     */
    private View mSwitchLanguageView;
    /**
     * Receives whether the two selected languages share the same title; it stays silent while
     * either selection is null.
     */
    private OnLanguageSameChangeListener mSameChangeListener;

    /**
     * Every constructor ends in initView, so both pickers are wired whichever way the view is
     * inflated.
     */
    public TranslatorPickerView(Context context) {
        super(context);
        initView(context);
    }

    public TranslatorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TranslatorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 获取当前目的语言在源语言列表中对应的索引
     *
     * @return 索引，找不到时返回目的语言选择器当前的值
     */
    private int getEndForStartLanguageValue() {
        // Finds the first source entry whose translateLan matches the selected target's language,
        // so a swap lands on the same language. For example, if the target is language X and
        // source index 2 has translateLan X, this returns 2. When no entry matches, the target
        // picker's raw index is reused as the source index; a missing picker gives 0.
        if (mEndPicker == null) {
            return MIN_VALUE;
        }
        AsrItem endSelected = getEndSelected();
        if (endSelected == null) {
            return mEndPicker.getValue();
        }
        if (CommonUtils.isEmpty(mStartLanguageInfo)) {
            return mEndPicker.getValue();
        }
        for (int i = 0, endLanguageInfoSize = mStartLanguageInfo.size(); i < endLanguageInfoSize; i++) {
            AsrItem item = mStartLanguageInfo.get(i);
            if (item == null) {
                continue;
            }
            if (endSelected.language == item.translateLan) {
                return i;
            }
        }
        return mEndPicker.getValue();
    }

    /**
     * 获取选中的值
     *
     * @param picker picker
     * @param start start
     * @return AsrItem
     */
    @Nullable
    private AsrItem getSelected(HwAdvancedNumberPicker picker, List<AsrItem> start) {
        // Returns null rather than throwing when the index runs past the list, e.g. a list of 3
        // with picker value 3.
        if (CommonUtils.isEmpty(start) || picker == null) {
            return null;
        }
        if (start.size() <= picker.getValue()) {
            return null;
        }
        return start.get(picker.getValue());
    }

    /**
     * 获取当前语言在selector中的index
     *
     * @param list 要展示的语言的list
     * @param languageInfo 当前语言
     * @return index
     */
    private int getShowValue(List<AsrItem> list, AsrItem languageInfo) {
        // Linear search by mId, so the first matching entry wins; NOT_AVAILABLE means the language
        // is not in this list.
        for (int i = 0; i < list.size(); i++) {
            AsrItem item = list.get(i);
            if (item.mId == languageInfo.mId) {
                return i;
            }
        }
        return NOT_AVAILABLE;
    }

    /**
     * 获取多语言选择器的String数组。
     *
     * @param list 类list
     * @return 对应的String数组
     */
    @Nullable
    private String[] getShowValues(List<AsrItem> list) {
        // Resolves each item's mTitle string resource in list order, so display position i always
        // names list entry i.
        if (CommonUtils.isEmpty(list)) {
            return null;
        }
        String[] languages = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            AsrItem item = list.get(i);
            languages[i] = getResources().getString(item.mTitle);
        }
        return languages;
    }

    /**
     * 获取当前源语言在目的语言列表中对应的索引
     *
     * @return 索引，找不到时返回源语言选择器当前的值
     */
    private int getStartForEndLanguageValue() {
        // Mirror of getEndForStartLanguageValue: it maps the source selection to the first target
        // entry whose language equals its translateLan, and otherwise falls back to the source
        // picker's raw index.
        if (mStartPicker == null) {
            return MIN_VALUE;
        }
        AsrItem startSelected = getStartSelected();
        if (startSelected == null) {
            return mStartPicker.getValue();
        }
        if (CommonUtils.isEmpty(mEndLanguageInfo)) {
            return mStartPicker.getValue();
        }
        for (int i = 0, endLanguageInfoSize = mEndLanguageInfo.size(); i < endLanguageInfoSize; i++) {
            AsrItem item = mEndLanguageInfo.get(i);
            if (item == null) {
                continue;
            }
            if (startSelected.translateLan == item.language) {
                return i;
            }
        }
        return mStartPicker.getValue();
    }

    /**
     * 初始化View。
     *
     * @param context context
     */
    private void initView(Context context) {
        // The content is inflated into this FrameLayout. Both pickers are used without null
        // checks, unlike the swap view. Both report changes to onValueChange.
        View contentView = LayoutInflater.from(context).inflate(R.layout.asr_translator_picker_view_layout, this);
        mStartPicker = contentView.findViewById(R.id.start_language);
        mEndPicker = contentView.findViewById(R.id.end_language);
        mSwitchLanguageView = contentView.findViewById(R.id.switch_language);
        if (mSwitchLanguageView != null) {
            mSwitchLanguageView.setOnClickListener(this);
        }
        mStartPicker.setOnValueChangedListener(this);
        mEndPicker.setOnValueChangedListener(this);
        setStartPickerColor(getResources().getColor(R.color.magic_accent));
        setEndPickerColor(getResources().getColor(R.color.magic_accent));
    }

    private boolean isSrcLanguageInfoInclude(AsrItem endInfo) {
        // True when some source entry translates to the given target language, meaning a swap
        // would find a matching source position.
        if (endInfo == null || CommonUtils.isEmpty(mStartLanguageInfo)) {
            return false;
        }
        for (AsrItem info : mStartLanguageInfo) {
            if (info.translateLan == endInfo.language) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置是否当前两语言相同。
     */
    private void sameLanguageToEnableEnd() {
        // Same-language state is decided by the title resource, not by mId. No callback fires
        // until both pickers resolve to an item.
        AsrItem start = getStartSelected();
        AsrItem end = getEndSelected();
        if (start == null || end == null) {
            return;
        }
        boolean isSame = start.mTitle == end.mTitle;
        if (mSameChangeListener != null) {
            mSameChangeListener.onChangedSame(isSame);
        }
    }

    private void setDefaultLanguage(HwAdvancedNumberPicker picker, AsrItem selectValue, List<AsrItem> list) {
        // An unknown default leaves the picker's current value unchanged instead of failing.
        if (picker == null || CommonUtils.isEmpty(list) || selectValue == null) {
            return;
        }
        int value = getShowValue(list, selectValue);
        if (value == NOT_AVAILABLE) {
            return;
        }
        LogUtils.logInfo(TAG, "setDefaultLanguage value = " + value);
        picker.setValue(value);
    }

    private void setEndPickerColor(int color) {
        // Only the selected text takes the given colour; the neighbouring rows always use
        // magic_color_text_secondary.
        if (mEndPicker != null) {
            mEndPicker.setSelectorPaintColor(color);
            mEndPicker.setSecondaryPaintColor(getResources().getColor(R.color.magic_color_text_secondary));
        }
    }

    private void setLanguageList(HwAdvancedNumberPicker picker, List<AsrItem> list) {
        // Sets the display strings first, then the range 0..n-1; with 4 languages the max is 3. A
        // null or empty list leaves the picker untouched.
        String[] languages = getShowValues(list);
        if (picker == null || languages == null || languages.length <= 0) {
            return;
        }
        picker.setDisplayedValues(getShowValues(list));
        picker.setMinValue(MIN_VALUE);
        picker.setMaxValue(languages.length - 1);
    }

    private void setStartPickerColor(int color) {
        if (mStartPicker != null) {
            mStartPicker.setSelectorPaintColor(color);
            mStartPicker.setSecondaryPaintColor(getResources().getColor(R.color.magic_color_text_secondary));
        }
    }

    private void showLanguageToEnable(boolean languageEnable) {
        // Only the selector paint alpha changes; the pickers still accept input. When disabled,
        // alpha is round(0.38 × 255) = 97 over the theme or accent colour.
        int hiColor = mThemeColor == NOT_AVAILABLE
                ? getResources().getColor(R.color.magic_accent)
                : mThemeColor;
        if (mEndPicker != null) {
            mEndPicker.setSelectorPaintColor(getAlphaColor(languageEnable ? ALPHA_MAX : ALPHA_38, hiColor));
        }
        if (mStartPicker != null) {
            mStartPicker.setSelectorPaintColor(getAlphaColor(languageEnable ? ALPHA_MAX : ALPHA_38, hiColor));
        }
    }

    /**
     * 互转语言。
     */
    private void switchLanguage() {
        if (mStartPicker == null || mEndPicker == null) {
            return;
        }
        // Both target indices are computed before either picker moves, so the second lookup still
        // sees the original selections.
        int startValue = getEndForStartLanguageValue();
        int endValue = getStartForEndLanguageValue();
        mStartPicker.setValue(startValue);
        mEndPicker.setValue(endValue);
    }

    public int getAlphaColor(float percent, int baseColor) {
        // Keeps the RGB of baseColor and replaces its alpha with percent of 255, rounded: 1f gives
        // 255 and 0.38f gives 97.
        return Color.argb(
                Math.round(percent * COLOR_VALUE),
                Color.red(baseColor),
                Color.green(baseColor),
                Color.blue(baseColor));
    }

    public AsrItem getEndSelected() {
        return getSelected(mEndPicker, mEndLanguageInfo);
    }

    public AsrItem getStartSelected() {
        return getSelected(mStartPicker, mStartLanguageInfo);
    }

    @Override
    public void onClick(View v) {
        // Only the swap view is registered with this listener; the id check guards against any
        // other view.
        if (v.getId() == R.id.switch_language) {
            switchLanguage();
        }
    }

    @Override
    public void onValueChange(HwAdvancedNumberPicker picker, int oldVal, int newVal) {
        // This runs for either picker and ignores the old and new values, recomputing everything
        // from the current selections.
        sameLanguageToEnableEnd();
        boolean isInclude = isSrcLanguageInfoInclude(getEndSelected());
        if (mSwitchLanguageView != null) {
            mSwitchLanguageView.setEnabled(isInclude);
            mSwitchLanguageView.setAlpha(isInclude ? ALPHA_MAX : ALPHA_38);
        }
    }

    public void setEndDefaultLanguage(AsrItem selectValue, List<AsrItem> list) {
        // Notifies the listener right away, because changing the default can create or break a
        // same-language pair.
        setDefaultLanguage(mEndPicker, selectValue, list);
        sameLanguageToEnableEnd();
    }

    public void setEndLanguageList(List<AsrItem> languages) {
        // The stored list is what getSelected indexes into, so it must be the same list that
        // drives the displayed values.
        this.mEndLanguageInfo = languages;
        setLanguageList(mEndPicker, languages);
    }

    public void setLanguageSameChangeListener(OnLanguageSameChangeListener listener) {
        mSameChangeListener = listener;
    }

    public void setStartDefaultLanguage(AsrItem selectValue, List<AsrItem> list) {
        setDefaultLanguage(mStartPicker, selectValue, list);
        sameLanguageToEnableEnd();
    }

    public void setStartLanguageList(List<AsrItem> languages) {
        this.mStartLanguageInfo = languages;
        setLanguageList(mStartPicker, languages);
    }

    public void setThemeColor(int color) {
        // The colour is stored so that later calls to updateLanguageEnable dim this theme colour
        // instead of the accent.
        this.mThemeColor = color;
        setStartPickerColor(color);
        setEndPickerColor(color);
    }

    public void updateLanguageEnable(boolean isEnable) {
        showLanguageToEnable(isEnable);
    }

    /**
     * Called from sameLanguageToEnableEnd with true when both selections have the same title.
     */
    public interface OnLanguageSameChangeListener {
        void onChangedSame(boolean isSame);
    }
}
