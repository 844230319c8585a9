/*
 * Sends summarization tasks to the cloud through an LlmAbility and turns the streamed replies into
 * Results. init must run first to create the ability, since queryFromCloud calls it without a
 * check. queryFromCloud builds a template request from the task, registers a MyListener bound to
 * the task and callback, and gives the callback the request id. The listener skips marker chunks,
 * parses the rest with jsonToEntity and forwards them keyed by task.key. On some errors it
 * resubmits once without the conversation id.
 */
package com.hihonor.hivoice.aigc.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.LlmAbility;
import com.hihonor.intelligent.llm.request.CompletionTemplateRequest;
import com.hihonor.intelligent.llm.result.CompletionTemplateResult;
import com.hihonor.intelligent.voicekit.VoiceKit;

@Keep
public class CallNoteSummaryRequestHandler extends BaseRequestHandler {
    public static final String TAG = "CallNoteSummaryRequestHandler";

    public static final String AGI_SOUNDRECORDER = "honor-soundrecorder";

    /**
     * volatile makes the assignment in init visible to any thread that reads the field later.
     */
    private volatile LlmAbility llm;

    public CallNoteSummaryRequestHandler(Context context) {
        super(context);
    }

    @Override
    public void cancelRequest(String requestId) {
        super.cancelRequest(requestId);
        if (requestId == null) {
            return;
        }
        if (llm == null) {
            LogUtils.logWarn(TAG, "cancelRequest llmAbility is null!");
            return;
        }
        int result = llm.cancelRequest(requestId);
        LogUtils.logInfo(getLogTag(),
                "Cancel request " + requestId + ", result : " + cancelRequestResultStr(result));
    }

    @Override
    public void init() {
        llm = VoiceKit.getInstance().createLlmAbility(null);
        LogUtils.logInfo(TAG, "init called." + llm);
    }

    @Override
    public boolean isSupport(Task task) {
        // Matches the scene of MinutesTask, not the call_summarization scene of CallMinutesTask.
        return task != null && "summarization".equals(task.businessScene);
    }

    @Override
    public void queryFromCloud(@NonNull Task task, @NonNull AIGCAgent.RequestCallback listener) {
        Log.i(getLogTag(), "llm task :" + task.key + ", " + task.templateId);
        CompletionTemplateRequest request = getCompletionTemplateRequest(task);
        EventListener<CompletionTemplateResult> consumer = new MyListener(listener, task, llm);
        Bundle requestCtrlParam = new Bundle();
        // The empty Bundle sends no control parameters; the returned id is the one cancelRequest
        // takes.
        String requestId = llm.completionTemplate(request, requestCtrlParam, consumer);
        Log.i(getLogTag(), "llm request id : " + requestId + " for task :" + task.key);
        listener.onRequestAccept(task, requestId);
    }

    @NonNull
    @Override
    public String getLogTag() {
        return TAG;
    }

    @NonNull
    public CompletionTemplateRequest getCompletionTemplateRequest(@NonNull Task task) {
        CompletionTemplateRequest request = new CompletionTemplateRequest();
        request.setBusinessTag(AGI_SOUNDRECORDER);
        if (CommonUtils.getIsChinaVersion()) {
            request.setTemplateLang(LAN_ZH_CN);
        } else {
            if (!TextUtils.isEmpty(task.templateLang)) {
                request.setTemplateLang(task.templateLang);
            } else {
                request.setTemplateLang(String.valueOf(Language.EN_GB));
            }
        }
        request.setCompletionType(task.completionType);
        request.setTemplateId(task.templateId);
        request.setBusinessScene(task.businessScene);
        request.setSrcIdentity(task.noteUuid);
        request.setSrcData(task.content);
        // Set only when present, so a task cleared by a retry goes out without a conversation id.
        if (StringUtils.isNotEmpty(task.getConversationId())) {
            request.setConversationId(task.getConversationId());
        }
        return request;
    }

    /**
     * Bound to one task and callback per request; that request's results and errors arrive here.
     */
    public class MyListener implements EventListener<CompletionTemplateResult> {

        @NonNull
        private final AIGCAgent.RequestCallback consumer;
        @NonNull
        private final Task task;
        private final LlmAbility llmAbility;

        public MyListener(@NonNull AIGCAgent.RequestCallback consumer, @NonNull Task task,
                @NonNull LlmAbility llm) {
            this.consumer = consumer;
            this.task = task;
            this.llmAbility = llm;
        }

        /**
         * When the business code asks for conversation info to be dropped and the request carried
         * a conversation id, this clears the id and resubmits with the same callback. That callback
         * then gets a second onRequestAccept with the new request id.
         */
        private boolean errorToRetryTask(@NonNull ErrorInfo errorInfo) {
            if (StringUtils.isNotEmpty(task.getConversationId())
                    && ServiceError.shouldEmptyConversationInfo(errorInfo.getBusinessErrorCode())) {
                // Clearing the id before resubmitting makes the retry's own failure skip this
                // branch.
                task.setConversationId(null);
                queryFromCloud(task, consumer);
                return true;
            }
            return false;
        }

        @Override
        public void onError(int code, String errorMessage) {
            LogUtils.logError(getLogTag(), "handle minutes error : " + code + ", " + errorMessage);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            if (errorInfo == null) {
                // Uses the same value as OTHER_ERROR_CODE, keyed by the task so the callback can
                // match it.
                Result errResult = Result.create(Status.FAILED)
                        .error(ErrorType.SERVICE_ERROR)
                        .errorMessage("error info is null")
                        .errorCode(String.valueOf(100070))
                        .withKey(task.key);
                consumer.onEvent(task, errResult);
                LogUtils.logError(getLogTag(), "errorInfo null");
                return;
            }
            // A retry returns early, so the callback sees no failure for the first attempt.
            if (errorToRetryTask(errorInfo)) {
                LogUtils.logInfo(getLogTag(), "retry task. not show result now.");
                return;
            }
            LogUtils.logError(getLogTag(), "handle error : " + errToString(errorInfo));
            // Also reports the failure under the task's scene.
            ErrorType errorType = parseErrorInfo(errorInfo, task.reportScene);
            Result errResult = Result.create(Status.FAILED)
                    .error(errorType)
                    .errorMessage(errorInfo.getErrorMessage())
                    .errorCode(ServiceError.getSubErrorCode(errorInfo.getBusinessErrorCode()))
                    .withKey(task.key);
            consumer.onEvent(task, errResult);
        }

        @Override
        public void onEvent(CompletionTemplateResult result) {
            LogUtils.logInfo(getLogTag(), "task " + task.key + "onEvent");
            // Null results and the [LOADING] and [DONE] chunks are skipped; completion is
            // signalled by the final JSON chunk's finish reason instead.
            if (result == null) {
                return;
            }
            if (isLoading(result.getResult())) {
                return;
            }
            if (isEndResult(result.getResult())) {
                LogUtils.logInfo(getLogTag(), "task " + task.key + " end...");
                return;
            }
            Result resultObj = jsonToEntity(gson, result.getResult(), task.reportScene);
            // Null means the chunk could not be parsed, so it is dropped.
            if (resultObj != null) {
                consumer.onEvent(task, resultObj.withKey(task.key));
            }
        }
    }
}
