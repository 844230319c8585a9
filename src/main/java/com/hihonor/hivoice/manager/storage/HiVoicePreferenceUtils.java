/*
 * Keeps the selected ASR item and the translation start and end item ids as ints in one private
 * SharedPreferences file, opened from the application context in ContextUtils. Each getter returns
 * -1 when the key is absent or no context is set. Each setter does nothing in that case. Saving a
 * new translation end id also copies the previously stored end id into a second key when the two
 * differ, so the last two distinct end choices are both kept.
 */
package com.hihonor.hivoice.manager.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.ContextUtils;

/**
 * HiVoice Preference utils
 */
public class HiVoicePreferenceUtils {
    private static final String TAG = "HiVoicePreference";

    private static final String HN_NOTEPAD_HIVOICE_ASR_SP = "HN_NOTEPAD_HIVOICE_ASR_SP";

    private static final String KEY_SELECTED_ASR_ITEM = "KEY_SELECTED_ASR_ITEM_V1";

    private static final String KEY_SELECTED_TRANS_START_ITEM = "KEY_SELECTED_TRANS_START_ITEM_V1";

    private static final String KEY_SELECTED_TRANS_END_ITEM = "KEY_SELECTED_TRANS_END_ITEM_V1";

    private static final String KEY_SELECTED_TRANS_END_ITEM_SECOND = "KEY_SELECTED_TRANS_END_ITEM_SECOND_V1";

    /**
     * Looked up again on each call rather than cached, and null until ContextUtils.appContext has
     * been set.
     */
    @Nullable
    private static SharedPreferences getAsrSP() {
        Context context = ContextUtils.appContext;
        if (context == null) {
            LogUtils.logWarn(TAG, "getAsrSP context is null");
            return null;
        }
        return context.getSharedPreferences(HN_NOTEPAD_HIVOICE_ASR_SP, Context.MODE_PRIVATE);
    }

    /**
     * -1 means either no saved choice or no preferences available, and callers cannot tell the two
     * apart.
     */
    public static int getSavedAsrItemId() {
        SharedPreferences sp = getAsrSP();
        if (sp == null) {
            LogUtils.logWarn(TAG, "getSelectedAsrItemId sp is null");
            return -1;
        }
        return sp.getInt(KEY_SELECTED_ASR_ITEM, -1);
    }

    public static int getSaveTransEndItemId() {
        SharedPreferences sp = getAsrSP();
        if (sp == null) {
            LogUtils.logWarn(TAG, "getSaveTransStartEndId sp is null");
            return -1;
        }
        return sp.getInt(KEY_SELECTED_TRANS_END_ITEM, -1);
    }

    /**
     * Holds the end id most recently replaced by a different one, and only
     * saveTransEndItemIdSecond writes it.
     */
    public static int getSaveTransEndItemIdSecond() {
        SharedPreferences sp = getAsrSP();
        if (sp == null) {
            LogUtils.logWarn(TAG, "getSaveTransStartEndIdSecond sp is null");
            return -1;
        }
        return sp.getInt(KEY_SELECTED_TRANS_END_ITEM_SECOND, -1);
    }

    public static int getSavedTransStartItemId() {
        SharedPreferences sp = getAsrSP();
        if (sp == null) {
            LogUtils.logWarn(TAG, "getSelectedAsrItemId sp is null");
            return -1;
        }
        return sp.getInt(KEY_SELECTED_TRANS_START_ITEM, -1);
    }

    public static void saveAsrItemId(int id) {
        SharedPreferences sp = getAsrSP();
        if (sp == null) {
            LogUtils.logWarn(TAG, "saveSelectedAsrItemId sp is null");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        }
        editor.putInt(KEY_SELECTED_ASR_ITEM, id);
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a
        // getter called right after already sees the new id.
        editor.apply();
    }

    public static void saveTransEndItemId(int id) {
        SharedPreferences sp = getAsrSP();
        if (sp == null) {
            LogUtils.logWarn(TAG, "saveTransStartItemId sp is null");
            return;
        }
        // The old end id must be read before the new one is put; read afterwards, it would always
        // equal id and the second key would never change.
        int transEnd = getSaveTransEndItemId();
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        }
        editor.putInt(KEY_SELECTED_TRANS_END_ITEM, id);
        editor.apply();
        // Example: stored end 3, then save 5, leaves end 5 and second 3; saving 5 again leaves
        // second alone; the very first save (old value -1) leaves second untouched.
        if (transEnd == -1) {
            return;
        }
        // 目标项发生变化时, 记录之前保存的值
        if (transEnd != id) {
            saveTransEndItemIdSecond(transEnd);
        }
    }

    private static void saveTransEndItemIdSecond(int id) {
        SharedPreferences sp = getAsrSP();
        if (sp == null) {
            LogUtils.logWarn(TAG, "saveTransStartEndIdSecond sp is null");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        }
        editor.putInt(KEY_SELECTED_TRANS_END_ITEM_SECOND, id);
        editor.apply();
    }

    public static void saveTransStartItemId(int id) {
        SharedPreferences sp = getAsrSP();
        if (sp == null) {
            LogUtils.logWarn(TAG, "saveTransStartItemId sp is null");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        }
        editor.putInt(KEY_SELECTED_TRANS_START_ITEM, id);
        editor.apply();
    }
}
