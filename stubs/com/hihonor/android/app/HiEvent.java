/*
 * Stand-in for the ROM's fault/usage event (replaces com.hihonor.android.app.HiEvent): an event id
 * with its named values. HiView takes it and sends it nowhere.
 */
package com.hihonor.android.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiEvent {
    private final int mId;
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public HiEvent(int id) {
        mId = id;
    }

    public HiEvent putInt(String key, int value) {
        mValues.put(key, value);
        return this;
    }

    public HiEvent putString(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mId + " " + mValues;
    }
}
