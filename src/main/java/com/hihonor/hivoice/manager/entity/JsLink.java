/*
 * Carries lists of time strings and phone strings between components as a Parcelable, and renders
 * itself as JSON through JsonUtils in toString.
 */
package com.hihonor.hivoice.manager.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.asr.utils.JsonUtils;

import java.util.List;

/**
 * JsLink
 *
 */
public class JsLink implements Parcelable {
    /**
     * Required by Parcelable; it rebuilds an instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<JsLink> CREATOR = new Creator<JsLink>() {
        @Override
        public JsLink createFromParcel(Parcel source) {
            return new JsLink(source);
        }

        @Override
        public JsLink[] newArray(int size) {
            return new JsLink[size];
        }
    };

    /**
     * 时间列表
     */
    private List<String> times;

    /**
     * 电话列表
     */
    private List<String> phones;

    public JsLink() {
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setTimes(List<String> times) {
        this.times = times;
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJsonString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Times are written before phones, and the Parcel constructor must read them in that same
        // order or the two lists swap.
        dest.writeStringList(this.times);
        dest.writeStringList(this.phones);
    }

    public JsLink(Parcel source) {
        // A list that was null when written is read back as null, not as an empty list.
        this.times = source.createStringArrayList();
        this.phones = source.createStringArrayList();
    }
}
