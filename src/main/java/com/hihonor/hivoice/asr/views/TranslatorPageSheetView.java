/*
 * Bottom-sheet content for picking source and target translation languages with a picker view and
 * an on/off switch. It reports the user's confirm or cancel through listeners.
 * setTranslatorLanguageList must run first, because the default-language setters do nothing while
 * their list is empty. Toggling the switch enables or disables the picker's languages. A report
 * from the picker's same-language listener forces the switch on, stores the result and relays it
 * to an optional callback. On confirm, the picker's current selections and the switch state go to
 * the confirm listener, with translation counted as on whenever the switch row is hidden.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.uikit.hwswitch.widget.HwSwitch;

import java.util.ArrayList;
import java.util.List;

public class TranslatorPageSheetView extends FrameLayout {
    private static final String TAG = "TranslatorPageSheetView";

    /**
     * Starts empty so the default-language setters are no-ops until the lists are loaded.
     */
    private List<AsrItem> mStartInfo = new ArrayList<>();

    private List<AsrItem> mEndInfo = new ArrayList<>();

    private TranslatorPickerView mTranslatorPickerView;

    private HwSwitch mTransSwitch;

    private ViewGroup mTransSwitchParent;

    private OnConfirmChangeListener mOnConfirmChangeListener;

    private OnLanguageSameCallBack mOnLanguageSameCallBack;

    /**
     * Stays false until the picker first reports.
     */
    private boolean mIsSameLanguage = false;

    public interface OnConfirmChangeListener {
        /**
         * 翻译语言确认回调
         * @param startLanguage 起始语言
         * @param endLanguage 结束语言
         * @param isTurnOn 是否开启翻译
         */
        void onAgree(AsrItem startLanguage, AsrItem endLanguage, boolean isTurnOn);

        /**
         * 取消选择选项
         */
        void onCancel();
    }

    public interface OnLanguageSameCallBack {

        /**
         * 选择语言回调
         * @param isSame 语言是否相同
         */
        void onCallBack(boolean isSame);
    }

    public TranslatorPageSheetView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.asr_translator_page_sheet_view_layout, this);
        mTranslatorPickerView = rootView.findViewById(R.id.picker_view);
        mTransSwitch = rootView.findViewById(R.id.trans_switch);
        mTransSwitchParent = rootView.findViewById(R.id.trans_button_layout);
        mTransSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.logInfo(TAG, "onCheckedChanged isChecked = " + isChecked);
                if (mTranslatorPickerView != null) {
                    mTranslatorPickerView.updateLanguageEnable(isChecked);
                }
            }
        });
        // The flag is stored before the callback runs, so the callback can read isSameLanguage().
        // Forcing the switch on fires its checked-change listener only if it was off, which
        // re-enables the picker's languages.
        mTranslatorPickerView.setLanguageSameChangeListener(judgeIsLanguage -> {
            // 语言发生变化，强制拨动开关
            mIsSameLanguage = judgeIsLanguage;
            if (mTransSwitch != null) {
                mTransSwitch.setChecked(true);
            }
            if (mOnLanguageSameCallBack != null) {
                mOnLanguageSameCallBack.onCallBack(judgeIsLanguage);
            }
        });

    }

    public boolean isSameLanguage() {
        return mIsSameLanguage;
    }

    /**
     * Does nothing when no confirm listener is set or the picker view was not found.
     */
    public void onTransAgree() {
        if (mOnConfirmChangeListener == null) {
            return;
        }
        if (mTranslatorPickerView != null) {
            AsrItem startLanguage = mTranslatorPickerView.getStartSelected();
            AsrItem endLanguage = mTranslatorPickerView.getEndSelected();
            boolean isTurnOn = mTransSwitch != null && mTransSwitch.isChecked();
            // 开关未显示时默认开启翻译
            if (mTransSwitchParent != null && mTransSwitchParent.getVisibility() == GONE) {
                isTurnOn = true;
            }
            mOnConfirmChangeListener.onAgree(startLanguage, endLanguage, isTurnOn);
        }
    }

    public void onTransCancel() {
        if (mOnConfirmChangeListener == null) {
            return;
        }
        mOnConfirmChangeListener.onCancel();
    }

    /**
     * Passes the stored target list with the default so the picker can locate it.
     */
    public void setEndDefaultLanguage(AsrItem endDefaultLanguage) {
        if (mTranslatorPickerView == null || CollectionUtils.isNullOrEmpty(mEndInfo)) {
            return;
        }
        mTranslatorPickerView.setEndDefaultLanguage(endDefaultLanguage, mEndInfo);
    }

    public void setOnConfirmChangeListener(OnConfirmChangeListener onConfirmChangeListener) {
        this.mOnConfirmChangeListener = onConfirmChangeListener;
    }

    public void setOnLanguageSameCallBack(OnLanguageSameCallBack onLanguageSameCallBack) {
        this.mOnLanguageSameCallBack = onLanguageSameCallBack;
    }

    public void setShowSwitch(boolean isShow) {
        if (mTransSwitchParent == null) {
            return;
        }
        mTransSwitchParent.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setStartDefaultLanguage(AsrItem startDefaultLanguage) {
        if (mTranslatorPickerView == null || CollectionUtils.isNullOrEmpty(mStartInfo)) {
            return;
        }
        mTranslatorPickerView.setStartDefaultLanguage(startDefaultLanguage, mStartInfo);
    }

    /**
     * setChecked fires the switch listener only when the state actually changes, and that listener
     * then updates the picker's enabled languages.
     */
    public void setTransSwitchInitStatus(boolean isTransOpen) {
        if (mTransSwitch == null) {
            return;
        }
        mTransSwitch.setChecked(isTransOpen);
    }

    /**
     * The fields are replaced even when the picker update is skipped. The target list is loaded
     * the same way whatever isForeground is. Both lists reach the picker only when both are
     * non-empty.
     */
    public void setTranslatorLanguageList(boolean isForeground) {
        mStartInfo = AsrItem.getAsrTransStartItems(isForeground);
        mEndInfo = AsrItem.getOverSeaTransInfo(false);
        if (mTranslatorPickerView != null && CollectionUtils.isNotEmpty(mStartInfo) && CollectionUtils.isNotEmpty(mEndInfo)) {
            mTranslatorPickerView.setStartLanguageList(mStartInfo);
            mTranslatorPickerView.setEndLanguageList(mEndInfo);
        }
    }

    /**
     * The theme color goes to the picker and the check color to the switch. Each falls back to
     * magic_accent when no style is given.
     */
    public void updateColorThemeStyle(PopWindowStyle popWindowStyle){
        int themeColor;
        if (popWindowStyle != null){
            themeColor = popWindowStyle.getThemeColor();
        } else {
            themeColor = getResources().getColor(R.color.magic_accent);
        }
        if (mTranslatorPickerView != null){
            mTranslatorPickerView.setThemeColor(themeColor);
        }

        int accentColor;
        if (popWindowStyle != null){
            accentColor = popWindowStyle.getCheckColor();
        } else {
            accentColor = getResources().getColor(R.color.magic_accent);
        }
        if (mTransSwitch != null){
            mTransSwitch.setTrackColor(accentColor,getResources().getColor(R.color.magic_control_normal_2));
            mTransSwitch.setIconColor(accentColor,getResources().getColor(R.color.magic_control_normal_2));
        }
    }
    
    public TranslatorPageSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TranslatorPageSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
