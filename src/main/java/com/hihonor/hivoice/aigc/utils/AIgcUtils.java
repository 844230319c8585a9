/*
 * Collects static helpers for the AI summary feature. They map a template id to a scene number,
 * turn an engine error type into a numeric code, and turn that code into a user-facing tip. They
 * also save a card's error state in the background and show a toast when a summary result has
 * failed. The codes returned by getErrorCode are the same values getErrorTips switches on, so the
 * two must change together. The methods share no state.
 */
package com.hihonor.hivoice.aigc.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.engine.ErrorType;
import com.hihonor.hivoice.aigc.engine.Result;
import com.hihonor.hivoice.aigc.engine.Status;
import com.hihonor.hivoice.aigc.entity.AiBlockData;
import com.hihonor.hivoice.aigc.storage.IDataSource;
import com.hihonor.hivoice.aigc.view.Constants;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.ToastUtil;
import com.hihonor.intellianalytics.utils.terminal.NetworkUtil;

import java.util.concurrent.CompletableFuture;

/** 业务工具类 */
public class AIgcUtils {
    private static final String TAG = "AIgcUtils";
    /**
     * 获取场景类型
     *
     * @param templateId 模板id
     * @return 场景类型，未知时为 -1
     */
    public static int getAigcScenes(String templateId) {
        // Null and empty ids both count as unknown and return -1, the same result as an id that
        // matches nothing.
        if (TextUtils.isEmpty(templateId)) {
            LogUtils.logWarn(TAG, "getAigcScenes templateId is empty");
            return -1;
        }
        // The exact call summary id is checked before the meeting set, so it yields 5 even if that
        // set also contained it. Any id found in the meeting set yields 2.
        if ("call-summary-normal".equals(templateId)) {
            return 5;
        }
        if (Constants.CloudTemplateId.MEETING_SUMMARY_TEMPLATES.contains(templateId)) {
            return 2;
        }
        LogUtils.logWarn(TAG, "getAigcScenes templateId unknown" + templateId);
        return -1;
    }

    /**
     * 保存卡片状态
     *
     * @param scene 场景
     * @param errorCode 错误码
     * @param dataSource IDataSource
     */
    public static void saveCardState(String scene, int errorCode, IDataSource dataSource) {
        LogUtils.logInfo(TAG, "saveCardState");
        // The write runs on CompletableFuture's default executor and the returned future is
        // discarded. The caller therefore returns before the data is stored, and an exception
        // thrown inside run() reaches no caller.
        CompletableFuture.runAsync(
                new Runnable() {
                    @Override
                    public void run() {
                        AiBlockData data = new AiBlockData(scene);
                        data.setBackgroundErrorCode(errorCode);
                        // Every scene is serialized to JSON and stored under one fixed key, with
                        // only the scene and error code set on the new block.
                        dataSource.saveData("type_ai_summary_block", JsonUtils.toJsonString(data));
                    }
                });
    }

    /**
     * 获取错误提示
     *
     * @param errorCode 错误码
     * @return 错误提示
     */
    public static String getErrorTips(int errorCode) {
        // Only codes 1 to 4 have a string resource. Any other code, such as 0 or a default passed
        // through getErrorCode, returns an empty string rather than null.
        switch (errorCode) {
            case 1:
                return ContextUtils.getAppString(R.string.hvc_ai_summary_error_tips_insufficient_words);
            case 2:
                return ContextUtils.getAppString(R.string.hvc_ai_summary_error_tips_law);
            case 3:
                return ContextUtils.getAppString(R.string.hvc_ai_summary_error_tips_network);
            case 4:
                return ContextUtils.getAppString(R.string.hvc_ai_summary_error_tips_server);
            default:
                break;
        }
        return "";
    }

    /**
     * 获取错误码
     *
     * @param errorType 错误类型
     * @param defaultValue 默认值
     * @return 错误码
     */
    public static int getErrorCode(ErrorType errorType, int defaultValue) {
        if (errorType == null) {
            return defaultValue;
        }
        // 错误码与 getErrorTips 对应：2 法律，3 网络，4 服务
        switch (errorType.ordinal()) {
            case 0:
                return 3;
            case 1:
                return 4;
            case 2:
                return 2;
            default:
                return defaultValue;
        }
    }

    /**
     * 提示错误
     *
     * @param context 上下文
     * @param sumyResult 结果
     */
    public static void postErrorRemind(Context context, Result sumyResult) {
        // sumyResult must be non-null because it is dereferenced without a check. Only FAILED
        // results go on to show a toast.
        if (context == null || sumyResult.getStatus() != Status.FAILED) {
            return;
        }
        ErrorType llmErrorType = sumyResult.getErrorType();
        LogUtils.logWarn(TAG, "postErrorRemind llmErrorType = " + llmErrorType);
        String toastMessage;
        // A law error takes priority. Otherwise, either a network error type or no current
        // connection shows the network toast, so a server error while offline is reported as a
        // network problem.
        if (llmErrorType == ErrorType.LAW_ERROR) {
            toastMessage = context.getString(R.string.toast_summary_law_error);
        } else if (llmErrorType == ErrorType.NET_ERROR
                || !NetworkUtil.isNetworkConnected(context)) {
            toastMessage = context.getString(R.string.toast_network_error);
        } else {
            toastMessage = context.getString(R.string.toast_server_error);
        }
        if (toastMessage != null) {
            // The toast is posted to the main thread, so this method may be called from a
            // background result callback.
            MainHandler.postToMainThread(
                    () -> ToastUtil.getInstance().showTextToast(context, toastMessage, Toast.LENGTH_LONG));
        }
    }
}
