package com.hihonor.hivoice.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 显示请求参数类
 */
public class ShowRequestParams implements Parcelable {
    public static final Creator<ShowRequestParams> CREATOR = new Creator<ShowRequestParams>() {
        /**
         * 从Parcel中创建ShowRequestParams实例
         *
         * @param parcel 用于读取数据的Parcel对象
         * @return 创建的ShowRequestParams实例
         */
        @Override
        public ShowRequestParams createFromParcel(Parcel parcel) {
            return new ShowRequestParams(parcel);
        }

        /**
         * 创建一个包含指定大小的 ShowRequestParams 数组
         *
         * @param size 要创建的数组大小
         * @return 包含指定大小的 ShowRequestParams 数组
         */
        @Override
        public ShowRequestParams[] newArray(int size) {
            return new ShowRequestParams[size];
        }
    };

    // 这句话是否已经结束
    private boolean isFinal;

    // 是否是本人说的话
    private boolean isSelf;

    // 是否需要另起一条数据
    private boolean newGroup;

    /**
     * 构造函数
     *
     * @param isFinal 是否最终状态
     * @param isSelf 是否为自己的数据
     * @param newGroup 是否为新组
     */
    public ShowRequestParams(boolean isFinal, boolean isSelf, boolean newGroup) {
        // Fields are set only here and in the Parcel constructor. There are no setters, so an
        // instance never changes after construction.
        this.isFinal = isFinal;
        this.isSelf = isSelf;
        this.newGroup = newGroup;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public boolean isNewGroup() {
        return newGroup;
    }

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * 将对象的字段写入Parcel中
     *
     * @param parcel Parcel对象，用于存储数据
     * @param flags 标志位，可选的
     */
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The three flags are written as bytes in the order isFinal, isSelf, newGroup. The Parcel
        // constructor reads them in the same order, so a new field must go at the same position on
        // both sides.
        parcel.writeByte((byte) (isFinal ? 1 : 0));
        parcel.writeByte((byte) (isSelf ? 1 : 0));
        parcel.writeByte((byte) (newGroup ? 1 : 0));
    }

    public ShowRequestParams(Parcel parcel) {
        // Any non-zero byte reads as true.
        isFinal = parcel.readByte() != 0;
        isSelf = parcel.readByte() != 0;
        newGroup = parcel.readByte() != 0;
    }

    /**
     * 描述内容的方法
     *
     * @return 描述内容的整数值
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
