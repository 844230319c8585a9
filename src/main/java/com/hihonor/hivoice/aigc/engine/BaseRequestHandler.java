/*
 * Shared base for cloud text-generation handlers. Subclasses pass each streamed JSON string to
 * jsonToEntity, which turns it into a Result with a status. They pass each SDK error object to
 * parseErrorInfo, which picks an ErrorType. Both paths report failures through NoteReporterUtils,
 * using the context given at construction and the task's scene number. Content-filter failures are
 * mapped to specific codes through a static table keyed by the service's error message. Subclasses
 * supply the log tag, the scene test and the cloud call, and may override init and cancelRequest.
 */
package com.hihonor.hivoice.aigc.engine;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.NumberUtils;
import com.hihonor.intelligent.bean.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础请求协议
 *
 */
public abstract class BaseRequestHandler {
    /**
     * Reported and returned as the code when the service ends with the "error" reason. The
     * listeners also send the same number for a null ErrorInfo.
     */
    public static final int OTHER_ERROR_CODE = 100070;
    public static final String LAN_ZH_CN = "zh-CN";

    /**
     * Finish reasons compared in jsonToEntity; any other value, null included, falls into the
     * unknown-reason branch.
     */
    private static final String REASON_NORMAL_STOP = "stop";
    private static final String REASON_CONTENT_FILTER = "content_filter";
    private static final String REASON_NORMAL_ERROR = "error";
    /**
     * Stream markers that the listeners drop before JSON parsing, since they carry no answer.
     */
    private static final String LOADING_RESULT = "[LOADING]";
    private static final String DONE_RESULT = "[DONE]";

    /**
     * Error messages expected with a content_filter finish; each maps to its own code through
     * LAW_ERROR_MAP.
     */
    private static final String ERROR_KEY_THIRD_RISK = "third_risk";
    private static final String ERROR_KEY_PRON = "pron";
    private static final String ERROR_KEY_FORBIDDEN = "forbidden";
    private static final String ERROR_KEY_VIOLENCE = "violence";
    private static final String ERROR_KEY_ABUSE = "abuse";
    private static final String ERROR_KEY_SELF_HARM = "selfharm";
    private static final String ERROR_KEY_POLITICS = "politics";
    private static final String ERROR_KEY_SENTIMENT = "sentiment";

    private static final int THIRD_RISK_ERROR_CODE = 100020;
    private static final int THIRD_RISK_PRON = 100021;
    private static final int FORBIDDEN_ERROR_CODE = 100022;
    private static final int VIOLENCE_ERROR_CODE = 100023;
    private static final int ABUSE_ERROR_CODE = 100024;
    private static final int SELF_HARM_ERROR_CODE = 100025;
    private static final int POLITICS_ERROR_CODE = 100026;
    private static final int SENTIMENT_ERROR_CODE = 100027;
    private static final int SERVICE_ERROR_CODE = 100030;
    private static final int UNKNOWN_ERROR_CODE = 100080;
    /**
     * Filled once in the static block and looked up by the answer's error message, with
     * THIRD_RISK_ERROR_CODE as the fallback for messages not in it.
     */
    private static final Map<String, Integer> LAW_ERROR_MAP = new HashMap<>();

    public final Gson gson;
    private Context mContext;

    public BaseRequestHandler(Context context) {
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        this.mContext = context;
    }

    private boolean isNormalEnd(String reason) {
        return REASON_NORMAL_STOP.equals(reason);
    }

    private boolean isContentFilterError(String reason) {
        return REASON_CONTENT_FILTER.equals(reason);
    }

    private boolean isOtherError(String reason) {
        return REASON_NORMAL_ERROR.equals(reason);
    }

    /**
     * Reports the code for a content-filter message: "violence" gives 100023, and an unlisted
     * message gives 100020. An empty or null message sends no report at all.
     */
    private void reportLawError(int scene, @Nullable String errString) {
        if (TextUtils.isEmpty(errString)) {
            return;
        }
        Integer errorCode = LAW_ERROR_MAP.getOrDefault(errString, THIRD_RISK_ERROR_CODE);
        if (errorCode != null) {
            NoteReporterUtils.reportAigcFailure(mContext, scene, errorCode.intValue());
        }
    }

    @NonNull
    private Result partToResult(@NonNull AnswerEntity answerEntity) {
        Result result = new Result(Status.PROCESSING, answerEntity.getPromptAnswer())
                .setRequestId(answerEntity.getRequestId());
        result.setModelName(answerEntity.getModelName());
        result.setConversationId(answerEntity.getConversationId());
        result.setIsCloudText(true);
        result.setModelName(answerEntity.getModelName());
        return result;
    }

    @NonNull
    public ErrorType parseErrorInfo(@NonNull ErrorInfo errorInfo, int scene) {
        int errorType = errorInfo.getErrorType();
        int subErrorCode = SERVICE_ERROR_CODE;
        ErrorType serviceErrorType = ErrorType.SERVICE_ERROR;
        if (errorType == 1 || errorType == 2) {
            String businessErrorCode = errorInfo.getBusinessErrorCode();
            // Stays 1 when type 2 comes with an empty business code.
            subErrorCode = 1;
            serviceErrorType = ServiceError.getErrorTypeByCode(businessErrorCode);
            // A code of eight characters keeps its last six, while one shorter than six is parsed
            // whole, because the start index clamps at zero.
            if (!TextUtils.isEmpty(businessErrorCode)) {
                // the sub error code is the last six digits of the business error code
                subErrorCode = NumberUtils.parseInt(businessErrorCode
                        .substring(Math.max(0, businessErrorCode.length() - 6)));
            } else if (errorType == 1) {
                subErrorCode = ServiceError.getSubErrorCodeInt("102119101004");
            }
        }
        NoteReporterUtils.reportAigcFailure(mContext, scene, subErrorCode);
        // A null type from the lookup falls back to SERVICE_ERROR.
        if (serviceErrorType == null) {
            serviceErrorType = ErrorType.SERVICE_ERROR;
        }
        return serviceErrorType;
    }

    @Nullable
    public Result jsonToEntity(@NonNull Gson gson, @Nullable String json, int scene) {
        if (json == null) {
            LogUtils.logError(getLogTag(), "result str is null");
            return null;
        }
        Result result;
        try {
            AnswerEntity answerEntity = gson.fromJson(json, AnswerEntity.class);
            if (answerEntity == null) {
                LogUtils.logError(getLogTag(), "json to obj error for str : " + json);
                return null;
            } else if (!answerEntity.isEnd()) {
                // A missing partial answer is only logged; the PROCESSING result is still
                // returned, with null text.
                if (answerEntity.getPromptAnswer() == null) {
                    LogUtils.logError(getLogTag(), "result is not end, but answer is null : " + json);
                }
                result = partToResult(answerEntity);
            } else {
                String finishReason = answerEntity.getFinishReason();
                LogUtils.logInfo(getLogTag(),
                        "Task end, finish reason : " + finishReason + ", model: " + answerEntity.getModelName()
                                + ", conversationId : " + answerEntity.getConversationId() + ", requestId : "
                                + answerEntity.getRequestId());
                if (isNormalEnd(finishReason)) {
                    LogUtils.logInfo(getLogTag(), "normal finished.");
                    // A final chunk with no text still ends the task, as a bare SUCCESS result
                    // carrying just the request id.
                    if (TextUtils.isEmpty(answerEntity.getPromptAnswer())) {
                        return Result.create(Status.SUCCESS).setRequestId(answerEntity.getRequestId());
                    }

                    result = partToResult(answerEntity);
                    result.setStatus(Status.SUCCESS);
                    return result.setRequestId(answerEntity.getRequestId());
                } else if (isContentFilterError(finishReason)) {
                    LogUtils.logWarn(getLogTag(), "content filter error : " + answerEntity.getErrorMsg());
                    reportLawError(scene, answerEntity.getErrorMsg());
                    // Same table as reportLawError, with the same fallback: "politics" gives the
                    // code string "100026".
                    Object lawErrorCode = CollectionUtils.safeGet(LAW_ERROR_MAP, answerEntity.getErrorMsg());
                    return Result.create(Status.FAILED).error(ErrorType.LAW_ERROR)
                            .errorMessage(answerEntity.getErrorMsg())
                            .errorCode(String.valueOf(lawErrorCode != null ? lawErrorCode : THIRD_RISK_ERROR_CODE));
                } else if (isOtherError(finishReason)) {
                    LogUtils.logWarn(getLogTag(), "other error : " + answerEntity.getErrorMsg());
                    NoteReporterUtils.reportAigcFailure(mContext, scene, OTHER_ERROR_CODE);
                    return Result.create(Status.FAILED).error(ErrorType.SERVICE_ERROR)
                            .errorMessage(answerEntity.getErrorMsg())
                            .errorCode(String.valueOf(OTHER_ERROR_CODE));
                } else {
                    LogUtils.logWarn(getLogTag(), "unknown reason, err: " + answerEntity.getErrorMsg());
                    NoteReporterUtils.reportAigcFailure(mContext, scene, UNKNOWN_ERROR_CODE);
                    return Result.create(Status.FAILED).error(ErrorType.SERVICE_ERROR).error(ErrorType.SERVICE_ERROR)
                            .errorMessage(answerEntity.getErrorMsg())
                            .errorCode(String.valueOf(UNKNOWN_ERROR_CODE));
                }
            }
        } catch (JsonParseException e) {
            // Gson's syntax errors extend JsonParseException, so a malformed chunk ends here and
            // the caller drops it.
            LogUtils.logError(getLogTag(), "Parse result error.");
            return null;
        }
        return result;
    }

    public boolean isLoading(@NonNull String result) {
        return LOADING_RESULT.equals(result);
    }

    public boolean isEndResult(@NonNull String result) {
        return DONE_RESULT.equals(result);
    }

    /**
     * Turns the SDK's cancel result into log text: 0, 1 and 2 have fixed strings, and any other
     * value, such as 5, becomes "unknown_5".
     */
    public String cancelRequestResultStr(int result) {
        if (result == 0) {
            return "success";
        } else if (result == 1) {
            return "Invalid params";
        } else if (result == 2) {
            return "request finished.";
        }
        return "unknown_" + result;
    }

    /**
     * Formats the error type, HTTP status, business code and message into a single log line.
     */
    public String errToString(@NonNull ErrorInfo errorInfo) {
        return "ErrorInfo{" + "errorType=" + errorInfo.getErrorType() + ", httpStatusCode='"
                + errorInfo.getHttpStatusCode() + '\'' + ", businessErrorCode='" + errorInfo.getBusinessErrorCode()
                + '\'' + ", errorMessage='" + errorInfo.getErrorMessage() + '\'' + '}';
    }

    /**
     * Empty hook; the handlers override it to create their SDK ability before any query.
     */
    public void init() {
    }

    /**
     * Empty by default; overrides call super first and then cancel through their SDK ability.
     */
    public void cancelRequest(String requestId) {
    }

    @NonNull
    public abstract String getLogTag();

    /**
     * Tells whether this handler serves the task; the subclasses test its business scene.
     */
    public abstract boolean isSupport(Task task);

    /**
     * Implementations call onRequestAccept with the request id and later onEvent with each Result.
     */
    public abstract void queryFromCloud(@NonNull Task task, @NonNull AIGCAgent.RequestCallback consumer);

    static {
        // Runs at class load, so the table is full before any handler parses a response.
        LAW_ERROR_MAP.put(ERROR_KEY_THIRD_RISK, THIRD_RISK_ERROR_CODE);
        LAW_ERROR_MAP.put(ERROR_KEY_PRON, THIRD_RISK_PRON);
        LAW_ERROR_MAP.put(ERROR_KEY_FORBIDDEN, FORBIDDEN_ERROR_CODE);
        LAW_ERROR_MAP.put(ERROR_KEY_VIOLENCE, VIOLENCE_ERROR_CODE);
        LAW_ERROR_MAP.put(ERROR_KEY_ABUSE, ABUSE_ERROR_CODE);
        LAW_ERROR_MAP.put(ERROR_KEY_SELF_HARM, SELF_HARM_ERROR_CODE);
        LAW_ERROR_MAP.put(ERROR_KEY_POLITICS, POLITICS_ERROR_CODE);
        LAW_ERROR_MAP.put(ERROR_KEY_SENTIMENT, SENTIMENT_ERROR_CODE);
    }
}
