/*
 * Keeps the recording quality mode, standard 0 or high 1, in a private SharedPreferences file
 * behind a single shared instance. init must run before setHighMode stores anything. Until then,
 * or when nothing has been saved, getHighMode returns a default read from a system property.
 */
package com.hihonor.hivoice.waveform.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * PreferenceUtil
 */
public class PreferenceUtil {
    private static final String TAG = "PreferenceUtil";

    private static final String NAME = "hivoice_settings";

    private static final String KEY_HIGH_MODE = "high_mode";

    public static final int KEY_STANDARD_TYPE = 0;

    public static final int KEY_HIGH_TYPE = 1;

    private SharedPreferences mSharedPreferences;

    private Context mContext;
    private PreferenceUtil() {
    }

    /**
     * getInstance
     *
     * @return PreferenceUtil
     */
    public static PreferenceUtil getInstance() {
        return PreferenceUtil.SingletonHolder.INSTANCE;
    }

    /**
     * get High Mode
     *
     * @return modeType
     */
    public int getHighMode() {
        // The default is read on every call and falls back to KEY_STANDARD_TYPE (0) when the
        // property is absent.
        int defValue = SystemPropertiesEx.getInt("mscw.recorder.setting.bitwidth", KEY_STANDARD_TYPE);
        if (mSharedPreferences == null) {
            return defValue;
        }
        int modeType = mSharedPreferences.getInt(KEY_HIGH_MODE, defValue);
        return modeType;
    }

    /**
     * init
     *
     * @param context context
     */
    public void init(Context context) {
        // Keeping the application context rather than the caller's stops the singleton from
        // holding an Activity.
        mContext = context.getApplicationContext();
        mSharedPreferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * setHighMode
     *
     * @param modeType mode Type
     */
    public void setHighMode(int modeType) {
        if (mSharedPreferences != null) {
            // apply writes to disk in the background, but the in-memory value is visible to
            // getHighMode at once.
            mSharedPreferences.edit().putInt(KEY_HIGH_MODE, modeType).apply();
        }
    }

    /**
     * The holder creates INSTANCE when getInstance first loads this class.
     */
    public static class SingletonHolder {
        private static final PreferenceUtil INSTANCE = new PreferenceUtil();

        private SingletonHolder() {
        }
    }
}
