package com.hihonor.hivoice.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 显示人员信息，只有多人识别时需要
 */
public class SpeakerInfo implements Parcelable {
    public static final Creator<SpeakerInfo> CREATOR = new Creator<SpeakerInfo>() {
        /**
         * 从 Parcel 中读取数据并创建 SpeakerInfo 对象
         *
         * @param in 包含序列化数据的 Parcel
         * @return 读取到的 SpeakerInfo 对象
         */
        @Override
        public SpeakerInfo createFromParcel(Parcel in) {
            return new SpeakerInfo(in);
        }

        /**
         * 创建指定大小的 SpeakerInfo 数组
         *
         * @param size 需要创建的 SpeakerInfo 数量
         * @return 返回的 SpeakerInfo 对象数组
         */
        @Override
        public SpeakerInfo[] newArray(int size) {
            return new SpeakerInfo[size];
        }
    };

    // 是否显示发言人
    private boolean showSpeaker;

    // 所有发言人
    private String[] all;

    // 选中的发言人id
    private String[] seleted;

    // 显示文本
    private String displayText;

    private JsAsrSelection jsAsrSelection;

    /**
     * 获取所有元素的字符串数组
     *
     * @return 返回包含所有字符串的数组
     */
    public String[] getAll() {
        // Returns the stored array itself; a caller's changes to its elements reach this object.
        return all;
    }

    /**
     * 获取js语音识别选择
     *
     * @return JsAsrSelection对象
     */
    public JsAsrSelection getJsAsrSelection() {
        return jsAsrSelection;
    }

    /**
     * 获取选定的项目
     *
     * @return 返回选定项目的字符串数组
     */
    public String[] getSelected() {
        // Returns the stored array itself, so element changes made by the caller are visible here.
        return seleted;
    }

    /**
     * 获取成功的语音识别语言
     *
     * @return 成功的语音识别语言字符串，如果语音识别选择为空则返回空字符串
     */
    public String getSuccessAsrLanguage() {
        // Returns "" when no selection is set. It returns null if a selection exists but holds a
        // null language.
        return this.jsAsrSelection == null ? "" : this.jsAsrSelection.getSuccessAsrLanguage();
    }

    /**
     * 检查是否显示发言人
     *
     * @return 如果显示发言人则返回 true，否则返回 false
     */
    public boolean isShowSpeaker() {
        return showSpeaker;
    }

    /**
     * 设置所有元素
     *
     * @param all 包含所有元素的字符串数组
     */
    public void setAll(String[] all) {
        // Keeps the caller's array without copying.
        this.all = all;
    }

    /**
     * 设置显示文本
     *
     * @param displayText 要显示的文本
     */
    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    /**
     * 设置JS语音识别选择
     *
     * @param jsAsrSelection JS语音识别选择对象
     */
    public void setJsAsrSelection(JsAsrSelection jsAsrSelection) {
        this.jsAsrSelection = jsAsrSelection;
    }

    /**
     * 设置选定的字符串
     *
     * @param seleted 包含选定字符串的数组
     */
    public void setSelected(String[] seleted) {
        this.seleted = seleted;
    }

    /**
     * 设置是否显示发言人
     *
     * @param showSpeaker 是否显示发言人
     */
    public void setShowSpeaker(boolean showSpeaker) {
        this.showSpeaker = showSpeaker;
    }

    /**
     * 将对象的字段值写入 Parcel
     *
     * @param dest 目标 Parcel
     * @param flags 标志
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // jsAsrSelection is not written, so a received SpeakerInfo has it null and
        // getSuccessAsrLanguage returns "". A null array is written with a -1 length and comes
        // back as null from createStringArray.
        dest.writeByte((byte) (this.showSpeaker ? 1 : 0));
        dest.writeStringArray(this.all);
        dest.writeStringArray(this.seleted);
        dest.writeString(this.displayText);
    }

    /**
     * The read order must match writeToParcel: flag byte, all, seleted, displayText.
     */
    public SpeakerInfo(Parcel in) {
        this.showSpeaker = in.readByte() != 0;
        this.all = in.createStringArray();
        this.seleted = in.createStringArray();
        this.displayText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SpeakerInfo() {}
}
