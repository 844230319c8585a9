/*
 * Sends call_summarization tasks to the cloud through an NlgAbilityWrapper and turns the streamed
 * replies into Results. init creates the ability; until then queryFromCloud only logs and returns,
 * so the callback gets neither an accept nor a result. The request nests the task's content and
 * template id in a CallSummaryRequestBean wrapped in TextSummaryReqInfos, and the outer request
 * carries the scene, tag and model type. MyListener filters marker chunks, parses the rest with
 * jsonToEntity and forwards them keyed by task.key. On some errors it retries once without the
 * conversation id.
 */
package com.hihonor.hivoice.aigc.engine;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.kit.ability.nlg.constant.BusinessType;
import com.hihonor.intelligent.kit.ability.nlg.constant.SceneType;
import com.hihonor.intelligent.kit.ability.nlg.entity.bean.CallSummaryCloudParams;
import com.hihonor.intelligent.kit.ability.nlg.entity.bean.CallSummaryRequestBean;
import com.hihonor.intelligent.kit.ability.nlg.entity.request.CompletionTemplateRequest;
import com.hihonor.intelligent.kit.ability.nlg.entity.request.TextSummaryReqInfos;
import com.hihonor.intelligent.kit.ability.nlg.entity.result.CompletionTemplateResult;
import com.hihonor.intelligent.kit.ability.nlg.interfaces.listener.EventListener;
import com.hihonor.intelligent.kit.ability.nlg.wrapper.NlgAbilityWrapper;
import com.hihonor.intelligent.voicekit.VoiceKit;

@Keep
public class CallSummaryRequestHandler extends BaseRequestHandler {
    public static final String TAG = "CallSummaryRequestHandler";
    /**
     * Created by init and null until then, which queryFromCloud and cancelRequest both check.
     */
    private NlgAbilityWrapper llmAbility;

    public CallSummaryRequestHandler(Context context) {
        super(context);
    }

    @Override
    public void cancelRequest(String requestId) {
        super.cancelRequest(requestId);
        if (requestId == null) {
            return;
        }
        // Reads the field once, so the null check and the cancel use the same object.
        NlgAbilityWrapper llmAbility = this.llmAbility;
        if (llmAbility == null) {
            LogUtils.logWarn(TAG, "cancelRequest llmAbility is null!");
            return;
        }
        int result = llmAbility.cancelRequest(requestId);
        LogUtils.logInfo(getLogTag(),
                "Cancel request " + requestId + ", result : " + cancelRequestResultStr(result));
    }

    @Override
    public void init() {
        llmAbility = VoiceKit.getInstance().createNlgAbility(null);
        LogUtils.logInfo(TAG, "init called." + llmAbility);
    }

    @Override
    public boolean isSupport(Task task) {
        // Matches the scene of CallMinutesTask; the summarization scene goes to
        // CallNoteSummaryRequestHandler.
        return task != null && "call_summarization".equals(task.businessScene);
    }

    @Override
    public void queryFromCloud(@NonNull Task task, @NonNull AIGCAgent.RequestCallback listener) {
        // Logged before the null check, so a call before init leaves only this line and the
        // warning.
        LogUtils.logInfo(getLogTag(), "queryFromCloud start");
        if (llmAbility == null) {
            LogUtils.logWarn(TAG, "queryFromCloud llmAbility is null!");
            return;
        }
        // The cloud params object is attached empty; only the content and template id come from
        // the task.
        CallSummaryRequestBean bean = new CallSummaryRequestBean();
        CallSummaryCloudParams callSummaryCloudParams = new CallSummaryCloudParams();
        bean.setCallSummaryCloudParams(callSummaryCloudParams);
        bean.setSrcData(task.content);
        bean.setTemplateId(task.getTemplateId());
        TextSummaryReqInfos textSummaryReqInfos = new TextSummaryReqInfos();
        textSummaryReqInfos.setCallTextSummaryRequestBean(bean);
        CompletionTemplateRequest request = new CompletionTemplateRequest();
        request.setTextSummaryReqInfos(textSummaryReqInfos);
        request.setBusinessScene(SceneType.CALL_SUMMARIZATION);
        request.setBussinessTag(BusinessType.CALL);
        // CallMinutesTask sets this to 0, its cloud-only value.
        request.setUsingModelType(task.getUsingModelType());
        EventListener<CompletionTemplateResult> consumer = new MyListener(listener, task, llmAbility);
        Bundle requestCtrlParam = new Bundle();
        // The empty Bundle sends no control parameters; the returned id is the one cancelRequest
        // expects.
        String requestId = llmAbility.completionTemplate(request, requestCtrlParam, consumer);
        listener.onRequestAccept(task, requestId);
    }

    @NonNull
    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Receives the results and errors of one request, for one task and callback.
     */
    public class MyListener implements EventListener<CompletionTemplateResult> {

        @NonNull
        private final AIGCAgent.RequestCallback consumer;
        @NonNull
        private final Task task;
        private final NlgAbilityWrapper llmAbility;

        public MyListener(@NonNull AIGCAgent.RequestCallback consumer, @NonNull Task task,
                @NonNull NlgAbilityWrapper nlgAbilityWrapper) {
            this.consumer = consumer;
            this.task = task;
            this.llmAbility = nlgAbilityWrapper;
        }

        /**
         * The request built here carries no conversation id, so a retry resends the same content
         * and template with the same callback. It is made only while the task still holds an id to
         * clear, so a task without one fails at once and a retry happens at most once.
         */
        private boolean errorToRetryTask(@NonNull ErrorInfo errorInfo) {
            if (StringUtils.isNotEmpty(task.getConversationId())
                    && ServiceError.shouldEmptyConversationInfo(errorInfo.getBusinessErrorCode())) {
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
                // A null ErrorInfo still ends the task for the callback, with the same code value
                // as OTHER_ERROR_CODE.
                Result errResult = Result.create(Status.FAILED)
                        .error(ErrorType.SERVICE_ERROR)
                        .errorMessage("error info is null")
                        .errorCode(String.valueOf(100070))
                        .withKey(task.key);
                consumer.onEvent(task, errResult);
                LogUtils.logError(getLogTag(), "errorInfo null");
                return;
            }
            // On a retry, the first attempt's failure is not delivered.
            if (errorToRetryTask(errorInfo)) {
                LogUtils.logInfo(getLogTag(), "retry task. not show result now.");
                return;
            }
            LogUtils.logError(getLogTag(), "handle error : " + errToString(errorInfo));
            // Reports the failure for the task's scene and picks the error type; the code sent to
            // the callback comes from the business code.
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
            LogUtils.logInfo(getLogTag(), "task onEvent");
            // Null results and the [LOADING] and [DONE] markers carry no answer and are skipped;
            // the final status comes from a JSON chunk with a finish reason.
            if (result == null) {
                return;
            }
            if (isLoading(result.getResult())) {
                return;
            }
            if (isEndResult(result.getResult())) {
                LogUtils.logInfo(getLogTag(), "task end...");
                return;
            }
            Result resultObj = jsonToEntity(gson, result.getResult(), task.reportScene);
            // A null here is a chunk jsonToEntity could not parse, so it is dropped.
            if (resultObj != null) {
                consumer.onEvent(task, resultObj.withKey(task.key));
            }
        }
    }
}
