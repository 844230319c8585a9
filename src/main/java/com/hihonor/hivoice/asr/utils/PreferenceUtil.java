/*
 * Wraps two private SharedPreferences files. The file reached through getPreferences holds the
 * selected pop-window ASR id and the speech-to-text agreement flag. The file named "common" holds
 * the last report timestamps that NoteReporterUtils reads and writes to throttle failure events.
 * Every method calls getApplicationContext on the given context, so that context must not be null.
 */
package com.hihonor.hivoice.asr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.log.LogUtils;

public class PreferenceUtil {
    // Sp name
    private static final String ASR_POP_WINDOW_SP = "ASR_TRANSLATE_POP_WINDOW_SP";
    // int value. the clicked asr id.
    private static final String ASR_CLICKED_POP_WINDOW_KEY = "NEW_ASR_CLICKED_POP_WINDOW_KEY";
    // boolean value. there is a agreement switch accept or not.
    private static final String SPEECH_TO_TEXT_AGREEMENT_SWITCH = "voice_to_text_agreement_switch";

    private static final String TAG = "PreferenceUtil";

    /**
     * Returns null only when the application context is null; otherwise it opens the
     * ASR_TRANSLATE_POP_WINDOW_SP file in private mode.
     */
    public static @Nullable SharedPreferences getPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return null;
        }
        return appContext.getSharedPreferences(ASR_POP_WINDOW_SP, Context.MODE_PRIVATE);
    }

    /**
     * 获取单浮窗选中语种
     *
     * @param context 上下文
     * @return 单浮窗选中语种
     */
    public static int getClickedAsrId(Context context) {
        // Returns -1 when no preferences are available; otherwise an unset key falls back to
        // AsrItem.getAsrDefaultId.
        SharedPreferences pushWinPreferences = getPreferences(context);
        if (pushWinPreferences == null) {
            return -1;
        }

        int id = pushWinPreferences.getInt(ASR_CLICKED_POP_WINDOW_KEY, AsrItem.getAsrDefaultId(context));
        // A stored CLOSE_ASR_ID is replaced by the default id instead of being returned.
        if (id == AsrItem.CLOSE_ASR_ID) {
            return AsrItem.getAsrDefaultId(context);
        }
        return id;
    }

    /**
     * 异常类错误码的上报时间控制
     * @param context 上下文
     * @param errorCode 错误码
     */
    public static void setLastSyncErrorCodeTime(Context context, String errorCode) {
        SharedPreferences sharedPreferences = null;
        Context temp = context.getApplicationContext().getApplicationContext();
        if (temp != null) {
            sharedPreferences = temp.getSharedPreferences("common", Context.MODE_PRIVATE);
        }
        if (sharedPreferences != null) {
            // The key is "doc_error_code_" plus the code, so "ASR3" becomes "doc_error_code_ASR3".
            // apply writes to disk asynchronously, but the next read in this process already sees
            // the new value.
            sharedPreferences.edit().putLong("doc_error_code_" + errorCode, System.currentTimeMillis()).apply();
        } else {
            LogUtils.logError(TAG, "setLastSyncErrorCodeTime preference is null ");
        }
    }

    /**
     * 获取最后一次错误上报时间
     * @param context 上下文
     * @param errorCode 错误码
     */
    public static long getLastSyncErrorCodeTime(Context context, String errorCode) {
        SharedPreferences sharedPreferences = null;
        Context temp = context.getApplicationContext().getApplicationContext();
        if (temp != null) {
            sharedPreferences = temp.getSharedPreferences("common", Context.MODE_PRIVATE);
        }
        if (sharedPreferences != null) {
            // Returns 0 for a key that was never written, which lets the caller's elapsed-time
            // check pass on the first report.
            return sharedPreferences.getLong("doc_error_code_" + errorCode, 0);
        } else {
            LogUtils.logError(TAG, "getLastSyncErrorCodeTime preference is null ");
        }
        return 0;
    }

    /**
     * 设置语音转文字授权页关闭
     *
     * @param context 上下文
     */
    public static void setAgreementSwitchOff(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }
        // This class only ever writes false; isAgreementAccepted treats a missing value as true.
        editor.putBoolean(SPEECH_TO_TEXT_AGREEMENT_SWITCH, false);
        editor.apply();
    }

    /**
     * 语音转文字是否同意授权
     *
     * @return true:用户已经同意授权, false:用户未同意授权
     */
    public static boolean isAgreementAccepted(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return false;
        }
        // Counts as accepted until setAgreementSwitchOff stores false, and as not accepted when
        // preferences are unavailable.
        return preferences.getBoolean(SPEECH_TO_TEXT_AGREEMENT_SWITCH, true);
    }
}
